/*
 * Tests the on/off switch screen against the simulated CmdSender. The power button's text follows
 * the device state, and a reported state of 2 shows as off, after which a tap sends 1. Error codes
 * from the device or its library show a message dialog, and confirming it closes the screen. open
 * builds the screen with the device list's extras and idles, so its first state read has landed
 * before anything is checked.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.controller.smart.CmdSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {

	/** Opens the switch screen with the extras the device list's row gives it. */
	static ActivityController<SwitchActivity> open(long uid, String name) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SwitchActivity.class);
		i.putExtra("uid", uid);
		i.putExtra("name", name);
		ActivityController<SwitchActivity> c = Robolectric.buildActivity(SwitchActivity.class, i).setup();
		idle();
		return c;
	}

	static String power(SwitchActivity a) {
		return ((Button) a.findViewById(R.id.switch_power)).getText().toString();
	}

	@Test
	public void powerButtonTogglesTheDevice() {
		devices("3001:1:插座:1234", equip(3001, 1, "插座", "1234"));
		start();
		// The state is set on the sender before the screen opens, so the first button text has to
		// come from reading the device.
		MainActivity.cmdSender.ndkSetState(3001, 1); // switched on elsewhere
		SwitchActivity a = open(3001, "插座").get();
		assertEquals("插座", ((TextView) a.findViewById(R.id.switch_devname)).getText().toString());
		assertEquals("开", power(a));
		click(a.findViewById(R.id.switch_power));
		assertEquals("关", power(a));
		// a new screen reads the device's state
		assertEquals("关", power(open(3001, "插座").get()));
	}

	@Test
	public void powerFromStatus2SwitchesOn() {
		devices("3001:1:插座:1234", equip(3001, 1, "插座", "1234"));
		start();
		// sent starts at 9 so that a later 1 can only come from an ndkSetState call.
		final int[] sent = { 9 };
		MainActivity.cmdSender = new CmdSender() {
			@Override
			public int ndkSetState(long uid, int state) {
				sent[0] = state;
				return super.ndkSetState(uid, state);
			}
		};
		SwitchActivity a = open(3001, "插座").get();
		// The static callback is called directly to deliver state 2 for uid 3001, as if the device
		// had reported it; idle then lets the screen show it.
		CmdSender.GetOnoffStateCallback(3001, 1, new int[] { 2 });
		idle();
		assertEquals("关", power(a));
		click(a.findViewById(R.id.switch_power));
		assertEquals(1, sent[0]);
	}

	@Test
	public void errorStatusesShowTheirMessageAndClose() {
		// 3002 is stored with 0000 while the simulated device has 1234, and 3003 is stored but not
		// listed in the device string.
		devices("3001:1:插座:1234;3002:1:台灯:1234", equip(3001, 1, "插座", "1234"),
				equip(3002, 1, "台灯", "0000"), equip(3003, 1, "离线", "1234"));
		start();
		String[] expected = { "密码错误，请删除设备后重新配置", "设备离线", "没有控制权限", "设备离线" };
		for (int i = 0; i < expected.length; i++) {
			// 3002: wrong password (-984), 3003: not on the network (-995), then the library's 1016, 1005
			SwitchActivity a = open(i < 2 ? 3002 + i : 3001, "x").get();
			if (i >= 2) {
				CmdSender.GetErrorDataCallback(3001, 1, new int[] { i == 2 ? 1016 : 1005 });
				idle();
			}
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(expected[i], ((TextView) d.findViewById(R.id.message)).getText().toString());
			click(d.findViewById(R.id.confirm_btn));
			assertTrue(a.isFinishing());
		}
	}
}
