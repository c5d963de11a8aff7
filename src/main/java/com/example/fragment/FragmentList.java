/*
 * Shows the saved devices in a swipeable list and exchanges 18-byte frames with them through
 * MainActivity's command sender. onCreateView loads the shared device list, resets each entry to a
 * loading state, wires the buttons and swipe listener, and installs the static listhandler, which
 * receives reload, reply, error and network messages. dealData unpacks a reply into the matching
 * bean, and sendCommand packs a bean's mode, wind speed and target temperature into a frame with a
 * checksum. A bean's current temperature doubles as its status: -1 means loading and -2 means
 * failed, with the failure code kept in the target temperature. Tapping a row opens a control
 * screen, a loading notice or an error dialog according to that status, and swiping a row away
 * deletes the device.
 */
package com.example.fragment;

import DalneZa.smartwifi.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.bean.Define;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.ui.BaseSwipeListViewListener;
import com.example.ui.CustomDialog;
import com.example.ui.MyListView;
import com.example.ui.SwipeAdapter;
import com.example.ui.SwipeListView;
import com.example.view.FloorHeatingActivity;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;
import com.example.view.NewConfigActivity;
import com.example.view.SwitchActivity;
import com.example.view.ThermostatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentList extends Fragment{

	/**
	 * Holds the object that loadEquipList returned from MainActivity.equiplist, not a copy, so
	 * removals here change that shared list.
	 */
	private List<EquipBean> listData;
	private SwipeAdapter mAdapter;
	private MyListView listview;
	private Button btn_config;
	private Button btn_allClose;
	private boolean refreshFlag;
	/**
	 * Posted to by onActivityResult and onResume; it stays null until the first onCreateView has
	 * run.
	 */
	public static Handler listhandler;
	/**
	 * Screen width in pixels; it is set in onCreateView before reload uses it for the swipe
	 * offset.
	 */
	public static int deviceWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		refreshFlag = false;
		listview = (MyListView) rootView.findViewById(R.id.listView);
		listData = loadEquipList();

		// Each device starts as unknown and loading, with type -1 and current temperature -1,
		// until a reply passes through dealData.
		for(EquipBean eb : listData){
			eb.setType(-1);
			eb.setState(0);
			eb.setMode(0);
			eb.setWindSpeed(0);
			eb.setTartgetTemp(-1);
			eb.setCurrentTemp(-1);
		}

		mAdapter = new SwipeAdapter(getActivity(),R.layout.package_row, listData,listview);

		deviceWidth = getDeviceWidth();

		btn_config = (Button) rootView.findViewById(R.id.button_config);
		btn_config.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!ClickUtils.isFastDoubleClick()){
					final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
					builder.setTitle(R.string.config);
					LayoutInflater inflater = getLayoutInflater(getArguments());
					final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_usely_dialog,null);
					Button btnIdConfig = (Button) view.findViewById(R.id.congfig_id);
					btnIdConfig.setText(R.string.idconfig);
					Button btnNewConfig = (Button) view.findViewById(R.id.congfig_new);
					btnNewConfig.setText(R.string.newconfig);
					builder.setContentView(view);
					btnIdConfig.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
								Intent intent = new Intent(getActivity(), IdConfigActivity.class);
								// Request codes 2 and 3 both lead to a list reload in
								// onActivityResult when the result is OK.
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
								startActivityForResult(intent, 3);
							}
						}
					});
					builder.setPositiveButton(R.string.cancel,new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							if(!ClickUtils.isFastDoubleClick()){
								builder.dismiss();
							}
						}
					});
					builder.create().show();
				}
			}
		});

		btn_allClose = (Button) rootView.findViewById(R.id.button_allClose);
		btn_allClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!ClickUtils.isFastDoubleClick()){
					// The flag blocks another all-close while the background send runs; it is
					// cleared when the send ends, after every command or on a failure.
					if(!FragmentList.this.refreshFlag){
						FragmentList.this.refreshFlag = true;
						doSendCommandAll();
					}
				}
			}
		});

		listview.setAdapter(mAdapter);
		listview.setSwipeListViewListener(new EquipSwipeListener());

		// reload reads deviceWidth, so deviceWidth must be set before this call; getHandler
		// installs the handler that onResume posts to.
		reload();getHandler();

		return rootView;
	}

	/**
	 * Marks every row as loading, then sends a 0x81 frame with state 0 to each device on a worker
	 * thread. State 0 selects stateSelect[0], which is 0, so the power bit of byte 10 is clear in
	 * each frame. An exception in one send stops the loop for the remaining devices.
	 */
	private void doSendCommandAll() {
		for(EquipBean bean : listData){
			bean.setCurrentTemp(-1);
		}
		mAdapter.notifyDataSetChanged();
		// The thread sends to a copy, as the list can change on the UI thread meanwhile.
		final List<EquipBean> sendList = new ArrayList<EquipBean>(listData);
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					MainActivity.login();
					Thread.sleep(1000);
					for(EquipBean eb : sendList){
						sendCommand(eb,0x81,0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					FragmentList.this.refreshFlag = false;
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private void getHandler(){
		// The handler is static and is replaced each time the view is created, so messages reach
		// the newest instance. 291 reloads the list, 294 only redraws, 0x0429 carries device data,
		// 1 marks one device failed, 293 marks all failed, and 292 re-queries every device and
		// reloads it as loading.
		listhandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==Define.RELOAD_LISTFRAGMENT){
					listData=loadEquipList();
					mAdapter.updateData(listData);
					mAdapter.notifyDataSetChanged();
				}
				else if(msg.what==Define.NotifyDataSetChange){
					mAdapter.notifyDataSetChanged();
				}else if(msg.what==Define.GetUartSendRespCallback){
					long uuid = msg.getData().getLong("uuid");
					byte[] uartdata = msg.getData().getByteArray("data");
					dealData(uuid, uartdata);
				}
				else if(msg.what==Define.ERROR){
					long uuid = msg.getData().getLong("uuid");
					int status=msg.getData().getInt("status");
					// Only the first bean with this UID is updated; a UID that is not in the list
					// is ignored.
					for(EquipBean eb : listData){
						if(eb.getUID()==uuid){
							// mark the device as failed and keep the status code in the target temperature
							MainActivity.db.updateEquipCurrentTemp(uuid, -2);
							MainActivity.db.updateEquipTartgetTemp(uuid, status);
							eb.setCurrentTemp(-2);
							eb.setTartgetTemp(status);
							mAdapter.notifyDataSetChanged();
							Log.e("FragmentList Feedback", uuid+"|"+status);
							break;
						}
					}
				}
				else if(msg.what==Define.NetOfflineFlag){
					// Only the beans in memory change here, not the database, unlike the
					// single-device error case above.
					for(EquipBean eb : listData){
						eb.setCurrentTemp(-2);
					}
					mAdapter.notifyDataSetChanged();
				}
				else if(msg.what==Define.NetOnlineFlag){
					MainActivity.login();
					for(EquipBean eb : listData){
						// stored as loading, so that the reloads below show it loading until its reply
						MainActivity.db.updateEquipCurrentTemp(eb.getUID(), -1);
						sendCommand(eb,0x81,0);
					}
					listData=loadEquipList();
					mAdapter.updateData(listData);
					mAdapter.notifyDataSetChanged();
				}

			}

		};
	}

	/**
	 * Asks MainActivity to rebuild its list, then returns whatever MainActivity.equiplist holds
	 * afterwards.
	 */
	private List<EquipBean> loadEquipList(){
		MainActivity.EquiplistSetChanged();
		return MainActivity.equiplist;
	}

	private int getDeviceWidth(){
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	/**
	 * Rows swipe left only and reveal the back view; the left offset is three quarters of the
	 * width, for example 810 on a 1080-pixel screen.
	 */
	private void reload() {
		listview.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		listview.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		listview.setOffsetLeft(deviceWidth*3/4);
		listview.setAnimationTime(0);
		listview.setSwipeOpenOnLongPress(false);
	}

	class EquipSwipeListener extends BaseSwipeListViewListener{

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			if(!ClickUtils.isFastDoubleClick()){
				Intent intent;
				if(MainActivity.Choose!=-1){
					listview.closeAnimate(MainActivity.Choose);
				}
				else{
					if(listData.get(position-1).getType() == 1 || (listData.get(position-1).getCurrentTemp() != -1 && listData.get(position-1).getCurrentTemp() != -2)){
						if (listData.get(position-1).getType() == 1) {
							intent = new Intent(getActivity(), SwitchActivity.class);
						}
						else if (listData.get(position-1).getType() == 2) {
							intent = new Intent(getActivity(), ThermostatActivity.class);
						}
						else {
							intent = new Intent(getActivity(), FloorHeatingActivity.class);
						}
						Bundle bundle=new Bundle();
						bundle.putLong("uid", listData.get(position-1).getUID());
						bundle.putString("name", listData.get(position-1).getName());
						intent.putExtras(bundle);
						startActivity(intent);
					}
					else if(listData.get(position-1).getType() != 1 && listData.get(position-1).getCurrentTemp() == -1){
						final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage("设备正在加载");
						builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(!ClickUtils.isFastDoubleClick()){
									dialog.dismiss();
								}
							}
						});
						builder.create().show();
					}else if(listData.get(position-1).getType() != 1 && listData.get(position-1).getCurrentTemp() == -2){
						// The error code stored by the ERROR message picks the text: three known
						// codes get their own message and every other code gets a generic one.
						int temp = listData.get(position-1).getTartgetTemp();
						String error_info = "";
						if(temp == -984){
							error_info = "密码错误";
						}else if(temp == -983){
							error_info = "设备无法远程控制";
						}else if(temp == -995){
							error_info = "设备离线";
						}else{
							error_info = "设备异常";
						}
						final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
						builder.setTitle(R.string.tips);
						builder.setMessage(error_info);
						builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if(!ClickUtils.isFastDoubleClick()){
									dialog.dismiss();
								}
							}
						});
						builder.create().show();
					}
				}
			}
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			for(int position : reverseSortedPositions){
				long uid = listData.get(position).getUID();
				listData.remove(position);
				MainActivity.db.deleteEquipByUID(uid);
				for(DesktopBean db : FragmentUsely.Desklist){
					if(uid==db.getUID()){
						// The break right after the removal ends the iteration, so it never
						// continues over the changed list.
						FragmentUsely.Desklist.remove(db);
						MainActivity.db.updateDesktop(FragmentUsely.Desklist);
						break;
					}
				}
			}
			// If the main handler is null, only the local refresh below happens.
			if(MainActivity.mainhandler!=null){
				MainActivity.mainhandler.sendEmptyMessage(Define.AddsendToNearbyCount);
			}
			mAdapter.notifyDataSetChanged();
			MainActivity.EquiplistSetChanged();
			Log.e("listsize", ","+MainActivity.equiplist.size());
		}

	}

	/**
	 * Frames that are null or shorter than 18 bytes are dropped. In byte 10, 0x20 picks type 3
	 * over 2, 0x80 sets state 1, 0x40 sets mode 1 and the low two bits give wind speed; 0xA2, for
	 * example, gives type 3, state 1, mode 0 and wind speed 2. Bytes 11 and 12 are read as signed,
	 * so values above 127 come out negative.
	 */
	private void dealData(long uuid, byte[] uartdata){
		if(uartdata == null || uartdata.length <= 17){
			return;
		}
		int nowTemp,setTemp,State,Mode,WindSpeed,type;
		// The byte is sign-extended to an int, but the single-bit masks below still read the right
		// bits.
		int flags=uartdata[10];
		type=(flags&0x20) > 0?3:2;
		State=(flags&0x80) > 0?1:0;
		Mode=(flags&0x40) > 0?1:0;
		WindSpeed=(flags&0x03);
		setTemp=uartdata[11];
		nowTemp=uartdata[12];

		for(EquipBean eb : listData){
			if(eb.getUID()==uuid){
				eb.setType(type);
				eb.setState(State);
				eb.setMode(Mode);
				eb.setWindSpeed(WindSpeed);
				eb.setTartgetTemp(setTemp);
				eb.setCurrentTemp(nowTemp);

				Log.i("FragmentList Feedback", "uuid:"+uuid+"|nowTemp:"+nowTemp+"|setTemp:"+setTemp+"|State:"+State+"|Mode:"+Mode);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("FragmentList config", requestCode+"|"+resultCode+"|"+Activity.RESULT_OK);
		// A result other than OK, or an unknown request code, leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case 2:
				listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
				break;
			case 3:
				listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Builds an 18-byte frame and hands it to cmdSender for the bean's UID. state must be 0 to 2,
	 * the bean's mode 0 or 1 and its wind speed 0 to 3, because they index the lookup tables. A
	 * bean still at its reset target temperature of -1 sends 0xFF in byte 11.
	 */
	void sendCommand(EquipBean eb, int sendType, int state){
		int[] stateSelect = new int[3];
		stateSelect[1] = 0x80;//开机 
		int[] modeSelect = new int[2];
		modeSelect[1] = 0x40;//制冷
		int[] weekSelect = new int[8];
		weekSelect[2] = 1;     //星期
		weekSelect[3] = 2;
		weekSelect[4] = 3;
		weekSelect[5] = 4;
		weekSelect[6] = 5;
		weekSelect[7] = 6;
		int[] speedSelect = new int[4];
		speedSelect[1] = 1;    //低速
		speedSelect[2] = 2;    //中速
		speedSelect[3] = 3;    //高速

		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekSelect maps Sunday to 0 and
		// Monday to Saturday to 1 to 6; index 0 is never used.
		int mWeek = c.get(Calendar.DAY_OF_WEEK);

		byte[] buff = new byte[18];
		buff[0] = (byte)0xa1;//命令头
		buff[1] = (byte)sendType;//空调控制  0x80数据读取  0x81 结果反馈
		buff[2] = (byte)0x41;//账号
		buff[3] = (byte)0x4f;
		buff[4] = (byte)0x59;
		buff[5] = (byte)0x55;
		// The hour is sent with bit 0x80 set, so 14 becomes 0x8E.
		buff[6] = (byte)((mHour|0x80) & 0xff);//设置开关时间
		buff[7] = (byte)(mMinute & 0xff);
		buff[8] = (byte)(mSec & 0xff);
		buff[9] = (byte)(weekSelect[mWeek] & 0x7f);
		// For example state 0, mode 1 and wind speed 2 give 0 | 0x40 | 2 = 0x42.
		buff[10] = (byte)((stateSelect[state]|modeSelect[eb.getMode()]|speedSelect[eb.getWindSpeed()])& 0xff);//开关,低速，制冷
		buff[11] = (byte)(eb.getTartgetTemp() & 0xff);//设置温度
		buff[12] = (byte)(0x20 & 0xff);//设置模式
		buff[13] = (byte)0x83;
		buff[14] = (byte)0x04;
		buff[15] = (byte)0x81;
		buff[16] = (byte)0x02;
		buff[17] = 0;
		// checksum over bytes 6..16
		for (int i = 6; i < 17; i++) {  
			buff[17] += buff[i];  
		}
		// The byte additions already wrapped modulo 256, so the masked value equals the sum's low
		// eight bits.
		buff[17] = (byte) (buff[17] & 0xff);
		// Hex dump built only for the log line below.
		String s = "";
		for (int i = 0; i < 18; i++) {  
			s += Integer.toHexString(buff[i] & 0xff) + ":";  
		}

		MainActivity.cmdSender.ndkNetUartSend(eb.getUID(), buff.length, buff);
		Log.i("FragmentList sendCommand",sendType+"|"+s);
	}

	@Override
	public void onResume() {
		// onResume runs after onCreateView, so listhandler is already set when the reload is
		// posted; the reload itself runs later on the main thread.
		MainActivity.login_type();
		listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
		super.onResume();
	}
}
