/*
 * Holds the app's shared state in static fields that fragments and other screens read and that
 * mainhandler keeps current. onCreate opens the database and loads or creates the phone's id. It
 * then loads the stored and nearby devices and installs the handler. Last, it registers if no user
 * is stored, logs in, and selects the first tab. The handler turns each incoming message into
 * database writes and passes notices on to FragmentList and FragmentNearby through their static
 * handlers, but only when those handlers are set. The tab badges count additions reported to the
 * handler and are cleared when their tab is opened.
 */
package com.example.view;

import DalneZa.smartwifi.R;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.controller.smart.CmdSender;
import com.example.bean.AdminBean;
import com.example.bean.Define;
import com.example.bean.EquipBean;
import com.example.bean.NearbyBean;
import com.example.db.DBManager;
import com.example.fragment.FragmentList;
import com.example.fragment.FragmentNearby;
import com.example.fragment.FragmentSetting;
import com.example.fragment.FragmentUsely;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Start of the app: the tab bar with the desktop, device list, nearby and settings tabs, and the
 * shared state every screen reads (database, device library, stored and nearby devices).
 */
public class MainActivity extends FragmentActivity {

	static {
		// the vendor's device library (here its stand-in, stubs/native/smart.c)
		System.loadLibrary("smart");
	}

	public static DBManager db;
	public static CmdSender cmdSender;
	public static Handler mainhandler;
	/**
	 * EquiplistSetChanged replaces this list rather than editing it. login reads it, so it must be
	 * loaded before login runs.
	 */
	public static List<EquipBean> equiplist;
	/**
	 * Reread from the database only when a search batch completes.
	 */
	public static List<NearbyBean> nearbylist;
	/**
	 * This phone's identity: the device password that new configuration sets and that login
	 * tries first. Kept across starts.
	 */
	public static String uuid;
	/**
	 * Set from the database in onCreate or by the register message. It stays 0 until one of them
	 * runs, and login sends whatever value it holds.
	 */
	public static long g_userid;
	/** uid → local mode (0 remote, 1 local), from message 1331. */
	public static Map<Long, Integer> mRemote = new HashMap<Long, Integer>();
	/** The swiped-open row of the device list, -1 when none. */
	public static int Choose = -1;
	public static boolean configFlag = false;
	/** The register and login server; a setting, this machine unless told otherwise. */
	public static String RemoteServerIP = System.getProperty("smart.server", "127.0.0.1");
	public static int RemoteServerPORT = 8000;

	/**
	 * Holds 48 online icons in numbered order, with the same length and order as imageId_offline,
	 * so position i in each array is icon number i+1.
	 */
	public static final int[] imageId = {
			R.drawable.icon_online_01, R.drawable.icon_online_02, R.drawable.icon_online_03, R.drawable.icon_online_04,
			R.drawable.icon_online_05, R.drawable.icon_online_06, R.drawable.icon_online_07, R.drawable.icon_online_08,
			R.drawable.icon_online_09, R.drawable.icon_online_10, R.drawable.icon_online_11, R.drawable.icon_online_12,
			R.drawable.icon_online_13, R.drawable.icon_online_14, R.drawable.icon_online_15, R.drawable.icon_online_16,
			R.drawable.icon_online_17, R.drawable.icon_online_18, R.drawable.icon_online_19, R.drawable.icon_online_20,
			R.drawable.icon_online_21, R.drawable.icon_online_22, R.drawable.icon_online_23, R.drawable.icon_online_24,
			R.drawable.icon_online_25, R.drawable.icon_online_26, R.drawable.icon_online_27, R.drawable.icon_online_28,
			R.drawable.icon_online_29, R.drawable.icon_online_30, R.drawable.icon_online_31, R.drawable.icon_online_32,
			R.drawable.icon_online_33, R.drawable.icon_online_34, R.drawable.icon_online_35, R.drawable.icon_online_36,
			R.drawable.icon_online_37, R.drawable.icon_online_38, R.drawable.icon_online_39, R.drawable.icon_online_40,
			R.drawable.icon_online_41, R.drawable.icon_online_42, R.drawable.icon_online_43, R.drawable.icon_online_44,
			R.drawable.icon_online_45, R.drawable.icon_online_46, R.drawable.icon_online_47, R.drawable.icon_online_48 };
	public static final int[] imageId_offline = {
			R.drawable.icon_01, R.drawable.icon_02, R.drawable.icon_03, R.drawable.icon_04,
			R.drawable.icon_05, R.drawable.icon_06, R.drawable.icon_07, R.drawable.icon_08,
			R.drawable.icon_09, R.drawable.icon_10, R.drawable.icon_11, R.drawable.icon_12,
			R.drawable.icon_13, R.drawable.icon_14, R.drawable.icon_15, R.drawable.icon_16,
			R.drawable.icon_17, R.drawable.icon_18, R.drawable.icon_19, R.drawable.icon_20,
			R.drawable.icon_21, R.drawable.icon_22, R.drawable.icon_23, R.drawable.icon_24,
			R.drawable.icon_25, R.drawable.icon_26, R.drawable.icon_27, R.drawable.icon_28,
			R.drawable.icon_29, R.drawable.icon_30, R.drawable.icon_31, R.drawable.icon_32,
			R.drawable.icon_33, R.drawable.icon_34, R.drawable.icon_35, R.drawable.icon_36,
			R.drawable.icon_37, R.drawable.icon_38, R.drawable.icon_39, R.drawable.icon_40,
			R.drawable.icon_41, R.drawable.icon_42, R.drawable.icon_43, R.drawable.icon_44,
			R.drawable.icon_45, R.drawable.icon_46, R.drawable.icon_47, R.drawable.icon_48 };

	private Fragment[] fragments;
	private TextView tv_listCount, tv_nearbyCount;
	/**
	 * current starts at -1, so showTab never skips the first selection.
	 */
	private int listCount = 0, nearbyCount = 0, current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		db = new DBManager(this);
		cmdSender = new CmdSender();
		SharedPreferences sp = getSharedPreferences("smart", MODE_PRIVATE);
		uuid = sp.getString("uuid", null);
		if (uuid == null) {
			// Generated only when nothing is stored and committed at once, so a restart reuses the
			// same eight characters.
			uuid = UUID.randomUUID().toString().substring(0, 8);
			sp.edit().putString("uuid", uuid).commit();
		}
		// This must run before login below, which reads equiplist.
		EquiplistSetChanged();
		nearbylist = db.getNearbyList();
		// mainhandler is set here, before register and login are sent, so anything that posts to
		// it finds a handler.
		getHandler();

		fragments = new Fragment[] { new FragmentUsely(), new FragmentList(), new FragmentNearby(), new FragmentSetting() };
		final int[] tabs = { R.id.main_frag_usely, R.id.main_frag_list, R.id.main_frag_nearby, R.id.main_frag_settings };
		tv_listCount = (TextView) findViewById(R.id.main_tab_all_message);
		tv_nearbyCount = (TextView) findViewById(R.id.main_tab_new_message);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id to its fragment index. An id that is not in tabs does
				// nothing.
				for (int i = 0; i < tabs.length; i++) {
					if (tabs[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});

		// first run: register with the server, the user id comes back as 292
		int userid = db.RegisterOrNot();
		// -1 means no user is stored. In that case g_userid is left as it is until
		// RegisterCallback stores the user id, and login below still runs at once.
		if (userid == -1) {
			cmdSender.ndkClientRegister(uuid, "");
		} else {
			g_userid = userid;
		}
		login();
		// Checking the tab fires the listener, which shows the first tab. It is done last so the
		// fragment sees the lists that were just loaded.
		group.check(R.id.main_frag_usely);
	}

	private void showTab(int i) {
		// RadioGroup.check reports the same tab twice
		if (i == current) {
			return;
		}
		current = i;
		// replace drops the previous fragment's view, but the fragment objects live in fragments
		// and are reused on every switch.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[i]).commit();
		// a visited tab's badge is read
		if (i == 1) {
			listCount = 0;
		} else if (i == 2) {
			nearbyCount = 0;
		}
		// Both badges are redrawn so that a count cleared to 0 hides its badge.
		showCount(tv_listCount, listCount);
		showCount(tv_nearbyCount, nearbyCount);
	}

	private void showCount(TextView tv, int count) {
		tv.setText(String.valueOf(count));
		tv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private void getHandler() {
		mainhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// Read for every message. A message that carries no "uuid" gets 0, the Bundle
				// default.
				long uid = data.getLong("uuid");
				switch (msg.what) {
				case Define.RegisterCallback:// registered: keep the user id, log in, and tell the list it is online
					g_userid = data.getLong("userid");
					AdminBean ab = new AdminBean();
					ab.setUserid(g_userid);
					ab.setUUID(uuid);
					db.Register(ab);
					if (FragmentList.listhandler != null) {
						FragmentList.listhandler.sendEmptyMessage(Define.NetOnlineFlag);
					}
					break;
				case Define.GetDevListStartCallback:// a search batch starts
					// Clears the previous search results so the batch that follows replaces them
					// instead of adding to them.
					db.deleteBySearch();
					break;
				case Define.GetDevListCallback:
					NearbyBean nb = new NearbyBean();
					nb.setUID(data.getLong("uid"));
					nb.setName(data.getString("name"));
					nb.setType(data.getInt("type"));
					// Each found device is stored from its own message. nearbylist is not reread
					// until the OK message ends the batch.
					db.insertEquipBySearch(nb);
					break;
				case Define.GetDevListOKCallback:// the batch is stored: read it and tell the nearby tab
					nearbylist = db.getNearbyList();
					// Asks every nearby device for its local mode. The answers come back as
					// GetDevLocalModeCallback and fill mRemote.
					getDeviceLocalMode();
					if (FragmentNearby.handler != null) {
						FragmentNearby.handler.sendEmptyMessage(Define.GetDevListOKCallback);
					}
					break;
				case Define.GetOnoffStateCallback:
					db.updateEquipState(uid, data.getInt("status"));
					break;
				case Define.GetUartSendRespCallback:
					byte[] uart = data.getByteArray("data");
					// Needs more than 17 bytes; a shorter reply changes nothing. Byte 10 packs bit
					// 7 as on/off, bit 6 as mode and bits 0-1 as speed. For example, 0xC2 gives
					// state 1, mode 1 and speed 2. Bytes 11 and 12 are the target and current
					// temperature.
					if (uart != null && uart.length > 17) {
						db.updateEquipState(uid, (uart[10] & 0x80) > 0 ? 1 : 0);
						db.updateEquipMode(uid, (uart[10] & 0x40) > 0 ? 1 : 0);
						db.updateEquipSpeed(uid, uart[10] & 0x03);
						db.updateEquipTartgetTemp(uid, uart[11]);
						db.updateEquipCurrentTemp(uid, uart[12]);
					}
					break;
				case Define.GetDevnameCallback:
					db.updateEquipName(uid, data.getString("name"));
					break;
				case Define.SetDevPwdCallback:// the device took a new password: log in with it from now on
					// The password row is keyed by the uid as text. equiplist is reloaded so the
					// next login sends the new password.
					db.updateEquipPwd(String.valueOf(uid), data.getString("pwd"));
					EquiplistSetChanged();
					break;
				case Define.GetDevLocalModeCallback:
					// A later answer for the same uid overwrites the earlier one.
					mRemote.put(uid, data.getInt("localMode"));
					break;
				case Define.AddSuccessSendToListCount:
					// Counts even while the list tab is showing. The count is reset only when
					// showTab switches to that tab.
					showCount(tv_listCount, ++listCount);
					break;
				case Define.AddsendToNearbyCount:
					showCount(tv_nearbyCount, ++nearbyCount);
					break;
				}
			}
		};
	}

	/**
	 * Logs in every stored device; one stored with no password was set up with this phone's
	 * uuid.
	 */
	public static void login() {
		// equiplist must already be loaded. With no stored devices nothing is sent.
		int num = equiplist.size();
		if (num == 0) {
			return;
		}
		long[] uids = new long[num];
		String[] pwds = new String[num];
		for (int i = 0; i < num; i++) {
			uids[i] = equiplist.get(i).getUID();
			String pwd = equiplist.get(i).getPassword();
			// A null password and an empty one are treated the same way.
			pwds[i] = (pwd == null || pwd.length() == 0) ? uuid : pwd;
		}
		// One call carries every device, with uids[i] paired to pwds[i].
		cmdSender.ndkClientLogin(g_userid, num, uids, pwds);
	}

	/** Has the device list log in again and ask every device for its report. */
	public static void login_type() {
		// Does nothing when the device list has no handler registered.
		if (FragmentList.listhandler != null) {
			FragmentList.listhandler.sendEmptyMessage(Define.NetOnlineFlag);
		}
	}

	public static void EquiplistSetChanged() {
		equiplist = db.getEquipList();
	}

	public static void getDeviceLocalMode() {
		// The list is null until onCreate loads it. One request is sent per nearby device.
		if (nearbylist != null) {
			for (NearbyBean nb : nearbylist) {
				cmdSender.ndkGetLocalMode(nb.getUID());
			}
		}
	}
}
