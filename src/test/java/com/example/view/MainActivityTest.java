/*
 * Checks the main screen: a first start registers a user in the database and logs in stored
 * devices, and each bottom tab puts its own fragment in the content area.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.db.DBManager;
import com.example.fragment.FragmentList;
import com.example.fragment.FragmentNearby;
import com.example.fragment.FragmentSetting;
import com.example.fragment.FragmentUsely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartRegistersAndLogsInStoredDevices() {
		devices("2001:2:客厅:9876", equip(2001, 2, "客厅", "9876"));
		MainActivity a = start();
		// A fresh DBManager on the application context must report a positive user id equal to
		// MainActivity.g_userid, so the start registered a user and kept its id.
		int userid = new DBManager(RuntimeEnvironment.getApplication()).RegisterOrNot();
		assertTrue(userid > 0);
		assertEquals(userid, MainActivity.g_userid);
		// the stored device was logged in: the list shows its report, not an error
		click(a.findViewById(R.id.main_frag_list));
		TextView temp = (TextView) a.findViewById(R.id.example_row_tv_temp);
		assertEquals(View.VISIBLE, temp.getVisibility());
		// The row must be visible and show the report pair 20/25 rather than an error.
		assertEquals("20/25", temp.getText().toString());
	}

	@Test
	public void eachTabShowsItsFragment() {
		devices("");
		MainActivity a = start();
		int[] tabs = { R.id.main_frag_list, R.id.main_frag_nearby, R.id.main_frag_settings, R.id.main_frag_usely };
		Class<?>[] shown = { FragmentList.class, FragmentNearby.class, FragmentSetting.class, FragmentUsely.class };
		// Tabs and expected fragment classes are parallel arrays; after each click the fragment in
		// R.id.main_content must be of the matching class and its view actually shown.
		for (int i = 0; i < tabs.length; i++) {
			click(a.findViewById(tabs[i]));
			Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.main_content);
			assertNotNull(f);
			assertEquals(shown[i], f.getClass());
			assertTrue(f.getView().isShown());
		}
	}
}
