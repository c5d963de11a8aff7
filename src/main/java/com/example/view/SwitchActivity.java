/*
 * Shows one device's name and on/off state and lets the user switch it. The device id and name
 * come as intent extras. Requests go out through MainActivity.cmdSender, and replies arrive as
 * messages on the static handler. The handler acts only while the activity flag is true, between
 * onResume and onPause, and only on replies whose uuid matches this device. The edit screen is
 * started for a result, and a delete result reloads the list and closes this screen.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.bean.Define;
import com.example.command.ClickUtils;
import com.example.db.DBManager;
import com.example.fragment.FragmentList;
import com.example.ui.CustomDialog;

public class SwitchActivity extends Activity {

	private ImageButton ib_return, ib_edit, ib_refresh;
	private TextView tv_devname;
	private Button bt_power;
	private long devuid;
	private int powerStatus, pwd;
	private String devname;
	/**
	 * Indexed by the reported status: 0 and 2 show off, and 1 shows on.
	 */
	String[] stateText = { "关", "开", "关" };
	DBManager db=null;
	public static Handler handler;
	/**
	 * True from onCreate and onResume until onPause; the handler ignores all messages while it is
	 * false.
	 */
	boolean activity = false;

	/**
	 * Result code that onActivityResult treats as a deletion of the device.
	 */
	public final int code = 0x110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.kaiguan);
		super.onCreate(savedInstanceState);
		// A separate DBManager instance; the name shown in onResume is read from MainActivity.db
		// instead.
		db = new DBManager(this);
		activity = true;

		// Without the extra, the id is 0.
		devuid = getIntent().getLongExtra("uid", 0);
		devname = getIntent().getStringExtra("name");

		findView();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (activity) {
					switch (msg.what) {
					case Define.ERROR: {
						long uuid = msg.getData().getLong("uuid");
						int status = msg.getData().getInt("status");
						// Errors for other devices are ignored, so several screens can share the
						// same message stream.
						if (uuid == devuid){
							// Status -984, 1016, 1005 and -995 (offline) each pick a message; any
							// other value shows an empty one. Either way, OK closes the screen.
							String error_info = "";
							if(status==-984)
								error_info = "密码错误，请删除设备后重新配置";
							else if(status==1016)
								error_info = getString(R.string.lose_control_pemission);
							else if(status==1005||status==-995)
								error_info = getString(R.string.equip_offline);
							CustomDialog.Builder myDialog = new CustomDialog.Builder(SwitchActivity.this);
							myDialog.setTitle(R.string.tips);
							myDialog.setMessage(error_info);
							myDialog.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (!ClickUtils.isFastDoubleClick()) {
												dialog.dismiss();
												SwitchActivity.this.finish();
											}
										}
									});
							myDialog.create().show();
						}
						break;
					}
					// 获取设备状态回调 0-关 1-开
					case Define.GetOnoffStateCallback:
						if (msg.getData().getLong("uuid") == devuid) {
							// Stored so that the power button knows which state to request next.
							powerStatus = msg.getData().getInt("status");
							bt_power.setText(stateText[powerStatus]);
						}
						break;
					// 获取设备名称回调
					case Define.GetDevnameCallback:
						if (msg.getData().getLong("uuid") == devuid) {
							// The reported name is only logged; the visible name comes from the
							// database in onResume.
							if (!msg.getData().getString("name").equals("")) {
								Log.i("name", msg.getData().getString("name"));
							}
						}
						break;
					default:
						break;
					}

				}
				// Reached for every message, including those dropped while the screen is not
				// active.
				super.handleMessage(msg);
			}

		};
		// Asked once the handler is set: the library may answer at once, before onCreate returns.
		MainActivity.cmdSender.ndkGetDevName(devuid);
		MainActivity.cmdSender.ndkGetState(devuid);

		ib_return.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()) {
					Intent intent = SwitchActivity.this.getIntent();
					SwitchActivity.this.setResult(RESULT_OK, intent);
					SwitchActivity.this.finish();
				}
			}
		});

		ib_edit.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()) {
					// 设备编辑
					// 携带的参数：uuid，设备名称，密码
					Intent intent = new Intent(SwitchActivity.this,
							EquipEditActivity_Switch.class);
					Bundle bundle = new Bundle();
					bundle.putLong("uid", devuid);
					bundle.putString("name", devname);
					bundle.putInt("pwd", pwd);
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					// Request code 0; the edit screen's result is handled in onActivityResult.
					startActivityForResult(intent, 0);
				}
			}
		});
		
		ib_refresh.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()) {
					// 温湿度控制
					// 携带的参数：uuid
					Intent intent = new Intent(SwitchActivity.this,
							ThermostatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("uid", devuid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		bt_power.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ClickUtils.isFastDoubleClick()) {
					// Sends the opposite of the last reported state, on for any state shown as off.
					// The button text changes only when the device reports back with 0x428.
					int value = powerStatus == 1 ? 0 : 1;
					MainActivity.cmdSender.ndkSetState(devuid, value);
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		activity = true;
		// Reread on each resume so that a name changed on the edit screen shows on return.
		devname = MainActivity.db.getEquipName(devuid);
		tv_devname.setText(devname);
		super.onResume();
	}

	@Override
	protected void onPause() {
		activity = false;
		super.onPause();
	}

	private void findView() {
		ib_return = (ImageButton) findViewById(R.id.switch_return);
		ib_edit = (ImageButton) findViewById(R.id.switch_edit);
		ib_refresh = (ImageButton) findViewById(R.id.switch_refresh);
		bt_power = (Button) findViewById(R.id.switch_power);
		tv_devname = (TextView) findViewById(R.id.switch_devname);

		// powerStatus is still 0 here, so the button shows off until the first state reply. The
		// name is the one from the intent until onResume reads the database.
		bt_power.setText(stateText[powerStatus]);
		tv_devname.setText(devname);
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference so that it no longer points at this closed screen's handler.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// code is handled as a delete. If the list handler exists it is sent
		// 0x123, and this screen closes.
		if (resultCode == code) {
			Log.i("mylog", "delete");
			if (FragmentList.listhandler != null)
				FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
			finish();
		} else if (resultCode == RESULT_CANCELED) {
			Log.i("mylog", "return");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event counts; auto-repeats fall through. The result matches the
		// return button: RESULT_OK with the original intent.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = SwitchActivity.this.getIntent();
			SwitchActivity.this.setResult(RESULT_OK, intent);
			SwitchActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
