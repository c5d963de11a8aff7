/*
 * Edits one stored device: its name, password, remote or local mode, icon, link table, and an
 * open/close timer with weekday repeat. onCreate starts MyTask, which shows a spinner until a
 * reply clears refreshflag or about five seconds pass. It then registers the static edithandler
 * and sends the queries from init. Replies are filtered by uid and update the widgets: name and
 * password into the text fields, the mode label, and timer frames through dealData. Timer changes
 * go out as one 18-byte frame from setUartTimer, packed from the shared Week, openHour/openMinute
 * and closeHour/closeMinute fields that dealData also fills.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.example.bean.Define;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.fragment.FragmentList;
import com.example.fragment.FragmentUsely;
import com.example.ui.CustomDialog;
import com.example.ui.TimeSetDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class EquipEditActivity extends Activity {
	/**
	 * Device id from the launching intent. Every handler branch drops replies whose "uuid" differs
	 * from it, and it also names the saved icon file and is the dependent id in the link table.
	 */
	private long uid;
	private String name;
	private String pwd;
	private int type;
	/**
	 * mode and temp come from the intent and are copied into bytes 10 and 11 of each timer frame.
	 */
	private int mode;
	private int temp;
	/**
	 * Index into str_localMode, so only 0 (remote) or 1 (local) is expected; it is set by the
	 * local-mode reply or by the toggle button.
	 */
	private int localMode;
	private EditText et_name,et_uid,et_pwd;
	private ImageButton btn_return;
	private ImageView btn_editname,btn_editpwd,btn_localmodechange;
	private CheckBox cb_linktable,cb_opentimerselect,cb_closetimerselect;
	/**
	 * Goes into the second byte of the query frame that init sends; timer frames carry 0x01 there
	 * instead.
	 */
	private static final int CHECK = 129;
	private TextView tv_localmode,tv_opentime,tv_closetime,tv_repeat,tv_relateId;
	/**
	 * Indexed by the 0/1 timer state; the result is ORed into the hour byte, so an enabled open
	 * timer at hour 7 gives 128|7 = 135 (0x87), bit 7 marking it as on.
	 */
	int[] openTimeStateSelect = new int[]{0,128};
	int openTimeState=0;
	int[] closeTimeStateSelect = new int[]{0,128};
	int closeTimeState=0;
	private int openHour;
	private int openMinute;
	private int closeHour;
	private int closeMinute;
	/**
	 * Checkbox ids for day indexes 0..6 in the timepick layout, in the same order as Week and
	 * weekSelect.
	 */
	private int[] weekCheckBox = new int[]{R.id.checkBox1,R.id.checkBox2,R.id.checkBox3,R.id.checkBox4,R.id.checkBox5,R.id.checkBox6,R.id.checkBox7};
	/**
	 * One 0/1 flag per day index, shared by the repeat dialog, makeWeekText, setUartTimer and
	 * dealData.
	 */
	private int[] Week = new int[7];
	/**
	 * Frame bit for each day index; index 6 maps to bit 0. Ticking indexes 0, 2 and 6 packs to
	 * 2|8|1 = 11.
	 */
	private int[] weekSelect = new int[]{2,4,8,16,32,64,1};
	private TimePicker timepick;
	private int tHour,tMinute,tYear,tMonth,tDay;
	Calendar t;
	private Button btn_delete;
	/**
	 * Labels for localMode: index 0 is remote, index 1 is local.
	 */
	private static String []str_localMode = {"远程","本地"};
	/**
	 * Set only when the user confirms a name or password change, so the matching reply shows a
	 * success dialog once, and the flag is then cleared.
	 */
	private boolean nameModFlag = false;
	private boolean pwdModFlag = false;
	Dialog dialog;
	/**
	 * Written by MyTask and by the reply handlers on the main thread, and read by MyTask's
	 * background loop, hence volatile.
	 */
	volatile boolean refreshflag;
	boolean timeout;
	Intent intent;
	/**
	 * Static, so it is shared by all instances; it is false while paused, and then the handler
	 * drops every message and MyTask skips its timeout dialog.
	 */
	static boolean activity = false;
	EquiplistAddAdapter adapter;
	public ListView linklist = null;
	/**
	 * Uids ticked in the link dialog. OK keeps them, so reopening the dialog shows the earlier
	 * picks; Cancel or unticking the box clears them.
	 */
	List<Long> selectList = new ArrayList<Long>();
    /**
     * The other stored devices offered in the link dialog, filled once by init.
     */
    List<EquipBean> list=new ArrayList<EquipBean>();
    int hostnum = 0;
    /**
     * Snapshot of selectList taken when the link dialog's OK is pressed and passed to the device.
     */
    long[] hostuuid = null;
    /**
     * Static so device replies can be posted here from elsewhere; it is replaced on every
     * onCreate and cleared on onDestroy.
     */
    public static Handler edithandler;
    ImageView edit_icon;
    /**
     * Icon encoding: "0" for the default icon, "i" plus an index for a built-in icon, or otherwise
     * the name of a file in app-private storage.
     */
    String imageUri = "0";
    
    /**
     * Request codes for onActivityResult: gallery pick, built-in icon picker, and crop result.
     */
    static final int IMAGE_REQUEST_CODE = 0;
    static final int SYSTEM_REQUEST_CODE = 1;
    static final int RESULT_REQUEST_CODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.equipedit);
		super.onCreate(savedInstanceState);
		activity = true;
		refreshflag = false;
		timeout = false;
		 // Spinner shown by MyTask while the first replies are awaited.
		 dialog = new Dialog(EquipEditActivity.this,R.style.new_circle_progress);
		 dialog.setContentView(R.layout.share_dialog_layout);
		 dialog.setCancelable(true);
		 // Started before any request goes out, so refreshflag is already true when a fast reply
		 // clears it.
		 new MyTask().execute();

		// the handler must exist before init() asks the device, whose answers may come at once
		getHandler();
		init();
		findView();
	}
	 private void init() {
		intent = getIntent();
		t = Calendar.getInstance();
		// A missing "uid" extra yields 0.
		uid = intent.getLongExtra("uid", 0);
		imageUri = MainActivity.db.getEquipPic(uid);
		name = intent.getStringExtra("name");
		pwd = intent.getStringExtra("pwd");
		type = intent.getIntExtra("type", 2);
		mode = intent.getIntExtra("mode", 0);
		temp = intent.getIntExtra("temp", 0);
		// Each of these four requests is answered through edithandler; the name, password and
		// timer replies end MyTask's wait.
		MainActivity.cmdSender.ndkGetDevName(uid);
		MainActivity.cmdSender.ndkGetDevPwd(uid);
		MainActivity.cmdSender.ndkGetLocalMode(uid);
		sendCommand(CHECK);
		// the link chooser offers the other stored devices
		for (EquipBean eb : MainActivity.equiplist) {
			if (eb.getUID() != uid) {
				list.add(eb);
			}
		}
	}
	
	private void findView(){
		cb_linktable = (CheckBox) findViewById(R.id.equipedit_linktable);
		cb_linktable.setText("");
		et_name = (EditText) findViewById(R.id.equipedit_name);
		et_uid = (EditText) findViewById(R.id.equipedit_id);
		et_pwd = (EditText) findViewById(R.id.equipedit_pwd);
		btn_return = (ImageButton) findViewById(R.id.equipedit_return);
		btn_editname = (ImageView) findViewById(R.id.equipedit_editname);
		btn_editpwd = (ImageView) findViewById(R.id.equipedit_editpwd);
		btn_localmodechange = (ImageView) findViewById(R.id.equipedit_localmodechange);
		btn_delete = (Button) findViewById(R.id.equipedit_delete);
		tv_localmode = (TextView) findViewById(R.id.equipedit_localmode);
		tv_opentime = (TextView) findViewById(R.id.equipedit_opentime);
		tv_closetime = (TextView) findViewById(R.id.equipedit_closetime);
		tv_repeat = (TextView) findViewById(R.id.equipedit_repeat);
		cb_opentimerselect = (CheckBox) findViewById(R.id.equipedit_opentimerselect);
		cb_closetimerselect = (CheckBox) findViewById(R.id.equipedit_closetimerselect);
		tv_relateId = (TextView) findViewById(R.id.edit_relate_id);
		edit_icon = (ImageView) findViewById(R.id.edit_icon);
		// Chooses the icon source from the imageUri encoding.
		if (imageUri.equals("0")) {
			edit_icon.setImageResource(R.drawable.usely_desktop_icon);
		} else if (imageUri.substring(0, 1).equals("i")) {
			// For example "i3" selects MainActivity.imageId[3].
			int id = Integer.parseInt(imageUri.substring(1, imageUri.length()));
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					MainActivity.imageId[id]);
			edit_icon.setImageBitmap(bitmap);
		} else {
			try {
				// The file is written by getImageToView; if it cannot be read, the exception is
				// only logged and the layout's icon stays.
				FileInputStream localStream = openFileInput(imageUri);
				Bitmap bitmap = BitmapFactory.decodeStream(localStream);
				edit_icon.setImageBitmap(bitmap);
				localStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		et_name.setText(name);
		// The id is shown as the uid with a fixed text prefix.
		et_uid.setText("TAF1"+uid);
		et_pwd.setText(pwd);
		// The local-mode reply handler rewrites this label when it arrives.
		tv_localmode.setText(str_localMode[localMode]);
		// One shared listener, l, handles these views by switching on their ids.
		btn_return.setOnClickListener(l);
		btn_editname.setOnClickListener(l);
		btn_editpwd.setOnClickListener(l);
		btn_localmodechange.setOnClickListener(l);
		tv_opentime.setOnClickListener(l);
		tv_closetime.setOnClickListener(l);
		btn_delete.setOnClickListener(l);
		edit_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		
		
		cb_linktable.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ClickUtils.isFastDoubleClick guards every click handler here, so a repeated tap
				// is ignored.
				if (!ClickUtils.isFastDoubleClick()) {
					// At click time isChecked already holds the new state, so ticked means "open
					// the chooser" and unticked means "clear the links".
					if(cb_linktable.isChecked()){
						Log.i("link","yes");
						final CustomDialog.Builder builder = new CustomDialog.Builder(EquipEditActivity.this);
						builder.setTitle(R.string.add_link_equip);
						final ListView linklist = new ListView(EquipEditActivity.this);
					     adapter = new EquiplistAddAdapter();
					    linklist.setAdapter(adapter);
						builder.setContentView(linklist);
						builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!ClickUtils.isFastDoubleClick()) {
									// Picks 11 and 22, for example, send ndkSetLinkTable(2, {11,
									// 22}, uid) and set the label to "1-11\n2-22\n".
									hostnum = selectList.size();
									hostuuid = new long[hostnum];
									for (int i = 0; i < hostnum; i++) {
										hostuuid[i] = selectList.get(i);
									}
									long depenuuid = uid;
									MainActivity.cmdSender.ndkSetLinkTable(hostnum, hostuuid, depenuuid);
									tv_relateId.setText("");
									for (int i = 0; i < hostnum; i++) {
										tv_relateId.append((i + 1) + "-" + hostuuid[i]
												+ "\n");
									}
									builder.dismiss();
								}
							}
						});
						builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (!ClickUtils.isFastDoubleClick()) {
									// Cancel drops the picks and unticks the box, so the box does
									// not claim links that were never sent.
									selectList.clear();
									cb_linktable.setChecked(false);
									builder.dismiss();
								}
							}
						});
						builder.create().show();
					}
					else{
						Log.i("link","no");
						// Unticking clears the link table through cmdSender and also empties the
						// local selection and label.
						selectList.clear();
						MainActivity.cmdSender.ndkClearLinkTable();
						tv_relateId.setText("");
					}
				}
			}
		});

		cb_opentimerselect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					// The state changes first, then a full frame goes out at once, carrying the
					// current Week and both timers.
					if(cb_opentimerselect.isChecked()){
						openTimeState=1;
					}else{
						openTimeState=0;
					}
					setUartTimer();
				}
			}
		});
		
		cb_closetimerselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					if(cb_closetimerselect.isChecked()){
						closeTimeState=1;
					}else{
						closeTimeState=0;
					}
					setUartTimer();
				}
			}
		});
		
		tv_repeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					// Snapshot of Week so that Cancel can undo the edits the checkbox listeners
					// make live.
					final int []tempWeek = new int[7];
				    for(int i=0;i<7;i++){
				    	tempWeek[i]=Week[i];
				    }
				    View layout = getLayoutInflater().inflate(
							R.layout.timepick, null);
					// This dialog shows only the day checkboxes.
					layout.findViewById(R.id.timePicker).setVisibility(View.GONE);
					
					final CheckBox[] weeks = new CheckBox[7];
					for (int i = 0; i < 7; i++) {
						weeks[i] = (CheckBox) layout.findViewById(weekCheckBox[i]);
						weeks[i].setTag(i);
						if (Week[i] == 1) {
							weeks[i].setChecked(true);
						}else{
							weeks[i].setChecked(false);
						}
						// Each day box writes straight into Week through its tag index, so Week
						// already changes before OK.
						weeks[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
								if(isChecked)
									Week[(Integer)buttonView.getTag()] = 1;
								else
									Week[(Integer)buttonView.getTag()] = 0;
							}
						});
					}
				
				final CustomDialog.Builder builder = new CustomDialog.Builder(EquipEditActivity.this);
				builder.setTitle(R.string.setting_repeat);
				builder.setContentView(layout);
				builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!ClickUtils.isFastDoubleClick()) {
							// OK redraws the repeat text and sends the timer frame with the new
							// days.
							tv_repeat.setText(makeWeekText(Week));
							setUartTimer();
							dialog.dismiss();
						}
					}
				});
				builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!ClickUtils.isFastDoubleClick()) {
							// Cancel restores the snapshot; nothing has been sent.
							for(int i=0;i<7;i++){
								Week[i]=tempWeek[i];
						    }
							dialog.dismiss();
						}
					}
				});
				builder.create().show();
				} 
			}
		});        
	}
	
	private String []items={"选择本地图片","设备图标"};
	/**
	 * Offers a gallery picture (which then goes through a crop) or one of the built-in icons.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
	               .setTitle("设置图标")
	               .setItems(items, new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                       switch (which) {
	                       case 0:
	                    	   
	                    	   Intent intentFromGallery = new Intent();  
	                    	   	intentFromGallery.setType("image/*"); // 设置文件类型  
	                    	   	intentFromGallery  
	                    	   	        .setAction(Intent.ACTION_GET_CONTENT);  
	                    	   	// Gallery path: the result arrives as IMAGE_REQUEST_CODE, is
	                    	   	// forwarded to startPhotoZoom, and returns as RESULT_REQUEST_CODE.
	                    	   	startActivityForResult(intentFromGallery,  
	                    	   	        IMAGE_REQUEST_CODE);  
	                           break;
	                       case 1:
	                    	   // Built-in path: SelectImageActivity returns "imageId" (a drawable)
	                    	   // and "pos" (its index).
	                    	   Intent intent = new Intent(getApplicationContext(), SelectImageActivity.class);
	                    	   startActivityForResult(intent, SYSTEM_REQUEST_CODE);
	                           break;
	                       }
	                   }
	               })
	               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int which) {
	                       dialog.dismiss();
	                   }
	               }).show();
	}
	public void startPhotoZoom(Uri uri) {  
        // Crop request for a square 320x320 image, returned inline as the "data" extra because
        // return-data is true.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 320);  
        intent.putExtra("outputY", 320);  
        intent.putExtra("return-data", true);  
  
        startActivityForResult(intent,RESULT_REQUEST_CODE);  
  
    } 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Cancelled results are ignored for all three request codes.
		if(resultCode != RESULT_CANCELED){
	        switch (requestCode) { 
		        case IMAGE_REQUEST_CODE:
		        	startPhotoZoom(data.getData());  
		            break;  
		        case SYSTEM_REQUEST_CODE:
		        	Bundle bundle = data.getExtras();
		        	int imageId = bundle.getInt("imageId");
		        	int pos = bundle.getInt("pos");
		        	// Stored as "i"+pos, the same form findView parses back into
		        	// MainActivity.imageId[pos].
		        	imageUri = "i"+pos;
		        	edit_icon.setImageResource(imageId);
		        	MainActivity.db.updateEquipPic(uid, imageUri);
		        	break;
		        case RESULT_REQUEST_CODE:
		            if (data != null) {  
		                getImageToView(data);  
		            }  
		            break;  
	        }
		}
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	/**
	 * Saves the cropped bitmap as a PNG in private storage, records its name in the database,
	 * shows it, and asks the list fragment to reload; if there are no extras or no bitmap, nothing
	 * changes.
	 */
	private void getImageToView(Intent data) {  
        Bundle extras = data.getExtras();  
        if (extras != null) {  
        	try{
	            Bitmap photo = extras.getParcelable("data");  
	            if (photo == null) {
	            	return;
	            }
	            Drawable drawable = new BitmapDrawable(photo);
	            // The name is fixed per device, so a new crop overwrites the previous file.
	            imageUri = uid + ".png"; 
	            MainActivity.db.updateEquipPic(uid, imageUri);
	            FileOutputStream localFileOutputStream = openFileOutput(imageUri,Context.MODE_PRIVATE);
	            photo.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
	            edit_icon.setImageDrawable(drawable);
	    		localFileOutputStream.close();
	    		MainActivity.db.updateEquipPic(uid, imageUri);

				// The reload message is sent only when FragmentList's static handler is set.
				if (FragmentList.listhandler != null)
					FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
	        } catch (IOException e) {
			e.printStackTrace();
			}
       } 
	}
	/**
	 * Builds the static handler that receives device replies; every branch acts only on messages
	 * for this uid.
	 */
	private void getHandler() {
		edithandler = new Handler(){
			public void handleMessage(Message msg) {
				// While the activity is paused or destroyed, messages are dropped rather than
				// queued.
				if(activity){
					// device name reply
					if (msg.what == Define.GetDevnameCallback) {
						Bundle data = msg.getData();
						if (data.getLong("uuid") == uid) {
							String temp_name = data.getString("name");
							et_name.setText(temp_name);
							// Clearing refreshflag ends MyTask's wait loop and dismisses the
							// spinner.
							refreshflag = false;
							// The success dialog appears only for a name reply that follows a
							// confirmed rename.
							if (nameModFlag) {
								CustomDialog.Builder builder = new CustomDialog.Builder(
										EquipEditActivity.this);
								builder.setTitle(R.string.tips);
								builder.setMessage("设备名称修改成功");
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												if (!ClickUtils.isFastDoubleClick()) {
													dialog.dismiss();
												}
											}
										});

								builder.create().show();
								nameModFlag = false;
							}
						}

					// device password reply
					}else if (msg.what == Define.GetDevPwdCallback) {
						long uuid = msg.getData().getLong("uuid");
						pwd = msg.getData().getString("pwd");
						if (uuid == uid) {
							et_pwd.setText(pwd);
							refreshflag = false;
						}
					// password change confirmed
					}else if (msg.what == Define.SetDevPwdCallback) {
						long uuid = msg.getData().getLong("uuid");
						if (uuid == uid) {
							if (pwdModFlag) {
								CustomDialog.Builder builder = new CustomDialog.Builder(
										EquipEditActivity.this);
								builder.setTitle(R.string.tips);
								builder.setMessage("设备密码修改成功");
								builder.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
								
												if (!ClickUtils.isFastDoubleClick()) {
													dialog.dismiss();
												}
											}
										});

								builder.create().show();
								pwdModFlag = false;
							}
						}
					// local mode reply
					}else if(msg.what == Define.GetDevLocalModeCallback){
						Bundle data = msg.getData();
						if (data.getLong("uuid") == uid) {
							// The reply's localMode is used directly as an index into
							// str_localMode.
							localMode = data.getInt("localMode");
							tv_localmode.setText(str_localMode[localMode]);
							Log.i("localMode",localMode+"");
						}
						
					// uart data from the device
					}else if (msg.what == Define.GetUartSendRespCallback) {
						long uuid = msg.getData().getLong("uuid");
						if (EquipEditActivity.this.uid == uuid) {
							// Only frames for this device reach dealData, which ignores any frame
							// shorter than 18 bytes.
							byte[] uartdata =  msg.getData().getByteArray("data");
							dealData(uartdata);
						}	
					// request failed
					} else if (msg.what == 5) {
						
						long uuid = msg.getData().getLong("uuid");
						int state = msg.getData().getInt("status", -1);
						if (uuid == EquipEditActivity.this.uid) {
							String error_info;
							// With a status present, the editing controls are hidden. Without one,
							// the password carried in the message is shown instead.
							if(state != -1){
								btn_editname.setVisibility(View.GONE);
								btn_localmodechange.setVisibility(View.GONE);
								// The password is masked once editing is hidden.
								et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								btn_editpwd.setVisibility(View.GONE);
							}
							else{
								pwd = msg.getData().getString("pwd");
								et_pwd.setText(pwd);
							}
							
							// -995 means offline, -983 means no remote control, and -984 returns
							// with no dialog; anything else, including the absent case -1, shows a
							// generic device-error dialog.
							switch(state){
							case -995:
								error_info = "设备离线";
								break;
							case -984:
								return;
							case -983:
								error_info = "设备无法远程控制";
								break; 
							default:
								error_info = "设备异常";
							
							}
							CustomDialog.Builder builder = new CustomDialog.Builder(EquipEditActivity.this);
							builder.setTitle(R.string.tips);
							builder.setMessage(error_info);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										dialog.dismiss();
									}
								}
							});
							builder.create().show();
						}	
					}
				}
			}
		};
		
		
	}
	/**
	 * Shared click listener for the buttons wired up in findView, dispatched on view id.
	 */
	private OnClickListener l = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ClickUtils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.equipedit_return:
					// Leaving by the return button reports RESULT_CANCELED.
					setResult(RESULT_CANCELED);
					finish();
					break;
				case R.id.equipedit_editname:
					final CustomDialog.Builder builder = new CustomDialog.Builder(EquipEditActivity.this);
					builder.setTitle("提醒");
					final TextView tv = new TextView(EquipEditActivity.this);
					tv.setText("请确认是否修改设备名称");
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER);
					builder.setContentView(tv);
					builder.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										builder.dismiss();
									}

								}
							});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								// Sends whatever the name field holds; nameModFlag makes the next
								// name reply show the success dialog.
								MainActivity.cmdSender.ndkSetDevName(uid,
										et_name.getText().toString());
								nameModFlag = true;
								builder.dismiss();
							}
						}
					});
					builder.create().show();
					break;
				case R.id.equipedit_editpwd:
					final CustomDialog.Builder builder1 = new CustomDialog.Builder(EquipEditActivity.this);
					builder1.setTitle("提醒");
					final TextView tv1 = new TextView(EquipEditActivity.this);
					tv1.setText("请确认是否修改设备密码");
					tv1.setTextColor(Color.WHITE);
					tv1.setGravity(Gravity.CENTER);
					builder1.setContentView(tv1);
					builder1.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										builder1.dismiss();
									}

								}
							});
					builder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								// pwdModFlag makes the next SetDevPwdCallback for this uid show
								// the success dialog.
								pwdModFlag = true;
								MainActivity.cmdSender.ndkSetDevPwd(uid,
										et_pwd.getText().toString());
								builder1.dismiss();
							}
						}
					});
					builder1.create().show();
					break;
				case R.id.equipedit_opentime:
					setSwitchTimer(0);
					break;
				case R.id.equipedit_closetime:
					setSwitchTimer(1);
					break;
				case R.id.equipedit_localmodechange:
					// Only the switch to local mode asks for confirmation, because it locks out
					// non-local users.
					if(localMode == 0){
						final CustomDialog.Builder builder2 = new CustomDialog.Builder(EquipEditActivity.this);
						builder2.setTitle("警告");
						final TextView tv2 = new TextView(EquipEditActivity.this);
						tv2.setText("切换至本地模式,非本地用户将无法控制！");
						tv2.setTextColor(Color.WHITE);
						tv2.setGravity(Gravity.CENTER);
						builder2.setContentView(tv2);
						builder2.setNegativeButton(R.string.cancel,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if (!ClickUtils.isFastDoubleClick()) {
											builder2.dismiss();
										}
	
									}
								});
						builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,int which) {
								if (!ClickUtils.isFastDoubleClick()) {
									localMode = 1;
									MainActivity.cmdSender.ndkSetLocalMode(uid, localMode);
									builder2.dismiss();
								}
							}
						});
						builder2.create().show();
					}
					else{
						// Switching back to remote happens without a prompt; the label changes
						// only when a local-mode reply arrives.
						localMode = 0;
						MainActivity.cmdSender.ndkSetLocalMode(uid, localMode);
					}
					break;
				case R.id.equipedit_delete:
					Log.i("mylog", "edite delete");
					final CustomDialog.Builder builder3 = new CustomDialog.Builder(
							EquipEditActivity.this);
					builder3.setTitle("警告");
					final TextView tv3 = new TextView(EquipEditActivity.this);
					tv3.setText("是否确定删除设备");
					tv3.setTextColor(Color.WHITE);
					tv3.setGravity(Gravity.CENTER);
					builder3.setContentView(tv3);
					builder3.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										builder3.dismiss();
									}

								}
							});
					builder3.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										// Reports result 272, deletes the device from the
										// database, refreshes the main list, and drops its desktop
										// shortcut before closing.
										setResult(272, intent);
										MainActivity.db.deleteEquipByUID(uid);
										MainActivity.EquiplistSetChanged();
										// The loop stops at the first matching shortcut; it must
										// not keep iterating a list it has just removed from.
										for (DesktopBean db : FragmentUsely.Desklist) {
											if (uid == db.getUID()) {
												FragmentUsely.Desklist
														.remove(db);
												MainActivity.db
														.updateDesktop(FragmentUsely.Desklist);
												break;
											}

										}
										builder3.dismiss();
										finish();
									}
								}
							});
					builder3.create().show();
					break;


				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Calendar.MONTH counts from 0, hence the +1, so January gives tMonth = 1.
	 */
	private void getCurrentTime(){
		Calendar c = Calendar.getInstance();
		tYear = c.get(Calendar.YEAR);
		tMonth = c.get(Calendar.MONTH) + 1;
		tDay = c.get(Calendar.DAY_OF_MONTH);
		tHour = c.get(Calendar.HOUR_OF_DAY);
		tMinute = c.get(Calendar.MINUTE);
	}
	
	/**
	 * timerIndex selects the timer: 0 for open, 1 for close. Once TimeSetDialog is dismissed, the
	 * new time is read back as "HH:mm" from the text view handed to it. A frame goes out only if
	 * that text changed.
	 */
	private void setSwitchTimer(final int timerIndex){
		// The picker starts at the current time of day.
		getCurrentTime();
		View layout = getLayoutInflater().inflate(R.layout.timepick, null);
		  timepick = (TimePicker) layout.findViewById(R.id.timePicker); 
		final CheckBox[] weeks = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			weeks[i] = (CheckBox) layout.findViewById(weekCheckBox[i]);
			weeks[i].setVisibility(View.GONE);
		
		}
		timepick.setIs24HourView(true);
		timepick.setCurrentHour(tHour);
		timepick.setCurrentMinute(tMinute);
		timepick.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				tHour = hourOfDay;
				tMinute = minute;
			}
		});
		
		// timerIndex 0 targets tv_opentime and 1 targets tv_closetime.
		final TextView[] temp_tv = {tv_opentime,tv_closetime};
		final String oldTimeText = temp_tv[timerIndex].getText().toString();
		final TimeSetDialog tsd = new TimeSetDialog(EquipEditActivity.this,tHour,tMinute,temp_tv[timerIndex]);
		tsd.show();
		tsd.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// For example "07:30" splits into "07" and "30", giving tHour 7 and tMinute 30; if
				// either part is not all digits, nothing is stored.
				String []tempTime = temp_tv[timerIndex].getText().toString().split(":");
				if(isNumeric(tempTime[0])&&isNumeric(tempTime[1])){
					tHour = Integer.parseInt(tempTime[0]);
					tMinute = Integer.parseInt(tempTime[1]);
				if(timerIndex==0){
					openHour=tHour;
					openMinute=tMinute;
					// Sends only when the text differs from the value before the dialog, so
					// closing it unchanged sends nothing.
					if(!temp_tv[timerIndex].getText().toString().equals(oldTimeText)){setUartTimer();}
				}else{
					closeHour=tHour;
					closeMinute=tMinute;
					if(!temp_tv[timerIndex].getText().toString().equals(oldTimeText)){setUartTimer();}
				}
				}
			}
		});
	}
	
	/**
	 * Builds the repeat label from Week: flags at indexes 0 and 2 give "1/3/", prefixed with the
	 * every-week string; all seven flags give the everyday string, none give the once string if a
	 * timer is on and "无" otherwise, and every result ends with the execute string.
	 */
	private String makeWeekText(int []Week){
		String res = "";
		int n = 0;
		for(int i=0;i<7;i++){
			if(Week[i]==1){
				res+=(i+1)+"/";
				n++;
			}
		}
		if(n == 7)
			res = getString(R.string.everyday);
		else if(n == 0){
			if(openTimeState==1||closeTimeState==1)
				res = getString(R.string.once);
			 else
				 res = "无";
		}else if(res != ""){
			res = getString(R.string.everyweek)+res;
		}
		res += getString(R.string.execute);
		return res;
	}
	@Override
	protected void onDestroy() {
		// Reports result 272 and clears the static handler, so senders elsewhere must check
		// edithandler for null.
		Intent intent=new Intent();
		setResult(272, intent);
		activity = false;
		edithandler = null;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Re-enables reply handling when the activity returns to the foreground.
		activity = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		// From here until onResume, replies are ignored.
		activity = false;
		super.onPause();
	}
	/**
	 * Timer frame: bytes 0-5 form the header, 6-8 hold the current time, 9 the day mask, 10-12
	 * mode, temp and a constant, 13-16 the open and close timers, and 17 the checksum.
	 */
	private void setUartTimer(){
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		byte []buff = new byte[18];
		buff[0] = (byte) 0xA1;
		buff[1] = 0x01;
		buff[2] = (byte) 'A';
		buff[3] = (byte) 'O';
		buff[4] = (byte) 'Y';
		buff[5] = (byte) 'U';
		
		// The current hour is sent with bit 7 cleared; sendCommand sets that bit instead.
		buff[6] = (byte) (0x7F&mHour);
		buff[7] = (byte) mMinute;
		buff[8] = (byte) mSec;
		int tempWeek=0;
		for(int i=0;i<7;i++){
			if(Week[i] ==1)
				tempWeek |= weekSelect[i];
		}
		// Bit 7 is always set on the day mask; the days from weekSelect for Week [1,0,1,0,0,0,1]
		// give 11|0x80 = 0x8B.
		buff[9] = (byte) (tempWeek | 0x80);
		buff[10] = (byte) mode;
		buff[11] = (byte) temp;
		buff[12] = (byte) 0x20;
		// The hour byte carries the enable bit, for example 0x87 for an enabled timer at 07, and
		// the minute byte follows.
		buff[13] = (byte) (openTimeStateSelect[openTimeState] | openHour);
		buff[14] = (byte) openMinute;
		buff[15] = (byte) (closeTimeStateSelect[closeTimeState] | closeHour);
		buff[16] = (byte) closeMinute;
		buff[17] = 0;
		// The checksum is the sum of bytes 6..16, wrapping within a byte; a total of 300 leaves
		// 44.
		for (int i = 6; i < 17; i++) {
			buff[17] += buff[i];
		}
		buff[17] &= 0xff;
		String str = "";
		for (int i = 0; i < 18; i++) {
			// Hex is written without zero padding, so 0x01 logs as "1".
			str = str + Integer.toHexString(buff[i] & 0xFF) + ":";
		}
		MainActivity.cmdSender.ndkNetUartSend(uid, buff.length, buff);
		Log.i("EE SetUartTimer", str);
	}
	
	/**
	 * Applies a timer frame from the device; a null frame or one under 18 bytes is ignored and
	 * leaves refreshflag untouched.
	 */
	private void dealData(byte[] uartdata){
		if(uartdata == null)
			return;
		if( uartdata.length > 17){
			refreshflag = false;
			// Bit 7 is masked off before the days are matched against weekSelect.
			int week = 0x7F&uartdata[9];
			for(int i=0;i<7;i++){
				Week[i]=0;
			}
			for(int i=0;i<7;i++){
				if((weekSelect[i]&week) > 0){
					Week[i]=1;
				}
			}
			// Removes the enable bit from a signed byte: 0x87 reads as -121, and (128 - 121) % 128
			// = 7; a plain 7 gives 135 % 128 = 7.
			openHour = (128+uartdata[13])%128;
			openMinute = uartdata[14];
			if((uartdata[13]&128) > 0){
				cb_opentimerselect.setChecked(true);
				openTimeState =1;
			}else{
				cb_opentimerselect.setChecked(false);
				openTimeState=0;
			}
			// Pads by digit count: a one-digit value takes "0" and a two-digit value takes "", so
			// 7:5 is shown as "07:05".
			String []zero = {"00","0",""};
			tv_opentime.setText(zero[(String.valueOf(openHour).length())]+openHour+":"
					+zero[(String.valueOf(openMinute).length())]+openMinute);
			closeHour = (128+uartdata[15])%128;
			closeMinute = uartdata[16];
			if((uartdata[15]&128) > 0){
				cb_closetimerselect.setChecked(true);
				closeTimeState =1;
			}else{
				cb_closetimerselect.setChecked(false);
				closeTimeState=0;
			}
			tv_closetime.setText(zero[(String.valueOf(closeHour).length())]+closeHour+":"
					+zero[(String.valueOf(closeMinute).length())]+closeMinute);
			tv_repeat.setText(makeWeekText(Week));
			// The timer widgets are revealed only after a full frame, and only when tv_repeat is
			// INVISIBLE.
			if(tv_repeat.getVisibility()==View.INVISIBLE){
				tv_opentime.setVisibility(View.VISIBLE);
				tv_closetime.setVisibility(View.VISIBLE);
				cb_opentimerselect.setVisibility(View.VISIBLE);
				cb_closetimerselect.setVisibility(View.VISIBLE);
				tv_repeat.setVisibility(View.VISIBLE);
			}
			
		}
		
	}
	
	
    /**
     * Query frame with the same layout as setUartTimer: sendType goes in byte 1, the hour has bit
     * 7 set, byte 9 comes from ThermostatActivity.weekSelect indexed by DAY_OF_WEEK (1 = Sunday
     * through 7 = Saturday), and bytes 13-16 are fixed.
     */
    void sendCommand(int sendType){
		Calendar c = Calendar.getInstance();
	    int mHour = c.get(Calendar.HOUR_OF_DAY);
	    int mMinute = c.get(Calendar.MINUTE);
	    int mSec = c.get(Calendar.SECOND);
		int mWeek = c.get(Calendar.DAY_OF_WEEK);
		byte []buff={(byte) 0xA1,(byte) sendType,
				(byte) 'A',(byte) 'O',(byte) 'Y',(byte) 'U',
				(byte) (mHour|0x80),(byte) mMinute,(byte) mSec,
				(byte) (ThermostatActivity.weekSelect[mWeek]&0x7F),
				(byte) mode,(byte) ThermostatActivity.setTemp,(byte) 0x20,
				(byte) 0x83,(byte) 0x04,(byte) 0x81,(byte) 0x02,(byte) 0x00};
		// The literal's last byte is 0, so the checksum sum starts from zero.
		for (int i = 6; i < 17; i++) {
			buff[17] += buff[i];
		}
		buff[17] &= 0xff;
		String str = "";
		for (int i = 0; i < 18; i++) {
			str = str + Integer.toHexString(buff[i] & 0xFF) + ":";
		}
		MainActivity.cmdSender.ndkNetUartSend(uid, buff.length, buff);
		Log.i("EE SendCommand", str);
	}
    /**
     * True for strings of digits only; the empty string also matches, because the pattern uses *.
     */
    public static boolean isNumeric(String str){ 
		Pattern pattern = Pattern.compile("[0-9]*"); 
		return pattern.matcher(str).matches();   
	} 
    
    /**
     * Holds the spinner while the first replies arrive, and shows a timeout dialog if none clears
     * refreshflag in time.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			refreshflag = true;
			timeout = false;
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// 500 passes of 10 ms each give a wait of about five seconds.
			int i = 500;
			while (refreshflag) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (--i == 0) {
					timeout = true;
					refreshflag = false;
				}

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The timeout dialog is shown only if the activity is still in the foreground.
			if (timeout && activity) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						EquipEditActivity.this);
				builder.setTitle(R.string.timeout);

				final TextView tv = new TextView(EquipEditActivity.this);
				tv.setText("数据加载失败，请检查网络是否可用");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				builder.setContentView(tv);

				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (!ClickUtils.isFastDoubleClick()) {
									builder.dismiss();
								}
							}
						});
				builder.create().show();
				timeout = false;
			}
			super.onPostExecute(result);
		}

	}
    /**
     * Lists the other devices with a checkbox each; ticks are kept in selectList by uid.
     */
    public class EquiplistAddAdapter extends BaseAdapter {
    	
        @Override
        public int getCount(){
           return list.size();
        }
        @Override
        public Object getItem(int position){
           return list.get(position);
        }

        @Override
        public long getItemId(int position) {
           // The row id is the device uid.
           return list.get(position).getUID();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            ViewHolder holder;
              if(convertView==null){
                  
                 convertView=getLayoutInflater().inflate(R.layout.equiplistadd_item, null);
                   
                 holder=new ViewHolder();
                 holder.mText=(TextView)convertView.findViewById(R.id.equiplistadd__name);
                 // The name is also set below, so reused rows show their new item's name.
                 holder.mText.setText(list.get(position).getName());
                 holder.mcheck = (CheckBox)convertView.findViewById(R.id.equiplistadd_checkBox);

                 convertView.setTag(holder);
              }else{

                 holder=(ViewHolder)convertView.getTag();
              }

              EquipBean item = (EquipBean)getItem(position);
              holder.mText.setText(item.getName());
              // The position tag lets the listener find the row's item after the view is reused
              // for another row; the reused box shows this row's choice, unseen by the old listener.
              holder.mcheck.setTag(position);
              holder.mcheck.setOnCheckedChangeListener(null);
              holder.mcheck.setChecked(selectList.contains(item.getUID()));

              holder.mcheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                  @Override
                  public void onCheckedChanged(CompoundButton buttonView,
                 boolean isChecked) {
                     if(isChecked){      
                    	 EquipBean eb = (EquipBean) adapter.getItem((Integer)buttonView.getTag());
                    	 selectList.add(eb.getUID());
                     }else{
                    	 EquipBean eb = (EquipBean) adapter.getItem((Integer)buttonView.getTag());
                    	 // Long.valueOf selects remove(Object), so the uid itself is removed and
                    	 // not treated as an index.
                    	 selectList.remove(Long.valueOf(eb.getUID()));
                     }
                  }
              });
              return convertView;
        }

        /**
         * Caches the row's views in the convertView tag so that reused rows skip findViewById.
         */
        class ViewHolder{
           
            TextView mText;     
            CheckBox mcheck;
      }
    }

}
