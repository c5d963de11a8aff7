/*
 * Runs the control screen for one floor-heating thermostat, chosen by the "uid" extra. Commands go
 * out as 18-byte UART frames through MainActivity.cmdSender. Replies arrive as messages on the
 * static Temphandler, which passes this device's frames to dealData. dealData copies bytes 10 to
 * 12 into the state, speed, set point and room temperature fields and views. It also clears
 * refreshflag, which ends MyTask's progress wait of about five seconds; if that wait times out,
 * offline is set and every control except refresh is blocked.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bean.Define;
import com.example.command.ClickUtils;
import com.example.fragment.FragmentList;
import com.example.ui.CustomDialog;
import com.example.ui.TempSetDialog;

import java.util.Calendar;
import java.util.TimerTask;

public class FloorHeatingActivity extends Activity{
	/**
	 * Bit fields ORed into the mode byte, frame byte 10: speed fills the low two bits, modeSelect
	 * adds 0x40, and stateSelect adds 0x80 when state is 1. For state 1 and speed 2 the byte is
	 * 0x80|0x40|0x02 = 0xC2.
	 */
	public static int[] speedSelect = { 0x00, 0x01, 0x02, 0x03, };
	public static int[] modeSelect = { 0x00, 0x40, };
	public static int[] stateSelect = { 0x00, 0x80, 0x00, };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so Sunday
	 * sends 0x00 and Saturday sends 0x06; index 0 is never read.
	 */
	static int[] weekSelect = { 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };
	/**
	 * True from onCreate or onResume until onPause. The handler drops every message while it is
	 * false, and the timeout dialog shows only while it is true.
	 */
	boolean activity = false;
	boolean tempSendFlag = false;
	private ImageView iv_return, iv_edit, iv_refresh, iv_addTemp, iv_minusTemp,iv_power,iv_heating;
	private TextView tv_title,tv_curTemp,tv_setTemp;
	private RelativeLayout rl_panguan;
	long devid;
	String name;
	String[] StrstateSelect = { "关", "开" };
	/**
	 * Static, so the last set point carries into the next instance until a device reply overwrites
	 * it. The buttons keep it within 0..90.
	 */
	static int setTemp=30;
	final int timing = 0x80;
	int nowTemp=25,speed=0;
	final int mode = 0x01;
	/**
	 * 0 for off and 1 for on; it is used as the index into stateSelect.
	 */
	int state=0;
	/**
	 * Written into frame byte 1. CHECK is sent on open and on refresh, each time paired with a
	 * MyTask wait; OPERATE is sent after user changes.
	 */
	final int OPERATE = 0x01;
	final int CHECK = 0x81;
	Dialog dialog;
	/**
	 * Written on the UI thread and read by MyTask's background loop, hence volatile. refreshflag
	 * true means a reply is awaited; offline true blocks all controls except refresh.
	 */
	volatile boolean refreshflag,timeout,offline;
	String mess;
	/**
	 * Stops the fault dialog from reopening on every reply while one is already showing; its OK
	 * button clears the flag.
	 */
	boolean tmpAlertFlag = false;
	/**
	 * Static: each onCreate replaces it, so messages reach the newest instance only; onDestroy
	 * clears it.
	 */
	public static Handler Temphandler; 
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dddd);
		
		activity = true;
		Intent intent = this.getIntent();
		devid = intent.getLongExtra("uid", 0);
		name = intent.getStringExtra("name");
		refreshflag = false;
		timeout = false;
		offline = false;
		// Progress dialog that MyTask shows while it waits for a reply; it is cancelable, so the
		// user can close it before the timeout.
		dialog = new Dialog(this,R.style.new_circle_progress);
		dialog.setContentView(R.layout.share_dialog_layout);//自定义progressdialog的样式
		dialog.setCancelable(true);
		// execute runs onPreExecute on this thread before returning, so refreshflag is set before
		// the CHECK goes out. getHandler must come before sendCommand, because sendCommand posts
		// to Temphandler.
		new MyTask().execute();  //MyTask 开启浮动线程！
		findView();
		getHandler();
		sendCommand(CHECK);
		
		iv_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		iv_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent(FloorHeatingActivity.this,
							EquipEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("uid", devid);
					bundle.putString("name", name);
					bundle.putInt("pwd", 0x7b);
					bundle.putInt("type", 3);
					// Hands the edit screen the current mode byte and set point, built the same
					// way as frame byte 10.
					bundle.putInt("mode", stateSelect[state]
							| modeSelect[mode] | speedSelect[speed]);
					bundle.putInt("temp", setTemp);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
	private void findView(){
		tv_title=(TextView)findViewById(R.id.thermostat_text_title);
		tv_title.setText(name);
		tv_curTemp=(TextView)findViewById(R.id.thermostat_curtemp);
		tv_setTemp=(TextView)findViewById(R.id.thermostat_settemp);
		iv_return=(ImageView)findViewById(R.id.thermostat_return);
		iv_edit=(ImageView)findViewById(R.id.thermostat_edit);
		iv_refresh=(ImageView)findViewById(R.id.thermostat_refresh);
		iv_addTemp=(ImageView)findViewById(R.id.thermostat_add);
		iv_minusTemp=(ImageView)findViewById(R.id.thermostat_minus);
		iv_power=(ImageView)findViewById(R.id.thermostat_power);
		iv_heating=(ImageView)findViewById(R.id.thermostat_heating);
		rl_panguan=(RelativeLayout)findViewById(R.id.layout_bottom);
		tv_setTemp.setOnClickListener(clickListener);
		iv_addTemp.setOnClickListener(clickListener);
		iv_minusTemp.setOnClickListener(clickListener);
		iv_power.setOnClickListener(clickListener);
		iv_refresh.setOnClickListener(clickListener);
		iv_heating.setOnClickListener(clickListener);
		tv_curTemp.setText("");
		tv_setTemp.setText("");
	}
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Once a load has timed out, only refresh gets through, so the user can retry.
			if (id != R.id.thermostat_refresh && offline)
				return;
			// Add and minus skip the fast-double-click guard, so quick repeated taps each change
			// the set point.
			if((id==R.id.thermostat_add||id==R.id.thermostat_minus))
			{}else{
			if (ClickUtils.isFastDoubleClick())
				return;}
		
			switch (v.getId()) {
			//下面是添加的温控器的东西
			case R.id.thermostat_power:{
				// Only the local flag flips here. The power and heating images change when the
				// device's reply reaches dealData.
				state=1-state;
				sendCommand(OPERATE);
				break;
			}
			case R.id.thermostat_refresh:
			{
				// Restarts the wait-and-timeout cycle; a reply during it clears offline again.
				new MyTask().execute();
				sendCommand(CHECK);
			}
			break;
			case R.id.thermostat_settemp:{
				// Empty until the device has reported a set point, so there is nothing to change yet.
				if(tv_setTemp.length()==0)
					break;
				// The value before the dialog opens, compared on dismiss to decide whether to
				// send.
				final int temp=Integer.parseInt(tv_setTemp.getText().toString());
				final TempSetDialog tsd=new TempSetDialog(FloorHeatingActivity.this, nowTemp,setTemp,1,tv_setTemp,0,90);
				tsd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						// 温度有改动时标红并发送
						setTemp=Integer.parseInt(tv_setTemp.getText().toString());
						// A changed value is sent at once, not after the 1.5 s delay the buttons
						// use.
						if(temp!=setTemp){tv_setTemp.setTextColor(Color.rgb(0xff,0x48, 0x01));Temphandler.sendEmptyMessage(547);
						}else{
						tv_setTemp.setTextColor(Color.WHITE);}
					}
				});
				tsd.show();
				break;
			}
			case R.id.thermostat_add:{
				if(setTemp<90){setTemp++;};
				tv_setTemp.setText(setTemp+"");
				tv_setTemp.setTextColor(Color.rgb(0xff,0x48, 0x01));
				// Cancelling the pending 547 before posting a new one debounces the taps. For
				// example, three taps within 1.5 s starting from 30 send a single OPERATE frame
				// with 33, 1.5 s after the last tap.
				Temphandler.removeMessages(547);
				Temphandler.sendEmptyMessageDelayed(547, 1500);
				break;
			}
			case R.id.thermostat_minus:{
				// Clamped at 0, matching the 0..90 range used by the add button and the dialog.
				if(setTemp>0){setTemp--;};
				tv_setTemp.setText(setTemp+"");
					Temphandler.removeMessages(547);
					tv_setTemp.setTextColor(Color.rgb(0xff,0x48, 0x01));
					Temphandler.sendEmptyMessageDelayed(547, 1500);
				break;
			}
			case R.id.thermostat_heating:{
				// Resends the current state and set point unchanged.
				sendCommand(OPERATE);
				break;
			}
			
			
			}
		}
	};
	
	@Override
	protected void onResume() {
		activity = true;
		// Reloads the name from the database, so a rename made on the edit screen shows on return.
		name = MainActivity.db.getEquipName(devid);
		tv_title.setText(name);
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		// While paused, the handler ignores replies and any pending 547 send.
		activity = false;
		super.onPause();
	};
	
	private void getHandler() {
		Temphandler = new Handler(){
		        public void handleMessage(Message msg) {
		                if (activity) {
		                        if (msg.what == Define.GetUartSendRespCallback) {
		                                long uuid = msg.getData().getLong("uuid");
		                                // Replies for other devices reach this same handler and
		                                // are skipped.
		                                if (devid == uuid) {
		                                        byte[] uartdata = msg.getData().getByteArray(
		                                                        "data");
		                                        dealData(uartdata);
		                                }
		                        }else if(msg.what==547){
		                        	// Pushes the current set point and state.
		                        	sendCommand(OPERATE);
		                        }
		                        else if (msg.what == Define.ERROR) {
		                                long uuid = msg.getData().getLong("uuid");
		                                int status =  msg.getData().getInt("status");
		                                if (uuid == devid) {
		                                        String error_info;
		                                        // Offline, wrong-password and no-remote-control
		                                        // statuses each get their own message, and any other
		                                        // status gets a general fault message. Confirming
		                                        // the dialog closes this screen.
		                                        switch (status) {
		                                        case -995:
		                                                error_info = "设备离线";
		                                                break;
		                                        case -984:
		                                                error_info = "密码错误";
		                                                break;
		                                        case -983:
		                                                error_info = "设备无法远程控制";
		                                                break;
		                                        default:
		                                                error_info = "设备异常";
		                                                break;
		                                        }
		                                       final CustomDialog.Builder builder = new CustomDialog.Builder(FloorHeatingActivity.this);
		                                        builder.setTitle(R.string.tips);
		                                        builder.setMessage(error_info);
		                                        builder.setPositiveButton(R.string.ok,
		                                                        new DialogInterface.OnClickListener() {
		                                                                public void onClick(
		                                                                                DialogInterface dialog,
		                                                                                int which) {
		                                                                        if (!ClickUtils
		                                                                                        .isFastDoubleClick()) {
		                                                                                dialog.dismiss();
		                                                                                finish();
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
		private void dealData(byte[] uartdata) {
			 // A frame needs at least 18 bytes. Null or shorter data is dropped without clearing
			 // refreshflag, so the wait keeps running.
			 if(uartdata!=null&&uartdata.length>17)
			 {
				 // Ends MyTask's wait early and lifts the offline block.
				 refreshflag=false;
				 offline = false;
				 // Bit 7 of byte 10 is the power state and its low two bits are the speed, the
				 // same layout sendCommand builds.
				 state=(uartdata[10]&0x80)>0?1:0;
				 speed=(uartdata[10]&0x03);
				 // Read unsigned, so a fault value above 127 stays above 90.
				 setTemp=uartdata[11]&0xff;
				 tv_setTemp.setText(setTemp+"");
				 // A set point above the 0..90 range is reported as a thermostat fault.
				 if(setTemp>90&&!tmpAlertFlag){
					 final CustomDialog.Builder builder = new CustomDialog.Builder(FloorHeatingActivity.this);
						builder.setTitle("警告");
						builder.setMessage("温控器故障！！！");
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (!ClickUtils
												.isFastDoubleClick()) {
											tmpAlertFlag = false;
											dialog.dismiss();
										}
									}
								});
						builder.create().show();
						tmpAlertFlag = true;
				 }
				 // Read as a signed byte, unlike the set point.
				 nowTemp=uartdata[12];
				 // the room byte's codes 122..125 (as the device list reads them) mean Lo, HI, E1, E2
				 if (nowTemp==122) {
						tv_curTemp.setText("Lo");
					} else if (nowTemp == 123) {
						tv_curTemp.setText("HI");
					} else if (nowTemp == 124) {
						tv_curTemp.setText("E1");
					} else if (nowTemp == 125) {
						tv_curTemp.setText("E2");
					}
					// 显示温度数值
					else {
						tv_curTemp.setText(nowTemp+"");
					}
				 
				 // The reply confirms the set point, so the orange pending colour goes back to
				 // white.
				 tv_setTemp.setTextColor(Color.WHITE);
				 if(state==0)
				 closeState();
				 else
					heatingState(); 
			 }
		}	
	@Override
	protected void onDestroy() {
		activity = false;
		// Pending 547 sends are dropped, so none run after the screen is gone.
		Temphandler.removeCallbacksAndMessages(null);
		Temphandler = null;
		super.onDestroy();
	};
	
	void sendCommand(int sendType) {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mWeek = c.get(Calendar.DAY_OF_WEEK);
		// Frame layout: header 0xA1, the send type, four fixed bytes, then the clock (hour with
		// bit 7 set, minute, second, weekday). After that come the mode byte, the set point, five
		// fixed bytes and the checksum. At 14:05 the hour byte is 0x80|14 = 0x8E.
		byte[] buff = new byte[] {
				(byte) 0xA1,
				(byte)sendType,
				(byte) 0x41,
				(byte) 0x4f,
				(byte) 0x59,
				(byte) 0x55,
				(byte) (timing | mHour),
				(byte) (mMinute),
				(byte) (mSec),
				(byte) (weekSelect[mWeek] & 0x7f),
				(byte) (stateSelect[state] | modeSelect[mode] | speedSelect[speed]),
				(byte) setTemp,(byte) 0x20,(byte) 0x83,(byte) 0x04,(byte) 0x81,(byte) 0x02,
				(byte) 0x00 };
		// 最后一字节为第6到16字节的校验和
		for (int i = 6; i < 17; i++) {
			buff[17] += buff[i];
		}
		// Hex dump built only for the log line.
		String str = "";
		for (int i = 0; i < 18; i++) {
			str += Integer.toHexString(buff[i] & 0xff) + ":";
		}
		// Every frame carries the current state, speed and set point, whatever the send type.
		MainActivity.cmdSender.ndkNetUartSend(devid, buff.length, buff);
		Temphandler.sendEmptyMessage(0x123);
		Log.i("Flo Send", str);	
	}
	
	/**
	 * Off appearance. The refresh icon keeps whatever image it had.
	 */
	void closeState(){
		iv_power.setImageResource(R.drawable.button_poweroff_heating_off);
		iv_heating.setImageResource(R.drawable.button_heating_off);
		iv_addTemp.setImageResource(R.drawable.button_add_heating_off);
		iv_minusTemp.setImageResource(R.drawable.button_minus_heating_off);
		rl_panguan.setBackgroundResource(R.drawable.dinuan_mirror_panguan);
	}
	
	void heatingState(){
		iv_power.setImageResource(R.drawable.button_poweroff_heating_on);
		iv_heating.setImageResource(R.drawable.button_heating_on);
		iv_addTemp.setImageResource(R.drawable.button_add_heating_on);
		iv_minusTemp.setImageResource(R.drawable.button_minus_heating_on);
		iv_refresh.setImageResource(R.drawable.button_refresh_heating);
		rl_panguan.setBackgroundResource(R.drawable.dinuan_mirror_nuanguan);
	}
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
			// 500 polls of 10 ms give a wait of about five seconds for dealData to clear
			// refreshflag.
			int timeoutnum = 500;
			while (refreshflag) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeoutnum--;
				if (timeoutnum == 0) {
					timeout = true;
					refreshflag = false;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();
			// A timeout shows the dialog and sets offline only while the screen is in front;
			// otherwise offline stays as it was.
			if (timeout && activity) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(FloorHeatingActivity.this);
				builder.setTitle(R.string.timeout);
				final TextView tv = new TextView(FloorHeatingActivity.this);
				tv.setText("数据加载失败，请检查网络是否可用");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);

				builder.setContentView(tv);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (!ClickUtils.isFastDoubleClick()) {
									builder.dismiss();
								}
							}
						});
				builder.create().show();
				timeout = false;
				offline = true;
			}
			super.onPostExecute(result);
		}
	}
	TimerTask task=new TimerTask() {
		
		@Override
		public void run() {
			Toast.makeText(FloorHeatingActivity.this.getApplicationContext(), "dd",
					Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the edit screen returns code (0x110), the device list is told to reload and this
		// screen closes.
		if(resultCode == code){
			Log.i("mylog", "delete");
			if(FragmentList.listhandler != null){
				FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
			}
			finish();

		}
		else if(resultCode == RESULT_CANCELED){
			Log.i("mylog", "return");
		}
		super.onActivityResult(requestCode,resultCode, data);
	}

	public final int code = 0x110;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// RESULT_OK is the same result the return button sets. Key repeats are not
		// treated as back presses.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = this.getIntent();
			setResult(RESULT_OK, intent);
			finish();
		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
