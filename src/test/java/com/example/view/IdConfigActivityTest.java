/*
 * Exercises the screen that adds a device from a typed ID and password. configure fills both
 * fields, taps configure and returns the newest dialog. message reads a plain validation dialog,
 * while result waits for the progress dialog's bar to disappear and returns its state line. A
 * success adds the device to MainActivity.equiplist and finishes with RESULT_OK, and failures
 * leave the list empty and the screen open.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;
import com.example.fragment.FragmentNearbyTest;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IdConfigActivityTest {

	@Test
	public void typedIdOfADeviceSetUpWithThisPhoneIsStoredAndReturnsOk() {
		devices("");
		start();
		// SMART_DEVICES is set after start, with this phone's MainActivity.uuid in the password
		// field; the stored bean then carries the uid, type and name from that entry.
		System.setProperty("SMART_DEVICES", "3005:2:卧室:" + MainActivity.uuid + ";;");
		IdConfigActivity a = Robolectric.buildActivity(IdConfigActivity.class).setup().get();
		Dialog d = configure(a, "TAF13005", "");
		assertEquals("添加成功.", result(d));
		click(d.findViewById(R.id.cancel_btn));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		EquipBean eb = MainActivity.equiplist.get(0);
		assertEquals(3005, eb.getUID());
		assertEquals(2, eb.getType());
		assertEquals("卧室", eb.getName());
	}

	@Test
	public void idIsNormalisedAndAnEmptyPasswordIsRetriedAsFourZeros() {
		devices("3006:1:插座:0000");
		start();
		IdConfigActivity a = Robolectric.buildActivity(IdConfigActivity.class).setup().get();
		// The ID has a lower-case prefix and spaces yet still reaches uid 3006; the stored
		// password is 0000, the one the device was seeded with.
		Dialog d = configure(a, " taf1 3006 ", "");
		assertEquals("添加成功.", result(d));
		assertEquals("0000", MainActivity.equiplist.get(0).getPassword());
	}

	@Test
	public void badIdsAndFailedLoginsShowTheirMessage() {
		devices("3007:1:插座:1111");
		start();
		IdConfigActivity a = Robolectric.buildActivity(IdConfigActivity.class).setup().get();
		// "TAF1" with nothing after the prefix gets the empty-ID message and "TAF1-3007" the
		// wrong-ID message; both appear in a message dialog, not the progress dialog.
		assertEquals("请输入设备ID", message(configure(a, "TAF1", "")));
		assertEquals("请输入正确的ID", message(configure(a, "TAF1-3007", "")));
		Dialog d = configure(a, "3007", "2222");
		assertEquals("密码错误", result(d));
		// closing the dialog after a failure keeps the screen open
		click(d.findViewById(R.id.cancel_btn));
		assertTrue(!a.isFinishing());
		// An unknown uid 3999 ends with the no-such-device line, and after all the failures
		// nothing was stored and no result intent was set.
		assertEquals("没有此设备ID", result(configure(a, "3999", "1111")));
		assertTrue(MainActivity.equiplist.isEmpty());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void anIdTooLongForALongIsRefused() {
		devices("");
		start();
		IdConfigActivity a = Robolectric.buildActivity(IdConfigActivity.class).setup().get();
		// The 20 nines after the prefix are more digits than Long.MAX_VALUE, which has 19.
		assertEquals("请输入正确的ID", message(configure(a, "TAF199999999999999999999", "")));
	}

	@Test
	public void theScreenGoesOnWhileTheDeviceIsAskedForItsName() throws Exception {
		devices("");
		start();
		System.setProperty("SMART_DEVICES", "3008:1:插座:" + MainActivity.uuid + ";;");
		IdConfigActivity a = Robolectric.buildActivity(IdConfigActivity.class).setup().get();
		((TextView) a.findViewById(R.id.idconfig_id)).setText("3008");
		assertTrue(FragmentNearbyTest.busy(a.findViewById(R.id.idconfig_config)) < 1000);
		assertEquals("添加成功.", result(ShadowDialog.getLatestDialog()));
	}

	/** Types the ID and password, taps configure; returns the dialog it opens. */
	static Dialog configure(Activity a, String id, String pwd) {
		((TextView) a.findViewById(R.id.idconfig_id)).setText(id);
		((TextView) a.findViewById(R.id.idconfig_pwd)).setText(pwd);
		click(a.findViewById(R.id.idconfig_config));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the message line of a plain dialog, the kind the validation errors use.
	 */
	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** Waits for the progress dialog's result line. */
	static String result(final Dialog d) {
		// The bar turning GONE marks the state line as final, so the text is read only after await
		// sees that.
		FragmentNearbyTest.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return d.findViewById(R.id.config_bar).getVisibility() == View.GONE;
			}
		});
		return ((TextView) d.findViewById(R.id.config_state)).getText().toString();
	}
}
