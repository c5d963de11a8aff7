/*
 * Drives the nearby tab. A search lists devices on the network in group 0 when they are not stored
 * and in group 1 when they are, each row giving the name, the shown id and the mode. Tapping a
 * not-added row opens a password dialog, and its confirm starts a login whose outcome appears
 * either as a new dialog (awaitDialogAfter) or on the dialog's status line (status).
 * IdConfigThread polls in real time, so await spends real time and advances the looper's clock by
 * the same amount.
 */
package com.example.fragment;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;
import com.example.view.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentNearbyTest {

	@Test
	public void searchShowsNotAddedAndAddedWithIdAndModeAndRefreshSearchesAgain() {
		devices("3001:1:插座:1234;3002:2:空调:9999", equip(3002, 2, "空调", "9999"));
		MainActivity a = start();
		// Puts the stored 3002 into local mode, so its added row reads 本地 while the other row
		// reads 远程.
		MainActivity.cmdSender.ndkSetLocalMode(3002, 1);
		click(a.findViewById(R.id.main_frag_nearby));
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.timer_equip_list);
		// The id column shows TAF1 followed by the uid; 3001, for example, gives TAF13001.
		assertEquals(Arrays.asList("插座 TAF13001 远程"), rows(lv, 0));
		assertEquals(Arrays.asList("空调 TAF13002 本地"), rows(lv, 1));
		// a device switched on later shows after a refresh
		network("3001:1:插座:1234;3002:2:空调:9999;3003:3:地暖:1");
		// The refresh searches again and picks up 3003 from the new network.
		click(a.findViewById(R.id.nearby_refresh));
		assertEquals(Arrays.asList("插座 TAF13001 远程", "地暖 TAF13003 远程"), rows(lv, 0));
	}

	@Test
	public void addingADeviceSetUpWithThisPhoneStoresItAndMovesItToAdded() {
		devices("");
		MainActivity a = start();
		// The device's password is the phone's uuid, so the login succeeds with no typed password.
		network("3001:1:插座:" + MainActivity.uuid);
		click(a.findViewById(R.id.main_frag_nearby));
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.timer_equip_list);
		Dialog pwd = tap(lv, "插座");
		click(pwd.findViewById(R.id.confirm_btn));
		// Success replaces the password dialog with one reading 配置成功, and the device is stored
		// with the uuid as its password.
		Dialog done = awaitDialogAfter(pwd);
		assertEquals("配置成功", text(done.getWindow().getDecorView(), R.id.message));
		EquipBean eb = MainActivity.equiplist.get(0);
		assertEquals(3001, eb.getUID());
		assertEquals("插座", eb.getName());
		assertEquals(MainActivity.uuid, eb.getPassword());
		// The groups are rebuilt after a delay; 600 ms of looper time lets it come due before the
		// rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(Arrays.asList(), rows(lv, 0));
		assertEquals(Arrays.asList("插座 TAF13001 远程"), rows(lv, 1));
	}

	@Test
	public void otherPasswordIsRetriedWithTheTypedOneAndFailuresShowTheirStatus() {
		devices("");
		MainActivity a = start();
		network("3003:1:台灯:4321;3004:1:风扇:5678;3005:1:电视:1");
		click(a.findViewById(R.id.main_frag_nearby));
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.timer_equip_list);
		// the phone's id fails (-984), the typed password is tried next and stored
		Dialog pwd = tap(lv, "台灯");
		// The typed password is tried only after the login with the phone's id fails, and the one
		// that worked is what gets stored.
		type(pwd, "4321");
		click(pwd.findViewById(R.id.confirm_btn));
		awaitDialogAfter(pwd);
		assertEquals("4321", MainActivity.equiplist.get(0).getPassword());
		// a wrong typed password: wrong_password, nothing stored
		pwd = tap(lv, "风扇");
		type(pwd, "0000");
		// A wrong typed password shows its message on the status line and stores nothing; cancel
		// then closes the dialog.
		assertEquals("密码错误", status(pwd));
		click(pwd.findViewById(R.id.cancel_btn));
		// a device gone from the network since the search: no_this_id
		network("3003:1:台灯:4321;3004:1:风扇:5678");
		// 电视 was found by the earlier search but is gone from the network now, so its login
		// reports that there is no such id.
		pwd = tap(lv, "电视");
		assertEquals("没有此设备ID", status(pwd));
		// Only 台灯 was stored across the three attempts.
		assertEquals(1, MainActivity.equiplist.size());
	}

	@Test
	public void theScreenGoesOnWhileTheChosenDeviceIsAskedForItsStateAndName() throws Exception {
		devices("");
		MainActivity a = start();
		network("3001:1:插座:" + MainActivity.uuid);
		click(a.findViewById(R.id.main_frag_nearby));
		Dialog pwd = tap((ExpandableListView) a.findViewById(R.id.timer_equip_list), "插座");
		// The tap must return within a second, because the state and name queries run off the main
		// thread while the screen goes on.
		assertTrue(busy(pwd.findViewById(R.id.confirm_btn)) < 1000);
		assertEquals("配置成功", text(awaitDialogAfter(pwd).getWindow().getDecorView(), R.id.message));
	}

	/** Taps v; returns how long (ms) the tap and what it queued kept the main thread. */
	public static long busy(View v) throws InterruptedException {
		Thread.sleep(510); // past ClickUtils' guard, so click itself does not wait
		// Measures wall-clock time around click, which includes whatever the click ran on the main
		// thread.
		long t = System.currentTimeMillis();
		click(v);
		return System.currentTimeMillis() - t;
	}

	/** Sets the devices on the network without resetting the screens (TestApp.devices does). */
	static void network(String devices) {
		System.setProperty("SMART_DEVICES", devices + ";;");
	}

	/** Taps the not-added row with this name; returns the password dialog it opens. */
	static Dialog tap(ExpandableListView lv, String name) {
		// Expanding group 0 first lays out its children so the row can be found.
		rows(lv, 0);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Matches on the name text of any laid-out child that has a timer_name view; group
			// rows without one are skipped.
			if (v.findViewById(R.id.timer_name) != null && text(v, R.id.timer_name).equals(name)) {
				int pos = lv.getPositionForView(v);
				// performItemClick goes through the list's item click handling, and idle lets that
				// handling open the dialog.
				lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
				idle();
				return ShadowDialog.getLatestDialog();
			}
		}
		// A name that is not laid out fails the test here rather than clicking another row.
		throw new AssertionError(name + " not in the not-added group");
	}

	static void type(Dialog d, String pwd) {
		((TextView) d.findViewById(R.id.password)).setText(pwd);
	}

	/** Confirms the password dialog and waits for the status line's text. */
	static String status(final Dialog d) {
		click(d.findViewById(R.id.confirm_btn));
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// The status line becomes visible when the login has ended, and by then the
				// progress bar must be hidden.
				return d.findViewById(R.id.pwd_text).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, d.findViewById(R.id.pwd_progressBar).getVisibility());
		return text(d.getWindow().getDecorView(), R.id.pwd_text);
	}

	static Dialog awaitDialogAfter(final Dialog d) {
		await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Waits until a dialog newer than d is the latest, then requires d to be closed,
				// since the result replaced it.
				return ShadowDialog.getLatestDialog() != d;
			}
		});
		assertTrue(!d.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * IdConfigThread polls once a real second: waits (at most 15 s) with the main looper running
	 * and its clock kept in step, so the screens' delayed steps come due.
	 */
	public static void await(BooleanSupplier done) {
		// At most 15 s of real time. Each round sleeps 100 ms and advances the looper 100 ms,
		// keeping its clock in step with the real one.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** The rows shown under group g, as "name id mode". */
	static List<String> rows(ExpandableListView lv, int g) {
		// Expanding lays out the group's children, and idle runs the work this posts.
		lv.expandGroup(g);
		idle();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Maps each laid-out child back to its packed position and keeps only the child rows
			// of group g, skipping group headers and the other group. Rows outside the view are
			// not counted.
			long p = lv.getExpandableListPosition(lv.getPositionForView(v));
			if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
					&& ExpandableListView.getPackedPositionGroup(p) == g) {
				r.add(text(v, R.id.timer_name) + " " + text(v, R.id.nearby_equip_id) + " " + text(v, R.id.nearby_equip_remote));
			}
		}
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
