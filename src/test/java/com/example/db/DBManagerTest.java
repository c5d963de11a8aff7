/*
 * Checks DBManager on the Robolectric application's database: registration keeping only the latest
 * user, devices replaced by uid, and the loginSuccess merge. It also checks that desktop items
 * refuse repeated names and device uids while keeping the order they are given in, and checks the
 * password lookups.
 */
package com.example.db;

import static com.example.TestApp.equip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.bean.AdminBean;
import com.example.bean.Configbean;
import com.example.bean.DesktopBean;
import com.example.bean.EquipBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/**
	 * A new manager for each test instance. The first assertion below depends on the database
	 * starting empty.
	 */
	private final DBManager db = new DBManager(RuntimeEnvironment.getApplication());

	private static DesktopBean item(String name, long uid) {
		DesktopBean d = new DesktopBean();
		d.setName(name);
		d.setUID(uid);
		d.setPicId("0");
		return d;
	}

	@Test
	public void registrationKeepsOneUser() {
		// -1 means no user is registered yet.
		assertEquals(-1, db.RegisterOrNot());
		AdminBean ab = new AdminBean();
		ab.setUserid(11);
		ab.setUUID("a");
		db.Register(ab);
		ab.setUserid(12);
		// Registering again replaces the earlier user instead of adding a second one, so
		// RegisterOrNot gives 12.
		db.Register(ab);
		assertEquals(12, db.RegisterOrNot());
	}

	@Test
	public void devicesAreReplacedAndLoggedIn() {
		db.insertEquipByConfig(equip(3000000001L, 2, "客厅", "p1"));
		// The same uid is inserted twice. The second row replaces the first whole, name and
		// password included.
		db.insertEquipByConfig(equip(3000000001L, 3, "卧室", "p2"));
		List<EquipBean> list = db.getEquipList();
		assertEquals(1, list.size());
		assertEquals(3000000001L, list.get(0).getUID());
		assertEquals("卧室", list.get(0).getName());
		assertEquals("p2", list.get(0).getPassword());

		// known uid: only its type changes; uid 0 is skipped; an unknown uid is inserted
		db.loginSuccess(new long[] { 3000000001L, 0, 7 }, new int[] { 1, 2, 3 }, 3, "新设备");
		list = db.getEquipList();
		assertEquals(2, list.size());
		// The newly inserted device is expected first in the list, ahead of the older one.
		assertEquals(7, list.get(0).getUID());
		assertEquals(3, list.get(0).getType());
		assertEquals("新设备", list.get(0).getName());
		// The known device keeps its name and takes only the reported type 1.
		assertEquals(1, list.get(1).getType());
		assertEquals("卧室", list.get(1).getName());
	}

	@Test
	public void desktopRefusesDuplicateNamesAndKeepsOrder() {
		assertTrue(db.addDesktopItem(item("客厅", 1)));
		// The same name with a different uid is refused.
		assertFalse(db.addDesktopItem(item("客厅", 2)));
		assertTrue(db.addDesktopItem(item("卧室", 2)));
		List<DesktopBean> order = new ArrayList<DesktopBean>(db.getDesktopList());
		assertEquals(2, order.size());
		// Moves the second item to the front before the new order is stored.
		order.add(0, order.remove(1));
		db.updateDesktop(order);
		List<DesktopBean> stored = db.getDesktopList();
		assertEquals("卧室", stored.get(0).getName());
		assertEquals("客厅", stored.get(1).getName());
		// The reordered rows keep their own uid.
		assertEquals(1, stored.get(1).getUID());
	}

	@Test
	public void desktopRefusesADuplicateUidButTakesManyCategories() {
		assertTrue(db.addDesktopItem(item("客厅", 5)));
		// The same device uid under another name is refused. Items with uid 0 may repeat as long
		// as their names differ.
		assertFalse(db.addDesktopItem(item("插座", 5)));
		assertTrue(db.addDesktopItem(item("分类一", 0)));
		assertTrue(db.addDesktopItem(item("分类二", 0)));
		assertEquals(3, db.getDesktopList().size());
	}

	@Test
	public void passwordsAreKept() {
		Configbean cb = new Configbean();
		cb.setUUID(5);
		cb.setPWD("1234");
		db.setControlPwd(cb);
		assertEquals("1234", db.getControlPwd(5));
		// The stored password is returned once. The next read for the same id gives "#".
		assertEquals("#", db.getControlPwd(5));

		db.insertHabit("home", "one");
		db.insertHabit("home", "two");
		db.insertHabit("office", "three");
		// The latest password for a name wins. A name never stored gives an empty string.
		assertEquals("two", db.getHabitPwd("home"));
		assertEquals("three", db.getHabitPwd("office"));
		assertEquals("", db.getHabitPwd("other"));
	}
}
