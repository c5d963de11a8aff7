/*
 * Lets the user add a device by typing its numeric ID and an optional password, then runs an
 * IdConfigThread in the background and follows its progress through IdConfighandler. The config
 * button cleans and checks the ID, opens a progress dialog from the shared dialog builder and
 * starts the thread. Results come back as messages whose uuid is compared with the ID field. Two
 * fields drive the handler: ConfigFlag says an attempt is running, and configLimit records its
 * stage (1 for the first try, 2 for a retry with the typed password, 0 once done). On success the
 * device is stored through MainActivity and its list is refreshed.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bean.Define;
import com.example.bean.EquipBean;
import com.example.command.ClickUtils;
import com.example.command.IdConfigThread;
import com.example.ui.CustomDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 通过ID配置设备
 */
public class IdConfigActivity extends Activity
{
	private EditText et_id, et_pwd;
	private ImageButton ib_return, ib_help, ib_showpwd;
	private Button ib_config;
	/**
	 * Set in onCreate and cleared in onDestroy; the handler ignores every message while it is
	 * false.
	 */
	static boolean activity = false;
	/**
	 * A single builder kept for the progress dialog; each config press gives it a new content view
	 * and shows it again.
	 */
	CustomDialog.Builder dialog;
	/**
	 * True while a configuration attempt runs; most result messages are dropped while it is false.
	 */
	boolean ConfigFlag = false;
	/**
	 * pb and tv_configState are taken from the progress layout inflated on each config press, so
	 * they stay null until the first press.
	 */
	private ProgressBar pb;
	private TextView tv_configState;
	/**
	 * Static so that code outside this activity can post configuration events here. It is replaced
	 * each time onCreate runs and cleared in onDestroy.
	 */
	public static Handler IdConfighandler;
	Intent intent;
	/**
	 * Set only after a device has been stored; the progress dialog's button then returns RESULT_OK
	 * and closes the activity.
	 */
	boolean ExitFlag = false;
	/**
	 * Stage of the current attempt as read by the handler: 1 first try, 2 retry, 0 finished or not
	 * started.
	 */
	int configLimit = 0;
	/**
	 * The running configuration thread; the handler feeds it the reported type, uuid, state and
	 * name.
	 */
	IdConfigThread idConfigThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.idconfig);
		activity = true;
		intent = getIntent();
		findView();
		// The handler has to exist before any click can start a thread whose events are posted to
		// it.
		gethandler();
		ib_return.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!ClickUtils.isFastDoubleClick())
				{
					finish();
				}
			}
		});
		
		ib_help.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!ClickUtils.isFastDoubleClick())
				{
					Intent intent = new Intent(IdConfigActivity.this, FAQActivity.class);
					startActivity(intent);
				}
			}
		});
		
		ib_showpwd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!ClickUtils.isFastDoubleClick())
				{
					// The visible variant is set without TYPE_CLASS_TEXT, so this equality only
					// matches the value this listener wrote itself; any other type switches to
					// visible.
					if (et_pwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
					{
						et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
					else
					{
						et_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
				}
			}
		});
		
		ib_config.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (!ClickUtils.isFastDoubleClick())
				{
					// Each press restarts at the first stage, which also decides the password
					// chosen below.
					configLimit = 1;
					// Case is ignored and a TAF1 prefix is dropped, so "taf1123 " becomes "123".
					String id = et_id.getText().toString().toUpperCase().replace("TAF1", "").trim();
					String Pwd = et_pwd.getText().toString().trim();
					// The pattern allows only digits but also accepts the empty string, so an
					// empty ID reaches the enter_id branch below. Digits outside the long range
					// are refused as well, as Long.valueOf would throw for them.
					if (!isLegalID(id))
					{
						CustomDialog.Builder builder = new CustomDialog.Builder(IdConfigActivity.this);
						builder.setTitle(R.string.tips);
						builder.setMessage("请输入正确的ID");
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (!ClickUtils.isFastDoubleClick())
								{
									dialog.dismiss();
								}
							}
						});
						builder.create().show();
						return;
					}
					if (Pwd.length() == 0)
					{
						Pwd = "0000";
					}
					// configLimit was set to 1 just above, so this branch runs on every press: the
					// first attempt sends MainActivity.uuid, and the typed password or "0000" only
					// reaches the retry in the handler.
					if (configLimit == 1)
					{
						Pwd = MainActivity.uuid;
					}
					if (!id.equals(""))
					{
						// isLegalID has already checked that the digits fit in a long, so this
						// parse does not throw here.
						long uuid = Long.valueOf(id);
						ConfigFlag = true;
						RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.progress_cycle, null);
						pb = (ProgressBar) layout.findViewById(R.id.config_bar);
						tv_configState = (TextView) layout.findViewById(R.id.config_state);
						tv_configState.setTextColor(Color.WHITE);
						dialog.setTitle(R.string.config);
						dialog.setContentView(layout);
						// The button closes only the dialog while the attempt is unfinished; after
						// a stored success it also ends the activity with RESULT_OK.
						dialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (!ClickUtils.isFastDoubleClick())
								{
									dialog.dismiss();
									if (ExitFlag)
									{
										setResult(RESULT_OK);
										finish();
										onDestroy();
									}
								}
							}
						});
						dialog.create().show();
						// The password is passed as a one-element array.
						idConfigThread = new IdConfigThread(uuid, new String[] { Pwd });
						new Thread(idConfigThread).start();
						
					}
					else
					{
						CustomDialog.Builder builder = new CustomDialog.Builder(IdConfigActivity.this);
						builder.setTitle(R.string.tips);
						builder.setMessage(R.string.enter_id);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								if (!ClickUtils.isFastDoubleClick())
								{
									dialog.dismiss();
								}
							}
						});
						builder.create().show();
					}
				}
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	private void gethandler()
	{
		IdConfighandler = new Handler()
		{
			
			public void handleMessage(Message msg)
			{
				long uuid;
				String name, devName;
				int num, state, devType;
				int[] types;
				long uids[];
				if (activity)
				{
					if (msg.what == Define.LoginSuccess)
					{
						if (ConfigFlag)
						{
							Log.e("UID", configLimit + "--------");
							// The ID field is read again rather than cached, so edits made during
							// an attempt change which reports match.
							if (et_id.getText().toString().toUpperCase().replace("TAF1", "").trim().length() > 0)
							{
								num = msg.getData().getInt("num");
								uids = msg.getData().getLongArray("UID");
								types = msg.getData().getIntArray("type");
								
								// The list is searched after a second, without holding up the UI
								// meanwhile.
								postDelayed(new Runnable()
								{
									public void run()
									{
										// 扫描局域网
										// Every entry of the returned list is compared with the
										// typed ID.
										for (int i = 0; i < num; i++)
										{
											if (String.valueOf(uids[i]).equals(et_id.getText().toString().toUpperCase().replace("TAF1", "").trim()))
											{
												Log.e("UID", uids[i] + "--------");
												MainActivity.cmdSender.ndkGetDevName(uids[i]);
												idConfigThread.setReportedType(types[i]);
												idConfigThread.setReportedUUID(uids[i]);
											}
										}
									}
								}, 1000);
							}
						}
					}
					else if (msg.what == Define.IdConfigState)
					{
						if (ConfigFlag)
						{
							uuid = msg.getData().getLong("uuid");// 返回的状态时哪个uuid的
							state = msg.getData().getInt("status");
							if (String.valueOf(uuid).equals(et_id.getText().toString().toUpperCase().replace("TAF1", "").trim()))
							{
								idConfigThread.setReportedState(state);
							}
						}
					}
					else if (msg.what == Define.GetDevnameCallback)
					{
						if (ConfigFlag)
						{
							uuid = msg.getData().getLong("uuid");// 返回的状态时哪个uuid的
							name = msg.getData().getString("name");
							if (String.valueOf(uuid).equals(et_id.getText().toString().toUpperCase().replace("TAF1", "").trim()))
							{
								idConfigThread.setReportedName(name);
							}
						}
					}
					// Final result of an attempt; how it is handled depends on the stage in
					// configLimit.
					if (msg.what == Define.IdConfigCheckSuccess)
					{
						// 配置结果
						if (ConfigFlag)
						{
							uuid = msg.getData().getLong("uuid");
							state = msg.getData().getInt("status");
							devType = msg.getData().getInt("Type");
							devName = msg.getData().getString("Name");
							Log.v("con_success", "parm=>" + uuid + "," + state + "," + devType);
							if (configLimit == 1)
							{
								Log.v("con_success----", "parm=>" + uuid + "," + state + "," + devType);
								// These two status codes start one retry with the typed password
								// (or "0000") instead of MainActivity.uuid; any other status
								// counts as success.
								if ((state == -995) || (state == -984))
								{
									Log.i("configLimit", configLimit + "fail");
									configLimit = 2;
									// The retry uses the uuid reported in the result, not a fresh
									// parse of the ID field.
									idConfigThread = new IdConfigThread(uuid, new String[] { et_pwd.getText().toString().length() == 0 ? "0000" : et_pwd.getText()
											.toString() });
									new Thread(idConfigThread).start();
								}
								else
								{
									pb.setVisibility(View.GONE);
									tv_configState.setText(getString(R.string.add_success) + ".");
									ExitFlag = true;
									EquipBean eb = new EquipBean();
									eb.setUID(uuid);
									eb.setType(devType);
									// A device added on the first attempt is stored without a
									// password.
									eb.setPassword(null);
									eb.setName(devName);
									MainActivity.db.insertEquipByConfig(eb);
									MainActivity.EquiplistSetChanged();
									MainActivity.login();
									Log.i("configLimit", configLimit + "secc");
									configLimit = 0;
									ConfigFlag = false;
									MainActivity.login_type();
									MainActivity.mainhandler.sendEmptyMessage(Define.AddSuccessSendToListCount);
								}
								// Returning here skips the ConfigFlag reset below: after a retry
								// starts the flag stays true, so the retry's result is still
								// handled, while the success path has already cleared it.
								return;
							}
							else if (configLimit == 2)
							{
								// On the retry the two codes end the attempt with their own
								// message instead of another retry.
								if (state == -995)
								{
									pb.setVisibility(View.GONE);
									tv_configState.setText(R.string.no_this_id);
									MainActivity.login();
								}
								else if (state == -984)
								{
									pb.setVisibility(View.GONE);
									tv_configState.setText(R.string.wrong_password);
									MainActivity.login();
								}
								else
								{
									pb.setVisibility(View.GONE);
									tv_configState.setText(getString(R.string.add_success) + ".");
									ExitFlag = true;
									EquipBean eb = new EquipBean();
									eb.setUID(uuid);
									eb.setType(devType);
									// The stored password matches what the retry sent: the typed
									// text, or "0000" when the field is empty.
									if (et_pwd.getText().toString().length() != 0)
									{
										eb.setPassword(et_pwd.getText().toString());
									}
									else
									{
										eb.setPassword("0000");
									}
									eb.setName(devName);
									MainActivity.db.insertEquipByConfig(eb);
									MainActivity.EquiplistSetChanged();
									MainActivity.login();
									MainActivity.login_type();
									Log.i("configLimit", configLimit + "secc");
									configLimit = 0;
									MainActivity.mainhandler.sendEmptyMessage(Define.AddSuccessSendToListCount);
								}
							}
							else
							{
								// With configLimit at 0 no attempt is active, so a late result is
								// ignored and ConfigFlag is left unchanged.
								return;
							}
							ConfigFlag = false;
						}
					}
					else if (msg.what == Define.IdConfigCheckTimeout)
					{
						// This timeout also refreshes the login and ends the attempt, unlike
						// IdConfigTimeOut below.
						if (ConfigFlag)
						{
							Log.v("con_timeout", "con_timeout=>");
							pb.setVisibility(View.GONE);
							tv_configState.setText(R.string.timeout);
							MainActivity.login();
							ConfigFlag = false;
						}
					}
					else if (msg.what == Define.IdConfigTimeOut)
					{
						if (ConfigFlag)
						{
							// Only the progress view changes here; ConfigFlag stays true, so a
							// later result for the attempt is still handled.
							pb.setVisibility(View.GONE);
							tv_configState.setText(R.string.timeout);
						}
					}
					else if (msg.what == Define.GetDevPwdCallback)
					{
						// Handled whether or not an attempt is running, and ConfigFlag is cleared
						// either way.
						String Pwd = msg.getData().getString("pwd");
						Log.i("sdas", "pwd received");
						// An empty reply counts as a match as well as one equal to the typed
						// password; both close the progress dialog and show the success dialog.
						if (Pwd.equals("") || Pwd.equals(et_pwd.getText().toString()))
						{
							dialog.dismiss();
							
							CustomDialog.Builder builder = new CustomDialog.Builder(IdConfigActivity.this);
							builder.setTitle(R.string.config);
							builder.setMessage(R.string.config_success);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									if (!ClickUtils.isFastDoubleClick())
									{
										dialog.dismiss();
										onDestroy();
										finish();
									}
								}
							});
							builder.create().show();
						}
						ConfigFlag = false;
					}
				}
			}
		};
	}
	
	private void findView()
	{
		et_id = (EditText) findViewById(R.id.idconfig_id);
		et_pwd = (EditText) findViewById(R.id.idconfig_pwd);
		ib_return = (ImageButton) findViewById(R.id.idconfig_return);
		ib_help = (ImageButton) findViewById(R.id.idconfig_help);
		ib_showpwd = (ImageButton) findViewById(R.id.idconfig_showpwd);
		ib_config = (Button) findViewById(R.id.idconfig_config);
		// Created once here and reused for every progress dialog shown by the config button.
		dialog = new CustomDialog.Builder(this);
	}
	
	// 关闭页面
	
	protected void onDestroy()
	{
		// With the flag cleared the handler stops acting on messages, and the static reference is
		// dropped; onCreate sets a new handler.
		activity = false;
		IdConfighandler = null;
		super.onDestroy();
	}
	
	// 判断输入的id是否为数字
	private boolean isLegalID(String id)
	{
		Pattern p = Pattern.compile("^[0-9]*$");
		Matcher m = p.matcher(id);
		if (m.matches() && id.length() > 0)
		{
			// Digits outside the long range are no ID either.
			try
			{
				Long.valueOf(id);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
		// The result is true for "" as well, because the pattern matches it; "12a" gives false,
		// and a 20-digit string has already returned false because it overflows a long.
		return m.matches();
	}
}
