/*
 * Drives ThermostatActivity under Robolectric for device 3001 and checks four things. Taps and
 * flings change the buttons, pages and set point. The UART frames sent carry that state and a
 * checksum. Plus and minus are held back and clamped. A missing answer blocks every control but
 * refresh. Screens.before and Screens.after bracket each test, and most tests call app() before
 * open() so that Screens.Frames records what is sent: its sent list holds every frame and last()
 * returns the newest.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static com.example.view.Screens.confirm;
import static com.example.view.Screens.dialog;
import static com.example.view.Screens.dialogText;
import static com.example.view.Screens.image;
import static com.example.view.Screens.open;
import static com.example.view.Screens.settle;
import static com.example.view.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import DalneZa.smartwifi.R;

import com.example.ui.TempSetDialog;
import com.example.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThermostatActivityTest {

	@Before
	public void before() {
		Screens.before();
	}

	@After
	public void after() {
		Screens.after();
	}

	/** The app started with the stand-in's thermostat 3001 stored; its UART frames are kept. */
	private static Screens.Frames app() {
		devices("3001:2:客厅:", equip(3001, 2, "客厅", ""));
		start();
		return Screens.Frames.install();
	}

	@Test
	public void controlsReachTheDeviceAndTheScreenShowsItsReport() {
		app();
		// The first values shown are 25 set, 20 in the room and power drawn off. The no-answer
		// test below shows the same 25 only after a report arrives, so these values come from the
		// device's answer.
		ThermostatActivity t = open(ThermostatActivity.class, 3001, "客厅");
		assertEquals("客厅", text(t, R.id.thermostat_text_title));
		assertEquals("25", text(t, R.id.thermostat_settemp));
		assertEquals("20", text(t, R.id.thermostat_curtemp));
		assertEquals(R.drawable.button_poweroff_cooling_off, image(t, R.id.thermostat_power));

		// Power on swaps the power icon to its on drawable and the auto button to its cooling one.
		// Choosing heating then redraws power in the heating set, so the icon family follows the
		// mode.
		click(t.findViewById(R.id.thermostat_power));
		assertEquals(R.drawable.button_poweroff_cooling_on, image(t, R.id.thermostat_power));
		assertEquals(R.drawable.button_auto_cooling, image(t, R.id.thermostat_auto));
		click(t.findViewById(R.id.thermostat_heating));
		assertEquals(R.drawable.button_heating_on, image(t, R.id.thermostat_heating));
		assertEquals(R.drawable.button_poweroff_heating_on, image(t, R.id.thermostat_power));

		ViewFlipper pages = (ViewFlipper) t.findViewById(R.id.ViewFlipper01);
		// thermostat_result shows child 1 and thermostat_choose returns to child 0. A fling of
		// -300 px on LinearLayout13 shows child 1, and +300 px returns to child 0.
		click(t.findViewById(R.id.thermostat_result));
		assertEquals(1, pages.getDisplayedChild());
		click(t.findViewById(R.id.thermostat_high));
		assertEquals(R.drawable.button_high_heating, image(t, R.id.thermostat_high));
		assertEquals(R.drawable.kongtiao_icon_high2, image(t, R.id.thermostat_icon_speed));
		click(t.findViewById(R.id.thermostat_choose));
		assertEquals(0, pages.getDisplayedChild());
		fling(t.findViewById(R.id.LinearLayout13), -300);
		assertEquals(1, pages.getDisplayedChild());
		fling(t.findViewById(R.id.LinearLayout13), 300);
		assertEquals(0, pages.getDisplayedChild());

		// After a plus press and the 1.5 s wait, with idle() running what has come due, the set
		// point reads 26, one above the reported 25.
		t.findViewById(R.id.thermostat_add).performClick();
		SystemClock.sleep(1500);
		idle();
		assertEquals("26", text(t, R.id.thermostat_settemp));

		click(t.findViewById(R.id.thermostat_settemp));
		TempSetDialog wheel = (TempSetDialog) dialog();
		((WheelView) wheel.findViewById(R.id.set)).setCurrentItem(30 - 10);
		click(wheel.findViewById(R.id.ok));
		// the device's report turns the sent value white again
		assertEquals(Color.WHITE, ((TextView) t.findViewById(R.id.thermostat_settemp)).getCurrentTextColor());

		// Refresh asks for a new report and settle() waits for it. The report carries the 30
		// chosen on the wheel and the high speed chosen earlier on page 1.
		click(t.findViewById(R.id.thermostat_refresh));
		settle();
		assertEquals("30", text(t, R.id.thermostat_settemp));
		assertEquals("21", text(t, R.id.thermostat_curtemp)); // on: the room moves toward 30
		assertEquals(R.drawable.kongtiao_text_high2, image(t, R.id.thermostat_text_speed));
	}

	/**
	 * Sends a down event, a move halfway and an up event dx pixels away, 20 ms apart, all at y 50,
	 * then lets the looper run. A negative dx maps to the next page, a positive one back.
	 */
	private static void fling(View v, float dx) {
		long t0 = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 200, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_UP, 200 + dx, 50, 0));
		idle();
	}

	@Test
	public void frameCarriesTheFlagsTheSetTemperatureAndItsChecksum() {
		Screens.Frames frames = app();
		ThermostatActivity t = open(ThermostatActivity.class, 3001, "客厅");
		// Opening already sends a frame, and its byte 1 differs from the 0x01 of the control frame
		// checked below.
		assertEquals(0x81, frames.last()[1] & 0xff);
		click(t.findViewById(R.id.thermostat_power));
		click(t.findViewById(R.id.thermostat_heating));
		click(t.findViewById(R.id.thermostat_middle));
		// The flags byte here is 0x80 | 0x40 | 0x02 = 0xC2. The byte at 17 keeps only the low 8
		// bits of the sum of bytes 6 through 16, so a sum of 0x1F3 gives 0xF3.
		byte[] f = frames.last();
		assertEquals(18, f.length);
		assertEquals(0xA1, f[0] & 0xff);
		assertEquals(0x01, f[1]);
		assertEquals(0x80, f[6] & 0x80); // the hour carries the timing flag
		assertEquals(0x80 | 0x40 | 0x02, f[10] & 0xff); // on, heating, middle
		assertEquals(25, f[11]);
		int sum = 0;
		for (int i = 6; i < 17; i++) {
			sum += f[i] & 0xff;
		}
		assertEquals(sum & 0xff, f[17] & 0xff);
	}

	@Test
	public void plusMinusSendOnceAfterTheLastPressWithin10To38() {
		Screens.Frames frames = app();
		ThermostatActivity t = open(ThermostatActivity.class, 3001, "客厅");
		// The frames sent on open are dropped so that sent.size() counts only set-point frames.
		frames.sent.clear();
		View plus = t.findViewById(R.id.thermostat_add), minus = t.findViewById(R.id.thermostat_minus);
		plus.performClick();
		SystemClock.sleep(1000);
		idle();
		plus.performClick();
		SystemClock.sleep(1000);
		idle();
		assertTrue(frames.sent.isEmpty()); // each press restarts the 1.5 s wait
		SystemClock.sleep(500);
		idle();
		assertEquals(1, frames.sent.size());
		assertEquals(27, frames.last()[11]);

		// Thirty presses from 27 would reach -3, but the value stops at 10. Forty presses from 10
		// would reach 50, but it stops at 38. Each burst still sends exactly one frame.
		press(minus, 30);
		assertEquals(2, frames.sent.size());
		assertEquals(10, frames.last()[11]);
		assertEquals("10", text(t, R.id.thermostat_settemp));
		press(plus, 40);
		assertEquals(38, frames.last()[11]);
		assertEquals("38", text(t, R.id.thermostat_settemp));
	}

	/**
	 * Idles after each press so every pending send is restarted before it can fire. It then waits
	 * the 1.5 s once, so one frame goes out per call.
	 */
	private static void press(View v, int times) {
		for (int i = 0; i < times; i++) {
			v.performClick();
			idle();
		}
		SystemClock.sleep(1500);
		idle();
	}

	@Test
	public void roomCodesShowLoHiE1E2() {
		Screens.roomCodesShowLoHiE1E2(ThermostatActivity.class, 2, 3001);
	}

	@Test
	public void setPointTapBeforeAReport() {
		app();
		Screens.setPointTapBeforeAReport(ThermostatActivity.class, 3001);
	}

	@Test
	public void noAnswerShowsTimeoutAndOnlyRefreshWorksUntilAReport() {
		Screens.Frames frames = app();
		// With answer false no report comes back, so opening ends in the 超时 dialog, and confirm()
		// closes it.
		frames.answer = false;
		ThermostatActivity t = open(ThermostatActivity.class, 3001, "客厅"); // waits the ~5 s
		assertEquals("超时", dialogText(R.id.title));
		confirm();
		// Until a report arrives, power and plus send nothing and open no dialog. Only refresh
		// sends, exactly one frame, and its report makes the controls work again.
		int sent = frames.sent.size();
		click(t.findViewById(R.id.thermostat_power));
		t.findViewById(R.id.thermostat_add).performClick();
		SystemClock.sleep(1500);
		idle();
		assertEquals(sent, frames.sent.size());
		assertFalse(dialog().isShowing());

		frames.answer = true;
		click(t.findViewById(R.id.thermostat_refresh));
		settle();
		assertEquals(sent + 1, frames.sent.size());
		assertEquals("25", text(t, R.id.thermostat_settemp));
		click(t.findViewById(R.id.thermostat_power));
		assertEquals(R.drawable.button_poweroff_cooling_on, image(t, R.id.thermostat_power));
	}
}
