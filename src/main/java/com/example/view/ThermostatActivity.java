/*
 * Remote-control screen for one thermostat device, identified by the "uid" extra. Each user action
 * updates the fields state, mode, speed or setTemp, and sendCommand packs them with the current
 * clock into an 18-byte frame sent through MainActivity.cmdSender. Replies come back on the static
 * Temphandler. dealData then decodes the status byte, the set point and the room temperature, and
 * redraws the buttons with closeState, coolingState or heatingState. MyTask shows a progress
 * dialog and waits for dealData to clear refreshflag. If no reply comes in time, it marks the
 * device offline, which blocks every control except refresh.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.bean.Define;
import com.example.command.ClickUtils;
import com.example.fragment.FragmentList;
import com.example.ui.CustomDialog;
import com.example.ui.TempSetDialog;

import java.util.Calendar;
import java.util.TimerTask;

public class ThermostatActivity extends Activity {
	
	/**
	 * Receives device replies (GetUartSendRespCallback), the send notice 291, the delayed
	 * temperature send 547, the mode-button resets and ERROR. Every one of them is ignored while
	 * the activity is not resumed.
	 */
	public static Handler Temphandler;
	/**
	 * Fan-speed bits for the low two bits of the operation byte, indexed by speed 0..3.
	 */
	public static int[] speedSelect = { 0x00, 0x01, 0x02, 0x03,  };
	/**
	 * Mode bit 0x40, indexed by mode: 0 is cooling and 1 is heating.
	 */
	public static int[] modeSelect = { 0x00, 0x40 };
	/**
	 * Power bit 0x80, indexed by state: 0 is off and 1 is on. State only ever takes 0 or 1 here.
	 */
	public static int[] stateSelect = { 0x00, 0x80, 0x00 };
	/**
	 * Indexed by Calendar.DAY_OF_WEEK (1..7), so Sunday (1) maps to 0x00 and Saturday (7) maps to
	 * 0x06. Slot 0 is never indexed by sendCommand.
	 */
	public static int weekSelect[] = { 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06 };
	/**
	 * Static, so the value survives across instances. It is clamped to 10..38 by the +/- buttons,
	 * but a reply can set it to any unsigned byte 0..255.
	 */
	public static int setTemp = 30;
	
	
	/**
	 * Result code (0x0110 = 272) that onActivityResult treats as the signal to reload the device
	 * list and close.
	 */
	public final int code = 0x0110;
	private ViewFlipper flipper;
	private LinearLayout rl_speed;
	private RelativeLayout rl_result;
	private ImageView iv_result, iv_choose, iv_power, iv_refresh, iv_addTemp,
			iv_minusTemp, iv_auto, iv_low, iv_middle, iv_high, iv_cooling,
			iv_heating, iv_return, iv_edit, iv_cooling_invert, iv_heating_invert, iv_poweroff_invert ;
	private ImageView iv_icon_speed, iv_text_speed;
	private TextView tv_setTemp, tv_curTemp, tv_title;

	private LinearLayout rl;
	/**
	 * Volatile because MyTask's background thread polls refreshflag while the UI thread clears it
	 * in dealData.
	 */
	private volatile boolean refreshflag, timeout;
	private Dialog dialog;

	/**
	 * Indexed by the decoded speed 0..3, in the same order as speedSelect.
	 */
	private int[] speed_icon = { R.drawable.kongtiao_icon, R.drawable.kongtiao_icon_low2,
			R.drawable.kongtiao_icon_middle2, R.drawable.kongtiao_icon_high2 };
	private int[] speed_text = { R.drawable.kongtiao_text_auto, R.drawable.kongtiao_text_low2,
			R.drawable.kongtiao_text_middle, R.drawable.kongtiao_text_high2 };

	boolean tempSendFlag = false;
	/**
	 * Text labels indexed by speed, mode and state. They only feed the summary string built in
	 * sendCommand.
	 */
	private String[] StrspeedSelect = { "自动", "低", "中", "高" };
	private String[] StrmodeSelect = { "制冷", "制热" };
	private String[] StrstateSelect = { "关", "开" };
	/**
	 * OR-ed into the hour byte of every frame. For example, 14 o'clock is sent as 0x0E | 0x80 =
	 * 0x8E.
	 */
	private final int timing = 0x80;
	/**
	 * Room temperature from the last reply. It is passed to TempSetDialog and defaults to 25 until
	 * data arrives.
	 */
	private int nowTemp = 25;
	private int speed = 0;
	private int mode = 0;
	private int state = 0;
	/**
	 * True while a mode button flashes "on" with the power off. It stops closeState from resetting
	 * that flash before the 1.5 s reset message arrives.
	 */
	private boolean modeDelay =false;
	/**
	 * Frame type byte: OPERATE applies the packed settings, and CHECK (0x81) sends the same frame
	 * as a status query.
	 */
	private final int OPERATE = 1, CHECK = 0x81;
	private String name;
	/**
	 * True only between onResume and onPause. The handler and the timeout dialog check it before
	 * touching the UI.
	 */
	private boolean activity = false;

	private long devid;
	private GestureDetector detector;
	private View v_kongtiao_result = null;
	private View v_kongtiao_speed = null;

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), "dd", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.kongtiao_tiaoshi);
		activity = true;
		devid = this.getIntent().getLongExtra("uid", 0);
		name = this.getIntent().getStringExtra("name");
		refreshflag = false;
		timeout = false;
		offline = false;

		// The dialog must exist before MyTask runs, because onPreExecute shows it.
		dialog = new Dialog(this, R.style.new_circle_progress);
		dialog.setContentView(R.layout.share_dialog_layout);
		dialog.setCancelable(true);
		new MyTask().execute();
		findView();
		// The handler must exist before the first sendCommand, which posts message 291 through it.
		getHandler();
		sendCommand(CHECK);

		// Touches on the outer layout go to the gesture detector, so a horizontal fling flips the
		// speed pages.
		rl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return detector.onTouchEvent(arg1);
			}

		});

		iv_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					// Returns RESULT_OK with the launching intent, the same as the back key in
					// onKeyDown.
					Intent intent = getIntent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		iv_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent(ThermostatActivity.this,
							EquipEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("uid", devid);
					bundle.putString("name", name);
					bundle.putString("pwd", "0");
					bundle.putInt("type", 2);
					// Packs the same operation byte as frame byte 10. For example, on + heating +
					// middle gives 0x80 | 0x40 | 0x02 = 0xC2.
					bundle.putInt("mode", stateSelect[state] | modeSelect[mode]
							| speedSelect[speed]);
					bundle.putInt("temp", setTemp);
					intent.putExtras(bundle);
					// Request code 0. The result is handled in onActivityResult, where the code
					// 0x0110 closes this screen.
					startActivityForResult(intent, 0);
				}
			}
		});

		super.onCreate(savedInstanceState);

	}

	private void findView() {

		detector = new GestureDetector(this, new GestureListener());

		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		v_kongtiao_result = inflateView(R.layout.kongtiao_speed_result);
		v_kongtiao_speed = inflateView(R.layout.kongtiao_speed_choose);

		flipper.addView(v_kongtiao_result);
		flipper.addView(v_kongtiao_speed);

		tv_title = (TextView) findViewById(R.id.thermostat_text_title);
		tv_title.setText(name);

		rl_result = (RelativeLayout) v_kongtiao_result.findViewById(R.id.relativeLayout5);
		iv_icon_speed = (ImageView) v_kongtiao_result.findViewById(R.id.thermostat_icon_speed);
		iv_text_speed = (ImageView) v_kongtiao_result.findViewById(R.id.thermostat_text_speed);
		
		rl_speed = (LinearLayout) v_kongtiao_speed.findViewById(R.id.LinearLayout1);
		iv_result = (ImageView) v_kongtiao_result.findViewById(R.id.thermostat_result);
		iv_choose = (ImageView) v_kongtiao_speed.findViewById(R.id.thermostat_choose);

		rl = (LinearLayout) findViewById(R.id.LinearLayout13);

		tv_curTemp = (TextView) findViewById(R.id.thermostat_curtemp);
		tv_setTemp = (TextView) findViewById(R.id.thermostat_settemp);

		iv_return = (ImageView) findViewById(R.id.thermostat_return);
		iv_edit = (ImageView) findViewById(R.id.thermostat_edit);
		iv_refresh = (ImageView) findViewById(R.id.thermostat_refresh);
		
		iv_addTemp = (ImageView) findViewById(R.id.thermostat_add);
		iv_minusTemp = (ImageView) findViewById(R.id.thermostat_minus);		
		iv_power = (ImageView) findViewById(R.id.thermostat_power);

		iv_auto = (ImageView) rl_speed.findViewById(R.id.thermostat_auto);
		iv_low = (ImageView) rl_speed.findViewById(R.id.thermostat_low);
		iv_middle = (ImageView) rl_speed.findViewById(R.id.thermostat_middle);
		iv_high = (ImageView) rl_speed.findViewById(R.id.thermostat_high);
		
		iv_cooling = (ImageView) findViewById(R.id.thermostat_cooling);
		iv_heating = (ImageView) findViewById(R.id.thermostat_heating);
		iv_cooling_invert = (ImageView) findViewById(R.id.thermostat_cooling_invert);
		iv_heating_invert = (ImageView) findViewById(R.id.thermostat_heating_invert);
		iv_poweroff_invert = (ImageView) findViewById(R.id.thermostat_power_invert);
		
		iv_result.setOnClickListener(clickListener);
		iv_choose.setOnClickListener(clickListener);		
		tv_setTemp.setOnClickListener(clickListener);
		iv_minusTemp.setOnClickListener(clickListener);
		iv_addTemp.setOnClickListener(clickListener);
		iv_power.setOnClickListener(clickListener);
		iv_refresh.setOnClickListener(clickListener);
		iv_auto.setOnClickListener(clickListener);
		iv_low.setOnClickListener(clickListener);
		iv_middle.setOnClickListener(clickListener);
		iv_high.setOnClickListener(clickListener);
		iv_cooling.setOnClickListener(clickListener);
		iv_heating.setOnClickListener(clickListener);
		tv_curTemp.setText("");
		tv_setTemp.setText("");
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// while offline only refresh is allowed; +/- may be clicked rapidly
			if ((id == R.id.thermostat_refresh) || !offline) {

				if ((id == R.id.thermostat_add) || (id == R.id.thermostat_minus)
						|| !ClickUtils.isFastDoubleClick()) {

					switch (id) {
					// Moves from the result page to the speed-choice page. iv_choose and a right
					// fling go back.
					case R.id.thermostat_result:
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								ThermostatActivity.this, R.anim.push_left_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								ThermostatActivity.this, R.anim.push_left_out));
						flipper.showNext();
						break;

					case R.id.thermostat_choose:
						flipper.setInAnimation(AnimationUtils.loadAnimation(
								ThermostatActivity.this, R.anim.push_right_in));
						flipper.setOutAnimation(AnimationUtils.loadAnimation(
								ThermostatActivity.this, R.anim.push_right_out));
						flipper.showPrevious();
						break;

					// Restarts the wait dialog and sends a status query. This is the only action
					// that works while offline, so it is the way to leave the offline state.
					case R.id.thermostat_refresh:
						new MyTask().execute();
						sendCommand(CHECK);
						break;
					case R.id.thermostat_settemp:
						// Empty until the device has reported a set point, so there is nothing to
						// change yet.
						if (tv_setTemp.length() == 0)
							break;
						// The value before the dialog opens, kept to compare against what the
						// dialog leaves in tv_setTemp.
						int temp = Integer.parseInt(tv_setTemp.getText()
								.toString());
						TempSetDialog tsd = new TempSetDialog(
								ThermostatActivity.this, nowTemp, setTemp,
								mode, tv_setTemp);
						tsd.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								// Reads the new set point back from the text view handed to the
								// dialog. An unchanged value just restores the white colour.
								setTemp = Integer.parseInt(tv_setTemp.getText()
										.toString());
								if (temp != setTemp) {
									if (mode == 0x01) {
										tv_setTemp.setTextColor(Color.rgb(255,
												72, 1));
									} else {
										tv_setTemp.setTextColor(Color
												.rgb(27, 179, 250));
									}
									// Sent immediately, not delayed, because the dialog yields one
									// final value.
									Temphandler
											.sendEmptyMessage(547);
								} else{
									tv_setTemp.setTextColor(Color.WHITE);
								}
							}
						});
						tsd.show();
						break;

					case R.id.thermostat_add:
						// Clamped at 38. From 37, two quick taps give 38 and then stay at 38,
						// while the display still refreshes.
						if (setTemp < 38) {
							setTemp += 1;
						}
						tv_setTemp.setText(setTemp + "");
						if (mode == 0){
							tv_setTemp.setTextColor(Color.rgb(27, 179, 250));
						}
						else{
							tv_setTemp.setTextColor(Color.rgb(255, 72, 1));
							}
						// Debounce: each tap cancels the pending send and re-arms it, so a burst
						// of taps sends one OPERATE frame 1.5 s after the last tap.
						Temphandler.removeMessages(547);
						Temphandler.sendEmptyMessageDelayed(
								547, 1500);
						break;
					case R.id.thermostat_minus:
						if (setTemp > 10) {
							setTemp -= 1;
						}
						tv_setTemp.setText(setTemp + "");
						if (mode == 0){
							tv_setTemp.setTextColor(Color.rgb(27, 179, 250));
						}
						else{
							tv_setTemp.setTextColor(Color.rgb(255, 72, 1));
							}
						Temphandler.removeMessages(547);
						Temphandler.sendEmptyMessageDelayed(
								547, 1500);
						break;
					case R.id.thermostat_heating:
						// The new mode is sent even when the power is off, since the frame carries
						// the mode bit regardless of state.
						mode = 1;
						sendCommand(OPERATE);
						// With the power off, the device reply redraws through closeState. The
						// heating button therefore flashes on here and is reset by
						// ResetHeatingButton after 1.5 s, and any pending cooling reset is
						// cancelled.
						if(state == 0){
							modeDelay =true;
							iv_heating.setImageResource(R.drawable.button_heating_on);
							iv_heating_invert.setImageResource(R.drawable.button_invert_heating);
							Temphandler.removeMessages(Define.ResetCoolingButton);
							
							iv_cooling.setImageResource(R.drawable.button_cooling_off);
							iv_cooling_invert.setImageResource(R.drawable.button_invert_off);
							
							Temphandler.sendEmptyMessageDelayed(Define.ResetHeatingButton, 1500);	
						}					
						break;

					case R.id.thermostat_power:
						// Flips between 0 and 1.
						state = 1 - state;
						sendCommand(OPERATE);
						// On power-on, pending mode-button resets are cancelled so they do not
						// overwrite the coloured state drawn from the next reply.
						if(state == 1){
							modeDelay =false;
							Temphandler.removeMessages(Define.ResetCoolingButton);
							Temphandler.removeMessages(Define.ResetHeatingButton);
						}
						break;
					case R.id.thermostat_cooling:
						mode = 0;
						sendCommand(OPERATE);
						if(state == 0){
							modeDelay =true;
							
							iv_cooling.setImageResource(R.drawable.button_cooling_on);
							iv_cooling_invert.setImageResource(R.drawable.button_invert_cooling);
							Temphandler.removeMessages(Define.ResetHeatingButton);
							
							iv_heating.setImageResource(R.drawable.button_heating_off);
							iv_heating_invert.setImageResource(R.drawable.button_invert_off);
							
							Temphandler.sendEmptyMessageDelayed(Define.ResetCoolingButton, 1500);	
						}
						break;
					case R.id.thermostat_auto:
						// The four speed buttons only change the speed index. The new highlight
						// appears once the device reply is drawn.
						speed = 0;
						sendCommand(OPERATE);
						break;
					case R.id.thermostat_low:
						speed = 1;
						sendCommand(OPERATE);
						break;
					case R.id.thermostat_middle:
						speed = 2;
						sendCommand(OPERATE);
						break;
					case R.id.thermostat_high:
						speed = 3;
						sendCommand(OPERATE);
						break;
					}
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
	}

	@Override
	protected void onPause() {
		activity = false;
		super.onPause();
	}

	private void getHandler() {
		// Temphandler is static, so each new instance replaces it, and messages posted through the
		// field reach the most recently created activity; onDestroy clears it.
		Temphandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages delivered while paused are dropped, not queued.
				if (activity) {
					if (msg.what == Define.GetUartSendRespCallback) {

						long uuid = msg.getData().getLong("uuid");
						// Replies for other devices share this handler and are ignored.
						if (devid == uuid) {
							byte data[] = msg.getData().getByteArray("data");
							dealData(data);
							
						}
					} else if (msg.what == 291) {
						// command sent notification, nothing to do
					} else if (msg.what == 547) {
						// Fires after the +/- debounce delay or the dialog dismiss, sending
						// setTemp with the current settings.
						sendCommand(OPERATE);
					} else if (msg.what == Define.ResetCoolingButton) {
						// Ends the 1.5 s flash started by the cooling button and lets closeState
						// redraw the mode buttons again.
						modeDelay = false;
						iv_cooling.setImageResource(R.drawable.button_cooling_off);
						iv_cooling_invert.setImageResource(R.drawable.button_invert_off);
					} else if (msg.what == Define.ResetHeatingButton) {
						modeDelay = false;
						iv_heating.setImageResource(R.drawable.button_heating_off);
						iv_heating_invert.setImageResource(R.drawable.button_invert_off);
					} else if (msg.what == Define.ERROR) {
						long uuid = msg.getData().getLong("uuid");
						int status = msg.getData().getInt("status");
						// Known status codes pick a specific message. Any other code keeps the
						// generic one.
						if (uuid == devid) {
							String error_info = "设备异常";
							switch (status) {
							case -983: // 设备无法远程控制
								error_info = "设备无法远程控制";
								break;
							case -984: // 密码错误				
								error_info = "密码错误";
								break;
							case -995: // 离线
								error_info = "设备离线";
								break;
							}
							CustomDialog.Builder builder = new CustomDialog.Builder(ThermostatActivity.this);
							builder.setTitle(R.string.tips);
							builder.setMessage(error_info);
							builder.setPositiveButton(R.string.ok,
								new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										dialog.dismiss();
										// Acknowledging an error closes the screen.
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

	private void dealData(byte data[]) {
		// Frames of 18 bytes or more are decoded. Shorter or null data leaves refreshflag set, so
		// MyTask still times out.
		if (data != null && data.length > 17) {
			refreshflag = false;
			offline = false;
			// Sign-extended to int, but only the bits masked below are read.
			int allState = data[10];
			// Bit 7 is power and bit 6 is mode. For example, 0xC2 decodes to state 1, mode 1,
			// speed 2.
			state = ((allState & 0x80) > 0) ? 1 : 0;
			mode = ((allState & 0x40) > 0) ? 1 : 0;

			// The decoded mode is stored in the database for this device.
			MainActivity.db.updateEquipMode(devid, mode);

			// The mask keeps speed within 0..3, matching the four entries of speed_icon,
			// speed_text and speedSelect.
			speed = (allState & 0x03);
			iv_icon_speed.setImageResource((speed_icon[speed]));
			iv_text_speed.setImageResource((speed_text[speed]));

			// read unsigned, as the frame carries it
			setTemp = data[11] & 0xff;
			tv_setTemp.setText(setTemp + "");
			// Read as a signed byte, so values range from -128 to 127.
			nowTemp = data[12];
			// the room byte's codes 122..125 (as the device list reads them) mean Lo, HI, E1, E2
			if (nowTemp == 122) {
				tv_curTemp.setText("Lo");
			} else if (nowTemp == 123) {
				tv_curTemp.setText("HI");
			} else if (nowTemp == 124) {
				tv_curTemp.setText("E1");
			} else if (nowTemp == 125) {
				tv_curTemp.setText("E2");
			} else {
				tv_curTemp.setText(nowTemp + "");
			}
			// White marks the set point as confirmed by the device. The +/- buttons and the dialog
			// tint it until then.
			tv_setTemp.setTextColor(Color.WHITE);
			// Power off takes precedence over mode. Otherwise mode 0 draws cooling and mode 1
			// draws heating.
			if (state ==0) {
				closeState();
			} else if (mode == 0) {
				coolingState();
			} else
				heatingState();
		}
	}
	
	
	

	@Override
	protected void onDestroy() {
		activity = false;
		// Pending 547 sends and button resets are dropped with the handler, and the static field
		// is cleared.
		Temphandler.removeCallbacksAndMessages(null);
		Temphandler = null;
		super.onDestroy();
	}

	void sendCommand(int type) {

		Calendar c = Calendar.getInstance();

		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		// Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7 and is mapped through
		// weekSelect.
		int mWeek = (c.get(Calendar.DAY_OF_WEEK));

		// Layout: byte 0 header, byte 1 type, bytes 2..5 fixed, bytes 6..9 hour|0x80, minute,
		// second and weekday, byte 10 the operation bits, byte 11 the set point, bytes 12..16
		// fixed, byte 17 the checksum (starting at 0).
		byte[] buff = new byte[] { (byte) 0xA1, (byte) type, 0x41, 0x4f, 0x59, 0x55,
				(byte) (mHour | timing), (byte) mMinute, (byte) mSec,
				(byte) (weekSelect[mWeek] & 0x7f),
				(byte) (stateSelect[state] | modeSelect[mode] | speedSelect[speed]), // 操作选项
				(byte) setTemp, 0x20, (byte) 0x83, 0x04, ((byte) 0x81), 0x02,
				(byte) 0x00 };

		// checksum over bytes 6..16 stored in the last byte
		for (int i = 6; i < 17; i++) {
			// The byte compound assignment wraps modulo 256. For example, 0x8E + 0x1E (30) wraps
			// to 0xAC once the sum passes 0xFF.
			buff[17] += buff[i];
		}

		String str = "";

		for (int i = 0; i < 18; i++) {
			// Log text with no zero padding, so 0xA1 prints as "a1:" and 0x04 prints as "4:".
			str += Integer.toHexString(buff[i] & 0xff) + ":";
		}

		// The length passed is always 18.
		MainActivity.cmdSender.ndkNetUartSend(devid, buff.length, buff);
		mess = StrmodeSelect[mode] + "|" + StrspeedSelect[speed] + "|"
				+ StrstateSelect[state] + "|" + getString(R.string.send_data)
				+ "-》" + str + "\n";
		// The handler treats 291 as a no-op. Temphandler must be non-null here.
		Temphandler.sendEmptyMessage(291);
		Log.i("The Send", str);
	}

	private String mess;

	/**
	 * Power-off look: power, plus, minus and refresh keep the current mode's colour through arrays
	 * indexed by mode, and all speed buttons show off.
	 */
	private void closeState() {
		int refresh[] = { R.drawable.button_refresh_cooling, R.drawable.button_refresh_heating};
		
		int power[] = { R.drawable.button_poweroff_cooling_off, R.drawable.button_poweroff_heating_off};
		
		int plus[] = { R.drawable.button_add_cooling_off, R.drawable.button_add_heating_off };
		
		int minus[] = { R.drawable.button_minus_cooling_off,  R.drawable.button_minus_heating_off };
		
		iv_power.setImageResource(power[mode]);
		iv_addTemp.setImageResource(plus[mode]);
		iv_minusTemp.setImageResource(minus[mode]);
		// Skipped during a mode flash, so the button lit in the click handler stays lit until its
		// reset message.
		if(!modeDelay){
			iv_cooling.setImageResource(R.drawable.button_cooling_off);
			iv_heating.setImageResource(R.drawable.button_heating_off);
			iv_cooling_invert.setImageResource(R.drawable.button_invert_off);
			iv_heating_invert.setImageResource(R.drawable.button_invert_off);
		}
		
		iv_poweroff_invert.setImageResource(R.drawable.button_invert_off);
		iv_refresh.setImageResource(refresh[mode]);
		
		iv_auto.setImageResource(R.drawable.button_auto_off);
		iv_low.setImageResource(R.drawable.button_low_off);
		iv_middle.setImageResource(R.drawable.button_middle_off);
		iv_high.setImageResource(R.drawable.button_high_off);
		
	}

	/**
	 * Power-on look in heating colours, with only the button at index speed highlighted.
	 */
	private void heatingState() {
		ImageView speedIcon[] = {iv_auto, iv_low, iv_middle, iv_high };
		int speedState_off[] = { R.drawable.button_auto_off,
				R.drawable.button_low_off, R.drawable.button_middle_off,
				R.drawable.button_high_off };
		int speedState_heating[] = { R.drawable.button_auto_heating,
				R.drawable.button_low_heating, R.drawable.button_middle_heating,
				R.drawable.button_high_heating };


		iv_power.setImageResource(R.drawable.button_poweroff_heating_on);
		
		iv_cooling.setImageResource(R.drawable.button_cooling_off);
		iv_heating.setImageResource(R.drawable.button_heating_on);
		iv_refresh.setImageResource(R.drawable.button_refresh_heating);
		
		iv_cooling_invert.setImageResource(R.drawable.button_invert_off);
		iv_heating_invert.setImageResource(R.drawable.button_invert_heating);
		iv_poweroff_invert.setImageResource(R.drawable.button_invert_heating);
		
		iv_addTemp.setImageResource(R.drawable.button_add_heating_on);
		iv_minusTemp.setImageResource(R.drawable.button_minus_heating_on);
		
		// Index i matches the speed value, so exactly one of the four buttons is lit.
		for (int i = 0; i < 4; i++) {
			if (i == speed) {
				speedIcon[i].setImageResource(speedState_heating[i]);
			} else {
				speedIcon[i].setImageResource(speedState_off[i]);
			}
		}
	}

	/**
	 * Mirror of heatingState in cooling colours.
	 */
	private void coolingState() {

		ImageView speedIcon[] = { iv_auto, iv_low, iv_middle, iv_high };
		int speedState_off[] = { R.drawable.button_auto_off,
				R.drawable.button_low_off, R.drawable.button_middle_off,
				R.drawable.button_high_off };
		int speedState_cooling[] = { R.drawable.button_auto_cooling,
				R.drawable.button_low_cooling, R.drawable.button_middle_cooling,
				R.drawable.button_high_cooling };
		iv_power.setImageResource(R.drawable.button_poweroff_cooling_on);
		
		iv_cooling.setImageResource(R.drawable.button_cooling_on);
		iv_heating.setImageResource(R.drawable.button_heating_off);
		iv_refresh.setImageResource(R.drawable.button_refresh_cooling);
		
		iv_cooling_invert.setImageResource(R.drawable.button_invert_cooling);
		iv_heating_invert.setImageResource(R.drawable.button_invert_off);
		iv_poweroff_invert.setImageResource(R.drawable.button_invert_cooling);
		
		iv_addTemp.setImageResource(R.drawable.button_add_cooling_on);
		iv_minusTemp.setImageResource(R.drawable.button_minus_cooling_on);
		
		for (int i = 0; i < 4; i++) {
			if (i == speed) {
				speedIcon[i].setImageResource(speedState_cooling[i]);
			} else {
				speedIcon[i].setImageResource(speedState_off[i]);
			}
		}
		
	}

	/**
	 * Set when MyTask times out and cleared by any accepted reply in dealData.
	 */
	private boolean offline;

	/**
	 * Progress wait shared by onCreate and refresh. The dialog is shown before the background loop
	 * starts.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// dealData clears this flag, which ends the background loop.
			refreshflag = true;
			timeout = false;
			dialog.show();
			super.onPreExecute();
		}

		// waits up to about 5 seconds for device data to arrive
		@Override
		protected String doInBackground(String... params) {
			// 500 polls of 10 ms give roughly 5 s.
			int count = 500;
			while (refreshflag) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;

				// A timeout only raises the timeout flag. The loop exits because refreshflag
				// becomes false.
				if (count == 0) {
					timeout = true;
					refreshflag = false;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			// Without a timeout, a reply arrived in time and nothing more is shown.
			if (timeout) {

				if (activity) {

					CustomDialog.Builder builder = new CustomDialog.Builder(
							ThermostatActivity.this);
					builder.setTitle(R.string.timeout);
					TextView tv = new TextView(ThermostatActivity.this);
					tv.setText("数据加载失败，请检查网络是否可用");
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER);
					builder.setContentView(tv);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										builder.dismiss();
									}
								}
							});
					builder.create().show();
					
					
					timeout = false;
					// The timeout dialog and the offline flag are applied only while the screen is
					// resumed. A timeout reached in the background changes neither.
					offline = true;
				}
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		// On it the list handler gets 291 and this screen closes too.
		if(resultCode == code)
		{
			Log.i("mylog","delete");
			// The reload message is sent only when the list handler exists. The screen then closes
			// regardless.
			if(FragmentList.listhandler!=null)
			FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
			finish();
		}
		else if(resultCode == RESULT_CANCELED)
		{
			Log.i("mylog","return");
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats from a held key, so finish runs once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Turns horizontal flings into page flips of the same ViewFlipper the result and choose
	 * buttons control.
	 */
	private class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down keeps the detector receiving the rest of the gesture, which
			// onFling needs.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			boolean result = false;

			// A drag of more than 120 px to the left shows the next page, and more than 120 px to
			// the right shows the previous one. Shorter or mostly vertical flings are not
			// consumed.
			if (e1.getX() - e2.getX() > 120) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						ThermostatActivity.this, R.anim.push_left_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						ThermostatActivity.this, R.anim.push_left_out));
				flipper.showNext();
				result = true;
			} else if (e1.getX() - e2.getX() < -120) {
				flipper.setInAnimation(AnimationUtils.loadAnimation(
						ThermostatActivity.this, R.anim.push_right_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(
						ThermostatActivity.this, R.anim.push_right_out));
				flipper.showPrevious();
				result = true;
			}

			return result;
		}
	}
	
	/**
	 * Inflated without a parent, so the layout root's own layout_* attributes are not applied
	 * before the flipper adds it.
	 */
	private View inflateView(int resource) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(resource, null);
	}

}
