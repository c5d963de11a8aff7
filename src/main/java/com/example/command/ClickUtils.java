/*
 * Debounces taps by comparing the current time in milliseconds with the time of the last accepted
 * tap, kept in static fields shared by all callers or, per uuid, in a static map.
 */
package com.example.command;

import android.util.Log;

import java.util.HashMap;

public class ClickUtils {
	private static long lastClickTime;
	private static long lastClickTimeDown;
	private static long lastClickTimeUp;
	private static HashMap<Long, Long> hm_LastClickTime = new HashMap<Long, Long>();

	/**
	 * Returns true within 500 ms of the last accepted call; a rejected call does not move
	 * lastClickTime, so after a tap accepted at 1000, calls at 1300 (true) and 1600 (600 ms,
	 * false, new mark) follow.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static boolean isFastDoubleClick(long uuid) {
		long time = System.currentTimeMillis();
		// An unseen uuid counts as time 0, so its first call is accepted.
		long timeD = time
				- (hm_LastClickTime.get(uuid) == null ? 0 : (hm_LastClickTime.get(uuid)));
		if (0 < timeD && timeD < 500) {
			return true;
		}
		hm_LastClickTime.put(uuid, time);
		return false;
	}

	public static boolean isFastDoubleClickdown() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTimeDown;
		Log.d("mylog", "time" + time + "timeD" + timeD);
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTimeDown = time;
		return false;
	}

	public static boolean isFastDoubleClickup() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTimeUp;
		Log.d("mylog", "time" + time + "timeD" + timeD);
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTimeUp = time;
		return false;
	}
}
