/*
 * Turns device results passed to its static callback methods into android.os.Message objects and
 * posts them to the static handler fields of whichever screens are non-null, and declares native
 * methods that issue the matching device commands and audio calls. Each callback reads its
 * payload, puts it in a Bundle keyed by the device uuid, and builds a new Message for every
 * handler it targets. A handler that is null is skipped, so a screen whose handler field is null
 * gets nothing. The five static flags are shared by all instances, and each constructor rewrites
 * all of them.
 */
package com.controller.smart;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.example.bean.Define;
import com.example.command.ConfigClock;
import com.example.command.ConfigTimer;
import com.example.dateinflater.IrDataInflater;
import com.example.dateinflater.LedDataInflater;
import com.example.dateinflater.MainDataInflater;
import com.example.dateinflater.SwitchDataInflater;
import com.example.dateinflater.UartDataInflater;
import com.example.fragment.FragmentList;
import com.example.fragment.FragmentNearby;
import com.example.view.CategoryActivity;
import com.example.view.EquipEditActivity;
import com.example.view.FloorHeatingActivity;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;
import com.example.view.NewConfigActivity;
import com.example.view.SwitchActivity;
import com.example.view.ThermostatActivity;

import java.util.Arrays;

public class CmdSender {

	/**
	 * Class-wide flags: each constructor sets all five, so after any construction at most one is
	 * 1, chosen by the overload of the most recent constructor call.
	 */
	private static int Mainvalidflag = 0;
	private static int Uartvalidflag = 0;
	private static int Switchvalidflag = 0;
	private static int ledvalidflag = 0;
	private static int irvalidflag = 0;

	/**
	 * The no-argument overload leaves every flag at zero.
	 */
	public CmdSender() {
		Uartvalidflag = 0;
		Switchvalidflag = 0;
		Mainvalidflag = 0;
		ledvalidflag = 0;
		irvalidflag = 0;
		Log.d("mylog", "null dataInflater");
	}

	/**
	 * The inflater is used only to pick this overload; it is not stored.
	 */
	public CmdSender(MainDataInflater dataInflater) {
		Uartvalidflag = 0;
		Switchvalidflag = 0;
		Mainvalidflag = 1;
		ledvalidflag = 0;
		irvalidflag = 0;
		Log.d("mylog", "MainDataInflater");
	}

	public CmdSender(UartDataInflater dataInflater) {
		Uartvalidflag = 1;
		Switchvalidflag = 0;
		Mainvalidflag = 0;
		ledvalidflag = 0;
		irvalidflag = 0;
		Log.d("mylog", "UartDataInflater");
	}

	public CmdSender(SwitchDataInflater dataInflater) {

		Switchvalidflag = 1;
		Uartvalidflag = 0;
		Mainvalidflag = 0;
		ledvalidflag = 0;
		irvalidflag = 0;
		Log.d("mylog", "SwitchDataInflater");
	}

	public CmdSender(LedDataInflater dataInflater) {

		Switchvalidflag = 0;
		Uartvalidflag = 0;
		Mainvalidflag = 0;
		ledvalidflag = 1;
		irvalidflag = 0;
		Log.d("mylog", "leddataInflater");
	}

	public CmdSender(IrDataInflater dataInflater) {

		Switchvalidflag = 0;
		Uartvalidflag = 0;
		Mainvalidflag = 0;
		ledvalidflag = 0;
		irvalidflag = 1;
		Log.d("mylog", "irdataInflater");
	}

	static int longTimes = 0;

	/**
	 * Reads the device type from data[0], so data must be non-null with at least one element;
	 * datalen is not consulted. The result reaches only the new-config screen.
	 */
	public static void GetConfigCallback(long uuid, int datalen, int[] data) {
		int devtype = data[0];
		Bundle bundle = new Bundle();
		bundle.putLong("uid", uuid);
		bundle.putInt("type", devtype);
		Message msg = new Message();
		msg.what = Define.ConfigCallback;
		msg.setData(bundle);
		if (NewConfigActivity.newConfighandler != null)
			NewConfigActivity.newConfighandler.sendMessage(msg);

	}

	/**
	 * Only userid goes into the message; param is just logged, and the log line runs even when no
	 * handler is set.
	 */
	public static void RegisterCallback(long userid, String param) {
		if (MainActivity.mainhandler != null) {
			Message message = new Message();
			message.what = Define.RegisterCallback;
			Bundle data = new Bundle();
			data.putLong("userid", userid);
			message.setData(data);
			MainActivity.mainhandler.sendMessage(message);
		}
		Log.d("mylog", "RegisterCallback  param=" + param);
	}

	/**
	 * The four arrays are parallel and each must hold at least scannum entries, or indexing
	 * throws. With scannum 2 the main handler gets four messages in order: start marker, two
	 * device entries, OK marker, so the receiver sees where the list begins and ends.
	 */
	public static void GetSearchListCallback(int scannum, long[] uuidlist,
			int[] devtype, String[] devnamelist, String[] deviplist) {
		Log.d("mylog", "scannum=" + scannum);
		for (int i = 0; i < scannum; i++)
			Log.d("mylog", "uuidlist[i]=" + uuidlist[i] + " devtype:"
					+ devtype[i] + " devnamelist:" + devnamelist[i] + " devip:"
					+ deviplist[i]);
		// A scan with no devices posts nothing, not even the start and OK markers.
		if (scannum != 0) {
			if (MainActivity.mainhandler != null)
				MainActivity.mainhandler
						.sendEmptyMessage(Define.GetDevListStartCallback);
			for (int i = 0; i < scannum; i++) {
				Bundle bundle = new Bundle();
				bundle.putLong("uid", uuidlist[i]);
				bundle.putInt("type", devtype[i]);
				bundle.putString("name", devnamelist[i]);
				bundle.putString("ip", deviplist[i]);
				Message msg = new Message();
				msg.what = Define.GetDevListCallback;
				msg.setData(bundle);
				if (MainActivity.mainhandler != null)
					MainActivity.mainhandler.sendMessage(msg);

				Log.d("mylog", "uuidlist[i]=" + uuidlist[i] + " devtype:"
						+ devtype[i] + " devnamelist:" + devnamelist[i]
						+ " devip:" + deviplist[i]);
			}
			if (MainActivity.mainhandler != null)
				MainActivity.mainhandler
						.sendEmptyMessage(Define.GetDevListOKCallback);
		}
	}

	/**
	 * The whole uuid and devtype arrays go into the bundle along with num, so a receiver should
	 * read only the first num entries; num 0 posts nothing.
	 */
	public static void LoginCallback(int num, long[] uuid, int[] devtype) {

		for (int i = 0; i < num; i++) {
			Log.d("mylog", "num=" + num + "uuid[i]=" + uuid[i] + "type:"
					+ devtype[i]);
		}
		if (num != 0) {
			Bundle bundle = new Bundle();
			bundle.putLongArray("UID", uuid);
			bundle.putIntArray("type", devtype);
			bundle.putInt("num", num);
			// One bundle is attached to both messages; a receiver that changes it changes what the
			// other sees.
			if (IdConfigActivity.IdConfighandler != null) {
				Message msg = new Message();
				msg.what = Define.LoginSuccess;
				msg.setData(bundle);
				IdConfigActivity.IdConfighandler.sendMessage(msg);
			}
			if (FragmentNearby.handler != null) {
				Message msg = new Message();
				msg.what = Define.LoginSuccess;
				msg.setData(bundle);
				FragmentNearby.handler.sendMessage(msg);
			}
		}

	}

	public static void GetlockCallback(long uuid, int datalen, int[] data) {
		int lockState = data[0];
	}

	// 继电器Switch
	public static void GetOnoffStateCallback(long uuid, int datalen, int[] data) {
		// data[0] is the on/off status; the same bundle goes to the switch and main screens under
		// GetOnoffStateCallback and to the ID-config and nearby screens under the literal code 5.
		int onoffstatus = data[0];
		Bundle bundle = new Bundle();
		bundle.putLong("uuid", uuid);
		bundle.putInt("status", onoffstatus);
		Message msg = new Message();
		msg.what = Define.GetOnoffStateCallback;
		msg.setData(bundle);
		if (SwitchActivity.handler != null)
			SwitchActivity.handler.sendMessage(msg);
		if (MainActivity.mainhandler != null) {
			// a Message can only be queued once, so each handler gets its own
			Message mainMsg = new Message();
			mainMsg.what = Define.GetOnoffStateCallback;
			mainMsg.setData(bundle);
			MainActivity.mainhandler.sendMessage(mainMsg);
		}
		if (IdConfigActivity.IdConfighandler != null) {
			Message stateMsg = new Message();
			// Code 5 is also what GetErrorDataCallback sends these two handlers, so they get
			// on/off status and error status under one code, both keyed "status".
			stateMsg.what = 5;
			stateMsg.setData(bundle);
			IdConfigActivity.IdConfighandler.sendMessage(stateMsg);
		}
		if (FragmentNearby.handler != null) {
			Message stateMsg = new Message();
			stateMsg.what = 5;
			stateMsg.setData(bundle);
			FragmentNearby.handler.sendMessage(stateMsg);
		}

	}

	/**
	 * Expects at least ten ints in the same order as one record of GetTimerCallback: opmode, timer
	 * mode, status, second, minute, hour, day of month, weekday, month, year.
	 */
	public static void SetTimerCallback(long uuid, int datalen, int[] data) {
		int opmode = data[0];
		int itimerMode = data[1];
		int istatus = data[2];
		int tm_sec = data[3];
		int tm_min = data[4];
		int tm_hour = data[5];
		int tm_mday = data[6];
		int tm_mweek = data[7];
		int tm_mon = data[8];
		int tm_year = data[9];
		ConfigTimer ptimer = new ConfigTimer();
		ptimer.opmode = opmode;
		ptimer.itimerMode = itimerMode;
		ptimer.istatus = istatus;
		ptimer.tm_sec = tm_sec;
		ptimer.tm_min = tm_min;
		ptimer.tm_hour = tm_hour;
		ptimer.tm_mday = tm_mday;
		ptimer.tm_mweek = tm_mweek;
		ptimer.tm_mon = tm_mon;
		ptimer.tm_year = tm_year;

	}

	public static void GetTimerCallback(long uuid, int datalen, int[] data) {
		// Count of whole ten-int records, capped by datalen and never below zero; e.g. datalen 3
		// with 25 ints gives min(3, 2) = 2, and the last five ints are ignored. A null array
		// counts as zero.
		int timernum = Math.max(0,
				Math.min(datalen, data == null ? 0 : data.length / 10));
		Log.d("mylog", "GetTimerCallback uuid = " + uuid + "datalen" + datalen);
		// An empty list is sent too (timernum 0): the switch's edit screen shows its timer rows
		// only once a list has come, also for a device with no timer set.
		if (data != null) {
			ConfigTimer[] ptimer = new ConfigTimer[timernum];
			// Each entry is the record's ten fields joined by colons; ints 0 to 9 give
			// "0:1:2:3:4:5:6:7:8:9".
			String[] timerlist = new String[timernum];
			// each timer occupies ten consecutive ints in data
			for (int i = 0; i < timernum; i++) {
				ptimer[i] = new ConfigTimer();
				// Starts from an empty string so the first += yields the number alone rather than
				// "null" followed by it.
				timerlist[i] = "";
				ptimer[i].opmode = data[i * 10 + 0];
				timerlist[i] += ptimer[i].opmode;
				ptimer[i].itimerMode = data[i * 10 + 1];
				timerlist[i] += ":" + ptimer[i].itimerMode;
				ptimer[i].istatus = data[i * 10 + 2];
				timerlist[i] += ":" + ptimer[i].istatus;
				ptimer[i].tm_sec = data[i * 10 + 3];
				timerlist[i] += ":" + ptimer[i].tm_sec;
				ptimer[i].tm_min = data[i * 10 + 4];
				timerlist[i] += ":" + ptimer[i].tm_min;
				ptimer[i].tm_hour = data[i * 10 + 5];
				timerlist[i] += ":" + ptimer[i].tm_hour;
				ptimer[i].tm_mday = data[i * 10 + 6];
				timerlist[i] += ":" + ptimer[i].tm_mday;
				ptimer[i].tm_mweek = data[i * 10 + 7];
				timerlist[i] += ":" + ptimer[i].tm_mweek;
				ptimer[i].tm_mon = data[i * 10 + 8];
				timerlist[i] += ":" + ptimer[i].tm_mon;
				ptimer[i].tm_year = data[i * 10 + 9];
				timerlist[i] += ":" + ptimer[i].tm_year;
			}
			Message msg = new Message();
			msg.what = Define.GetDevTimerCallback;
			Bundle bundle = new Bundle();
			bundle.putLong("uuid", uuid);
			bundle.putInt("timernum", timernum);
			bundle.putStringArray("timerlist", timerlist);
			msg.setData(bundle);
			// The timer list goes only to the equipment edit screen.
			if (EquipEditActivity.edithandler != null) {
				Log.i("timer", "get");
				EquipEditActivity.edithandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Clock data is six ints (second, minute, hour, day, month, year) with no weekday, unlike the
	 * ten-int timer record.
	 */
	public static void GetClockCallback(long uuid, int datalen, int[] data) {
		int tm_sec = data[0];
		int tm_min = data[1];
		int tm_hour = data[2];
		int tm_mday = data[3];
		int tm_mon = data[4];
		int tm_year = data[5];

		ConfigClock pclock = new ConfigClock();
		pclock.tm_sec = tm_sec;
		pclock.tm_min = tm_min;
		pclock.tm_hour = tm_hour;
		pclock.tm_mday = tm_mday;
		pclock.tm_mon = tm_mon;
		pclock.tm_year = tm_year;

	}

	/**
	 * name must be non-null, since equals is called on it; an empty name posts nothing, otherwise
	 * the same bundle goes to up to five screens.
	 */
	public static void GetDevnameCallback(long uuid, String name) {
		Log.d("mylog", "GetDevnameCallback");
		Bundle bundle = new Bundle();
		// The bundle stays empty unless this check passes.
		if (!name.equals("")) {
			bundle.putLong("uuid", uuid);
			bundle.putString("name", name);
			if (SwitchActivity.handler != null) {
				Message msg = new Message();
				msg.what = Define.GetDevnameCallback;
				msg.setData(bundle);
				SwitchActivity.handler.sendMessage(msg);
			}
			if (EquipEditActivity.edithandler != null) {
				Message msg = new Message();
				msg.what = Define.GetDevnameCallback;
				msg.setData(bundle);
				EquipEditActivity.edithandler.sendMessage(msg);
			}
			if (IdConfigActivity.IdConfighandler != null) {
				Message msg = new Message();
				msg.what = Define.GetDevnameCallback;
				msg.setData(bundle);
				IdConfigActivity.IdConfighandler.sendMessage(msg);
			}
			if (FragmentNearby.handler != null) {
				Message msg = new Message();
				msg.what = Define.GetDevnameCallback;
				msg.setData(bundle);
				FragmentNearby.handler.sendMessage(msg);
			}
			if (MainActivity.mainhandler != null) {
				Message msg = new Message();
				msg.what = Define.GetDevnameCallback;
				msg.setData(bundle);
				MainActivity.mainhandler.sendMessage(msg);
			}
		}

	}

	/**
	 * pwd must be non-null; an empty password is replaced by the Chinese text for "no password"
	 * before it reaches the edit screen, and both branches post the same way.
	 */
	public static void GetDevPwdCallback(long uuid, String pwd) {
		Log.d("mylog", "GetDevPwdCallback");
		Bundle bundle = new Bundle();
		bundle.putLong("uuid", uuid);
		if (pwd.equals("")) {
			bundle.putString("pwd", "无密码");
			if (EquipEditActivity.edithandler != null) {
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = Define.GetDevPwdCallback;
				EquipEditActivity.edithandler.sendMessage(msg);
			}
		} else {
			bundle.putString("pwd", pwd);
			if (EquipEditActivity.edithandler != null) {
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = Define.GetDevPwdCallback;
				EquipEditActivity.edithandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Unlike GetDevPwdCallback, the password is passed on unchanged, an empty one included, and to
	 * both the edit and main screens.
	 */
	public static void SetDevPwdCallback(long uuid, String pwd) {
		Log.i("mylog", "SetDevPwdCallback");
		Bundle bundle = new Bundle();
		bundle.putLong("uuid", uuid);
		bundle.putString("pwd", pwd);
		if (EquipEditActivity.edithandler != null) {
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = Define.SetDevPwdCallback;
			EquipEditActivity.edithandler.sendMessage(msg);
		}
		if (MainActivity.mainhandler != null) {
			Message msg = new Message();
			msg.setData(bundle);
			msg.what = Define.SetDevPwdCallback;
			MainActivity.mainhandler.sendMessage(msg);
		}
	}

	public static void GetDevVersionCallback(long uuid, int datalen, int[] data) {
		int version = data[0];
	}

	public static void GetUartSendRespCallback(long uuid, String data) {
	}

	/**
	 * The audio and command methods below are native instance methods whose bodies live in native
	 * code reached through JNI, so calling them needs a CmdSender instance.
	 */
	public native int getAudioBuf(short[] buf, int samplerate);

	public native int getAudioSamplerate();

	public native void closeAduioFile();

	public native int initAudioPlayer(String path, int samplerate);

	public static void GetUartDataCallback(long uuid, int datalen,
			byte[] uartdata) {
		Bundle bundle = new Bundle();
		bundle.putByteArray("data", uartdata);
		bundle.putLong("uuid", uuid);
		Log.d("UartDataCallBack", uuid + "|" + Arrays.toString(uartdata));
		// Up to six screens receive the same bytes, all under GetUartSendRespCallback, each with
		// its own Message.
		if (MainActivity.mainhandler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			MainActivity.mainhandler.sendMessage(msg);
		}
		if (ThermostatActivity.Temphandler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			ThermostatActivity.Temphandler.sendMessage(msg);
		}
		if (FloorHeatingActivity.Temphandler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			FloorHeatingActivity.Temphandler.sendMessage(msg);
		}
		if (CategoryActivity.handler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			CategoryActivity.handler.sendMessage(msg);
		}
		if (EquipEditActivity.edithandler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			EquipEditActivity.edithandler.sendMessage(msg);
		}
		if (FragmentList.listhandler != null) {
			Message msg = new Message();
			msg.what = Define.GetUartSendRespCallback;
			msg.setData(bundle);
			FragmentList.listhandler.sendMessage(msg);
		}
	}

	/**
	 * data[0] is the local mode; it goes to the edit and main screens under
	 * GetDevLocalModeCallback.
	 */
	public static void GetLocalModeRespCallback(long uuid, int datalen,
			int[] data) {
		int localMode = data[0];
		Bundle bundle = new Bundle();
		bundle.putLong("uuid", uuid);
		bundle.putInt("localMode", localMode);
		if (EquipEditActivity.edithandler != null) {
			Message msg = new Message();
			msg.what = Define.GetDevLocalModeCallback;
			msg.setData(bundle);
			EquipEditActivity.edithandler.sendMessage(msg);
		}
		if (MainActivity.mainhandler != null) {
			Message msg = new Message();
			msg.what = Define.GetDevLocalModeCallback;
			msg.setData(bundle);
			MainActivity.mainhandler.sendMessage(msg);
		}
	}

	/**
	 * param must have the form uid=code, e.g. "12=3" gives uid 12 and code 3. No '=' makes
	 * parts[1] throw ArrayIndexOutOfBoundsException, and a non-numeric part makes parsing throw
	 * NumberFormatException.
	 */
	public static void IrLearnCallback(String param) {
		Log.d("mylog", param);
		String[] parts = param.split("=");
		long uid = Long.parseLong(parts[0]);
		int irLearnCode = Integer.parseInt(parts[1]);

	}

	/**
	 * data[0] is the error state. The ID-config, nearby and edit screens get it under code 5, the
	 * same code as on/off status, while the switch, thermostat, floor-heating and list screens get
	 * it under Define.ERROR.
	 */
	public static void GetErrorDataCallback(long uuid, int datalen, int[] data) {
		int state = data[0];
		Bundle bundle = new Bundle();
		bundle.putLong("uuid", uuid);
		bundle.putInt("status", state);
		if (IdConfigActivity.IdConfighandler != null) {
			Message msg = new Message();
			msg.what = 5;
			msg.setData(bundle);
			IdConfigActivity.IdConfighandler.sendMessage(msg);
		}
		if (FragmentNearby.handler != null) {
			Message msg = new Message();
			msg.what = 5;
			msg.setData(bundle);
			FragmentNearby.handler.sendMessage(msg);
		}
		if (EquipEditActivity.edithandler != null) {
			Message msg = new Message();
			msg.what = 5;
			msg.setData(bundle);
			EquipEditActivity.edithandler.sendMessage(msg);
		}

		if (SwitchActivity.handler != null) {
			Message msg = new Message();
			msg.what = Define.ERROR;
			msg.setData(bundle);
			SwitchActivity.handler.sendMessage(msg);
		}
		if (ThermostatActivity.Temphandler != null) {
			Message msg = new Message();
			msg.what = Define.ERROR;
			msg.setData(bundle);
			ThermostatActivity.Temphandler.sendMessage(msg);
		}

		if (FloorHeatingActivity.Temphandler != null) {
			Message msg = new Message();
			msg.what = Define.ERROR;
			msg.setData(bundle);
			FloorHeatingActivity.Temphandler.sendMessage(msg);
		}
		if (FragmentList.listhandler != null) {
			Message msg = new Message();
			msg.what = Define.ERROR;
			msg.setData(bundle);
			FragmentList.listhandler.sendMessage(msg);
		}

	}

	/**
	 * Only logs; data must have at least one element.
	 */
	public static void GetPWMCallback(long uuid, int datalen, int[] data) {
		Log.d("mylog", "GetPWMCallback:" + uuid + " " + data[0]);

	}

	/**
	 * Device commands, each taking the target device uid where one is needed; the ints and strings
	 * they return come from the native side.
	 */
	public native String ndkSetEnv(long uid);

	public native String ndkExit();

	public native int ndkGetState(long uid);

	public native int ndkSetState(long uid, int state);

	public native String ndkSetDevPwd(long uid, String pwd);

	public native String ndkGetDevPwd(long uid);

	public native int ndkSetLock(long uid, int islock);

	public native int ndkGetLock(long uid);

	public native int ndkGetLinkTable();

	public native int ndkGetDevTable();

	public native int ndkClearLinkTable();

	public native int ndkSetLinkTable(int relatelen, long[] relatelist,
			long depUid);

	public native int ndkGetTimer(long uid);

	public native int ndkSetTimer(long uid, int[] timerlist);

	public native int ndkSetDevClock(long uid, int[] clocklist);

	public native int ndkGetDevClock(long uid);

	public native int ndkGetDevName(long uid);

	public native int ndkSetDevName(long uid, String name);

	public native int ndkGetDeVersion(long uid);

	public native int ndkDevUpgrade(long uid, int isUdp);

	public native int ndkNetUartSend(long uid, int length, byte[] hex);

	public native int ndkDeviceSearch();

	public native int ndkDeviceConfig(String wifissid, String wifipwd,
			String devname, String devpwd, String serverIp, int serverPort);

	public native int ndkClientLogin(long userid, int num,
			long[] uuid_list, String[] pwd_list);

	public native int ndkClientRegister(String UserId, String pushToken);

	public native int ndkIrLearn(long uid, int start, int ircode);

	public native int ndkIrLearnSend(long uid, int ircode, int srcpin);

	public native int ndkIrFixSend(long uid, int led, int n, int onebit);

	public native int ndkIrStop(long uid);

	public native int ndkGetLocalMode(long uid);

	public native int ndkSetLocalMode(long uid, int mode);

	public native int ndkSetDevback(long uid);

	public native int ndkSetPWM(long uid, int[] pwmstate);

	/**
	 * Takes no uid, unlike ndkSetPWM above it.
	 */
	public native int ndkSetAllPWM(int[] pwmstate);
}
