/*
 * Shows the user's desktop shortcuts, which are categories and devices, as a draggable grid of
 * generated icons loaded from MainActivity.db. Desklist is kept index-aligned with the grid's
 * children, so clicks, drag rearranges and drops on the delete icon all use one position for both
 * the view and the bean, and every change is written back to the database. DraggableGridView
 * reports drag state through the PositionInterface callbacks, which post to the static handler so
 * the delete icon is changed on the main thread. Dialog buttons start activities for results, and
 * onActivityResult matches them by request codes 0 to 4.
 */
package com.example.fragment;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.bean.Define;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.ui.CustomDialog;
import com.example.ui.DraggableGridView;
import com.example.ui.OnRearrangeListener;
import com.example.view.CategoryActivity;
import com.example.view.CategoryAddActivity;
import com.example.view.EquiplistAddOne;
import com.example.view.FloorHeatingActivity;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;
import com.example.view.NewConfigActivity;
import com.example.view.SwitchActivity;
import com.example.view.ThermostatActivity;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用Fragment 类
 */
public class FragmentUsely extends Fragment  implements DraggableGridView.PositionInterface{

	/**
	 * Child i of this grid is drawn from Desklist entry i, so any add or remove must touch both at
	 * the same index.
	 */
	private DraggableGridView dgv;
	private Button bt_addClass, bt_config;
	private ImageView del_icon;
	
	/**
	 * Created in onCreateView, so the drag callbacks that post to it need that method to have run
	 * first; it is replaced on each onCreateView.
	 */
	public static Handler handler;
	/**
	 * Replaced by the database list in init; entry i describes grid child i.
	 */
	public static List<DesktopBean> Desklist;
	
	/** 长按状态下是否删除按钮颜色发生变化 */
	private boolean delColorChangeFlag = false;
	/** 长按状态下是否显示删除按钮 */
	private boolean delTextShowFlag = false;
	/**
	 * -2 means no drop is pending. Any other value is the last drop position, -1 meaning nothing
	 * was removed, and it holds until ResetDeleteColor is handled.
	 */
	private int deletePosition = -2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Request codes match the startActivityForResult calls below: 0 new category, 1 new device
	 * shortcut, 2 id config, 3 new config, 4 return from a category or device screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			// 创建分类  添加到界面
			case 0:
				// The extras read here are Name, ImageUri, Type and ClassId.
				Bundle bundle = data.getExtras();
				String name = bundle.getString("Name");
				ImageView view = new ImageView(getActivity());
				Bitmap bit = getThumb(name,bundle.getString("ImageUri"),true);
				view.setImageBitmap(bit);
				
				//将view加入到Draggablegridview	
				dgv.addView(view);

				// The view and the bean are both appended at the end, so their indices stay equal.
				// The bean is then stored in the database.
				DesktopBean dbean = new DesktopBean();
				dbean.setType(bundle.getInt("Type"));
				dbean.setName(name);
				dbean.setPicId(bundle.getString("ImageUri"));
				dbean.setClassId(bundle.getInt("ClassId"));
				Desklist.add(dbean);
				MainActivity.db.addDesktopItem(dbean);
				break;
				
			case 1://创建快捷设备成功
				Bundle bundle1 = data.getExtras();
				String name1 = bundle1.getString("Name");
				ImageView view1 = new ImageView(getActivity());
				Bitmap bit1 = getThumb(name1,bundle1.getString("ImageUri"),false);
				view1.setImageBitmap(bit1);				
				//将view加入到Draggablegridview	
				dgv.addView(view1);

				DesktopBean dbean1 = new DesktopBean();
				// Every device (types 1, 2 and 3) is stored as 2, so a click opens the device
				// branch. The exact screen is then chosen from the equipment's own type.
				dbean1.setType(2);
				dbean1.setName(name1);
				dbean1.setPicId(bundle1.getString("ImageUri"));
				// A non-zero UID is what init uses to take this shortcut's picture from the
				// equipment row.
				dbean1.setUID(bundle1.getLong("UID"));
				Desklist.add(dbean1);
				MainActivity.db.addDesktopItem(dbean1);
				break;
				
				// id配置   结果返回
			case 2:
				// The list is told to reload only when FragmentList's handler exists.
				if (FragmentList.listhandler != null) {
					// 通知列表配置完成
					FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
				}
				break;
			case 3:
				if (FragmentList.listhandler != null) {
					FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
				}
				break;
			case 4:
				// init appends one view per stored row, so the old views must be removed first or
				// each would appear twice.
				dgv.removeAllViews();
				init();
			// Case 4 falls through to default, which does nothing.
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//初始化界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_usely, container,false);
		// init replaces this list with the database list straight away.
		Desklist = new ArrayList<DesktopBean>();
		findview(rootView);
		// findview must run first because init adds views to dgv.
		init();
		setListeners();//设置响应事件

		// Being created on the main thread binds it to that Looper, so the callbacks below can
		// change del_icon. The two flags record the icon's state so prepare and cancel send a
		// message only on a change.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Define.ShowDeleteText: // 显示删除按钮
					del_icon.setVisibility(View.VISIBLE);
					delTextShowFlag = true;
					break;
				case Define.HideDeleteText: // 隐藏删除按钮
					del_icon.setVisibility(View.INVISIBLE);
					delTextShowFlag = false;
					break;
				case Define.ChangeDeleteColor: // 删除按钮变红
					del_icon.setImageResource(R.drawable.del_class_icon_red);
					delColorChangeFlag = true;
					break;
				case Define.ResetDeleteColor: // 删除按钮恢复白色
					del_icon.setImageResource(R.drawable.del_class_icon_white);
					delColorChangeFlag = false;
					// Back to -2, so onRearrange mirrors reorders into Desklist again.
					deletePosition = -2;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		return rootView;
	}

	// 查找控件
	private void findview(View rootView) {
		dgv = (DraggableGridView) rootView.findViewById(R.id.vgv);
		bt_addClass = (Button) rootView.findViewById(R.id.button_addClass);
		bt_config = (Button) rootView.findViewById(R.id.button_config);
		del_icon   = (ImageView) rootView.findViewById(R.id.del_icon);
	}

	// 初始化界面  获取Desklist
	private void init() {
		//设置响应业务
		DraggableGridView.setPositionInterface(this);
		ImageView view = null;
		// Each stored row becomes one view, in the list's order, which sets up the index
		// alignment.
		Desklist = MainActivity.db.getDesktopList();//读取数据库
		for (DesktopBean dbean : Desklist) {
			view = new ImageView(getActivity());
			// A non-zero UID marks a device, drawn with its equipment picture and no star.
			// Otherwise it is a category, drawn from its own picId with a red star.
			if (dbean.getUID() != 0)
			{
				Bitmap bit = getThumb(dbean.getName(),MainActivity.db.getEquipPic(dbean.getUID()),false);
				view.setImageBitmap(bit);
			}
			else{
				Bitmap bit = getThumb(dbean.getName(),dbean.getPicId(),true);
				view.setImageBitmap(bit);
				
			}
			view.setTag(1);
			dgv.addView(view);		
		}
	}
	
	
	// 设置响应事件
	private void setListeners() {
		
		dgv.setOnRearrangeListener(new OnRearrangeListener() {

			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// The reorder is applied only while deletePosition is -2. removePositionCallback
				// sets it to the dropped position and only message 1539 resets it. A rearrange
				// reported between those two points is not mirrored into Desklist.
				if(deletePosition==-2){
					// Remove-then-insert moves the item. For [A,B,C] with 0 to 2, removing gives
					// [B,C] and inserting at 2 gives [B,C,A].
					DesktopBean moved = Desklist.remove(oldIndex);
					Desklist.add(newIndex, moved);
					// The whole list is rewritten so the stored order matches the grid.
					MainActivity.db.updateDesktop(Desklist);
				}
			}
		});
		
		dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i  =  null;
				// The grid position is used directly as the Desklist index.
				int type  = Desklist.get(position).getType();
				switch (type) {
				case 1: //点击分类图标跳转到分类界面
					i = new Intent(getActivity(), CategoryActivity.class);
					i.putExtra("ClassId", Desklist.get(position).getClassId());
					i.putExtra("Name", Desklist.get(position).getName());
					i.putExtra("ImageUri", Desklist.get(position).getPicId());
					// Code 4 makes onActivityResult rebuild the grid on return.
					startActivityForResult(i, 4);
					break;
				case 2:	//点击设备图标跳转到设备界面
					// The screen is chosen from the equipment's type in the database, not from the
					// bean.
					int equipType = MainActivity.db.getEquipType(Desklist.get(position).getUID());
					// 1：开关  2：温控器  3：地暖
					if(equipType==1){
						i = new Intent(getActivity(), SwitchActivity.class);
					}
					else if(equipType==2){
						i = new Intent(getActivity(), ThermostatActivity.class);
					}
					else if(equipType==3){
						i = new Intent(getActivity(), FloorHeatingActivity.class);
					}
					i.putExtra("uid", Desklist.get(position).getUID());
					i.putExtra("name", Desklist.get(position).getName());
					startActivityForResult(i, 4);
				// Case 2 has no break and falls into default, which does nothing.
				default:
					break;
				}
			}
		});

		//添加分类
		bt_addClass.setOnClickListener(new View.OnClickListener() {
			// One dialog layout serves both dialogs, and its two buttons are relabelled each time.
			public void onClick(View arg0) {
				if(!ClickUtils.isFastDoubleClick()){
					//自定义Dialog
					final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle("创建");
					RelativeLayout layout = (RelativeLayout) getLayoutInflater(getArguments()).inflate(R.layout.fragment_usely_dialog, null);
					Button btnAddCategory = (Button) layout.findViewById(R.id.congfig_id);
					btnAddCategory.setText("创建分类");
					Button btnAddShortcut = (Button) layout.findViewById(R.id.congfig_new);
					btnAddShortcut.setText("创建快捷设备");
					
					builder.setContentView(layout);
					//创建分类
					btnAddCategory.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();//自定义Dialog的Builder中调用此方法 可关闭Dialog
								Intent intent = new Intent(getActivity(), CategoryAddActivity.class);
								intent.putExtra("type", 1);
								
								// The result comes back as request code 0 and is added as a
								// category.
								startActivityForResult(intent, 0);
							}
						}
					});
					//创建快捷设备
					btnAddShortcut.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
								// The equipment list is serialised with Gson and sent as the
								// "data" string. The picked device returns as request code 1.
								ArrayList<EquipBean> listData = MainActivity.db.getDeskTopEquipListUID();
								Gson gson=new Gson();
								String data = gson.toJson(listData);
								Intent intent=new Intent(getActivity(), EquiplistAddOne.class);
								intent.putExtra("data", data);	
								intent.putExtra("Type",1);
								startActivityForResult(intent,1);
							}
						}
					});
					// The positive button carries the cancel label and only dismisses the dialog.
					builder.setPositiveButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
							}							
						}
					});		
		
					builder.create().show();//显示
				}
				}
		});
		
		//id参数配置和新参数配置
		bt_config.setOnClickListener(new View.OnClickListener() {
			// Builds the same dialog as above, with buttons for id config (code 2) and new config
			// (code 3).
			public void onClick(View arg0) {
				if(!ClickUtils.isFastDoubleClick()){
	
					final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(R.string.config);
					RelativeLayout layout = (RelativeLayout) getLayoutInflater(getArguments()).inflate(R.layout.fragment_usely_dialog, null);
					Button btnIdConfig = (Button) layout.findViewById(R.id.congfig_id);
					btnIdConfig.setText(R.string.idconfig);
					Button btnNewConfig = (Button) layout.findViewById(R.id.congfig_new);
					btnNewConfig.setText(R.string.newconfig);
					
					builder.setContentView(layout);
					btnIdConfig.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
								Intent intent = new Intent(getActivity(), IdConfigActivity.class);
								// 带requestCode获取activity的返回结果
								startActivityForResult(intent, 2);
							}
						}
					});
					btnNewConfig.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
								Intent intent = new Intent(getActivity(), NewConfigActivity.class);
								// Code 3 makes the list fragment reload when the result is OK.
								startActivityForResult(intent, 3);
							}
						}
					});
					builder.setPositiveButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(!ClickUtils.isFastDoubleClick()){
							builder.dismiss();
						}						
					}
				});		

				builder.create().show();
				}
			}
		});
	}
		
	// 获得图标生成图标  传入名称、图标路径，isClass为true代表分类图标，false代表设备图标
	private Bitmap getThumb(String caption, String picUri,boolean isClass) {
		Rect r;
		// Tile layout: the picture is scaled into the top 150x100 strip, the caption sits below
		// it, and categories get a red star in the top-right corner.
		Bitmap newbit = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		Bitmap bmp = null;
		// A null or empty picUri, a bad index or an unreadable file throws. The exception is caught,
		// so the caller gets the blank transparent 150x150 bitmap.
		try {
			// "moren" and "0" select bundled drawables. "i<n>" indexes MainActivity.imageId, e.g.
			// "i3" loads imageId[3]. Anything else, "<name>.png" too when the name begins with "i",
			// is opened as a file in the app's private storage.
			if (picUri.equals("moren")) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.usely_desktop_icon_1).copy(Bitmap.Config.ARGB_8888, true);
			} else if (picUri.equals("0")) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.usely_desktop_icon).copy(Bitmap.Config.ARGB_8888,true);
			} else if (picUri.substring(0, 1).equals("i") && !picUri.endsWith(".png")) {
				int id = Integer.parseInt(picUri.substring(1, picUri.length()));
				bmp = BitmapFactory.decodeResource(getResources() ,MainActivity.imageId[id]).copy(Bitmap.Config.ARGB_8888, true);
			} else {
				FileInputStream localStream = getActivity().openFileInput(picUri);
				try {
					bmp = BitmapFactory.decodeStream(localStream).copy(Bitmap.Config.ARGB_8888, true);
				} finally {
					localStream.close();
				}
			}

			// The picture is drawn into a 100x100 box: (150 - 100) / 2 = 25 gives left 25 and
			// right 125, so it sits centred.
			Bitmap newbit2 = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888);
			Canvas canvas2 = new Canvas(newbit2);
			Paint paint2 = new Paint();
			paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
			r = new Rect();
			r.left = 25;
			r.top = 0;
			r.right = 125;
			r.bottom = 100;
			// A null source rect scales the whole bitmap to fill r, without keeping its aspect
			// ratio.
			canvas2.drawBitmap(bmp, null,r,paint2);

			Canvas canvas = new Canvas(newbit);
			Paint paint = new Paint();
			paint.setTextSize(20);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawBitmap(newbit2, 0, 0, paint);
			// With Align.CENTER, x 75 is the tile's middle, and baseline 120 puts the text in the
			// 50px below the picture.
			canvas.drawText(caption, 75, 120, paint);
			if(isClass==true){
				paint.setColor(Color.RED);
				paint.setTextSize(30);
				// The star is only drawn for categories.
				canvas.drawText("*", 120, 23, paint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newbit;
	}

	@Override
	public void removePositionCallback(int position) {
		// This is stored before the check, so a drop at -1 also blocks onRearrange until
		// ResetDeleteColor is handled.
		deletePosition = position;
		if(position!=-1){
			Log.i("postion",position+"");
			// The view and the bean are removed at the same index to keep them aligned. The
			// database is then rewritten from the list.
			dgv.removeViewAt(position);
			Desklist.remove(position);
			MainActivity.db.updateDesktop(Desklist);
		}
		Log.i("postion1",deletePosition+"");
		// 1539 is queued before 1537, so the colour and deletePosition are reset before the button
		// is hidden.
		handler.sendEmptyMessage(Define.ResetDeleteColor);
		handler.sendEmptyMessage(Define.HideDeleteText);
		
	}

	@Override
	public void prepareRemovePositionCallback(int selectPos) {
		//删除按钮变红
		if(!delColorChangeFlag && selectPos > -1){
			handler.sendEmptyMessage(Define.ChangeDeleteColor);
			Log.i("显示", "显示");
		} 
	}

	@Override
	public void cancelRemovePositionCallback(int selectPos) {
		//删除按钮恢复白色
		if(delColorChangeFlag && selectPos > -1){
			handler.sendEmptyMessage(Define.ResetDeleteColor);
			Log.i("隐藏", "隐藏");
		} 
	}

	@Override
	public void startOnRearrangeCallback() {
		// Shows the delete icon as soon as a drag starts.
		handler.sendEmptyMessage(Define.ShowDeleteText);
	}
}
