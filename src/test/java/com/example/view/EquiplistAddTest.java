/*
 * Tests the two device pickers, EquiplistAddOne and EquiplistAdd, and their shared row adapter.
 * Each test seeds stored devices and starts MainActivity so that its equiplist is filled. It then
 * builds a picker with an empty "[]" data extra and reads the rows that the picker lays out. The
 * tests check the icon each row draws from its stored picture key, that scrolled and recycled rows
 * show and return their own device, and that single choice keeps only the last tick. EquiplistAdd
 * writes ticked devices into the class named by ClassId; EquiplistAddOne and single choice return
 * one UID in the result.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;
import com.example.db.DBManager;
import com.example.ui.EquiplistAddAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EquiplistAddTest {

	@Test
	public void rowIconsFollowTheStoredKey() throws Exception {
		devices("", equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", ""), equip(2003, 2, "厨房", ""));
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Three keys are covered: 2001 keeps the default, 2002 gets a built-in key, and 2003 gets
		// a file name that is written just below.
		db.updateEquipPic(2002, "i2");
		db.updateEquipPic(2003, "厨房.png");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.icon_01);
				OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("厨房.png", 0)) {
			// Copies a bundled drawable into app storage under the stored name, so the file key
			// leads to a real image.
			in.transferTo(out);
		}
		start();
		// a list read before the device's record went: no stored key at all
		MainActivity.equiplist.add(equip(2004, 2, "阳台", ""));
		for (Class<? extends Activity> cls : List.of(EquiplistAddOne.class, EquiplistAdd.class)) {
			// visible() attaches the window, so the list lays out the child rows that the loop
			// reads.
			Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("data", "[]")).setup().visible().get();
			ListView list = (ListView) a.findViewById(R.id.equiplistadd_list);
			// The icons are keyed by row name, so the checks do not depend on row order.
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			for (int i = 0; i < list.getChildCount(); i++) {
				String name = ((TextView) list.getChildAt(i).findViewById(R.id.equiplistadd__name)).getText().toString();
				icons.put(name, ((ImageView) list.getChildAt(i).findViewById(R.id.equiplistadd_touxiang)).getDrawable());
			}
			// Four distinct names means every device got a row, including 2004, which has no
			// record.
			assertEquals(4, icons.size());
			// "0", the key every device is stored with: the default device icon
			assertEquals(R.drawable.usely_desktop_icon, shadowOf(icons.get("客厅")).getCreatedFromResId());
			assertEquals(MainActivity.imageId[2], shadowOf(((BitmapDrawable) icons.get("书房")).getBitmap()).getCreatedFromResId());
			assertNotNull(((BitmapDrawable) icons.get("厨房")).getBitmap());
			assertNull(icons.get("阳台"));
		}
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.equiplistadd_list);
	}

	private static CheckBox box(ListView list, int child) {
		return (CheckBox) list.getChildAt(child).findViewById(R.id.equiplistadd_checkBox);
	}

	/** Scrolls the list to its end, as a finger does, and checks that each row shows its own device; gives the last row. */
	private static View scrollToEnd(ListView list) {
		// Scrolls half a list height at a time, idling after each step so the list rebinds its
		// rows, until the last position is on screen.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 2);
			idle();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			// Visible child i sits at adapter position getFirstVisiblePosition() + i.
			EquipBean eb = (EquipBean) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			assertEquals(eb.getName(), ((TextView) list.getChildAt(i).findViewById(R.id.equiplistadd__name)).getText().toString());
		}
		return list.getChildAt(list.getChildCount() - 1);
	}

	@Test
	public void scrolledRowsShowAndTakeTheirOwnDevices() {
		EquipBean[] stored = new EquipBean[12];
		for (int i = 0; i < stored.length; i++) {
			stored[i] = equip(2001 + i, 2, "D" + i, "");
		}
		devices("", stored);
		start();
		EquiplistAddOne one = Robolectric.buildActivity(EquiplistAddOne.class, new Intent().putExtra("data", "[]")).setup().visible().get();
		ListView list = list(one);
		// Fewer than 12 children means the rows are recycled, which is what the scroll checks rely
		// on.
		assertTrue(list.getChildCount() < 12);
		click(scrollToEnd(list).findViewById(R.id.equiplistadd_add));
		// Tapping a row's add button returns that row's UID; position 11 is the last of the 12
		// devices.
		assertEquals(((EquipBean) list.getItemAtPosition(11)).getUID(), shadowOf(one).getResultIntent().getLongExtra("UID", 0));

		EquiplistAdd add = Robolectric.buildActivity(EquiplistAdd.class, new Intent().putExtra("data", "[]").putExtra("ClassId", 5)).setup().visible().get();
		list = list(add);
		long first = ((EquipBean) list.getItemAtPosition(0)).getUID();
		// Row 0 is ticked before scrolling; after the scroll, none of the recycled rows may show
		// that tick.
		click(box(list, 0));
		View last = scrollToEnd(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertFalse(box(list, i).isChecked());
		}
		click(last.findViewById(R.id.equiplistadd_checkBox));
		click(add.findViewById(R.id.equiplistadd_confirm));
		Set<Long> added = new HashSet<Long>();
		for (EquipBean eb : new DBManager(RuntimeEnvironment.getApplication()).getClassEquipList(5)) {
			added.add(eb.getUID());
		}
		// Only the first and the last device reach class 5, so no recycled row carried its tick
		// over to another device.
		assertEquals(Set.of(first, ((EquipBean) list.getItemAtPosition(11)).getUID()), added);
	}

	@Test
	public void singleChoiceShowsOnlyTheLastTickedRow() {
		devices("", equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", ""), equip(2003, 2, "厨房", ""));
		start();
		// With Type 1, EquiplistAdd is single choice, and confirm returns the chosen UID in the
		// result intent.
		EquiplistAdd add = Robolectric.buildActivity(EquiplistAdd.class, new Intent().putExtra("data", "[]").putExtra("Type", 1)).setup().visible().get();
		ListView list = list(add);
		click(box(list, 0));
		click(box(list, 1));
		// Ticking row 1 clears row 0, so only one box shows as ticked at a time.
		assertFalse(box(list, 0).isChecked());
		// ticked again, the first row is the choice
		click(box(list, 0));
		assertFalse(box(list, 1).isChecked());
		click(add.findViewById(R.id.equiplistadd_confirm));
		assertEquals(((EquipBean) list.getItemAtPosition(0)).getUID(), shadowOf(add).getResultIntent().getLongExtra("UID", 0));
	}

	@Test
	public void reusedAdapterRowShowsItsOwnDevicesBox() {
		// Builds the adapter on its own, with no activity, so a reused row view can be passed
		// straight back into getView.
		EquiplistAddAdapter adapter = new EquiplistAddAdapter(RuntimeEnvironment.getApplication(),
				List.of(equip(1, 1, "A", ""), equip(2, 1, "B", "")));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		CheckBox box = (CheckBox) row.findViewById(R.id.equiplistadd_checkBox);
		box.performClick();
		// The row ticked for A is rebound to B and must show B's clear box; rebound to A, it must
		// show A's tick again.
		assertFalse(((CheckBox) adapter.getView(1, row, parent).findViewById(R.id.equiplistadd_checkBox)).isChecked());
		assertTrue(((CheckBox) adapter.getView(0, row, parent).findViewById(R.id.equiplistadd_checkBox)).isChecked());
	}
}
