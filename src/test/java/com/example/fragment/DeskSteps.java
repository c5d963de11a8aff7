/*
 * Runs screen-to-screen flows in Robolectric. open builds the activity that a screen last asked to
 * start, and giveBack hands a finished screen's result to its caller. pickIcon and cropIcon chain
 * these through the icon chooser dialog. The touch helpers send MotionEvents at a child's centre
 * in the parent's coordinates and idle the main looper after each one.
 */
package com.example.fragment;

import static com.example.TestApp.click;
import static com.example.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;

import DalneZa.smartwifi.R;

import com.example.bean.DesktopBean;
import com.example.db.DBManager;
import com.example.view.SelectImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Steps the desktop and category tests share: screens followed, results given back, touches. */
public class DeskSteps {

	/** The screen that from started last, which must be a cls, created and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes and removes the next recorded start, so each open uses up one. If no start was
		// recorded, the next line fails with a NullPointerException.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		// Built from the recorded intent, so the screen sees the extras its caller put in.
		T a = Robolectric.buildActivity(cls, started).setup().visible().get();
		idle();
		return a;
	}

	/** Hands the result that done set when it finished to the screen that started it. */
	public static void giveBack(Activity caller, Activity done) {
		// A screen that has not finished has not returned anything yet.
		assertTrue(done.isFinishing());
		// The original intent tells the caller which request this result answers.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	/** Picks the icon at position from the gallery through screen's icon button, as a category screen does. */
	public static void pickIcon(Activity screen, int iconButton, int position) {
		click(screen.findViewById(iconButton));
		// Dialog item 1 leads to the built-in icon grid. Item 0 is the gallery path that cropIcon
		// takes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SelectImageActivity select = open(screen, SelectImageActivity.class);
		// Tapping a grid cell makes SelectImageActivity set its result and finish.
		shadowOf((GridView) select.findViewById(R.id.gridView1)).performItemClick(position);
		giveBack(screen, select);
	}

	/** Crops a gallery picture through screen's icon button; crop is what the crop screen gives back. */
	public static void cropIcon(Activity screen, int iconButton, Intent crop) {
		click(screen.findViewById(iconButton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		// The gallery request is answered with a picture uri. The screen then starts a crop
		// request, which the next line answers with crop.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, crop);
		idle();
	}

	/** Stores desktop items as the app stores them: type 1 category, 2 device. */
	public static void store(DesktopBean... items) {
		// Replaces the whole desktop with the items, in the order given.
		new DBManager(RuntimeEnvironment.getApplication()).updateDesktop(Arrays.asList(items));
	}

	public static DesktopBean item(int type, String name, long uid, int classId, String picId) {
		DesktopBean d = new DesktopBean();
		d.setType(type);
		d.setName(name);
		d.setUID(uid);
		d.setClassId(classId);
		d.setPicId(picId);
		return d;
	}

	/**
	 * Whether an item's picture has an icon drawn into its icon box. Robolectric's bitmaps record
	 * what was drawn where, but not which picture once the app has copied it.
	 */
	public static boolean showsIcon(View item) {
		// Looks for a 100x100 draw at (25,0) in the bitmap's recorded description. The casts throw
		// if the view is not an ImageView holding a BitmapDrawable.
		return shadowOf(((BitmapDrawable) ((ImageView) item).getDrawable()).getBitmap()).getDescription()
				.contains(" at (25,0) with height=100 and width=100");
	}

	public static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The coordinates are relative to v, so callers pass positions in the parent's frame.
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		// Dispatched through v, so v's own touch handling routes the event to the child.
		v.dispatchTouchEvent(ev);
		ev.recycle();
		idle();
	}

	/** A tap on the middle of the parent's child i. */
	public static void tap(View parent, View child) {
		// Down and then up at the same spot with no wait between them, well under the long-press
		// time, so it counts as a tap.
		touch(parent, MotionEvent.ACTION_DOWN, centerX(child), centerY(child));
		touch(parent, MotionEvent.ACTION_UP, centerX(child), centerY(child));
	}

	/** Puts a finger on the child and holds it past the long-press time. */
	public static void hold(View parent, View child) {
		touch(parent, MotionEvent.ACTION_DOWN, centerX(child), centerY(child));
		// Lets the long-press timeout pass while the finger stays down, so the idle that follows
		// runs the long-press check that has come due.
		SystemClock.sleep(ViewConfiguration.getLongPressTimeout() + 100);
		idle();
	}

	public static float centerX(View v) {
		// The left edge plus half the width, in the parent's coordinates. For example, left 100
		// and width 50 give 125.
		return v.getLeft() + v.getWidth() / 2f;
	}

	public static float centerY(View v) {
		return v.getTop() + v.getHeight() / 2f;
	}

	/** Idles the main looper until the condition holds, for at most five real seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test once five real seconds pass without the condition becoming true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Pauses 50 ms between checks so work on other threads can make progress.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
