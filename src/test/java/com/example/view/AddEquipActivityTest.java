/*
 * Drives AddEquipActivity through its id field, name field and add button, starting each test from
 * no seeded devices. A numeric id is stored in MainActivity.equiplist with the typed name, or the
 * default name when the field is empty, and the screen finishes. An empty or non-numeric id raises
 * the refusal toast and leaves the list empty.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEquipActivityTest {

	@Test
	public void idAndNameStoreASwitchAndReturn() {
		devices("");
		start();
		EquipBean eb = add("3010", "客厅插座");
		assertEquals(3010, eb.getUID());
		assertEquals(1, eb.getType());
		assertEquals("客厅插座", eb.getName());
	}

	@Test
	public void anEmptyNameStoresTheDefaultName() {
		devices("");
		start();
		assertEquals("新插座", add("3011", "").getName());
	}

	@Test
	public void anEmptyOrNonNumericIdIsRefusedAndTheScreenStays() {
		devices("");
		start();
		// One screen serves both bad ids, so the second attempt also shows that the first one left
		// the screen open and usable.
		AddEquipActivity a = Robolectric.buildActivity(AddEquipActivity.class).setup().get();
		for (String id : new String[] { "", "TAF13010" }) {
			((TextView) a.findViewById(R.id.addequip_id_input)).setText(id);
			click(a.findViewById(R.id.addequip_add));
			assertEquals("请输入正确的ID", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(a.isFinishing());
		assertTrue(MainActivity.equiplist.isEmpty());
	}

	/** Fills the screen, taps add; returns what the device list now holds first. */
	static EquipBean add(String id, String name) {
		// The asserts below need the list to be empty before the call, which is why each test
		// seeds no devices and calls add only once.
		AddEquipActivity a = Robolectric.buildActivity(AddEquipActivity.class).setup().get();
		((TextView) a.findViewById(R.id.addequip_id_input)).setText(id);
		((TextView) a.findViewById(R.id.addequip_name_input)).setText(name);
		click(a.findViewById(R.id.addequip_add));
		assertTrue(a.isFinishing());
		assertEquals(1, MainActivity.equiplist.size());
		return MainActivity.equiplist.get(0);
	}
}
