/*
 * Runs MainActivity under Robolectric by having main() hand the nested App test class to
 * JUnitCore, so the Android classes exist only inside App.run. The test builds and shows the
 * activity and drains the main looper. It prints the visible view tree, then draws the decor view
 * into a bitmap and writes it to disk as a PNG. main() prints any failure traces to stderr and
 * turns the run's result into the exit code.
 */
package com.example.launch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: MainActivity under Robolectric (which has no runner-free start, so main() drives
 * it through JUnitCore), prints what the first screen shows and writes target/screenshot.png.
 * Run with: mvn -q test-compile exec:exec
 */
public class Launcher {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(App.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		// Exits with 0 only when every test passed, so a calling script can tell a failed start
		// from a good one.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode makes Canvas drawing put real pixels into the bitmap, which is what the
	 * screenshot needs.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class App {
		@Test
		public void run() throws Exception {
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
			// Runs what setup posted to the main looper, so layout and posted updates are done
			// before the tree is read and sized.
			shadowOf(Looper.getMainLooper()).idle();
			View root = a.getWindow().getDecorView();
			dump(root, "");
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File out = new File("target/screenshot.png");
			FileOutputStream fos = new FileOutputStream(out);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			System.out.println("screenshot: " + out.getAbsolutePath());
		}

		/**
		 * Prints one line per visible view, indented two spaces per level, with a TextView's text
		 * in quotes; a hidden view is skipped together with its whole subtree.
		 */
		private static void dump(View v, String indent) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(indent + v.getClass().getSimpleName() + text);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					dump(g.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
