/*
 * Collects a Wi-Fi name, a Wi-Fi password, a device name and a device password, then runs a
 * Configthread on a worker thread and shows its progress in a dialog. The thread calls back
 * through the ConfigthreadInterface methods at the end of the class. Those methods only store
 * values in fields and post message codes to the static newConfighandler, which updates the
 * progress bar and status text on the main thread. On the success message, the device is written
 * to MainActivity.db and MainActivity is notified. A delayed message later replaces the progress
 * dialog with a success dialog. MainActivity.configFlag is set when a run is requested and cleared
 * on timeout, on transfer failure, on success, or when the progress dialog is cancelled.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.bean.Configbean;
import com.example.bean.Define;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.command.Configthread;
import com.example.ui.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class NewConfigActivity extends Activity implements
		Configthread.ConfigthreadInterface {

	private EditText et_wifi, et_wifipwd, et_name, et_equippwd;
	private ImageButton ib_return, ib_help, ib_showwifipwd, ib_showequippwd;
	private Button ib_config;
	CustomDialog.Builder dialog;
	private ProgressBar pb;
	private TextView tv_configState;
	/**
	 * Set to true in goThread once a run has been set up.
	 */
	boolean configflag = false;
	/**
	 * Kept as fields rather than locals so that the OK listener of the no-password dialog can pass
	 * the same values to goThread after wifiConfig has returned.
	 */
	String ssid = "", wifipwd = "", devname = "", devpwd = "";
	/**
	 * Written on the worker thread by connectIPandTryTimesPositionCallback and read by the handler
	 * for its log line.
	 */
	String connectIP;
	/**
	 * Codes given to Configthread.setType; goThread picks one from the scanned security tag of the
	 * chosen SSID.
	 */
	private final int WPA = 0;
	private final int WEP = 1;
	private final int NoPass = 2;
	// 提供管理无线连的全部方法类
	private WifiManager mainWifi;
	/**
	 * SSID of the current connection with its surrounding quotes removed; used to prefill the
	 * Wi-Fi field and to look up a saved password.
	 */
	private String configssid;
	// 设备配置线程
	Configthread myConfigthread;
	/**
	 * Latest try count from the thread; the handler turns it into a progress-bar position.
	 */
	int trytimes;
	// 消息处理对象
	public static Handler newConfighandler;

	/**
	 * Scan results captured once in getWiFiSSID; goThread searches them to find the security type
	 * of the chosen SSID.
	 */
	List<ScanResult> wifiList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The order matters: views must exist before findView looks them up, and getWiFiSSID
		// writes into et_wifi, so it must come after findView.
		setContentView(R.layout.newconfig);
		findView();
		getHandler();
		getWiFiSSID();
		ib_return.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					finish();
				}
			}
		});

		ib_help.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = new Intent();
					intent.setClass(NewConfigActivity.this, FAQActivity.class);
					startActivity(intent);
				}
			}
		});

		// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD 为明文密码，
		// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD 为隐藏密码
		ib_showwifipwd.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any input type other than the visible-password one, including the layout's initial
				// one, switches to it, so the first tap shows the text unless it is already visible.
				if (!ClickUtils.isFastDoubleClick()) {
					if (et_wifipwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						et_wifipwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else
						et_wifipwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		ib_showequippwd.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					if (et_equippwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						et_equippwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else
						et_equippwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		ib_config.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastDoubleClick()) {
					// wifiConfig may only open a confirmation dialog, so the result below is set
					// to RESULT_OK as soon as the button is tapped, whether or not a run starts or
					// succeeds.
					wifiConfig();
					NewConfigActivity.this.setResult(RESULT_OK);
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	private void getHandler() {
		// The handler is built on the main thread, so messages posted from the worker-thread
		// callbacks are handled there and can touch the views. Each new screen replaces the static
		// reference.
		newConfighandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					Log.i("not open", "not open");
				} else if (msg.what == Define.NewConfigStart) {
					Log.i("start connect", "start connect");
					// pb and tv_configState exist only after goThread has inflated the progress
					// layout; these messages follow the thread started there.
					pb.setProgress(10);
					tv_configState.setText(getString(R.string.being_init) + "...");
				} else if (msg.what == Define.NewConfigState) {
					// thread和dialog进度条联系起来
					if (trytimes < 100) {
						// The bar moves with the try count, so trytimes 5 gives 35. From 100 tries
						// on, the bar holds at 80 and the text switches to sending data.
						pb.setProgress(trytimes + 30);
						tv_configState.setText(getString(R.string.being_connect) + "...");
					} else {
						pb.setProgress(80);
						tv_configState.setText(getString(R.string.being_send_data) + "...");
					}
					Log.i("ip", connectIP + "," + trytimes);
				} else if (msg.what == Define.NewConfigConnectTimeOut) {
					tv_configState.setText(R.string.timeout_try_again);
					Log.i("timeout", "timeout");
					// Timeout and failure only change the text; the progress dialog stays open
					// until the user cancels it.
					MainActivity.configFlag = false;
				}

				else if (msg.what == Define.NewConfigTransferFail) {
					tv_configState.setText(R.string.transfer_fail_try_again);
					Log.i("failed", "failed ");
					MainActivity.configFlag = false;
				}

				else if (msg.what == Define.NewConfigWaitServer) {
					tv_configState.setText(getString(R.string.wait_server) + "...");
					pb.setProgress(90);
				}

				else if (msg.what == Define.ConfigCallback) {
					// 成功的回调
					Bundle b = msg.getData();
					// The thread's success bundle carries the device id under "uid" and its type
					// under "type".
					long devid = b.getLong("uid");
					int devtype = b.getInt("type");

					EquipBean eb = new EquipBean();
					eb.setUID(devid);
					eb.setType(devtype);
					// The name is read from the field again at this point, so an edit made during
					// the run is the one stored. An empty field gives the default new-device name.
					if (et_name.getText().toString().length() != 0)
						eb.setName(et_name.getText().toString());
					else
						eb.setName(getString(R.string.new_equip));
					eb.setPassword(null);
					MainActivity.db.insertEquipByConfig(eb);

					// Reloaded so that MainActivity's list includes the device just inserted.
					MainActivity.equiplist = MainActivity.db.getEquipList();

					MainActivity.mainhandler.sendEmptyMessage(Define.AddsendToNearbyCount);
					MainActivity.mainhandler.sendEmptyMessage(Define.AddSuccessSendToListCount);
					// The success dialog (0x08 here) opens only after 6000 ms, while configFlag is
					// cleared at once. A screen already closed gets none; onDestroy drops a pending one.
					if (!isDestroyed())
						newConfighandler.sendEmptyMessageDelayed(Define.ConfigDelay, 6000);

					MainActivity.configFlag = false;
					// The device password typed here is kept only locally, keyed by the device id,
					// and only when one was entered.
					if (et_equippwd.getText().toString().length() != 0) {
						Configbean cfb = new Configbean();
						cfb.setUUID(devid);
						cfb.setPWD(et_equippwd.getText().toString());
						MainActivity.db.setControlPwd(cfb);
					}
				}

				else if (msg.what == Define.ConfigDelay) {

					// Closes the progress dialog built from the shared builder before the success
					// dialog opens.
					dialog.dismiss();
					CustomDialog.Builder myDialog = new CustomDialog.Builder(
							NewConfigActivity.this);
					myDialog.setTitle(R.string.config);
					myDialog.setMessage(R.string.config_success_wait_connect);
					myDialog.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (!ClickUtils.isFastDoubleClick()) {
										dialog.dismiss();
										NewConfigActivity.this.finish();
										NewConfigActivity.this.onDestroy();

									}

								}
							});
					myDialog.create().show();
				}
			}
		};
	}

	/**
	 * Must run after setContentView. It also registers this screen as the thread's static callback
	 * target, so the most recently created screen receives the callbacks.
	 */
	private void findView() {
		et_wifi = (EditText) this.findViewById(R.id.newconfig_wifi);
		et_wifipwd = (EditText) this.findViewById(R.id.newconfig_wifipwd);
		et_name = (EditText) this.findViewById(R.id.newconfig_name);
		et_equippwd = (EditText) this.findViewById(R.id.newconfig_equippwd);

		ib_return = (ImageButton) this.findViewById(R.id.newconfig_return);
		ib_help = (ImageButton) this.findViewById(R.id.newconfig_help);
		ib_showwifipwd = (ImageButton) this
				.findViewById(R.id.newconfig_showwifipwd);
		ib_showequippwd = (ImageButton) this
				.findViewById(R.id.newconfig_showequippwd);
		ib_config = (Button) this.findViewById(R.id.newconfig_config);

		// 这里，处理状态回调的
		Configthread.setConfigthreadInterface(this);
		// One builder is shared by every run: goThread sets its content and buttons, and the
		// delayed success step dismisses it.
		dialog = new CustomDialog.Builder(this);

	}

	@Override
	protected void onDestroy() {
		// The thread's callbacks no longer reach a closed screen, nor does the pending success
		// dialog (0x08). A newer screen may have taken both over already.
		if (Configthread.configthreadinterface == this) {
			Configthread.setConfigthreadInterface(null);
			newConfighandler.removeMessages(Define.ConfigDelay);
		}
		super.onDestroy();
	}

	private void getWiFiSSID() {
		// 做配置  设备连接在自己的wifi下
		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// 获得无线ssid，去掉前后双引号
		configssid = mainWifi.getConnectionInfo().getSSID();
		// Captured here, at screen creation; goThread does not rescan.
		wifiList = mainWifi.getScanResults();
		if (configssid != null && !"".equals(configssid)) {
			char firstChar = configssid.charAt(0);
			char lastChar = configssid.charAt(configssid.length() - 1);
			if (firstChar == '\"' && lastChar == '\"') {
				// For example, an SSID reported as "Home", with quotes, becomes Home.
				configssid = configssid.substring(1, configssid.length() - 1);
			}
		}

		et_wifi.setText(configssid);
		// Looks up a password stored earlier for this SSID by insertHabit in wifiConfig.
		String Pwd = MainActivity.db.getHabitPwd(configssid);
		// 保存过密码，回显  下次做配置，不用在输入
		if (!Pwd.equals("")) {
			et_wifipwd.setText(Pwd);
		}
	}

	private void wifiConfig() {

		// The flag is raised before any check, including the no-password prompt below.
		MainActivity.configFlag = true;
		ssid = et_wifi.getText().toString();
		wifipwd = et_wifipwd.getText().toString();
		devname = et_name.getText().toString();
		// devpwd使用MainActivity.uuid
		devpwd = MainActivity.uuid;
		if (devname.length() == 0) {
			devname = getString(R.string.new_equip);
		}

		// An empty password needs confirmation, and only a non-empty one is saved as the habit
		// password for the SSID.
		if (wifipwd.length() == 0) {
			CustomDialog.Builder myDialog = new CustomDialog.Builder(this);
			myDialog.setTitle(R.string.tips);
			myDialog.setMessage(getString(R.string.sure_no_password) + "?");
			myDialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								dialog.dismiss();
								goThread(ssid, wifipwd, devname, devpwd);

							}
						}
					});
			myDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (!ClickUtils.isFastDoubleClick()) {
								dialog.dismiss();
								return;
							}
						}
					});
			myDialog.create().show();
		} else {
			MainActivity.db.insertHabit(ssid, wifipwd);
			goThread(ssid, wifipwd, devname, devpwd);

		}

	}

	/**
	 * Builds the progress view, starts the thread, sets its security type from the scan, and shows
	 * the progress dialog with a cancel button.
	 */
	void goThread(String ssid, String wifipwd, String devname, String devpwd) {
		int i;
		List<String> liststr = new ArrayList<String>();
		String securityTag = "WPA";
		// lastUnmatchedIndex ends as the last index checked without a match and is used only in
		// the log.
		int lastUnmatchedIndex = -2;
		// At most 27 entries are copied, indices 0 to 26: the break comes after index 26 has been
		// added. The search below is bounded by this count.
		for (i = 0; i < wifiList.size(); i++) {
			liststr.add(wifiList.get(i).toString());
			Log.v("mylog11", "wifilist = " + wifiList.get(i).toString());

			if (i > 25)
				break;
		}
		Log.e("info_thread", ssid + " , " + devname);
		// A fresh progress view for each run; pb and tv_configState then point at it, and the
		// handler updates it.
		View progressView = getLayoutInflater().inflate(
				R.layout.progress, null);
		pb = (ProgressBar) progressView.findViewById(R.id.config_bar);// 进度条
		tv_configState = (TextView) progressView
				.findViewById(R.id.config_state);// 状态文本
		tv_configState.setTextColor(Color.WHITE);
		pb.setMax(100);

		// The device password sent is MainActivity.uuid, not the typed device password.
		myConfigthread = new Configthread(this, ssid, wifipwd, devname, devpwd,
				MainActivity.RemoteServerIP, MainActivity.RemoteServerPORT);

		new Thread(myConfigthread).start();// start thread

		for (i = 0; i < liststr.size(); i++) {
			Log.v("mylog11", wifiList.get(i).SSID);
			if (wifiList.get(i).SSID.equals(ssid)) {
				// capabilities starts with "[", so characters 1 to 3 give the first tag:
				// "[WPA2-PSK-CCMP]" gives "WPA", "[WEP]" gives "WEP" and "[ESS]" gives "ESS". If
				// nothing matches, securityTag stays "WPA".
				securityTag = wifiList.get(i).capabilities.substring(1, 4);
				Log.v("tempstr", securityTag);
				break;
			}
			lastUnmatchedIndex = i;
		}
		Log.v("temp", lastUnmatchedIndex + "," + liststr.size());
		// "WEP" and "WPS" both give the WEP code, and "WPA" gives WPA. Any other tag, such as
		// "ESS" from an open network, gives NoPass. The type string is used only in the log.
		String type = "WPA-0";
		if (securityTag.equals("WEP")) {
			myConfigthread.setType(WEP);
			type = "WEP-1";
		} else if (securityTag.equals("WPA")) {
			myConfigthread.setType(WPA);
			type = "WPA-0";
		} else if (securityTag.equals("WPS")) {
			myConfigthread.setType(WEP);
			type = "WEP-1";
		} else {
			myConfigthread.setType(NoPass);
			type = "NoPass-2";
		}

		Log.v("temp", type);
		configflag = true;// 标记为开始配置

		dialog.setTitle(R.string.config);// title

		dialog.setContentView(progressView);// 设置布局,包含一个进度条和状态文本
		// Cancel sets the thread's try count to 0 and clears configFlag. Messages posted after
		// this still update the now hidden view.
		dialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (!ClickUtils.isFastDoubleClick()) {
							myConfigthread.setTimes(0);// stop thread

							MainActivity.configFlag = false;
							dialog.dismiss();
						}
					}
				});// 亦可取消配置,关闭dialog,停止线程

		dialog.create().show();// 显示dialog的画面

	}

	@Override
	// WIFI不可用
	public void wifiNotOpenCallback() {
		// Code 0 only logs in the handler.
		newConfighandler.sendEmptyMessage(0);

	}

	@Override
	// 开始连接设备
	public void tryToConnectPositionCallback() {
		newConfighandler.sendEmptyMessage(Define.NewConfigStart);

	}

	@Override
	public void connectIPandTryTimesPositionCallback(int tryTimes, String IP) {
		// Both fields are set before the message is posted, so handleMessage reads this update's
		// values unless a later callback overwrites them first.
		trytimes = tryTimes;// progress
		connectIP = IP;
		newConfighandler.sendEmptyMessage(Define.NewConfigState);

	}

	@Override
	public void TimeOutCallback() {
		newConfighandler.sendEmptyMessage(Define.NewConfigConnectTimeOut);

	}

	@Override
	public void configFailedCallback() {
		newConfighandler.sendEmptyMessage(Define.NewConfigTransferFail);

	}

}
