/*
 * Checks the settings tab: each of four rows starts its own screen, whose return button finishes
 * it. It also checks that the about link starts a view intent and that the device type screen
 * builds.
 */
package com.example.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import DalneZa.smartwifi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static void idleClick(Activity a, int id) {
		click(a.findViewById(id));
	}

	@Test
	public void eachRowOpensItsScreenAndReturnCloses() {
		devices("");
		MainActivity main = start();
		idleClick(main, R.id.main_frag_settings);
		int[] rows = { R.id.RelativeLayout3, R.id.RelativeLayout4, R.id.RelativeLayout5, R.id.RelativeLayout6 };
		Class<?>[] screens = { FAQActivity.class, WarningActivity.class, UpdateActivity.class, AboutUsActivity.class };
		// Rows and screens are parallel arrays; the intent taken from the main activity's shadow
		// is checked by class name, then used to build that screen so its return button can be
		// tapped.
		for (int i = 0; i < rows.length; i++) {
			idleClick(main, rows[i]);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			idleClick(screen, R.id.setting_return);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void aboutLinkOpensTheSite() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		idleClick(about, R.id.setting_link);
		// Only the action and the presence of a data URI are checked.
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertNotNull(view.getData());
	}

	@Test
	public void deviceTypeScreenOpens() {
		Activity a = Robolectric.buildActivity(EquipSelectActivity.class).setup().get();
		// The screen counts as opened when setup finishes and its window has a content root.
		assertNotNull(a.getWindow().getDecorView().findViewById(android.R.id.content));
	}
}
