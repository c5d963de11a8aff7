/*
 * Drives the desktop tab, a DraggableGridView of stored DesktopBean items in which type 1 is a
 * category and type 2 is a device shortcut. Items are created through the 创建 dialog and the
 * screens it opens, with results handed back to MainActivity by giveBack, or they are seeded with
 * store before start. The tests then check the grid, what a tap starts, how dragging reorders or
 * deletes, and the order and fields DBManager keeps. store's items take the type, name, uid, class
 * id and picture key, as the assertions on tapped items show.
 */
package com.example.fragment;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.start;
import static com.example.fragment.DeskSteps.centerX;
import static com.example.fragment.DeskSteps.cropIcon;
import static com.example.fragment.DeskSteps.showsIcon;
import static com.example.fragment.DeskSteps.giveBack;
import static com.example.fragment.DeskSteps.hold;
import static com.example.fragment.DeskSteps.item;
import static com.example.fragment.DeskSteps.open;
import static com.example.fragment.DeskSteps.pickIcon;
import static com.example.fragment.DeskSteps.store;
import static com.example.fragment.DeskSteps.tap;
import static com.example.fragment.DeskSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.example.view.CategoryActivity;
import com.example.view.CategoryAddActivity;
import com.example.view.EquiplistAddOne;
import com.example.view.IdConfigActivity;
import com.example.view.MainActivity;
import com.example.view.NewConfigActivity;
import com.example.view.SwitchActivity;
import com.example.view.ThermostatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentUselyTest {

	private static DraggableGridView grid(Activity main) {
		return (DraggableGridView) main.findViewById(R.id.vgv);
	}

	/** "创建" and one of the dialog's two choices. */
	private static void create(Activity main, int choice) {
		// In these tests congfig_id leads to CategoryAddActivity and congfig_new leads to
		// EquiplistAddOne, and either choice closes the dialog.
		click(main.findViewById(R.id.button_addClass));
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.findViewById(choice));
		assertFalse(d.isShowing());
	}

	private static List<String> storedNames() {
		List<String> names = new ArrayList<String>();
		// A new DBManager reads the stored rows, so the names come out in stored order, the
		// desktop's order.
		for (DesktopBean d : new DBManager(RuntimeEnvironment.getApplication()).getDesktopList()) {
			names.add(d.getName());
		}
		return names;
	}

	@Test
	public void createCategoryWithIconShowsItOnTheDesktop() {
		devices("");
		MainActivity main = start();
		create(main, R.id.congfig_id);
		CategoryAddActivity add = open(main, CategoryAddActivity.class);
		((EditText) add.findViewById(R.id.categoryadd_name)).setText("卧室");
		// Picking icon 3 stores the key i3; the category gets type 1 and a positive class id of
		// its own.
		pickIcon(add, R.id.categoryadd_icon, 3);
		click(add.findViewById(R.id.categoryadd_addequip));
		// The grid shows the new item only after the screen's result reaches MainActivity.
		giveBack(main, add);

		assertEquals(1, grid(main).getChildCount());
		assertTrue(showsIcon(grid(main).getChildAt(0)));
		DesktopBean stored = new DBManager(RuntimeEnvironment.getApplication()).getDesktopList().get(0);
		assertEquals("卧室", stored.getName());
		assertEquals("i3", stored.getPicId());
		assertEquals(1, stored.getType());
		assertTrue(stored.getClassId() > 0);
	}

	@Test
	public void categoryNameMustBeGivenAndNotTaken() {
		devices("", equip(2001, 2, "客厅", ""));
		// A stored category named 卧室 and a stored device named 客厅; a new category may take neither
		// name.
		store(item(1, "卧室", 0, 7, "moren"));
		start();
		Activity add = Robolectric.buildActivity(CategoryAddActivity.class, new Intent().putExtra("type", 1)).setup().get();
		EditText name = (EditText) add.findViewById(R.id.categoryadd_name);
		String[] names = { "", "卧室", "客厅" };
		// An empty name, a category's name and a device's name each give their toast and leave the
		// screen open; only a free name finishes it.
		int[] told = { R.string.name_cannot_be_empty, R.string.same_name_exist, R.string.same_name_exist };
		for (int i = 0; i < names.length; i++) {
			name.setText(names[i]);
			click(add.findViewById(R.id.categoryadd_addequip));
			assertEquals(add.getString(told[i]), ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
		name.setText("书房");
		click(add.findViewById(R.id.categoryadd_addequip));
		assertTrue(add.isFinishing());
	}

	@Test
	public void cropWithoutAPictureKeepsTheIcon() {
		devices("");
		start();
		Activity add = Robolectric.buildActivity(CategoryAddActivity.class, new Intent().putExtra("type", 1)).setup().get();
		((EditText) add.findViewById(R.id.categoryadd_name)).setText("书房");
		// A crop result with no bitmap leaves the default key moren as the picture.
		cropIcon(add, R.id.categoryadd_icon, new Intent().putExtra("data", (Bitmap) null));
		click(add.findViewById(R.id.categoryadd_addequip));
		assertEquals("moren", shadowOf(add).getResultIntent().getStringExtra("ImageUri"));
	}

	@Test
	public void pickedDeviceKeepsItsOwnType() throws Exception {
		devices("", equip(3001, 1, "台灯", ""), equip(2001, 2, "客厅", ""));
		start();
		Activity add = Robolectric.buildActivity(CategoryAddActivity.class, new Intent().putExtra("type", 2)).setup().get();
		for (long uid : new long[] { 3001, 2001 }) {
			// Clicking the name field opens the device picker, and each pick replaces the one
			// before.
			click(add.findViewById(R.id.categoryadd_name));
			// the list's item tap passes the same double-tap guard as the buttons
			Thread.sleep(510);
			// The picker lists devices in MainActivity.equiplist's order, so the index is looked
			// up rather than assumed.
			int which = MainActivity.equiplist.get(0).getUID() == uid ? 0 : 1;
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Thread.sleep(510);
		}
		click(add.findViewById(R.id.categoryadd_addequip));
		// The uid and type come from the last device picked, 2001 of type 2, not from the earlier
		// pick, 3001 of type 1.
		assertEquals(2001, shadowOf(add).getResultIntent().getLongExtra("UID", 0));
		assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("Type", 0));
	}

	@Test
	public void createDeviceShortcutShowsAndOpensTheDevice() {
		devices("3001:1:台灯:;2001:2:客厅:", equip(3001, 1, "台灯", ""), equip(2001, 2, "客厅", ""));
		MainActivity main = start();
		create(main, R.id.congfig_new);
		EquiplistAddOne one = open(main, EquiplistAddOne.class);
		ListView list = (ListView) one.findViewById(R.id.equiplistadd_list);
		// Both stored devices are offered while none is on the desktop.
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		// The row order is not fixed here, so the row is chosen by its name.
		if (!((TextView) row.findViewById(R.id.equiplistadd__name)).getText().toString().equals("台灯")) {
			row = list.getChildAt(1);
		}
		click(row.findViewById(R.id.equiplistadd_add));
		giveBack(main, one);

		DraggableGridView g = grid(main);
		assertEquals(1, g.getChildCount());
		assertTrue(showsIcon(g.getChildAt(0)));
		assertEquals(3001, new DBManager(RuntimeEnvironment.getApplication()).getDesktopList().get(0).getUID());
		// the socket's shortcut opens the socket's screen
		tap(g, g.getChildAt(0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SwitchActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(3001, opened.getLongExtra("uid", 0));
		// a device already on the desktop is not offered again
		create(main, R.id.congfig_new);
		one = open(main, EquiplistAddOne.class);
		// 台灯 now has a shortcut, so only 客厅 is offered.
		assertEquals(1, ((ListView) one.findViewById(R.id.equiplistadd_list)).getCount());
	}

	@Test
	public void tapOpensTheCategoryOrTheDevice() {
		devices("2001:2:客厅:", equip(2001, 2, "客厅", ""));
		// The taps must carry class id 77 and uid 2001 into the screens they start.
		store(item(1, "卧室", 0, 77, "moren"), item(2, "客厅", 2001, 0, "0"));
		MainActivity main = start();
		DraggableGridView g = grid(main);
		tap(g, g.getChildAt(0));
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(77, opened.getIntExtra("ClassId", 0));
		assertEquals("卧室", opened.getStringExtra("Name"));
		tap(g, g.getChildAt(1));
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(ThermostatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2001, opened.getLongExtra("uid", 0));
	}

	@Test
	public void dragOntoAnotherCellMovesTheItemAndStoresTheOrder() {
		devices("");
		store(item(1, "A", 0, 1, "moren"), item(1, "B", 0, 2, "moren"), item(1, "C", 0, 3, "moren"));
		MainActivity main = start();
		DraggableGridView g = grid(main);
		View del = main.findViewById(R.id.del_icon);
		View a = g.getChildAt(0);
		View c = g.getChildAt(2);
		// Holding an item starts the drag and shows the delete icon.
		hold(g, a);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Dropping 10 px inside the top of C's cell moves A to C's place and moves B and C up one;
		// the new order B, C, A is stored.
		touch(g, MotionEvent.ACTION_MOVE, centerX(c), c.getTop() + 10);
		touch(g, MotionEvent.ACTION_UP, centerX(c), c.getTop() + 10);

		assertSame(a, g.getChildAt(2));
		assertEquals(View.INVISIBLE, del.getVisibility());
		assertEquals(List.of("B", "C", "A"), storedNames());
	}

	@Test
	public void dragOntoTheDeleteIconRemovesTheItem() {
		devices("");
		store(item(1, "A", 0, 1, "moren"), item(1, "B", 0, 2, "moren"));
		MainActivity main = start();
		DraggableGridView g = grid(main);
		ImageView del = (ImageView) main.findViewById(R.id.del_icon);
		View b = g.getChildAt(1);
		hold(g, g.getChildAt(0));
		// the delete icon sits in the grid's top strip, the place to drop on
		touch(g, MotionEvent.ACTION_MOVE, centerX(del), del.getBottom() - g.getTop() - 5);
		// The move's y is the icon's bottom edge minus the grid's top minus 5 px, a point just
		// inside the icon in the grid's coordinates. Hovering there turns the icon red.
		assertEquals(R.drawable.del_class_icon_red, shadowOf(del.getDrawable()).getCreatedFromResId());
		touch(g, MotionEvent.ACTION_UP, centerX(del), del.getBottom() - g.getTop() - 5);

		// The drop removes the item from the grid and the database; the icon goes back to white
		// and is hidden.
		assertEquals(1, g.getChildCount());
		assertSame(b, g.getChildAt(0));
		assertEquals(List.of("B"), storedNames());
		assertEquals(View.INVISIBLE, del.getVisibility());
		assertEquals(R.drawable.del_class_icon_white, shadowOf(del.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void everyStoredIconKeyShowsAnIcon() throws Exception {
		devices("", equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", ""));
		// The device's own record gets key i2, and 书房's shortcut with key 0 must take its picture
		// from it.
		new DBManager(RuntimeEnvironment.getApplication()).updateEquipPic(2002, "i2");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.icon_01);
				OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("床.png", 0)) {
			// Copies a drawable into the app's files as 床.png so the file key has a picture to
			// load; 阳台.png is never written.
			in.transferTo(out);
		}
		// category keys "moren", "i<n>", a file; device keys "0" and "i<n>" from the device's own
		// record; last a file that is gone
		store(item(1, "卧室", 0, 1, "moren"), item(1, "厨房", 0, 2, "i5"), item(1, "床", 0, 3, "床.png"),
				item(2, "客厅", 2001, 0, "0"), item(2, "书房", 2002, 0, "0"), item(1, "阳台", 0, 4, "阳台.png"));
		// The first five keys have a picture, while the last, a file that does not exist, leaves
		// its cell without an icon.
		DraggableGridView g = grid(start());
		for (int i = 0; i < 5; i++) {
			assertTrue(showsIcon(g.getChildAt(i)));
		}
		assertFalse(showsIcon(g.getChildAt(5)));
	}

	@Test
	public void configDialogOpensIdAndNewSetup() {
		devices("");
		MainActivity main = start();
		int[] choice = { R.id.congfig_id, R.id.congfig_new };
		Class<?>[] screen = { IdConfigActivity.class, NewConfigActivity.class };
		for (int i = 0; i < choice.length; i++) {
			// The config button's dialog offers both setups; each choice closes it and starts its
			// screen, checked once per choice.
			click(main.findViewById(R.id.button_config));
			Dialog d = ShadowDialog.getLatestDialog();
			click(d.findViewById(choice[i]));
			assertFalse(d.isShowing());
			assertEquals(screen[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
