/*
 * Tests EquipEditActivity_Switch, the settings screen that SwitchActivity starts for a stored
 * switch. settings() opens the switch screen, takes the intent that its edit button starts and
 * pauses it. It then builds the settings screen from that intent. back() returns the result and
 * resumes the switch screen. The fields sw and started carry this pair between the two helpers, so
 * back() must follow a settings() call. Other tests seed timers through the command sender's timer
 * list or a raw frame, and check how the screen splits them into times, enable boxes and days.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.controller.smart.CmdSender;
import com.example.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EquipEditActivity_SwitchTest {

	static final long UID = 3001;
	ActivityController<SwitchActivity> sw;
	Intent started;

	/** A stored switch on the stand-in, its control screen, then its settings by the edit button. */
	EquipEditActivity_Switch openSettings() {
		devices("3001:1:插座:1234;3002:1:台灯:", equip(UID, 1, "插座", "1234"), equip(3002, 1, "台灯", ""));
		start();
		return settings();
	}

	EquipEditActivity_Switch settings() {
		sw = SwitchActivityTest.open(UID, "插座");
		click(sw.get().findViewById(R.id.switch_edit));
		// getNextStartedActivity takes the intent off Robolectric's queue, so it is read right
		// after the click.
		started = shadowOf(sw.get()).getNextStartedActivity();
		// Pausing the switch screen before the settings screen starts follows the real lifecycle,
		// so back() can resume it.
		sw.pause();
		EquipEditActivity_Switch e = Robolectric.buildActivity(EquipEditActivity_Switch.class, started).setup().get();
		// This idle runs what onCreate posted; after the sleep, the second idle delivers the
		// device's answers, and the loading dialog must already be closed by then.
		idle();
		// the loading wait ends on the device's answers, not by its timeout
		try {
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return e;
	}

	/** Back on the switch screen as Android returns: the result, then resume. */
	void back(EquipEditActivity_Switch e) {
		assertTrue(e.isFinishing());
		// The result is delivered before resume, the order Android uses, so the switch screen sees
		// the new name or the delete when it resumes.
		shadowOf(sw.get()).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		sw.resume();
		idle();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void renameAndChangePassword() {
		EquipEditActivity_Switch e = openSettings();
		assertEquals("插座", text(e, R.id.equipedit_name));
		assertEquals("1234", text(e, R.id.equipedit_pwd));
		EditText name = (EditText) e.findViewById(R.id.equipedit_name);
		assertTrue(name.isEnabled());
		name.setText("台灯2");
		click(e.findViewById(R.id.equipedit_editname));
		((EditText) e.findViewById(R.id.equipedit_pwd)).setText("4321");
		click(e.findViewById(R.id.equipedit_editpwd));
		// The command sender now holds the new password for this uid.
		assertEquals("4321", MainActivity.cmdSender.ndkGetDevPwd(UID));
		// the next start logs in with the new password
		assertEquals("4321", MainActivity.equiplist.get(1).getPassword());
		assertEquals(UID, MainActivity.equiplist.get(1).getUID());
		click(e.findViewById(R.id.equipedit_return));
		back(e);
		assertEquals("台灯2", text(sw.get(), R.id.switch_devname));
		assertEquals("台灯2", MainActivity.db.getEquipName(UID));
	}

	@Test
	public void openTimerIsReadBackFromTheDevice() {
		EquipEditActivity_Switch e = openSettings();
		TextView open = (TextView) e.findViewById(R.id.equipedit_opentime);
		assertEquals(View.VISIBLE, open.getVisibility());
		// cancelling the dialog for a timer never set keeps a time the screen can read back
		click(open);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
		assertEquals("00:00", open.getText().toString());
		click(open);
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.cur)).setCurrentItem(7);
		((WheelView) d.findViewById(R.id.set)).setCurrentItem(30);
		click(d.findViewById(R.id.ok));
		assertEquals("07:30", open.getText().toString());
		click(e.findViewById(R.id.equipedit_opentimerselect));
		click(e.findViewById(R.id.equipedit_return));
		back(e);
		// a new settings screen shows the timer the device sends back
		e = settings();
		assertTrue(((CheckBox) e.findViewById(R.id.equipedit_opentimerselect)).isChecked());
		assertEquals("07:30", text(e, R.id.equipedit_opentime));
	}

	@Test
	public void deleteRemovesTheDeviceAndClosesBothScreens() {
		EquipEditActivity_Switch e = openSettings();
		click(e.findViewById(R.id.equipedit_delete));
		// Accepts the delete dialog; back() then delivers the result that makes the switch screen
		// finish.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		back(e);
		assertTrue(sw.get().isFinishing());
		assertEquals(1, MainActivity.equiplist.size());
		// Only 3002 remains, and it now sits at index 0.
		assertEquals(3002, MainActivity.equiplist.get(0).getUID());
	}

	@Test
	public void timerListIsSplitIntoItsFields() {
		devices("3001:1:插座:1234", equip(UID, 1, "插座", "1234"));
		start();
		// the device holds a weekly open timer 07:30 and close timer 22:05, Monday to Friday (bits 1-5)
		MainActivity.cmdSender.ndkSetTimer(UID, new int[] { 1, 3, 1, 0, 30, 7, 1, 0x3E, 5, 2025,
				1, 3, 0, 0, 5, 22, 1, 0x3E, 5, 2025 });
		EquipEditActivity_Switch e = settings();
		assertEquals("07:30", text(e, R.id.equipedit_opentime));
		assertEquals("22:05", text(e, R.id.equipedit_closetime));
		assertTrue(((CheckBox) e.findViewById(R.id.equipedit_closetimerselect)).isChecked());
		// assertEquals compares exactly, and this label from the timer list differs in spacing
		// from the one built from the frame in frameTimersAndDaysAreShown.
		assertEquals("每周1/2/3/4/5/  执行", text(e, R.id.equipedit_repeat));
		// The split timers are also kept in the database, so the hour can be checked there without
		// the screen.
		assertEquals(22, MainActivity.db.getTimer(UID, 0).getHour());
	}

	@Test
	public void cancelledRepeatDaysAreDropped() {
		EquipEditActivity_Switch e = openSettings();
		click(e.findViewById(R.id.equipedit_repeat));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		click(d.findViewById(R.id.checkBox1));
		click(d.getButton(DialogInterface.BUTTON_NEGATIVE));
		click(e.findViewById(R.id.equipedit_repeat));
		assertFalse(((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void recycledLinkRowShowsItsOwnChoice() {
		devices("3001:1:插座:1234;3002:1:台灯:;3003:1:风扇:", equip(UID, 1, "插座", "1234"),
				equip(3002, 1, "台灯", ""), equip(3003, 1, "风扇", ""));
		start();
		EquipEditActivity_Switch e = settings();
		click(e.findViewById(R.id.equipedit_linktable));
		ListView hosts = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.message_layout)).getChildAt(0);
		// getView is called directly with a reused row, as a scrolling ListView does with recycled
		// views.
		View row = hosts.getAdapter().getView(0, null, hosts);
		click(row.findViewById(R.id.equiplistadd_checkBox));
		// The view ticked for position 0 is rebound to position 1, which was never ticked, so its
		// box must be clear; rebinding it to 0 must show the tick again.
		row = hosts.getAdapter().getView(1, row, hosts);
		assertFalse(((CheckBox) row.findViewById(R.id.equiplistadd_checkBox)).isChecked());
		assertTrue(((CheckBox) hosts.getAdapter().getView(0, row, hosts).findViewById(R.id.equiplistadd_checkBox)).isChecked());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		// The expected uid comes from the adapter's item id for row 0, so the check does not
		// depend on which device is listed first.
		assertEquals("1-" + hosts.getAdapter().getItemId(0) + "\n", text(e, R.id.edit_relate_id));
	}

	@Test
	public void frameTimersAndDaysAreShown() {
		devices("3001:2:客厅:", equip(UID, 2, "客厅", ""));
		start();
		// The screen is built directly with uid and type extras, without going through the switch
		// screen, so the frame alone fills it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EquipEditActivity_Switch.class);
		i.putExtra("uid", UID);
		i.putExtra("type", 2);
		EquipEditActivity_Switch e = Robolectric.buildActivity(EquipEditActivity_Switch.class, i).setup().get();
		idle();
		// open 07:30 and close 22:05 enabled, Monday to Friday
		byte[] f = new byte[18];
		f[9] = 0x3E;
		f[13] = (byte) 0x87;
		f[14] = 30;
		f[15] = (byte) 0x96;
		f[16] = 5;
		// Delivers the frame through CmdSender's static callback as 18 bytes from UID; the idle
		// then runs the screen updates that the callback posts.
		CmdSender.GetUartDataCallback(UID, 18, f);
		idle();
		assertEquals("07:30", text(e, R.id.equipedit_opentime));
		assertEquals("22:05", text(e, R.id.equipedit_closetime));
		assertEquals("每周1/2/3/4/5/执行", text(e, R.id.equipedit_repeat));
	}

	@Test
	public void timeoutAfterLeavingShowsNoDialog() throws InterruptedException {
		devices("3002:1:台灯:", equip(UID, 1, "插座", "1234")); // 3001 is not on the network
		start();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EquipEditActivity_Switch.class);
		i.putExtra("uid", UID);
		i.putExtra("type", 1);
		EquipEditActivity_Switch e = Robolectric.buildActivity(EquipEditActivity_Switch.class, i).setup().get();
		idle();
		// The screen is left at once, while its loading wait is still running.
		click(e.findViewById(R.id.equipedit_return));
		// Waits so that the loading timeout can fire after the screen has been left; no dialog may
		// be showing afterwards.
		Thread.sleep(5500);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void localModeLabel() {
		EquipEditActivity_Switch e = openSettings();
		assertEquals("远程", text(e, R.id.equipedit_localmode));
		click(e.findViewById(R.id.equipedit_localmodechange));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn)); // the warning
		assertEquals("本地", text(e, R.id.equipedit_localmode));
		click(e.findViewById(R.id.equipedit_localmodechange)); // back to remote without asking
		assertEquals("远程", text(e, R.id.equipedit_localmode));
	}
}
