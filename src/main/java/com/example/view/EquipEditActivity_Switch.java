/*
 * Runs the edit screen for one switch device: its name, password, remote or local mode, a link
 * table of other devices, and an on-timer and an off-timer that share one weekday repeat set.
 * Queries go out through MainActivity.cmdSender, and the replies come back asynchronously through
 * the static handler that getHandler installs, which fills in the views. Type 1 devices receive
 * timers as ConfigTimer records through ndkSetTimer. Other types receive both timers packed into
 * one 18-byte UART frame. Timers are also cached per uid in the local database. A background task
 * shows a progress dialog until a reply clears refreshflag or about five seconds pass. The Week
 * array, temp_open, temp_close and the two timer-state flags are shared by every dialog, callback
 * and sender here.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import com.example.bean.Define;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.bean.TimerBean;
import com.example.command.ConfigTimer;
import com.example.fragment.FragmentList;
import com.example.fragment.FragmentUsely;
import com.example.ui.CustomDialog;
import com.example.ui.TimeSetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EquipEditActivity_Switch extends Activity {

	private long uid;
	private String name;
	private String pwd;
	/**
	 * A value of 1 selects the ConfigTimer path. Any other value selects the UART frame path and
	 * the "TAF1"-prefixed id display.
	 */
	private int type;
	/**
	 * The value read from the intent is copied unchanged into byte 10 of the frame built by
	 * setUartTimer. It is also copied into byte 10 of the CHECK frame.
	 */
	private int mode;
	/**
	 * Written into byte 11 of the setUartTimer frame. The CHECK frame takes its byte 11 from
	 * ThermostatActivity.setTemp instead.
	 */
	private int temp;

	private ImageButton btn_return;
	private ImageView btn_editname;
	private ImageView btn_editpwd;
	private ImageView btn_localmodechange;
	private Button btn_delete;
	private EditText et_name;
	private EditText et_uid;
	private EditText et_pwd;
	private TextView tv_opentime;
	private TextView tv_closetime;
	private TextView tv_localmode;
	private TextView tv_repeat;
	private TextView tv_relateId;
	private CheckBox cb_opentimerselect;
	private CheckBox cb_closetimerselect;

	private Intent intent;

	/**
	 * This flag is static, so it is shared by the class. The handler drops every message while it
	 * is false. The flag is false before onCreate runs and again after onDestroy.
	 */
	static boolean activity = false;
	/**
	 * Handler published for other code to post device replies to. It is null once the screen is
	 * destroyed.
	 */
	public static Handler edithandler;
	Calendar t;

	/**
	 * Used directly as an index into str_localMode, so the device must report 0 or 1. A device
	 * value of 0 selects the first entry and 1 selects the second.
	 */
	private int localMode;
	private static String[] str_localMode = { "远程", "本地" };
	/**
	 * Indexed by ConfigTimer.itimerMode in setTimerText. The array has four entries, so the mode
	 * must be 0 to 3.
	 */
	private static String[] str_itimermode = { "停止", "单次", "每天", "每周" };

	Dialog dialog;
	/**
	 * The field is volatile because the UI thread clears it from reply callbacks while MyTask's
	 * background thread polls it.
	 */
	volatile boolean refreshflag;
	boolean timeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.equipedit);
		super.onCreate(savedInstanceState);
		activity = true;
		// This value is overwritten almost at once. execute() runs onPreExecute synchronously on
		// this thread, and that method sets the flag back to true.
		refreshflag = false;

		timeout = false;
		// This is the progress dialog that MyTask shows and dismisses. Cancelling it does not stop
		// the wait.
		dialog = new Dialog(this, R.style.new_circle_progress);
		dialog.setContentView(R.layout.share_dialog_layout);
		dialog.setCancelable(true);
		new MyTask().execute();

		// init must run before findView, which displays the name, password and id read here.
		// getHandler comes first: the library may answer init's and findView's queries at once, and
		// the replies are handled only after onCreate, when findView has made temp_open/temp_close.
		getHandler();
		init();
		findView();
	}

	private void init() {
		// Missing extras fall back to uid 0, type 1, mode 0 and temp 0. Name and pwd stay null
		// when absent.
		intent = this.getIntent();
		t = Calendar.getInstance();
		uid = intent.getLongExtra("uid", 0);
		name = intent.getStringExtra("name");
		pwd = intent.getStringExtra("pwd");
		type = intent.getIntExtra("type", 1);
		mode = intent.getIntExtra("mode", 0);
		temp = intent.getIntExtra("temp", 0);

		// Each query only sends a request. Its answer arrives later as a handler message matched
		// against this uid.
		MainActivity.cmdSender.ndkGetDevName(uid);
		MainActivity.cmdSender.ndkGetDevPwd(uid);
		MainActivity.cmdSender.ndkGetLocalMode(uid);
		MainActivity.cmdSender.ndkGetLinkTable();
		// Only non-type-1 devices are asked for their state by UART. The reply comes back as
		// GetUartSendRespCallback and is handled by dealData.
		if (type != 1) {
			sendCommand(CHECK);
		}

		// The link candidates are every known device except this one, so the dialog never offers
		// linking a device to itself.
		for (EquipBean eb : MainActivity.equiplist) {
			if (eb.getUID() != uid) {

				list.add(eb);
			}
		}
	}

	private void findView() {
		// cb_linktable is bound here rather than with the other views, and its text is cleared.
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

		et_name.setText(name);
		// Non-type-1 devices show their id with a fixed "TAF1" prefix. Type 1 devices show the
		// bare number.
		if (type != 1) {
			et_uid.setText("TAF1" + uid);
		} else {
			et_uid.setText(uid + "");
		}
		et_pwd.setText(pwd);
		// No local-mode reply has been handled yet, so localMode is still 0 here. The
		// GetDevLocalModeCallback corrects the label later.
		tv_localmode.setText(str_localMode[localMode]);

		btn_return.setOnClickListener(l);
		btn_editname.setOnClickListener(l);
		btn_editpwd.setOnClickListener(l);
		btn_localmodechange.setOnClickListener(l);

		tv_opentime.setOnClickListener(l);
		tv_closetime.setOnClickListener(l);
		btn_delete.setOnClickListener(l);

		cb_linktable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking the box opens a picker over the other devices. Unchecking it clears the
				// table on the device at once.
				if (cb_linktable.isChecked()) {
					Log.i("link", "yes");
					final CustomDialog.Builder builder = new CustomDialog.Builder(
							EquipEditActivity_Switch.this);
					builder.setTitle(R.string.add_link_equip);
					final ListView linklist = new ListView(
							EquipEditActivity_Switch.this);

					adapter = new EquiplistAddAdapter();
					linklist.setAdapter(adapter);

					builder.setContentView(linklist);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {

									// The chosen uids become the host array in selection order.
									// This device is passed as the dependent, and the label then
									// lists them as "1-uid", "2-uid" and so on.
									hostnum = selectList.size();
									hostuuid = new long[hostnum];
									for (int d = 0; d < hostnum; d++) {
										hostuuid[d] = selectList.get(d);
									}
									long depenuuid = uid;
									MainActivity.cmdSender.ndkSetLinkTable(
											hostnum, hostuuid, depenuuid);
									tv_relateId.setText("");
									for (int e = 0; e < hostnum; e++) {
										tv_relateId.append((e + 1) + "-"
												+ hostuuid[e] + "\n");
									}

									builder.dismiss();
								}

							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling drops the picks and unchecks the box, so the box
									// never stays checked without a table being sent.
									selectList.clear();
									cb_linktable.setChecked(false);
									builder.dismiss();
								}
							});
					builder.create().show();

				} else {
					Log.i("link", "no");
					selectList.clear();
					MainActivity.cmdSender.ndkClearLinkTable();
					tv_relateId.setText("");
				}
			}
		});

		cb_opentimerselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// For type 1 only this timer is resent, with opmode 1 or 0. For other types the
				// whole frame is rebuilt, carrying both timers.
				if (cb_opentimerselect.isChecked()) {
					openTimeState = 1;
					temp_open.opmode = 1;
				} else {
					openTimeState = 0;
					temp_open.opmode = 0;
				}
				if (type != 1) {
					setUartTimer();
				} else {
					sendCommand(temp_open);
				}
			}
		});
		cb_closetimerselect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (cb_closetimerselect.isChecked()) {
					closeTimeState = 1;
					temp_close.opmode = 1;
				} else {
					closeTimeState = 0;
					temp_close.opmode = 0;
				}
				if (type != 1) {
					setUartTimer();
				} else {
					sendCommand(temp_close);
				}
			}
		});

		tv_repeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.timepick, null);
				// Hiding the time picker leaves only the weekday boxes in this dialog.
				layout.findViewById(R.id.timePicker).setVisibility(View.GONE);
				final CheckBox[] weeks = new CheckBox[7];
				final int[] days = Week.clone();
				for (int i = 0; i < 7; i++) {
					weeks[i] = (CheckBox) layout.findViewById(weekCheckBox[i]);
					weeks[i].setTag(i);
					if (Week[i] == 1) {
						weeks[i].setChecked(true);
					} else {
						weeks[i].setChecked(false);
					}
					// days changes as each box toggles; OK copies it into Week and applies it to
					// both timers, cancel leaves Week as it was.
					weeks[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (arg1) {
								days[(Integer) arg0.getTag()] = 1;
							} else {
								days[(Integer) arg0.getTag()] = 0;
							}
						}
					});

				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EquipEditActivity_Switch.this)
						.setTitle(R.string.setting_repeat)
						.setView(layout)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										System.arraycopy(days, 0, Week, 0, 7);
										tv_repeat
												.setText(makeWeekText(Week));
										// For type 1 a checked timer is sent twice. It goes out
										// first with opmode 0 and its old weekdays, then with
										// opmode 1 after setWeek has applied the new set.
										if (cb_opentimerselect.isChecked()) {
											if (type == 1) {
												temp_open.opmode = 0;
												sendCommand(temp_open);
											}
											setWeek(temp_open);
											if (type != 1) {
												openTimeState = 1;
											} else {
												temp_open.opmode = 1;
												sendCommand(temp_open);
											}
										} else {
											// An unchecked timer gets the new weekdays locally and
											// in the database. For type 1 nothing is sent for it.
											if (type != 1) {
												openTimeState = 0;
											}
											setWeek(temp_open);
										}
										saveTimer(temp_open);
										if (cb_closetimerselect.isChecked()) {
											if (type == 1) {
												temp_close.opmode = 0;
												sendCommand(temp_close);
											}
											setWeek(temp_close);
											if (type != 1) {
												closeTimeState = 1;
											} else {
												temp_close.opmode = 1;
												sendCommand(temp_close);
											}
										} else {
											if (type != 1) {
												closeTimeState = 0;
											}
											setWeek(temp_close);
										}
										saveTimer(temp_close);

										// The frame carries both timers and the shared weekday
										// mask, so one send covers both.
										if (type != 1) {
											setUartTimer();
										}
									}
								})
						.setNegativeButton(R.string.cancel,
								null);
				builder.show();
			}
		});

		// The stored timers are shown before the device answers. readTimer leaves istatus unset,
		// so it is forced here: 1 for open and 0 for close.
		temp_open = readTimer(1);
		if (temp_open != null) {
			setTimerText(temp_open, tv_opentime);
			temp_open.istatus = 1;
		} else {
			temp_open = new ConfigTimer();
			temp_open.istatus = 1;
		}
		temp_close = readTimer(0);
		if (temp_close != null) {
			setTimerText(temp_close, tv_closetime);
			temp_close.istatus = 0;
		} else {
			temp_close = new ConfigTimer();
			temp_close.istatus = 0;
		}
		// Week is only filled when setTimerText decoded a stored mode-3 timer above. With no
		// stored timer, Week is all zeros, and setWeek sets tm_mweek to 0 and itimerMode to 1.
		setWeek(temp_open);
		if (type != 1)
			makeWeekText(Week);
		// The timer reply from this request overwrites the cached values shown above.
		MainActivity.cmdSender.ndkGetTimer(uid);
		MainActivity.cmdSender.ndkGetLinkTable();
	}

	private void getHandler() {
		// CmdSender sends the edit screens' replies (1321, 1328, 1330, 1331, 1065, 5) only to
		// EquipEditActivity.edithandler, so this screen takes that place while it is open.
		edithandler = EquipEditActivity.edithandler = new Handler() {
			public void handleMessage(Message msg) {
				if (activity) {
					// This check is a separate if, not part of the else-if chain below. The name
					// reply therefore never blocks the other cases.
					if (msg.what == Define.GetDevnameCallback) {
						Bundle data = msg.getData();
						if (data.getLong("uuid") == uid) {
							String temp_name = data.getString("name");
							et_name.setText(temp_name);
							refreshflag = false;
							Log.i("name", data.getString("name"));
						}
					}
					if (msg.what == Define.GetDevPwdCallback) {
						long uuid = msg.getData().getLong("uuid");
						// The pwd field takes the reply's password before the uuid is compared.
						// Only the text box waits for the match.
						pwd = msg.getData().getString("pwd");
						if (uuid == EquipEditActivity_Switch.this.uid) {
							et_pwd.setText(pwd);
							refreshflag = false;
						}
					} else if (msg.what == Define.GetDevLocalModeCallback) {
						Bundle data = msg.getData();
						if (data.getLong("uuid") == uid) {
							// The value is stored for the mode toggle, and the label is looked up
							// from it.
							localMode = data.getInt("localMode");
							tv_localmode.setText(str_localMode[localMode]);
							Log.i("localMode", localMode + "");
						}
					} else if (msg.what == Define.GetDevTimerCallback) {
						if (msg.getData().getLong("uuid") == uid) {
							Log.i("feed", "GetDevTimerCallback");
							// Each timerlist entry holds ten colon-separated integers in the order
							// opmode, itimerMode, istatus, sec, min, hour, mday, mweek, mon, year.
							// This is the same order that sendCommand(ConfigTimer) packs them in.
							int timernum = msg.getData().getInt("timernum");
							ConfigTimer[] ptimer;
							ptimer = new ConfigTimer[timernum];
							String[] timerlist = msg.getData().getStringArray(
									"timerlist");
							for (int i = 0; i < timernum; i++) {
								ptimer[i] = new ConfigTimer();
								String[] timerinfo = (timerlist[i])
										.split(":");
								ptimer[i].opmode = Integer
										.parseInt(timerinfo[0]);
								// itimerMode is written into both edit timers as well as the
								// parsed one. The last entry in the list wins.
								temp_open.itimerMode = temp_close.itimerMode = ptimer[i].itimerMode = Integer
										.parseInt(timerinfo[1]);
								ptimer[i].istatus = Integer
										.parseInt(timerinfo[2]);

								ptimer[i].tm_sec = Integer
										.parseInt(timerinfo[3]);
								ptimer[i].tm_min = Integer
										.parseInt(timerinfo[4]);
								ptimer[i].tm_hour = Integer
										.parseInt(timerinfo[5]);
								ptimer[i].tm_mday = Integer
										.parseInt(timerinfo[6]);
								// The weekday mask is shared the same way. getWeekCheck then ORs
								// its bits into Week without clearing bits already set.
								temp_close.tm_mweek = temp_open.tm_mweek = ptimer[i].tm_mweek = Integer
										.parseInt(timerinfo[7]);
								getWeekCheck(temp_open);
								ptimer[i].tm_mon = Integer
										.parseInt(timerinfo[8]);
								ptimer[i].tm_year = Integer
										.parseInt(timerinfo[9]);

								// istatus 1 marks the on-timer and any other value marks the
								// off-timer. Each parsed timer is checked, cached and displayed in
								// its slot.
								if (ptimer[i].istatus == 1) {
									copyTimer(temp_open, ptimer[i]);
									cb_opentimerselect.setChecked(true);
									saveTimer(temp_open);
									setTimerText(ptimer[i], tv_opentime);
								} else {
									copyTimer(temp_close, ptimer[i]);
									cb_closetimerselect.setChecked(true);
									saveTimer(temp_close);
									setTimerText(ptimer[i], tv_closetime);

								}
							}
							refreshflag = false;
							// The timer controls start hidden only if the layout makes them
							// INVISIBLE. The first timer or UART reply reveals all five of them.
							if (tv_opentime.getVisibility() == View.INVISIBLE) {
								tv_opentime.setVisibility(View.VISIBLE);
								tv_closetime.setVisibility(View.VISIBLE);
								cb_opentimerselect.setVisibility(View.VISIBLE);
								cb_closetimerselect.setVisibility(View.VISIBLE);
								tv_repeat.setVisibility(View.VISIBLE);
							}
						}
					} else if (msg.what == Define.GetUartSendRespCallback) {
						// Only UART replies for this uid are decoded. dealData ignores frames
						// shorter than 18 bytes.
						long uuid = msg.getData().getLong("uuid");
						if (uid == uuid) {
							byte[] uartdata = msg.getData().getByteArray(
									"data");
							dealData(uartdata);
						}
					} else if (msg.what == 5) {
						long uuid = msg.getData().getLong("uuid");
						int state = msg.getData().getInt("status", -1);

						if (uuid == uid) {
							// A status of -1 means the key was absent, so the message carries a
							// password. Any status value hides the name, mode and password buttons
							// and masks the password box.
							if (state == -1) {
								pwd = msg.getData().getString("pwd");
								et_pwd.setText(pwd);
							} else {
								btn_editname.setVisibility(View.GONE);
								btn_localmodechange.setVisibility(View.GONE);
								et_pwd.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_PASSWORD);
								btn_editpwd.setVisibility(View.GONE);
							}

						}
					}
				}
			}
		};
	}

	/**
	 * Lists the link candidates in list. selectList holds the checked uids, so the selection
	 * outlives row recycling and dialog scrolling.
	 */
	public class EquiplistAddAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is the device uid, not the position.
			return list.get(arg0).getUID();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final View tempView;
			ViewHolder holder;
			if (convertView == null) {
				tempView = getLayoutInflater().inflate(
						R.layout.equiplistadd_item, null);
				holder = new ViewHolder();
				holder.mText = (TextView) tempView
						.findViewById(R.id.equiplistadd__name);
				holder.mText.setText(list.get(position).getName());
				holder.mcheck = (CheckBox) tempView
						.findViewById(R.id.equiplistadd_checkBox);
				tempView.setTag(holder);

			} else {
				tempView = convertView;
				holder = (ViewHolder) tempView.getTag();
			}

			EquipBean item = (EquipBean) getItem(position);
			holder.mText.setText(item.getName());

			// Rows are recycled, so the position lives in the tag, and the checked state and the
			// listener are replaced on every bind; the old listener must not see the new state.
			holder.mcheck.setTag(position);
			holder.mcheck.setOnCheckedChangeListener(null);
			holder.mcheck.setChecked(selectList.contains(item.getUID()));
			holder.mcheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {

							if (arg1) {
								// The row is looked up through the adapter field by the position
								// stored in the tag. This tag was refreshed on the last bind.
								EquipBean eb = (EquipBean) adapter
										.getItem((Integer) arg0.getTag());
								selectList.add(eb.getUID());
							} else {
								EquipBean eb = (EquipBean) adapter
										.getItem((Integer) arg0.getTag());
								// Boxing the uid makes remove match it as a value rather than use
								// it as an index.
								selectList.remove(Long.valueOf(eb.getUID()));
							}
						}

					});

			return tempView;
		}

		class ViewHolder {
			TextView mText;
			CheckBox mcheck;
		}

	}

	/**
	 * Calendar months start at 0, so 1 is added. For example, January is stored as 1.
	 */
	private void getCurrentTime() {
		Calendar c = Calendar.getInstance();
		tYear = c.get(Calendar.YEAR);
		tMonth = c.get(Calendar.MONTH) + 1;
		tDay = c.get(Calendar.DAY_OF_MONTH);
		tHour = c.get(Calendar.HOUR_OF_DAY);
		tMinute = c.get(Calendar.MINUTE);
	}

	TimePicker timepick;
	/**
	 * Sent as byte 1 of the UART frame in init to request the device's state.
	 */
	final int CHECK = 0x81;
	/**
	 * This is indexed by openTimeState. State 0 adds nothing and state 1 sets the high bit, 0x80,
	 * on the hour byte in setUartTimer.
	 */
	int[] openTimeStateSelect = new int[] { 0, 0x80 };
	int openTimeState = 0;
	int[] closeTimeStateSelect = new int[] { 0, 0x80 };
	int closeTimeState = 0;
	int[] weekCheckBox = new int[] { R.id.checkBox1, R.id.checkBox2,
			R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
			R.id.checkBox7 };
	/**
	 * Index 0 to 6 follows checkBox1 to checkBox7. A 1 means that weekday is selected, and the
	 * displayed numbers are index plus 1.
	 */
	int[] Week = new int[7];
	/**
	 * Maps a Week index to its mask bit. Indexes 0 to 5 take bits 1 to 6, and index 6 takes bit 0.
	 */
	int[] weekSelect = new int[] { 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x01 };

	/**
	 * timerIndex 0 edits the on-timer and 1 the off-timer. A TimeSetDialog opens at the current
	 * time, and the dismiss listener reads the result back from the target TextView.
	 */
	private void setSwitchTimer(final int timerIndex) {

		getCurrentTime();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.timepick, null);
		timepick = (TimePicker) layout.findViewById(R.id.timePicker);

		final CheckBox[] weeks = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			weeks[i] = (CheckBox) layout.findViewById(weekCheckBox[i]);
			weeks[i].setVisibility(View.GONE);
		}
		timepick.setIs24HourView(true);
		timepick.setCurrentHour(tHour);
		timepick.setCurrentMinute(tMinute);
		// The position in this array matches timerIndex, so 0 targets the open-time text and 1 the
		// close-time text.
		final TextView[] temp_tv = { tv_opentime, tv_closetime };
		final TimeSetDialog tsd = new TimeSetDialog(this, tHour, tMinute,
				temp_tv[timerIndex]);
		tsd.show();
		tsd.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// The TextView must hold "H:M" digits. Text without a colon, or with non-numeric
				// parts, makes this parsing throw.
				String[] tempTime = temp_tv[timerIndex].getText().toString()
						.split(":");
				tHour = Integer.parseInt(tempTime[0]);

				tMinute = Integer.parseInt(tempTime[1]);

				if (timerIndex == 0) {
					// For type 1, the ConfigTimer is first sent with opmode 0. The new time then goes
					// out, as a UART frame for other types, only while the box is checked.
					if (type == 1) {
						temp_open.opmode = 0;
						sendCommand(temp_open);
					}
					temp_open.istatus = 1;
					temp_open.tm_hour = tHour;
					temp_open.tm_min = tMinute;
					// The timer is dated today, using the date that getCurrentTime captured when
					// the dialog opened.
					temp_open.tm_mday = tDay;
					temp_open.tm_mon = tMonth;
					temp_open.tm_year = tYear;

					temp_open.opmode = 1;
					// The new time is cached even when the box is unchecked. It is only sent to
					// the device while checked.
					saveTimer(temp_open);
					if (cb_opentimerselect.isChecked()) {
						if (type != 1) {
							openTimeState = 1;
							setUartTimer();
						} else {
							sendCommand(temp_open);
						}
					}
				} else {
					if (type == 1) {
						temp_close.opmode = 0;
						sendCommand(temp_close);
					}

					temp_close.istatus = 0;
					temp_close.tm_hour = tHour;
					temp_close.tm_min = tMinute;
					temp_close.tm_mday = tDay;
					temp_close.tm_mon = tMonth;
					temp_close.tm_year = tYear;
					// The off-timer branch also refreshes the repeat label. makeWeekText reads
					// closeTimeState and openTimeState for the no-weekday case.
					tv_repeat.setText(makeWeekText(Week));
					temp_close.opmode = 1;
					saveTimer(temp_close);
					if (cb_closetimerselect.isChecked()) {
						if (type != 1) {

							closeTimeState = 1;
							setUartTimer();
						} else {
							sendCommand(temp_close);
						}
					}
				}
			}
		});

	}

	/**
	 * Inverse of setWeek. Bit 0 sets Week[6] and bit i sets Week[i-1]. For example, 0x03 sets
	 * Week[6] and Week[0]. Bits are only ever set here, never cleared.
	 */
	private void getWeekCheck(ConfigTimer tmp) {
		int tm_mweek = tmp.tm_mweek;
		for (int i = 0; i < 7; i++) {
			if ((tm_mweek & 1) == 1) {

				if (i == 0) {
					Week[6] = 1;

				} else {
					Week[i - 1] = 1;

				}
			}
			tm_mweek = tm_mweek >> 1;
		}
	}

	/**
	 * Builds tm_mweek from Week. For example, Week[0] and Week[6] selected give 0x02 + 0x01 = 0x03
	 * with itimerMode 3. No weekday selected gives 0 with itimerMode 1.
	 */
	private void setWeek(ConfigTimer tmp) {
		int n = 0;
		tmp.tm_mweek = 0;
		for (int i = 0; i < 7; i++) {
			if (Week[i] == 1) {
				n++;
				tmp.tm_mweek += weekSelect[i];
			}
		}
		if (n == 0) {
			tmp.itimerMode = 1;
		} else {
			tmp.itimerMode = 3;
		}
	}

	/**
	 * Lists selected days as 1-based numbers. For example, Week[0] and Week[2] give the everyweek
	 * text followed by "1/3/". Seven days give the everyday text. No days give the once text if
	 * either timer is on, else a fixed fallback. The execute text is always appended.
	 */
	private String makeWeekText(int[] Week) {
		String res = "";
		int n = 0;

		for (int i = 0; i < 7; i++) {
			if (Week[i] == 1) {
				res = res + (i + 1) + "/";
				n++;
			}
		}
		if (n == 7) {
			res =  getString(R.string.everyday);
		} else if (n == 0) {
			if (openTimeState == 1 | closeTimeState == 1) {
				res = getString(R.string.once);
			} else {
				res = "无";

			}
		} else {
			if (res != "") {
				res = getString(R.string.everyweek) + res;
			}
		}
		return res + getString(R.string.execute);

	}

	/**
	 * Shared click handler for the buttons and the two time labels, dispatched by view id.
	 */
	OnClickListener l = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final CustomDialog.Builder builder;
			switch (v.getId()) {
			case (R.id.equipedit_return):
				setResult(RESULT_CANCELED);
				finish();
				break;
			case (R.id.equipedit_editname):
				MainActivity.cmdSender.ndkSetDevName(uid, et_name.getText()
						.toString());
				// A desktop shortcut for this device is renamed only when one exists. The list
				// fragment is reloaded only when its handler is live.
				if (MainActivity.db.isDesktopItemExist(uid + "")) {
					MainActivity.db.updateDesktopItemName(uid + "", et_name
							.getText().toString());
				}
				MainActivity.EquiplistSetChanged();
				if (FragmentList.listhandler != null) {
					FragmentList.listhandler
							.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT);
				}
				break;
			case (R.id.equipedit_editpwd):
				MainActivity.cmdSender.ndkSetDevPwd(uid, et_pwd.getText()
						.toString());
				break;
			case (R.id.equipedit_opentime):
				setSwitchTimer(0);
				break;
			case (R.id.equipedit_closetime):
				setSwitchTimer(1);

				break;
			case (R.id.equipedit_localmodechange):
				// Switching to local mode asks for confirmation first. Switching back to remote is
				// sent at once. Neither path updates the label here.
				if (localMode == 0) {
					builder = new CustomDialog.Builder(
							EquipEditActivity_Switch.this);
					builder.setTitle("警告");
					TextView tv = new TextView(EquipEditActivity_Switch.this);
					tv.setText("切换至本地模式,非本地用户将无法控制！");
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					builder.setContentView(tv);
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									builder.dismiss();
								}
							});

					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									localMode = 1;
									MainActivity.cmdSender.ndkSetLocalMode(uid,
											localMode);
									builder.dismiss();
								}
							});
					builder.create().show();

				} else {

					localMode = 0;
					MainActivity.cmdSender.ndkSetLocalMode(uid, localMode);
				}

				break;
			case (R.id.equipedit_delete):
				Log.i("mylog", "edite delete");
				builder = new CustomDialog.Builder(
						EquipEditActivity_Switch.this);
				builder.setTitle("警告");
				TextView tv = new TextView(EquipEditActivity_Switch.this);
				tv.setText("是否确定删除设备");
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				builder.setContentView(tv);
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								builder.dismiss();
							}
						});

				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								// Result code 272 is set with the launching intent. The device is
								// then removed from the database and from the shared desktop list.
								setResult(272, intent);

								MainActivity.db.deleteEquipByUID(uid);
								MainActivity.EquiplistSetChanged();
								for (DesktopBean db : FragmentUsely.Desklist) {
									if (uid == db.getUID()) {
										// Stopping right after the removal matters here.
										// Continuing the for-each after removing from the list
										// being iterated would throw
										// ConcurrentModificationException.
										FragmentUsely.Desklist.remove(db);
										MainActivity.db
												.updateDesktop(FragmentUsely.Desklist);
										break;
									}
								}
								builder.dismiss();
								finish();
							}

						});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	private ConfigTimer temp_open;
	private ConfigTimer temp_close;

	private int tYear, tMonth, tDay, tHour, tMinute;

	EquiplistAddAdapter adapter;
	public ListView linklist = null;
	List<Long> selectList = new ArrayList<Long>();
	List<EquipBean> list = new ArrayList<EquipBean>();
	private CheckBox cb_linktable;
	int hostnum = 0;
	long hostuuid[] = null;

	/**
	 * Builds the 18-byte frame for non-type-1 devices. Bytes 6 to 8 hold the current time, byte 9
	 * the weekday mask, bytes 13 and 14 the on-timer and bytes 15 and 16 the off-timer. dealData
	 * reads replies at these same positions.
	 */
	private void setUartTimer() {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);

		byte[] buff = new byte[18];
		buff[0] = (byte) 0xa1;
		buff[1] = (byte) 0x01;
		buff[2] = 'A';
		buff[3] = 'O';
		buff[4] = 'Y';
		buff[5] = 'U';
		buff[6] = (byte) (mHour & 0x7f);
		buff[7] = (byte) (mMinute);
		buff[8] = (byte) (mSec);
		int tempWeek = 0;
		for (int i = 0; i < 7; i++) {
			if (Week[i] == 1) {
				tempWeek = tempWeek | weekSelect[i];
			}
		}
		// The mask comes from Week, not from the timers, so both timers share one repeat set. For
		// example, Week[0] and Week[6] give 0x03, sent as 0x83.
		buff[9] = (byte) (tempWeek | 0x80);
		buff[10] = (byte) mode;
		buff[11] = (byte) temp;
		buff[12] = 0x20;
		// The enable flag rides in the hour's high bit. For example, an enabled on-timer at hour 7
		// gives 0x80 | 7 = 0x87, and a disabled one gives 0x07.
		buff[13] = (byte) (openTimeStateSelect[openTimeState] | temp_open.tm_hour);
		buff[14] = (byte) (temp_open.tm_min);
		buff[15] = (byte) (closeTimeStateSelect[closeTimeState] | temp_close.tm_hour);
		buff[16] = (byte) (temp_close.tm_min);
		buff[17] = 0;
		String str = "";
		// checksum over bytes 6..16
		for (int i = 6; i < 17; i++) {
			// Byte addition wraps modulo 256. For example, bytes summing to 300 leave 300 - 256 =
			// 44 (0x2c) in the last byte.
			buff[17] += buff[i];
		}
		buff[17] = (byte) (buff[17] & 0xff);
		for (int i = 0; i < 18; i++) {
			str += Integer.toHexString((buff[i] & 0xff)) + ":";
		}
		MainActivity.cmdSender.ndkNetUartSend(uid, buff.length, buff);

		Log.i("EE SetUartTimer", str);
	}

	/**
	 * Applies a UART reply to the screen. The weekday mask replaces Week, and the enable bits
	 * check or uncheck the timer boxes. The return value is always an empty string.
	 */
	private String dealData(byte[] uartdata) {
		String mes = "";
		// A frame of 17 bytes or fewer leaves everything untouched, including refreshflag, so
		// MyTask keeps waiting.
		if (uartdata != null && uartdata.length > 17) {
			refreshflag = false;
			int alarmWeek = uartdata[9] & 0x7f;
			temp_open.tm_mweek=temp_close.tm_mweek = alarmWeek;
			for (int i = 0; i < 7; i++) {
				// Week is cleared first, so the reply's mask replaces the selection instead of
				// adding to it.
				Week[i] = 0;
			}
			for (int i = 0; i < 7; i++) {
				if ((weekSelect[i] & alarmWeek) > 0) {
					Week[i] = 1;
				}
			}
			String tempS = makeWeekText(Week);

			boolean toOpen = ((uartdata[13] & 0x80) > 0);
			if (toOpen) {
				cb_opentimerselect.setChecked(true);
				openTimeState = 1;
				// Java bytes are signed. An enabled hour 7 arrives as 0x87, which is -121. Adding
				// 128 gives 7, and % 128 keeps 7. A plain hour byte such as 7 becomes 135, and %
				// 128 brings it back to 7.
				temp_open.tm_hour = (uartdata[13] + 128) % 128;
				temp_open.tm_min = uartdata[14];
			} else {
				// A disabled timer keeps its earlier hour and minute. Only the box and the state
				// flag change.
				cb_opentimerselect.setChecked(false);
				openTimeState = 0;
			}

			boolean toClose = ((uartdata[15] & 0x80) > 0);
			if (toClose) {
				cb_closetimerselect.setChecked(true);
				closeTimeState = 1;
				temp_close.tm_hour = (uartdata[15] + 128) % 128;
				temp_close.tm_min = uartdata[16];
			} else {
				cb_closetimerselect.setChecked(false);
				closeTimeState = 0;
			}
			// Padded as setTimerText does; makeWeekText runs again now the timer states are known.
			String[] zero = { "00", "0", "" };
			tv_opentime.setText(zero[String.valueOf(temp_open.tm_hour).length()] + temp_open.tm_hour
					+ ":" + zero[String.valueOf(temp_open.tm_min).length()] + temp_open.tm_min);
			tv_closetime.setText(zero[String.valueOf(temp_close.tm_hour).length()] + temp_close.tm_hour
					+ ":" + zero[String.valueOf(temp_close.tm_min).length()] + temp_close.tm_min);
			tv_repeat.setText(makeWeekText(Week));
			if (tv_opentime.getVisibility() == View.INVISIBLE) {
				tv_opentime.setVisibility(View.VISIBLE);
				tv_closetime.setVisibility(View.VISIBLE);
				cb_opentimerselect.setVisibility(View.VISIBLE);
				cb_closetimerselect.setVisibility(View.VISIBLE);
				tv_repeat.setVisibility(View.VISIBLE);
			}
		}

		return mes;
	}

	/**
	 * The cache is keyed by uid, and istatus tells the on-timer (1) from the off-timer (0). A null
	 * timer is skipped.
	 */
	public void saveTimer(ConfigTimer ct) {
		if (ct != null) {
			TimerBean tb = new TimerBean();
			tb.setUID(uid);
			tb.setYear(ct.tm_year);
			tb.setMonth(ct.tm_mon);
			tb.setDay(ct.tm_mday);
			tb.setWeek(ct.tm_mweek);
			tb.setHour(ct.tm_hour);
			tb.setMin(ct.tm_min);
			tb.setSec(ct.tm_sec);
			tb.setState(ct.istatus);
			MainActivity.db.updateTimer(tb);
		}
	}

	public ConfigTimer readTimer(int status) {
		ConfigTimer ct = null;
		// Returns null when nothing is cached for this uid and status. Callers then build an empty
		// ConfigTimer.
		TimerBean tb = MainActivity.db.getTimer(uid, status);
		if (tb != null) {
			ct = new ConfigTimer();
			// Mode 3 is assumed so that setTimerText decodes the cached weekday mask into Week.
			// opmode and istatus are left at their defaults.
			ct.itimerMode = 3;
			ct.tm_year = tb.getYear();
			ct.tm_mon = tb.getMonth();
			ct.tm_mday = tb.getDay();
			ct.tm_mweek = tb.getWeek();
			ct.tm_hour = tb.getHour();
			ct.tm_min = tb.getMin();
			ct.tm_sec = tb.getSec();
		}
		return ct;
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		// Result 272 is set with an empty intent on every exit from this screen.
		setResult(272, intent);
		activity = false;
		// Both handler fields are cleared. Messages already queued still reach handleMessage, but
		// the activity flag, now false, makes them do nothing.
		edithandler = EquipEditActivity.edithandler = null;
		super.onDestroy();
	}

	/**
	 * Packs the timer into ten ints in the order the timer callback parses them. It sends the
	 * timer to the device and then requests the timers back.
	 */
	private void sendCommand(ConfigTimer tmp) {
		int[] tmpint = new int[10];
		tmpint[0] = tmp.opmode;
		tmpint[1] = tmp.itimerMode;
		tmpint[2] = tmp.istatus;
		// Seconds are zeroed on the timer object itself, not just in the packet.
		tmp.tm_sec = 00;
		tmpint[3] = 00;
		tmpint[4] = tmp.tm_min;
		tmpint[5] = tmp.tm_hour;
		tmpint[6] = tmp.tm_mday;
		tmpint[7] = tmp.tm_mweek;
		tmpint[8] = tmp.tm_mon;
		tmpint[9] = tmp.tm_year;

		Log.i("Timer send", "" + tmpint[0] + tmpint[1] + tmpint[2] + tmpint[3]
				+ tmpint[4] + tmpint[5] + tmpint[6] + tmpint[7] + tmpint[8]
				+ tmpint[9]);
		MainActivity.cmdSender.ndkSetTimer(uid, tmpint);
		// The reply refreshes the UI through GetDevTimerCallback. refreshflag is not set, so no
		// progress wait starts.
		MainActivity.cmdSender.ndkGetTimer(uid);
	}

	// Sends a UART frame carrying the current time, mode and set temperature
	void sendCommand(int sendType) {
		Calendar c = Calendar.getInstance();
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used as the index into
		// ThermostatActivity.weekSelect.
		int mWeek = c.get(Calendar.DAY_OF_WEEK);
		// sendType becomes byte 1. The hour goes out with its high bit set, and bytes 13 to 16 are
		// fixed values rather than this screen's timers.
		byte[] buff = { (byte) 0xa1, (byte) sendType, 'A', 'O', 'Y', 'U',
				(byte) (mHour | 0x80), (byte) mMinute, (byte) mSec,
				(byte) (ThermostatActivity.weekSelect[mWeek] & 0x7f),
				(byte) mode, (byte) ThermostatActivity.setTemp, 0x20,
				(byte) 0x83, 0x04, (byte) 0x81, 0x02, 0 };
		// checksum over bytes 6..16
		for (int i = 6; i < 17; i++) {
			buff[17] += buff[i];
		}
		buff[17] = (byte) (buff[17] & 0xff);
		String str = "";
		for (int i = 0; i < 18; i++) {
			str += Integer.toHexString((buff[i] & 0xff)) + ":";
		}
		MainActivity.cmdSender.ndkNetUartSend(uid, buff.length, buff);
		Log.i("EE SendCommand", str);
	}

	/**
	 * Copies every field from source into target; does nothing if either is null.
	 */
	private void copyTimer(ConfigTimer target, ConfigTimer source) {
		if (target != null && source != null) {
			target.opmode = source.opmode;
			target.itimerMode = source.itimerMode;
			target.istatus = source.istatus;
			target.tm_sec = source.tm_sec;
			target.tm_min = source.tm_min;
			target.tm_hour = source.tm_hour;
			target.tm_mday = source.tm_mday;
			target.tm_mweek = source.tm_mweek;
			target.tm_mon = source.tm_mon;
			target.tm_year = source.tm_year;
		}
	}

	/**
	 * Shows a timer as "HH:MM" and rebuilds the repeat label. For mode 3 it also ORs the timer's
	 * weekday bits into Week.
	 */
	private void setTimerText(ConfigTimer tmp, TextView tv) {
		// Indexed by digit count, so 7 becomes "07" and 30 stays "30". It expects non-negative
		// values of one or two digits, since three digits would index past the array.
		String[] zero = { "00", "0", "" };
		tv.setText(zero[String.valueOf(tmp.tm_hour).length()] + tmp.tm_hour
				+ ":" + zero[String.valueOf(tmp.tm_min).length()] + tmp.tm_min);
		Log.i("timer week", tmp.tm_mweek + "");
		// Only mode 3 is decoded into weekdays. Other modes show their name from str_itimermode.
		if (tmp.itimerMode == 3) {
			int n = 0;
			int tm_mweek = tmp.tm_mweek;
			for (int i = 0; i < 7; i++) {
				Log.i("week_bin", i + "：" + (tmp.tm_mweek & 1));
				if ((tm_mweek & 1) == 1) {
					n++;
					if (i == 0) {
						Week[6] = 1;

					} else {
						Week[i - 1] = 1;

					}
				}
				tm_mweek = tm_mweek >> 1;
			}
			// n counts only the seven low bits, so 0x7f reads as every day.
			if (n == 7) {
				tv_repeat.setText(R.string.everyday);
			} else {
				tv_repeat.setText(R.string.everyweek);
				for (int i = 0; i < 7; i++) {
					if (Week[i] == 1) {
						tv_repeat.append((i + 1) + "/");
					}
				}
			}
		} else {
			tv_repeat.setText(" " + str_itimermode[tmp.itimerMode]);
		}
		tv_repeat.append("  " + getString(R.string.execute));
		Log.i("Timer after setText", "" + tmp.opmode + tmp.itimerMode + tmp.istatus
				+ tmp.tm_sec + tmp.tm_min + tmp.tm_hour + tmp.tm_mday
				+ tmp.tm_mweek + tmp.tm_mon + tmp.tm_year);
	}

	/**
	 * Shows the progress dialog and waits in the background for a reply callback or dealData to
	 * clear refreshflag. On timeout it shows a failure dialog.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {

			refreshflag = true;
			timeout = false;
			dialog.show();

			super.onPreExecute();
		}

		// waits up to about 5 seconds for the device data to arrive
		protected String doInBackground(String... params) {
			int remaining = 500;
			// A reply that clears the flag ends the loop at the next 10 ms check.
			while (refreshflag) {

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The counter runs 500 iterations of 10 ms, which is about 5 s. The loop then
				// marks a timeout and clears the flag itself.
				if (--remaining == 0) {
					timeout = true;
					refreshflag = false;
				}
			}
			return "";

		}

		protected void onPostExecute(String result) {

			dialog.dismiss();
			// A screen already left has no window to show the timeout in.
			if (timeout && !isFinishing()) {
				final CustomDialog.Builder builder = new CustomDialog.Builder(
						EquipEditActivity_Switch.this);
				builder.setTitle(R.string.timeout);
				TextView text = new TextView(EquipEditActivity_Switch.this);
				text.setText("数据加载失败，请检查网络是否可用");
				text.setTextColor(Color.WHITE);
				text.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				builder.setContentView(text);

				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								builder.dismiss();

							}
						});
				builder.create().show();

				// timeout is reset so that a later run of this task starts clean.
				timeout = false;
			}
			super.onPostExecute(result);
		}

	}
}
