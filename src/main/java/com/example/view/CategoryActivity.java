/*
 * Lists the devices of one class, chosen by the ClassId extra, and lets the user open,
 * swipe-delete, refresh, switch all on or off, edit the class or add members. The list comes from
 * MainActivity.db, and each entry holds placeholders until its device reports. sendCommand builds
 * an 18-byte frame stamped with the current time and sends it through MainActivity.cmdSender.
 * Replies reach the public static handler as GetUartSendRespCallback messages, and dealData
 * decodes them into the matching beans and redraws the adapter. onDestroy clears the handler.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.bean.Define;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.ui.BaseSwipeListViewListener;
import com.example.ui.CustomDialog;
import com.example.ui.MyListView;
import com.example.ui.SwipeAdapter;
import com.example.ui.SwipeListView;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class CategoryActivity extends Activity
{
	private ImageButton ib_add;
	private ImageButton ib_return;
	private Button btn_allopen;
	private Button btn_allclose;
	private TextView tv_title;
	private MyListView listview;

	private List<EquipBean> listData;
	private SwipeAdapter mAdapter;
	/**
	 * True while a pull-to-refresh task is querying the devices; a new pull is ignored while it is
	 * set.
	 */
	private boolean refreshFlag;
	private int ClassId=0;
	private String Name="";
	private String ImageUri="";
	ImageButton ib_edit;

	public static Handler handler=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.categoryview);
		refreshFlag=false;
		findView();
		getdata(getIntent());
		getHandler();

		// Every row starts with type -1 and current temperature -1, which onClickFrontView treats
		// as still loading. Mode and wind speed start at 0, so sendCommand's table lookups stay in
		// range before any report arrives.
		listData = loadClassEquipList();
		for(EquipBean eb:listData){
			eb.setType(-1);
			eb.setState(0);
			eb.setMode(0);
			eb.setWindSpeed(0);
			eb.setTartgetTemp(-1);
			eb.setCurrentTemp(-1);}
		mAdapter = new SwipeAdapter(this, R.layout.package_row,
				listData, listview);
		listview.setAdapter(mAdapter);
		listview.setSwipeListViewListener(new EquipSwipeListener());
		reload();
		listview.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Each pull sends type 129 to every device, then sleeps two seconds on the
				// background thread before onPostExecute hides the refresh indicator. The flag is
				// cleared on both the normal path and the exception path.
				if(refreshFlag==false){
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							try {
								refreshFlag=true;
								for(EquipBean eb:listData){
									sendCommand(eb,129,0);
								}	
								Thread.sleep(2000);
								refreshFlag=false;
							} catch (Exception e) {
								e.printStackTrace();
								refreshFlag=false;
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							listview.onRefreshComplete();
						}
					}.execute();
				}	
			}
		});
		super.onCreate(savedInstanceState);
	}
	private void getHandler(){
		handler=new Handler() {
			@Override 
			public void handleMessage(Message msg) {    
				// GetUartSendRespCallback carries the device id under "uuid" and the raw reply
				// under "data"; RELOAD_LISTFRAGMENT only redraws the list.
				if(msg.what==Define.RELOAD_LISTFRAGMENT){
					mAdapter.notifyDataSetChanged();
				}  
				else if(msg.what==Define.GetUartSendRespCallback){
		      		long uuid=msg.getData().getLong("uuid");
		      		byte[] uartdata=msg.getData().getByteArray("data");
		      		dealData(uuid, uartdata);
		      		}
			}      
		};
	}
	private void getdata(Intent intent){
		ClassId=getIntent().getIntExtra("ClassId",0);
		Name=getIntent().getStringExtra("Name");
		ImageUri=getIntent().getStringExtra("ImageUri");
		tv_title.setText(Name);
		Log.i("ClassId",String.valueOf(ClassId));
	}
	
	private void findView(){
		listview = (MyListView) findViewById(R.id.categoryview_list);
		ib_return=(ImageButton)findViewById(R.id.categoryview_return);
		ib_add=(ImageButton)findViewById(R.id.categoryview_add);
		btn_allopen=(Button)findViewById(R.id.categoryview_allopen);
		btn_allclose=(Button)findViewById(R.id.categoryview_allclose);
		tv_title=(TextView)findViewById(R.id.title_text);
		ib_edit=(ImageButton)findViewById(R.id.category_edit);
		ib_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				Gson gson=new Gson();
				// The current member list travels as Gson JSON in the "data" extra, together with
				// the class id, name and icon.
				String data=gson.toJson(listData);
				Intent addIntent=new Intent(CategoryActivity.this,EquiplistAdd.class);
				addIntent.putExtra("data", data);	
				addIntent.putExtra("ClassId", ClassId);
				addIntent.putExtra("Name", Name);
				addIntent.putExtra("ImageUri", ImageUri);
				addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(addIntent);
				}
			}
		});
		ib_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				Intent edit=new Intent(CategoryActivity.this,CategoryEditActivity.class);
				edit.putExtra("ClassId", ClassId);
				edit.putExtra("Name", Name);
				edit.putExtra("ImageUri", ImageUri);
				startActivityForResult(edit, 0);
				}
			}
		});
		ib_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				// The incoming intent is handed back unchanged as the RESULT_OK data.
				Intent data = getIntent();
		        setResult(Activity.RESULT_OK,data);
		        finish();
				}
			}
		});
		btn_allopen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				final CustomDialog.Builder builder=new CustomDialog.Builder(CategoryActivity.this);
				builder.setTitle("提醒");
				TextView tv=new TextView(CategoryActivity.this);
				tv.setText("是否开启全部设备？");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				builder.setContentView(tv);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ClickUtils.isFastDoubleClick()){
						builder.dismiss();
						}
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ClickUtils.isFastDoubleClick()){
						builder.dismiss();
						// The sends run on a new thread, so the loop over every device stays off
						// the UI thread; the 300 ms sleep only delays the end of that thread.
						new Thread(){
							@Override
							public void run() {
								for(EquipBean eb:listData){
									sendCommand(eb,1,1);//Open
								}
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						}
					}
				});
				builder.create().show();
				}
			}
		});
		btn_allclose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!ClickUtils.isFastDoubleClick()){
				final CustomDialog.Builder builder=new CustomDialog.Builder(CategoryActivity.this);
				builder.setTitle("提醒");
				TextView tv=new TextView(CategoryActivity.this);
				tv.setText("是否关闭全部设备？");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				builder.setContentView(tv);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ClickUtils.isFastDoubleClick()){
						builder.dismiss();
						}
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ClickUtils.isFastDoubleClick()){
						builder.dismiss();
						new Thread(){
							@Override
							public void run() {
								for(EquipBean eb:listData){
									sendCommand(eb,1,0);//Close
								}
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
						}
					}
				});
				builder.create().show();
				}
			}
		});
	}
	private List<EquipBean> loadClassEquipList() {
		return MainActivity.db.getClassEquipList(ClassId);
	}

	private void reload() {
		listview.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		listview.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// Rows open by a left swipe, and the offset is three quarters of the screen width. For
		// example, a display 1080 px wide gives 1080*3 = 3240, then 3240/4 = 810 px.
		listview.setOffsetLeft(getResources().getDisplayMetrics().widthPixels *3/ 4);
		listview.setAnimationTime(0L);
		listview.setSwipeOpenOnLongPress(false);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static field drops the reference that would otherwise keep this destroyed
		// activity and its adapter reachable.
		handler=null;
		super.onDestroy();
	}
	@Override 
	protected void onResume() {
		MainActivity.login_type();
		// login_type reaches only a device list that has been opened, so the members are asked
		// for their reports here too.
		for(EquipBean eb:listData){
			sendCommand(eb,129,0);
		}
		super.onResume();
	}
	class EquipSwipeListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
    		super.onClickFrontView(position);
    		if(!ClickUtils.isFastDoubleClick()){
    			// When MainActivity.Choose is not -1, a tap only closes the row at that position
    			// and opens nothing.
    			if(MainActivity.Choose!=-1)
    			{
    				listview.closeAnimate(MainActivity.Choose);	
    			}
    			else 
    			{
    				// Positions here are one higher than listData indices, hence position-1. A
    				// non-switch row with current temperature -1 has not reported yet, and -2
    				// marks an error whose code sits in the target-temperature field.
    				if(listData.get(position-1).getType()!=1&&listData.get(position-1).getCurrentTemp()==-1){
    					final CustomDialog.Builder builder=new CustomDialog.Builder(CategoryActivity.this);			
    					builder.setTitle(R.string.tips);
    					builder.setMessage("设备正在加载");
    					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,int which) {
    							if(!ClickUtils.isFastDoubleClick()){
    							dialog.dismiss();
    							}
    						}
    					});
    					builder.create().show();
    				}
    				else if(listData.get(position-1).getType()!=1&&listData.get(position-1).getCurrentTemp()==-2)
    				{
    					String error_info;
    					switch(listData.get(position-1).getTartgetTemp()){
    					case -995: error_info="设备离线";break;
    					case -984: error_info="密码错误";break;
    					case -983: error_info="设备无法远程控制";break;
    					default:error_info="设备异常";
    					}
    					final CustomDialog.Builder builder=new CustomDialog.Builder(CategoryActivity.this);			
    					builder.setTitle(R.string.tips);
    					builder.setMessage(error_info);
    					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,int which) {
    							if(!ClickUtils.isFastDoubleClick()){
    							dialog.dismiss();
    							}
    						}
    					});
    					builder.create().show();
    				}else{
    				Intent intent;
    				// Type 1 opens SwitchActivity and type 2 opens ThermostatActivity. Any other
    				// type, such as 3 from dealData, opens FloorHeatingActivity.
    				if(listData.get(position-1).getType()==1){
    					intent = new Intent(getApplicationContext(),SwitchActivity.class);
    				}else if(listData.get(position-1).getType()==2){
    					intent = new Intent(getApplicationContext(),ThermostatActivity.class);
    				}else{
    					intent = new Intent(getApplicationContext(),FloorHeatingActivity.class);
    				}
                	Bundle bundle = new Bundle();
                	bundle.putLong("uid", listData.get(position -1).getUID());
                	bundle.putString("name", listData.get(position -1).getName());
                	intent.putExtras(bundle);
                	startActivity(intent);               	
            	}
    			}
    		}
        } 
        @Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Indices are removed one at a time, so the positions must come highest first, or each
			// removal shifts the later ones. Each removed uid is also deleted from this class in
			// the database.
			for (int position : reverseSortedPositions) {
				long uid=listData.get(position).getUID();
				listData.remove(position);
				MainActivity.db.deleteClassEquipByUID(String.valueOf(ClassId), uid);
			}
			mAdapter.notifyDataSetChanged();
		}
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only result code 0x111 for request code 0 changes anything: the returned name and icon
		// replace the ones kept for later intents, and the title shows the name.
		if (resultCode == 0x111)
		{
			switch (requestCode)
			{
				case 0:// 判断请求码，从而执行相应操作
					Name=data.getStringExtra("name");
					ImageUri=data.getStringExtra("ImageUri");
					tv_title.setText(Name);
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back-key event is handled here, and it returns the incoming intent as
		// RESULT_OK like the return button. Repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent data = getIntent();
	        setResult(Activity.RESULT_OK,data);
	        finish();
	        ret=true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * state indexes stateSelect (0 to 2, where only 1 sets bit 0x80), and the bean's mode (0 or 1)
	 * and wind speed (0 to 3) index the other tables. Any value outside these ranges throws
	 * ArrayIndexOutOfBoundsException. For example, state 1, mode 0 and speed 2 give the flag byte
	 * 0x80|0x00|0x02 = 0x82.
	 */
	void sendCommand(EquipBean eb,int sendType,int state){
		int[] stateSelect={0x00,0x80,0x00};
		int[] modeSelect={0x00,0x40};
		int[] speedSelect={0x00,0x01,0x02,0x03};
		// indexed by Calendar.DAY_OF_WEEK
		int[] weekSelect={0x00,0x00,0x01,0x02,0x03,0x04,0x05,0x06};
		// Sunday (1) maps to 0x00, Monday (2) to 0x01 and Saturday (7) to 0x06; index 0 is never
		// used, because DAY_OF_WEEK starts at 1.
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mWeek = c.get(Calendar.DAY_OF_WEEK);	
		// Byte 0 is 0xa1, byte 1 the send type and bytes 2-5 a fixed header. Byte 6 is the hour
		// with bit 0x80 set, so 14:00 gives 0x8E. Bytes 7-9 hold the minute, second and weekday,
		// and byte 10 the flags. Byte 11 is the target temperature cast to a byte, so the -1
		// placeholder becomes 0xFF. Bytes 12-16 are fixed, and byte 17 starts at 0 and receives
		// the sum.
		byte[] buff ={(byte) 0xa1,
					  (byte) sendType,
					  (byte) 0x41,(byte)0x4f,(byte)0x59,(byte)0x55,//header
					  (byte) (0x80|mHour),
					  (byte) mMinute,
					  (byte) mSec,
					  (byte) (0x7f&weekSelect[mWeek]),
					  (byte) (stateSelect[state]|modeSelect[eb.getMode()]|speedSelect[eb.getWindSpeed()]),
					  (byte) eb.getTartgetTemp(),
					  (byte) 0x20,(byte) 0x83,(byte) 0x04,(byte) 0x81,(byte) 0x02,(byte) 0x00
					  };
		// checksum over bytes 6..16 stored in the last byte
		for(int i=6;i<buff.length-1;i++){
			// Byte addition wraps modulo 256; for example, 0x8E plus 0x80 leaves 0x0E.
			buff[buff.length-1]+=buff[i];
		}
		buff[buff.length-1]&=0xff;
		MainActivity.cmdSender.ndkNetUartSend(eb.getUID(), buff.length, buff);
	}
	private void dealData(long uuid,byte[] uartdata){
		// A null reply, or one shorter than 18 bytes, is ignored; only bytes 10 to 12 are read.
		if(uartdata!=null)if(uartdata.length>17){
			int state;
			int type;
			int mode;
			int speed;
			int tartgetTemp;
			int currentTemp;
			// If bit 0x20 is set the type is 3, otherwise 2. Bit 0x80 gives the state, bit 0x40
			// the mode and the low two bits the speed. For example, 0xE2 gives type 3, state 1,
			// mode 1 and speed 2.
			int allState=0x00ff&uartdata[10];
			type=0x20&allState;
			type=((type>0)?1:0)+2;
			state=0x80&allState;
			state=(state>0)?1:0;
			mode=0x40&allState;	
			mode=(mode>0)?1:0;
			speed=3&allState;
			// Bytes 11 and 12 are signed, so readings above 127 come out negative. For example, a
			// current reading of 0xFF becomes -1, which the tap handler then treats as still
			// loading.
			tartgetTemp=uartdata[11];
			currentTemp=uartdata[12];
			// Every bean with the matching uid is updated; a reply for an unknown uid changes no
			// bean, but the adapter is still notified.
			for(EquipBean eb:listData){
				if(eb.getUID()==uuid){
					eb.setType(type);
					eb.setState(state);
					eb.setMode(mode);
					eb.setWindSpeed(speed);
					eb.setTartgetTemp(tartgetTemp);
					eb.setCurrentTemp(currentTemp);
				}
			}
			Log.i("FragmentList Deal", "feedback");
			mAdapter.notifyDataSetChanged();
		}	
	}

}
