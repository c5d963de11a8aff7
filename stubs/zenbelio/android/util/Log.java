/*
 * Each call writes nothing and returns 0, unlike Android's Log, which writes the message to the
 * system log.
 */
package android.util;

/**
 * Stand-in for the host's android.util.Log, for running com.zenbelio off the host (its plain JUnit
 * tests and its example): the real class, from android-all, writes through natives that only the
 * host (or Robolectric) has. It drops the text. It sits on the test classpath only, with the real
 * signatures of the usual calls so that test code compiles against it as against the real one;
 * Robolectric's sandbox still loads the real class from android-all.
 */
public final class Log {
	public static int v(String tag, String msg) { return 0; }
	public static int v(String tag, String msg, Throwable tr) { return 0; }
	public static int d(String tag, String msg) { return 0; }
	public static int d(String tag, String msg, Throwable tr) { return 0; }
	public static int i(String tag, String msg) { return 0; }
	public static int i(String tag, String msg, Throwable tr) { return 0; }
	public static int w(String tag, String msg) { return 0; }
	public static int w(String tag, String msg, Throwable tr) { return 0; }
	public static int e(String tag, String msg) { return 0; }
	public static int e(String tag, String msg, Throwable tr) { return 0; }
}
