package com.example.view;

import static com.example.TestApp.devices;
import static com.example.TestApp.equip;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EquiplistAddTest {

	@Test
	public void rowIconsFollowTheStoredKey() throws Exception {
		devices("", equip(2001, 2, "客厅", ""), equip(2002, 2, "书房", ""), equip(2003, 2, "厨房", ""));
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.updateEquipEquipPic(2002, "i2");
		db.updateEquipEquipPic(2003, "厨房.png");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.icon_01);
				OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("厨房.png", 0)) {
			in.transferTo(out);
		}
		start();
		// a list read before the device's record went: no stored key at all
		MainActivity.equiplist.add(equip(2004, 2, "阳台", ""));
		for (Class<? extends Activity> cls : List.of(EquiplistAddOne.class, EquiplistAdd.class)) {
			Activity a = Robolectric.buildActivity(cls, new Intent().putExtra("data", "[]")).setup().visible().get();
			ListView list = (ListView) a.findViewById(R.id.equiplistadd_list);
			Map<String, Drawable> icons = new HashMap<String, Drawable>();
			for (int i = 0; i < list.getChildCount(); i++) {
				String name = ((TextView) list.getChildAt(i).findViewById(R.id.equiplistadd__name)).getText().toString();
				icons.put(name, ((ImageView) list.getChildAt(i).findViewById(R.id.equiplistadd_touxiang)).getDrawable());
			}
			assertEquals(4, icons.size());
			// "0", the key every device is stored with: the default device icon
			assertEquals(R.drawable.usely_desktop_icon, shadowOf(icons.get("客厅")).getCreatedFromResId());
			assertEquals(MainActivity.imageId[2], shadowOf(((BitmapDrawable) icons.get("书房")).getBitmap()).getCreatedFromResId());
			assertNotNull(((BitmapDrawable) icons.get("厨房")).getBitmap());
			assertNull(icons.get("阳台"));
		}
	}
}
