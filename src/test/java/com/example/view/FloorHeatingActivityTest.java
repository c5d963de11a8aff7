/*
 * Drives the floor-heating thermostat screen under Robolectric through the Screens helpers. Each
 * test seeds simulated devices with TestApp.devices, starts the app, then opens the screen with
 * the uid and name extras. The main test works the controls in order: power, two plus taps, the
 * set-point wheel, power off, then refresh. It checks both the text shown and the drawable
 * resources the views were built from. Screens.before and Screens.after wrap every test, so
 * loading tasks wait on a paused executor until settle runs them.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static com.example.view.Screens.dialog;
import static com.example.view.Screens.image;
import static com.example.view.Screens.open;
import static com.example.view.Screens.settle;
import static com.example.view.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.ui.TempSetDialog;
import com.example.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloorHeatingActivityTest {

	@Before
	public void before() {
		Screens.before();
	}

	@After
	public void after() {
		Screens.after();
	}

	/**
	 * Returns the resource id the bottom layout's background drawable was created from, which is
	 * how the heating-on and heating-off panel images are told apart.
	 */
	private static int panel(FloorHeatingActivity f) {
		return shadowOf(f.findViewById(R.id.layout_bottom).getBackground()).getCreatedFromResId();
	}

	@Test
	public void controlsReachTheDeviceAndTheScreenShowsItsReport() {
		devices("3101:3:地暖:", equip(3101, 3, "地暖", ""));
		start();
		// open also settles the loading wait, so the first report's values 25 and 20 are already
		// on screen when checked.
		FloorHeatingActivity f = open(FloorHeatingActivity.class, 3101, "地暖");
		assertEquals("地暖", text(f, R.id.thermostat_text_title));
		assertEquals("25", text(f, R.id.thermostat_settemp));
		assertEquals("20", text(f, R.id.thermostat_curtemp));
		assertEquals(R.drawable.button_poweroff_heating_off, image(f, R.id.thermostat_power));
		assertEquals(R.drawable.dinuan_mirror_panguan, panel(f));

		click(f.findViewById(R.id.thermostat_power));
		assertEquals(R.drawable.button_poweroff_heating_on, image(f, R.id.thermostat_power));
		assertEquals(R.drawable.dinuan_mirror_nuanguan, panel(f));

		// Two taps raise the set point from 25 to 27; the real 1500 ms sleep and the idle after it
		// let any timed work the taps scheduled run before the text and colour are read.
		f.findViewById(R.id.thermostat_add).performClick();
		f.findViewById(R.id.thermostat_add).performClick();
		SystemClock.sleep(1500);
		idle();
		assertEquals("27", text(f, R.id.thermostat_settemp));
		assertEquals(Color.WHITE, ((TextView) f.findViewById(R.id.thermostat_settemp)).getCurrentTextColor());

		// Tapping the set point opens a TempSetDialog; wheel item 45 is chosen and confirmed, and
		// the set-point text must stay white.
		click(f.findViewById(R.id.thermostat_settemp));
		TempSetDialog wheel = (TempSetDialog) dialog();
		((WheelView) wheel.findViewById(R.id.set)).setCurrentItem(45); // 0..90
		click(wheel.findViewById(R.id.ok));
		assertEquals(Color.WHITE, ((TextView) f.findViewById(R.id.thermostat_settemp)).getCurrentTextColor());

		// Power goes off, then refresh asks for a new report; settle runs the queued loading wait
		// so the set point read back is the 45 picked on the wheel.
		click(f.findViewById(R.id.thermostat_power));
		click(f.findViewById(R.id.thermostat_refresh));
		settle();
		assertEquals("45", text(f, R.id.thermostat_settemp));
		assertEquals("20", text(f, R.id.thermostat_curtemp)); // off: the room stays
		assertEquals(R.drawable.dinuan_mirror_panguan, panel(f));
	}

	@Test
	public void setPointTapBeforeAReport() {
		devices("3101:3:地暖:", equip(3101, 3, "地暖", ""));
		start();
		Screens.setPointTapBeforeAReport(FloorHeatingActivity.class, 3101);
	}

	@Test
	public void roomCodesShowLoHiE1E2() {
		Screens.roomCodesShowLoHiE1E2(FloorHeatingActivity.class, 3, 3101);
	}
}
