/*
 * Exercises the category screen that opens from a desktop tile. It lists the thermostats recorded
 * under the tile's ClassId, switches them all on or off and refreshes on a pull-down. It also adds
 * devices from outside the category and passes name and icon edits back to itself and to the
 * desktop. Every test builds the same state through bedroom() and opens the screen by tapping the
 * first tile. Checks read screen text and query a fresh DBManager for what was stored.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.start;
import static com.example.fragment.DeskSteps.cropIcon;
import static com.example.fragment.DeskSteps.giveBack;
import static com.example.fragment.DeskSteps.item;
import static com.example.fragment.DeskSteps.open;
import static com.example.fragment.DeskSteps.pickIcon;
import static com.example.fragment.DeskSteps.showsIcon;
import static com.example.fragment.DeskSteps.store;
import static com.example.fragment.DeskSteps.tap;
import static com.example.fragment.DeskSteps.touch;
import static com.example.fragment.DeskSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.DesktopBean;
import com.example.db.DBManager;
import com.example.ui.DraggableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	/**
	 * The app on a desktop whose category 卧室 (ClassId 77) holds the thermostats 2001 (room 20)
	 * and 2002 (room 18); the floor heating 2003 is stored but outside it.
	 */
	private static MainActivity bedroom() {
		// The string lists the devices that answer on the network, and the beans are the stored
		// records; 2003 is never added to class 77, so EquiplistAdd later offers it as the only
		// candidate.
		devices("2001:2:客厅::20;2002:2:书房::18;2003:3:地暖:", equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", ""),
				equip(2003, 3, "地暖", ""));
		// The tile's ClassId, 77, is the key that the next line fills with 2001 and 2002.
		store(item(1, "卧室", 0, 77, "moren"));
		db().addClassEquip(List.of(equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", "")), "77");
		return start();
	}

	/** Taps the category on the desktop. */
	private static CategoryActivity openBedroom(MainActivity main) {
		// Tile 0 is the only stored item, so tapping it opens this category.
		DraggableGridView g = (DraggableGridView) main.findViewById(R.id.vgv);
		tap(g, g.getChildAt(0));
		return open(main, CategoryActivity.class);
	}

	private static DBManager db() {
		// A new DBManager on the application context reads the same database that the app writes,
		// so tests check stored state without going through screens.
		return new DBManager(RuntimeEnvironment.getApplication());
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	/** The rows' "room/set" texts, sorted; list row 0 is the pull-to-refresh header. */
	private static List<String> temps(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.categoryview_list);
		List<String> t = new ArrayList<String>();
		// Starting at 1 skips the header row; a row whose temperature text is hidden counts as
		// "-", so a missing report still fails the comparison.
		for (int i = 1; i < list.getChildCount(); i++) {
			TextView temp = (TextView) list.getChildAt(i).findViewById(R.id.example_row_tv_temp);
			t.add(temp.getVisibility() == View.VISIBLE ? temp.getText().toString() : "-");
		}
		// Sorting makes the check independent of the order in which the rows are laid out.
		Collections.sort(t);
		return t;
	}

	/** All on or all off, confirmed. */
	private static void all(Activity cat, int button) {
		click(cat.findViewById(button));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
	}

	private static boolean state(int want) {
		// Only the two members are checked; 2003 is outside the category, so its state is not part
		// of the check.
		return db().getEquipState(2001) == want && db().getEquipState(2002) == want;
	}

	@Test
	public void membersShowTheirReportsObeyAllOnOffAndRefresh() throws Exception {
		CategoryActivity cat = openBedroom(bedroom());
		assertEquals("卧室", title(cat));
		assertEquals(List.of("18/25", "20/25"), temps(cat));
		all(cat, R.id.categoryview_allopen);
		// The check polls because the commands go out on the sending thread.
		waitUntil(() -> state(1));
		// pulled down and let go, the list asks again; switched on, the rooms warm a degree
		View list = cat.findViewById(R.id.categoryview_list);
		// The gesture goes down at y 5 and moves in 20-pixel steps to the list's last pixel, so
		// the list sees one continuous pull before ACTION_UP releases it.
		touch(list, MotionEvent.ACTION_DOWN, 50, 5);
		for (int y = 25; y < list.getHeight(); y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		}
		touch(list, MotionEvent.ACTION_UP, 50, list.getHeight() - 1);
		View busy = cat.findViewById(R.id.head_progressBar);
		// The header's progress bar shows right after the release; the new temperatures are read
		// only after it turns GONE.
		assertEquals(View.VISIBLE, busy.getVisibility());
		waitUntil(() -> busy.getVisibility() == View.GONE);
		assertEquals(List.of("19/25", "21/25"), temps(cat));
		all(cat, R.id.categoryview_allclose);
		waitUntil(() -> state(0));
		Thread.sleep(400); // the sending thread's last pause
	}

	@Test
	public void addTicksDevicesFromOutsideTheCategory() {
		CategoryActivity cat = openBedroom(bedroom());
		click(cat.findViewById(R.id.categoryview_add));
		EquiplistAdd add = open(cat, EquiplistAdd.class);
		ListView list = (ListView) add.findViewById(R.id.equiplistadd_list);
		// 2003 is the only stored device outside class 77, so the list holds one row.
		assertEquals(1, list.getCount());
		assertEquals("地暖", ((TextView) list.getChildAt(0).findViewById(R.id.equiplistadd__name)).getText().toString());
		View confirm = add.findViewById(R.id.equiplistadd_confirm);
		// Confirm stays hidden until a box is ticked.
		assertEquals(View.INVISIBLE, confirm.getVisibility());
		click(list.getChildAt(0).findViewById(R.id.equiplistadd_checkBox));
		assertEquals(View.VISIBLE, confirm.getVisibility());
		click(confirm);

		// Confirming starts CategoryActivity again, taken from what EquiplistAdd started.
		CategoryActivity again = open(add, CategoryActivity.class);
		assertEquals("卧室", title(again));
		// The new member 2003 also shows 20/25, and the class table now holds three devices.
		assertEquals(List.of("18/25", "20/25", "20/25"), temps(again));
		assertEquals(3, db().getClassEquipList(77).size());
		// the restarted screen still knows its icon, so its edit opens
		assertEquals("卧室", ((EditText) edit(again).findViewById(R.id.categoryedit_name)).getText().toString());
	}

	private static CategoryEditActivity edit(CategoryActivity cat) {
		click(cat.findViewById(R.id.category_edit));
		return open(cat, CategoryEditActivity.class);
	}

	@Test
	public void editRenamesAndChangesTheIconShownBackOnReturn() {
		MainActivity main = bedroom();
		CategoryActivity cat = openBedroom(main);
		CategoryEditActivity edit = edit(cat);
		EditText name = (EditText) edit.findViewById(R.id.categoryedit_name);
		assertEquals("卧室", name.getText().toString());
		name.setText("主卧");
		// Entry 6 of the built-in icons is chosen, which the store later records as "i6".
		pickIcon(edit, R.id.categoryedit_icon, 6);
		click(edit.findViewById(R.id.categoryedit_addequip));
		// Hands the edit screen's result back to the category screen, as Android does on return.
		giveBack(cat, edit);
		assertEquals("主卧", title(cat));

		// a second edit starts from the new name and icon, so saving it keeps both
		edit = edit(cat);
		assertEquals("主卧", ((EditText) edit.findViewById(R.id.categoryedit_name)).getText().toString());
		ImageView icon = (ImageView) edit.findViewById(R.id.categoryedit_icon);
		// The icon is matched by the resource its bitmap was created from, imageId[6], not by its
		// pixels.
		assertEquals(MainActivity.imageId[6], shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
		click(edit.findViewById(R.id.categoryedit_addequip));
		giveBack(cat, edit);
		DesktopBean stored = db().getDesktopList().get(0);
		assertEquals("主卧", stored.getName());
		assertEquals("i6", stored.getPicId());

		// back on the desktop the item is drawn again from the store
		click(cat.findViewById(R.id.categoryview_return));
		giveBack(main, cat);
		// Desklist holds the new name only after the category screen's result has reached
		// MainActivity.
		assertEquals("主卧", com.example.fragment.FragmentUsely.Desklist.get(0).getName());
		View shown = ((DraggableGridView) main.findViewById(R.id.vgv)).getChildAt(0);
		assertTrue(showsIcon(shown));
	}

	@Test
	public void croppedIconOfANameWithASlashOrALeadingIIsKept() throws Exception {
		MainActivity main = bedroom();
		CategoryActivity cat = openBedroom(main);
		CategoryEditActivity edit = edit(cat);
		((EditText) edit.findViewById(R.id.categoryedit_name)).setText("imac/2");
		// The crop result carries a 320x320 bitmap under "data".
		cropIcon(edit, R.id.categoryedit_icon, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		click(edit.findViewById(R.id.categoryedit_addequip));
		giveBack(cat, edit);
		// The slash in the name becomes an underscore in the file name, and the leading i still
		// gives a file key, not a built-in one like "i6".
		assertEquals("imac_2.png", db().getDesktopList().get(0).getPicId());
		// Opening the file proves it was written to app storage; a missing file throws and fails
		// the test.
		RuntimeEnvironment.getApplication().openFileInput("imac_2.png").close();

		// edited again, the screen opens on the saved file
		edit = edit(cat);
		assertNotNull(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.categoryedit_icon)).getDrawable()).getBitmap());
		// Both screens are left through their return buttons with nothing saved, and the desktop
		// tile still draws the cropped icon.
		click(edit.findViewById(R.id.categoryedit_return));
		click(cat.findViewById(R.id.categoryview_return));
		giveBack(main, cat);
		assertTrue(showsIcon(((DraggableGridView) main.findViewById(R.id.vgv)).getChildAt(0)));
	}
}
