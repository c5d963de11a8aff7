/*
 * Helpers for driving the app through Robolectric. devices hands over the device list in the
 * SMART_DEVICES system property, clears the static screen handlers left by earlier tests, and
 * stores the given devices. start creates and shows MainActivity. click and idle run the main
 * looper after each action. The helpers keep their state in static fields, so it carries over
 * between calls within one test run.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.example.bean.EquipBean;
import com.example.db.DBManager;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a person would, on the device stand-in's devices. */
public class TestApp {

	/**
	 * The last text written to SMART_DEVICES, used to tell whether a repeated list needs changed
	 * text.
	 */
	private static String lastDevices = "";
	private static long lastClick;

	/**
	 * Puts the given devices ("uid:type:name:pwd;...", see stubs/native/smart.c) on the network,
	 * fresh, and stores the given devices as already added.
	 */
	public static void devices(String devices, EquipBean... stored) {
		// the stand-in reloads (dropping all state) when the setting's text changes
		String text = devices.equals(lastDevices) ? devices + ";" : devices;
		lastDevices = text;
		System.setProperty("SMART_DEVICES", text);
		// screens of earlier tests no longer listen
		FragmentList.listhandler = null;
		FragmentNearby.handler = null;
		SwitchActivity.handler = null;
		IdConfigActivity.IdConfighandler = null;
		NewConfigActivity.newConfighandler = null;
		ThermostatActivity.Temphandler = null;
		FloorHeatingActivity.Temphandler = null;
		CategoryActivity.handler = null;
		EquipEditActivity.edithandler = null;
		MainActivity.mainhandler = null;
		// The devices are stored before start, so MainActivity's onCreate finds them and logs them
		// in.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (EquipBean eb : stored) {
			db.insertEquipByConfig(eb);
		}
	}

	public static EquipBean equip(long uid, int type, String name, String pwd) {
		EquipBean eb = new EquipBean();
		eb.setUID(uid);
		eb.setType(type);
		eb.setName(name);
		eb.setPassword(pwd);
		return eb;
	}

	public static MainActivity start() {
		// setup runs create, start and resume; visible attaches the window, so the views get laid
		// out and can take clicks.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Runs the work onCreate posted, such as handler messages, before the test looks at the
		// screen.
		idle();
		return a;
	}

	public static void idle() {
		// Runs every task that is due now on the main looper. Delayed tasks keep waiting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view, after the real half second that ClickUtils' double-tap guard wants. */
	public static void click(View v) {
		// Waits out the rest of 510 ms since the previous click. For example, a click 200 ms later
		// sleeps 310 ms.
		long wait = lastClick + 510 - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		v.performClick();
		// Taken after the click, so the next wait counts from this one.
		lastClick = System.currentTimeMillis();
		idle();
	}
}
