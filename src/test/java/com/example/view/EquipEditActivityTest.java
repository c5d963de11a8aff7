/*
 * Tests the thermostat settings screen, EquipEditActivity, which ThermostatActivity starts for a
 * result. before() seeds two devices and opens the thermostat screen for 3001. It captures the
 * intent that the edit button starts, so every test builds the settings screen from that same
 * intent and can feed a result back to the thermostat. Screens.before and Screens.after bracket
 * each test. The checks read MainActivity.db, MainActivity.equiplist and the command sender.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.start;
import static com.example.view.Screens.confirm;
import static com.example.view.Screens.dialog;
import static com.example.view.Screens.dialogText;
import static com.example.view.Screens.open;
import static com.example.view.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;
import com.example.fragment.DeskSteps;
import com.example.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EquipEditActivityTest {

	private ThermostatActivity thermostat;
	private Intent edit;

	@Before
	public void before() {
		Screens.before();
		devices("3001:2:客厅:1234;3002:3:卧室:", equip(3001, 2, "客厅", "1234"), equip(3002, 3, "卧室", ""));
		start();
		thermostat = open(ThermostatActivity.class, 3001, "客厅");
		click(thermostat.findViewById(R.id.thermostat_edit));
		// The intent is taken, not run, so each test builds a fresh settings screen from it and
		// receiveResult can match it later.
		edit = shadowOf(thermostat).getNextStartedActivityForResult().intent;
	}

	@After
	public void after() {
		Screens.after();
	}

	@Test
	public void settingsLoadFromTheDeviceAndRenameTimerAndIconStay() {
		EquipEditActivity e = open(EquipEditActivity.class, edit);
		assertEquals("客厅", text(e, R.id.equipedit_name));
		assertEquals("1234", text(e, R.id.equipedit_pwd));
		assertEquals("远程", text(e, R.id.equipedit_localmode));
		assertEquals("无执行", text(e, R.id.equipedit_repeat));

		((EditText) e.findViewById(R.id.equipedit_name)).setText("书房");
		click(e.findViewById(R.id.equipedit_editname));
		confirm();
		assertEquals("设备名称修改成功", dialogText(R.id.message));
		assertEquals("书房", MainActivity.db.getEquipName(3001));

		click(e.findViewById(R.id.equipedit_opentime));
		Dialog time = dialog();
		((WheelView) time.findViewById(R.id.cur)).setCurrentItem(7);
		((WheelView) time.findViewById(R.id.set)).setCurrentItem(30);
		click(time.findViewById(R.id.ok));
		click(e.findViewById(R.id.equipedit_opentimerselect));
		click(e.findViewById(R.id.equipedit_repeat));
		// Ticking boxes 1 and 3 shows up later as days 1 and 3 in the repeat label.
		click(dialog().findViewById(R.id.checkBox1));
		click(dialog().findViewById(R.id.checkBox3));
		confirm();

		click(e.findViewById(R.id.edit_icon));
		// Item 1 of the icon dialog starts SelectImageActivity, and grid position 3 is stored as
		// "i3".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		Activity select = open(SelectImageActivity.class, pick.intent);
		GridView grid = (GridView) select.findViewById(R.id.gridView1);
		grid.performItemClick(null, 3, 3);
		// The picker's result is handed back by hand, because Robolectric does not pass results
		// between activities on its own.
		shadowOf(e).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("i3", MainActivity.db.getEquipPic(3001));

		// a new settings screen shows what the device and the database kept
		e = open(EquipEditActivity.class, edit);
		assertEquals("书房", text(e, R.id.equipedit_name));
		assertEquals("07:30", text(e, R.id.equipedit_opentime));
		assertTrue(((CheckBox) e.findViewById(R.id.equipedit_opentimerselect)).isChecked());
		assertEquals("每周1/3/执行", text(e, R.id.equipedit_repeat));
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) e.findViewById(R.id.edit_icon)).getDrawable();
		assertEquals(MainActivity.imageId[3], shadowOf(icon.getBitmap()).getCreatedFromResId());
	}

	@Test
	public void cropWithoutAPictureKeepsTheIcon() {
		EquipEditActivity e = open(EquipEditActivity.class, edit);
		String before = MainActivity.db.getEquipPic(3001);
		// A crop result whose data is null must leave the stored picture key as it was.
		DeskSteps.cropIcon(e, R.id.edit_icon, new Intent().putExtra("data", (Bitmap) null));
		assertEquals(before, MainActivity.db.getEquipPic(3001));
	}

	@Test
	public void passwordLocalModeAndLinkedDevicesReachTheDevice() {
		EquipEditActivity e = open(EquipEditActivity.class, edit);
		((EditText) e.findViewById(R.id.equipedit_pwd)).setText("5678");
		click(e.findViewById(R.id.equipedit_editpwd));
		confirm();
		assertEquals("设备密码修改成功", dialogText(R.id.message));
		// the next login uses the new password
		for (EquipBean eb : MainActivity.equiplist) {
			if (eb.getUID() == 3001) {
				assertEquals("5678", eb.getPassword());
			}
		}

		click(e.findViewById(R.id.equipedit_localmodechange));
		confirm();
		assertEquals("本地", text(e, R.id.equipedit_localmode));

		click(e.findViewById(R.id.equipedit_linktable));
		// The link list is the first child of the dialog's message layout; it offers one row,
		// because 3002 is the only other device.
		ListView hosts = (ListView) ((ViewGroup) dialog().findViewById(R.id.message_layout)).getChildAt(0);
		assertEquals(1, hosts.getCount());
		// Lays out the rows so that getChildAt(0) exists before the click.
		shadowOf(hosts).populateItems();
		click(hosts.getChildAt(0).findViewById(R.id.equiplistadd_checkBox));
		confirm();
		// Each link shows as "1-" followed by the linked uid and a newline.
		assertEquals("1-3002\n", text(e, R.id.edit_relate_id));
		assertEquals(1, MainActivity.cmdSender.ndkGetLinkTable());
	}

	@Test
	public void deleteRemovesTheDeviceAndClosesTheControlScreen() {
		EquipEditActivity e = open(EquipEditActivity.class, edit);
		click(e.findViewById(R.id.equipedit_delete));
		confirm();
		assertTrue(e.isFinishing());
		// This is the result code the edit screen finishes with after a delete; the thermostat
		// screen finishes when it receives it.
		assertEquals(0x110, shadowOf(e).getResultCode());
		assertEquals(1, MainActivity.db.getEquipList().size());
		assertEquals(1, MainActivity.equiplist.size());
		// Null data is enough, because the thermostat screen acts on the code alone.
		shadowOf(thermostat).receiveResult(edit, shadowOf(e).getResultCode(), null);
		assertTrue(thermostat.isFinishing());
	}
}
