/*
 * Shared helpers for the thermostat screen tests. before swaps the AsyncTask executor for a
 * PausedExecutorService so the screens' loading tasks wait in a queue, and settle runs them and
 * idles the main looper. after shuts that executor down and resets the shadow, so before and after
 * must bracket every test that uses these helpers. open builds a screen with the extras the device
 * list sends and settles it, and the small readers return text, drawable resource ids and the
 * latest dialog. Frames replaces MainActivity.cmdSender to record every frame and can drop them.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.controller.smart.CmdSender;
import com.example.bean.EquipBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/** Opens the thermostat screens as the device list does; their loading waits run when settle() says. */
class Screens {
	/**
	 * Created in before and shut down in after; settle and both open methods use it, so outside
	 * that pair they find it missing or shut down.
	 */
	private static PausedExecutorService waits;

	static void before() {
		waits = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(waits);
	}

	static void after() {
		waits.shutdownNow();
		ShadowPausedAsyncTask.reset();
	}

	/** The extras of the device list's row tap. */
	static <T extends Activity> T open(Class<T> cls, long uid, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtra("uid", uid);
		i.putExtra("name", name);
		return open(cls, i);
	}

	static <T extends Activity> T open(Class<T> cls, Intent i) {
		// setup takes the screen through create, start and resume; settle then finishes its queued
		// loading task.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}

	/** The loading dialog cancelled before any report: tapping the set point opens nothing. */
	static void setPointTapBeforeAReport(Class<? extends Activity> cls, long uid) {
		// Frames becomes the app's sender with answer false, so every send returns 0 without
		// reaching the device and no report ever arrives.
		Frames.install().answer = false;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		i.putExtra("uid", uid);
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		// idle shows the loading dialog but leaves the paused loading task queued, so cancelling
		// the dialog leaves a screen that never had a report.
		idle();
		Dialog loading = dialog();
		loading.cancel();
		click(a.findViewById(R.id.thermostat_settemp));
		// The latest dialog is still the cancelled loading one, so the tap opened nothing new.
		assertEquals(loading, dialog());
	}

	/** Runs the loading waits (MyTask): over at once after a report, after about 5 s without. */
	static void settle() {
		// runAll runs every task queued so far, and the idle after it delivers their results on
		// the main looper.
		waits.runAll();
		idle();
	}

	/** Four devices of the type, from uid on, whose rooms read 122..125: cls shows Lo, HI, E1, E2. */
	static void roomCodesShowLoHiE1E2(Class<? extends Activity> cls, int type, long uid) {
		String[] labels = { "Lo", "HI", "E1", "E2" };
		StringJoiner stand = new StringJoiner(";");
		EquipBean[] stored = new EquipBean[labels.length];
		for (int i = 0; i < labels.length; i++) {
			// Each entry is uid:type:label::code with an empty password field; for uid 3101 and
			// type 3 the first two read "3101:3:Lo::122" and "3102:3:HI::123", joined by ";".
			stand.add((uid + i) + ":" + type + ":" + labels[i] + "::" + (122 + i));
			stored[i] = equip(uid + i, type, labels[i], "");
		}
		devices(stand.toString(), stored);
		start();
		for (int i = 0; i < labels.length; i++) {
			// Each screen opens with an empty name and is settled, then its room field must show
			// the matching label.
			assertEquals(labels[i], text(open(cls, uid + i, ""), R.id.thermostat_curtemp));
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id) {
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static void confirm() {
		click(dialog().findViewById(R.id.confirm_btn));
	}

	/** The app's CmdSender keeping every UART frame; while answer is false frames get lost on the way. */
	static class Frames extends CmdSender {
		final List<byte[]> sent = new ArrayList<byte[]>();
		boolean answer = true;

		static Frames install() {
			Frames f = new Frames();
			MainActivity.cmdSender = f;
			return f;
		}

		@Override
		public int ndkNetUartSend(long uid, int length, byte[] hex) {
			// Each frame is cloned, so later changes to the caller's array do not alter what was
			// recorded.
			sent.add(hex.clone());
			// With answer false the frame is still recorded, but the real sender is skipped and 0
			// is returned.
			return answer ? super.ndkNetUartSend(uid, length, hex) : 0;
		}

		byte[] last() {
			// On an empty list this calls get(-1) and throws IndexOutOfBoundsException.
			return sent.get(sent.size() - 1);
		}
	}
}
