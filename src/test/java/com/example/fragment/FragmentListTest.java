/*
 * Drives the device list tab of MainActivity as a person would. listTab puts devices on the
 * network and in the database, starts the activity and opens the tab, and the tests then read each
 * row through titles, row, shown and power. Two clocks matter here. idleFor advances the main
 * looper's clock, which the rows' offline timeout runs on, while pause and awaitRefresh spend real
 * time, which the tap guard and the refresh thread need. Reports and error statuses reach the rows
 * through CmdSender's static callbacks followed by idle.
 */
package com.example.fragment;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.controller.smart.CmdSender;
import com.example.bean.Define;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;
import com.example.view.FloorHeatingActivity;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;
import com.example.view.NewConfigActivity;
import com.example.view.SwitchActivity;
import com.example.view.ThermostatActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device list tab on the stand-in's devices; 卧室 is not on the network. */
@RunWith(RobolectricTestRunner.class)
public class FragmentListTest {

	/**
	 * Devices on the network, as uid:type:name:password separated by semicolons, in the same order
	 * as equip's arguments. 5003 (卧室) is absent, so its row can only show an error status.
	 */
	private static final String NET = "5001:2:客厅:1111;5002:1:插座:;5004:3:地暖:;5005:2:书房:5678";
	/**
	 * The activity that listTab started; every row helper reads its views, so listTab must run
	 * first in each test.
	 */
	private MainActivity a;

	/** Stores 地暖, 卧室, the extra ones, 插座, 客厅 (the list shows the newest first); opens the list tab. */
	private void listTab(EquipBean... extra) {
		// Insertion order matters because the list shows the newest first. With one extra device
		// 书房, for example, the rows read 客厅, 插座, 书房, 卧室, 地暖.
		List<EquipBean> stored = new ArrayList<EquipBean>();
		stored.add(equip(5004, 3, "地暖", ""));
		stored.add(equip(5003, 2, "卧室", ""));
		for (EquipBean eb : extra) {
			stored.add(eb);
		}
		stored.add(equip(5002, 1, "插座", ""));
		stored.add(equip(5001, 2, "客厅", "1111"));
		devices(NET, stored.toArray(new EquipBean[0]));
		a = start();
		// Clicking the tab button builds the list fragment, so the rows exist only after this.
		click(a.findViewById(R.id.main_frag_list));
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.listView);
	}

	private List<String> titles() {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++) {
			// Header views have no title TextView, so t is null for them and they are left out;
			// the result holds row names only, in screen order.
			TextView t = (TextView) list().getChildAt(i).findViewById(R.id.example_row_tv_title);
			if (t != null) {
				r.add(t.getText().toString());
			}
		}
		return r;
	}

	private View row(String name) {
		// titles skips headers, so its index is shifted by the header count to get the child
		// position; this assumes the headers sit above the rows.
		return list().getChildAt(titles().indexOf(name) + list().getHeaderViewsCount());
	}

	/** What the row shows: its temperatures, "loading" or "offline". */
	private String shown(String name) {
		View r = row(name);
		// The checks run in order of precedence: a visible progress bar wins over the offline
		// image, and the temperature text, such as 20/25, is read only when neither is shown.
		if (r.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
			return "loading";
		}
		if (r.findViewById(R.id.imageview_offline).getVisibility() == View.VISIBLE) {
			return "offline";
		}
		return ((TextView) r.findViewById(R.id.example_row_tv_temp)).getText().toString();
	}

	private int power(String name) {
		// Compares the drawable resource the button's background was created from, which tells the
		// cooling and heating, on and off pictures apart.
		return shadowOf(row(name).findViewById(R.id.list_power).getBackground()).getCreatedFromResId();
	}

	private static void pause(long ms) {
		try {
			// Spends real time without advancing the looper's clock, which is what idleFor does
			// instead.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due, so the
		// offline timeout is reached without waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action, long down, float x, float y) {
		// Every event of one gesture carries the same down time so the list treats them as one
		// gesture. The 20 ms of looper time lets the list handle each step before the next.
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		list().dispatchTouchEvent(ev);
		ev.recycle();
		idleFor(20);
	}

	/** A finger's tap on the row's name, with the real half second of ClickUtils' guard around it. */
	private void tap(String name) {
		// The 510 ms sleeps on both sides keep this tap clear of the half-second guard after any
		// earlier click, and keep the next click clear of this one.
		pause(510);
		// x = 60 lands on the row's name and y is the row's vertical middle; a row from 100 to
		// 180, for example, gives y = 140.
		float y = row(name).getTop() + row(name).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 60, y);
		touch(MotionEvent.ACTION_UP, down, 60, y);
		// Runs 200 ms of looper time so anything the tap posted with a delay comes due before the
		// checks.
		idleFor(200);
		pause(510);
	}

	/** A finger's swipe of the row to the left, which opens it on its delete action. */
	private void swipe(String name) {
		float y = row(name).getTop() + row(name).getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, 250, y);
		// Moves from 220 down to 10 in steps of 30, eight moves in all. The finger travels 240 px
		// left from its start at 250.
		for (int x = 220; x >= 10; x -= 30) {
			touch(MotionEvent.ACTION_MOVE, down, x, y);
		}
		touch(MotionEvent.ACTION_UP, down, 10, y);
	}

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if the latest dialog was already dismissed, so a stale message is never read.
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Waits (real time) until the refresh thread's last device, 地暖, has reported again. */
	private void awaitRefresh() {
		// A real-time limit of 10 s, because the refresh thread does not run on the looper and
		// advancing the looper's clock cannot hurry it.
		long end = System.currentTimeMillis() + 10000;
		// 地暖 is the last device the thread asks, so once it shows 20/25 again every device has
		// been asked; idle lets each posted result reach its row.
		while (!"20/25".equals(shown("地暖")) && System.currentTimeMillis() < end) {
			pause(50);
			idle();
		}
		assertEquals("20/25", shown("地暖"));
	}

	private Intent started(Class<?> cls) {
		// Takes the next started intent, so each call checks one start and a later call sees the
		// one after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	// ---- what a person does ----

	@Test
	public void rowsShowReportOfflineAndErrorStatus() {
		listTab();
		// Newest first, the reverse of the order in which listTab stored them.
		assertEquals("[客厅, 插座, 卧室, 地暖]", titles().toString());
		// set / room temperature from each device's report; the floor heating in heating colours
		assertEquals("20/25", shown("客厅"));
		assertEquals(R.drawable.button_switch_cooling_off_small, power("客厅"));
		assertEquals("20/25", shown("地暖"));
		assertEquals(R.drawable.button_switch_heating_off_small, power("地暖"));
		// not on the network: its error status
		assertEquals("offline", shown("卧室"));
		// a socket gives no UART report: loading, then offline after the wait
		assertEquals("loading", shown("插座"));
		// Eight seconds of looper time reach the offline timeout for rows still loading, while
		// rows that have already reported keep their temperatures.
		idleFor(8000);
		assertEquals("offline", shown("插座"));
		assertEquals("20/25", shown("客厅"));
	}

	@Test
	public void powerButtonSwitchesTheDeviceAndTheRowShowsItsReport() {
		listTab();
		// One click turns 客厅 on, switching its picture and setting its state in the database to 1;
		// a second click brings both back to 0.
		click(row("客厅").findViewById(R.id.list_power));
		assertEquals(R.drawable.button_switch_cooling_on_small, power("客厅"));
		assertEquals(1, MainActivity.db.getEquipState(5001));
		click(row("地暖").findViewById(R.id.list_power));
		assertEquals(R.drawable.button_switch_heating_on_small, power("地暖"));
		click(row("客厅").findViewById(R.id.list_power));
		assertEquals(R.drawable.button_switch_cooling_off_small, power("客厅"));
		assertEquals(0, MainActivity.db.getEquipState(5001));
	}

	@Test
	public void powerButtonSwitchesADeviceReportedInStateTwoOn() {
		listTab();
		// Injects an on/off state of 2 for 5001. After the reload the row shows the off picture,
		// and one click moves the state to 1 rather than to 0.
		CmdSender.GetOnoffStateCallback(5001, 1, new int[] { 2 });
		idle();
		FragmentList.listhandler.sendEmptyMessage(Define.RELOAD_LISTFRAGMENT); // the list is read again from the database
		idle();
		assertEquals(R.drawable.button_switch_cooling_off_small, power("客厅"));
		click(row("客厅").findViewById(R.id.list_power));
		assertEquals(R.drawable.button_switch_cooling_on_small, power("客厅"));
		assertEquals(1, MainActivity.db.getEquipState(5001));
	}

	@Test
	public void refreshAllMarksRowsLoadingAndAsksEveryDeviceAgain() {
		listTab();
		// button_allClose starts the refresh: rows of devices on the network go back to loading
		// until the refresh thread hears from them again.
		click(a.findViewById(R.id.button_allClose));
		assertEquals("loading", shown("客厅"));
		assertEquals("loading", shown("地暖"));
		assertEquals("loading", shown("插座"));
		// the login before the wait already brought the missing device's status back
		assertEquals("offline", shown("卧室"));
		awaitRefresh();
		assertEquals("20/25", shown("客厅"));
		// The socket sends no UART report, so it stays loading after the others have reported.
		assertEquals("loading", shown("插座"));
	}

	/** The list tab, after 客厅 and 地暖 got desktop shortcuts. */
	private void listWithShortcuts() {
		listTab();
		// The shortcuts go straight into the database. Visiting the desktop tab and coming back
		// makes FragmentUsely.Desklist hold both before a delete.
		shortcut(5001, "客厅");
		shortcut(5004, "地暖");
		click(a.findViewById(R.id.main_frag_usely));
		click(a.findViewById(R.id.main_frag_list));
	}

	@Test
	public void deleteRemovesTheDeviceFromListDatabaseAndDesktop() {
		listWithShortcuts();
		// The swipe must leave the second action button shown, so that the click on it is a tap a
		// person could make.
		swipe("客厅");
		View action = row("客厅").findViewById(R.id.example_row_b_action_2);
		assertTrue(action.isShown());
		// Deleting asks first; only the dialog's confirm button removes the device.
		click(action);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		assertEquals("[插座, 卧室, 地暖]", titles().toString());
		// A delete must reach every copy: the database, MainActivity.equiplist, the desktop's list
		// and stored shortcuts, and the grid once the desktop tab is shown again. Only 地暖's
		// shortcut is left.
		assertEquals(3, MainActivity.db.getEquipList().size());
		assertEquals(3, MainActivity.equiplist.size());
		assertEquals(1, FragmentUsely.Desklist.size());
		assertEquals(5004, MainActivity.db.getDesktopList().get(0).getUID());
		click(a.findViewById(R.id.main_frag_usely));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.vgv)).getChildCount());
	}

	@Test
	public void tapOpensTheScreenOfItsTypeOrShowsTheMessage() {
		listTab();
		tap("客厅");
		// Type 2 opens ThermostatActivity, type 3 opens FloorHeatingActivity and type 1 opens
		// SwitchActivity, each with the device's uid and name as extras.
		Intent i = started(ThermostatActivity.class);
		assertEquals(5001, i.getLongExtra("uid", 0));
		assertEquals("客厅", i.getStringExtra("name"));
		tap("地暖");
		assertEquals(5004, started(FloorHeatingActivity.class).getLongExtra("uid", 0));
		// a socket opens whatever its row shows
		tap("插座");
		// The socket's row is still loading here, yet it opens its screen, unlike a loading
		// thermostat.
		assertEquals("插座", started(SwitchActivity.class).getStringExtra("name"));
		tap("卧室");
		// A row with an error status shows the status's message instead of starting a screen.
		assertEquals("设备离线", dialogText());
		assertNull(shadowOf(a).getNextStartedActivity());
		// while the refresh waits its second before asking, the rows are loading
		click(a.findViewById(R.id.button_allClose));
		// The refresh waits a second before asking, so this tap falls inside the loading window
		// and only the loading message appears.
		tap("客厅");
		assertEquals("设备正在加载", dialogText());
		assertNull(shadowOf(a).getNextStartedActivity());
		awaitRefresh();
	}

	@Test
	public void configButtonOffersIdAndNewSetup() {
		listTab();
		click(a.findViewById(R.id.button_config));
		Dialog d = ShadowDialog.getLatestDialog();
		TextView id = (TextView) d.findViewById(R.id.congfig_id);
		assertEquals("ID添加", id.getText().toString());
		// Each choice closes the dialog and starts its own screen; the dialog is opened again for
		// the second choice.
		click(id);
		assertFalse(d.isShowing());
		started(IdConfigActivity.class);
		click(a.findViewById(R.id.button_config));
		d = ShadowDialog.getLatestDialog();
		TextView fresh = (TextView) d.findViewById(R.id.congfig_new);
		assertEquals("新设备配置", fresh.getText().toString());
		click(fresh);
		started(NewConfigActivity.class);
	}

	// ---- the rules they rest on ----

	/** Byte 10: on 0x80, heating 0x40, floor heating 0x20, fan 0..3; byte 11 set, byte 12 room. */
	@Test
	public void reportFrameFields() {
		listTab();
		// 0x80|0x40|0x20|0x02 sets on, heating, floor heating and fan 2. The row shows byte 12
		// before the slash and byte 11 after it, so set 30 and room 22 give 22/30, with the
		// heating-on picture.
		report(5001, 0x80 | 0x40 | 0x20 | 0x02, 30, 22, 18);
		assertEquals("22/30", shown("客厅"));
		assertEquals(R.drawable.button_switch_heating_on_small, power("客厅"));
		// the floor heating bit makes it a floor heating
		tap("客厅");
		started(FloorHeatingActivity.class);
		String[] labels = { "Lo", "HI", "E1", "E2" };
		for (int k = 0; k < 4; k++) {
			// Byte 12 values 122 to 125 show as Lo, HI, E1 and E2 instead of a number; 124, for
			// example, gives E1/30. Byte 10 of 0 gives the cooling-off picture.
			report(5001, 0x00, 30, 122 + k, 18);
			assertEquals(labels[k] + "/30", shown("客厅"));
			assertEquals(R.drawable.button_switch_cooling_off_small, power("客厅"));
		}
		// a frame of 17 bytes is dropped
		report(5001, 0x80, 26, 21, 17);
		// The dropped 17-byte frame leaves the last value shown, E2/30.
		assertEquals("E2/30", shown("客厅"));
	}

	@Test
	public void offlineTimeoutMarksOnlyRowsStillLoading() {
		listTab();
		// Puts the socket offline before the refresh, so the later checks see a timeout started by
		// the refresh.
		idleFor(8000);
		assertEquals("offline", shown("插座"));
		// the others' reports during the wait do not cancel the socket's timeout
		click(a.findViewById(R.id.button_allClose));
		awaitRefresh();
		// The timeout counts from the refresh: at 7.9 s of looper time the socket is still
		// loading, and 0.2 s later it is offline. The other devices' reports in between did not
		// reset it.
		idleFor(7900);
		assertEquals("loading", shown("插座"));
		idleFor(200);
		assertEquals("offline", shown("插座"));
		assertEquals("20/25", shown("客厅"));
		assertEquals("20/25", shown("地暖"));
	}

	@Test
	public void errorStatusesShowTheirMessage() {
		// 书房 is stored with a password that differs from the network's 5678, so its login fails
		// and the row shows an error status from the start.
		listTab(equip(5005, 2, "书房", "bad"));
		assertEquals("offline", shown("书房"));
		// a failed device keeps its status through the wait
		idleFor(8000);
		// After the eight seconds the row still gives the password message, not the offline one.
		tap("书房");
		assertEquals("密码错误", dialogText());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		tap("卧室");
		assertEquals("设备离线", dialogText());
		// Each injected error status marks the row offline and gives its own message: -983 and -1
		// map to the two texts below.
		int[] status = { -983, -1 };
		String[] text = { "设备无法远程控制", "设备异常" };
		for (int k = 0; k < 2; k++) {
			CmdSender.GetErrorDataCallback(5001, 1, new int[] { status[k] });
			idle();
			assertEquals("offline", shown("客厅"));
			tap("客厅");
			assertEquals(text[k], dialogText());
		}
		// The error callback also stores -1 as the target and -2 as the current temperature for
		// the device.
		assertEquals(-1, MainActivity.db.getEquipTartgetTemp(5001));
		assertEquals(-2, MainActivity.db.getEquipCurrentTemp(5001));
		// None of the error rows started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deleteKeepsListAndDesktopInStep() {
		listWithShortcuts();
		// cancel keeps it
		swipe("客厅");
		click(row("客厅").findViewById(R.id.example_row_b_action_2));
		// Cancel leaves all four devices stored.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn));
		assertEquals(4, MainActivity.db.getEquipList().size());
		// a device without a shortcut leaves the desktop as it is
		swipe("插座");
		click(row("插座").findViewById(R.id.example_row_b_action_2));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		assertEquals("[客厅, 卧室, 地暖]", titles().toString());
		// 插座 had no shortcut, so both shortcuts stay in the desktop's list and in the database.
		assertEquals(2, FragmentUsely.Desklist.size());
		assertEquals(2, MainActivity.db.getDesktopList().size());
		// the open row was closed: a tap opens the device again
		tap("客厅");
		// The row left open by the swipe was closed by the delete, so the tap reaches the row and
		// opens the device.
		started(ThermostatActivity.class);
	}

	private void shortcut(long uid, String name) {
		DesktopBean d = new DesktopBean();
		// Type 2 with picId 0 is a device shortcut that takes its picture from the device's own
		// record.
		d.setType(2);
		d.setUID(uid);
		d.setName(name);
		d.setPicId("0");
		MainActivity.db.addDesktopItem(d);
	}

	/** A UART report as the device library hands it over, n bytes long. */
	private static void report(long uid, int b10, int set, int room, int n) {
		// Bytes 10 to 12 are written, so n must be at least 13; the rest stays zero. n is also
		// passed as the frame's length, which is how the 17-byte case differs from 18.
		byte[] f = new byte[n];
		f[0] = (byte) 0xA1;
		f[1] = (byte) 0x81;
		f[10] = (byte) b10;
		f[11] = (byte) set;
		f[12] = (byte) room;
		// idle runs what the callback posted to the main thread, so the row shows the frame by the
		// time report returns.
		CmdSender.GetUartDataCallback(uid, n, f);
		idle();
	}
}
