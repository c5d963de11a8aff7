/*
 * Runs new-device setup against Robolectric's shadow WifiManager. phoneOn puts the phone on a home
 * network and fills a scan with that network and the device's open "Everything-Link" network.
 * connected swaps the connection info, and joined reads which saved network the app enabled last.
 * Configthread runs on a real thread and sleeps in real time, so the tests poll with Thread.sleep
 * and idle and change the connection info at the moments the thread checks it. The cases are a
 * full success, leaving early, an open home network, an interrupted thread and filling in a saved
 * password.
 */
package com.example.view;

import static com.example.TestApp.click;
import static com.example.TestApp.devices;
import static com.example.TestApp.idle;
import static com.example.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import DalneZa.smartwifi.R;

import com.example.bean.EquipBean;
import com.example.command.Configthread;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** New device setup; Robolectric's Wi-Fi service plays the phone's Wi-Fi. Configthread sleeps for real. */
@RunWith(RobolectricTestRunner.class)
public class NewConfigActivityTest {

	/**
	 * Set by phoneOn; every helper that reads it needs phoneOn called first in the test.
	 */
	private WifiManager wifi;

	@After
	public void configType() {
		// SMART_CONFIG_TYPE is a JVM system property that would outlive the test, so it is cleared
		// after each one.
		System.clearProperty("SMART_CONFIG_TYPE");
	}

	/** The phone is on the home network ssid; a scan shows it with caps and the device's open network. */
	private void phoneOn(String ssid, String caps) throws Exception {
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult home = new ScanResult(), device = new ScanResult();
		home.SSID = ssid;
		home.capabilities = caps;
		device.SSID = "Everything-Link";
		device.capabilities = "[ESS]";
		shadowOf(wifi).setScanResults(Arrays.asList(home, device));
		// The phone starts on the home network with an address, which is where the screen reads
		// the SSID it shows.
		connected(ssid, "192.168.1.23");
	}

	private void connected(String ssid, String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// A null ip leaves the connection without an address, which is how a network that is
		// joined but has no address yet is modelled.
		shadowOf(info).setInetAddress(ip == null ? null : InetAddress.getByName(ip));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The network the app joined last, or null. */
	private WifiConfiguration joined() {
		// getLastEnabledNetwork gives the network id and a flag, or null when the app has enabled
		// nothing; the id is then looked up among the configurations the app added.
		Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
		return last == null ? null : shadowOf(wifi).getWifiConfiguration(last.first);
	}

	private boolean joined(String ssid) {
		// Wi-Fi configurations hold SSIDs in double quotes, so HomeNet has to be matched as
		// "\"HomeNet\"".
		return joined() != null && joined().SSID.equals("\"" + ssid + "\"");
	}

	/** Waits (for real, at most 20 s) until the app has joined ssid again. */
	private void waitJoined(String ssid) throws Exception {
		// 400 tries of 50 ms make the 20 s limit, and the assert fails the test if the thread has
		// not rejoined by then.
		for (int i = 0; i < 400 && !joined(ssid); i++) {
			Thread.sleep(50);
		}
		assertTrue(joined(ssid));
		Thread.sleep(100); // the thread only logs after joining
		idle();
	}

	private static NewConfigActivity open() {
		return Robolectric.buildActivity(NewConfigActivity.class).setup().get();
	}

	private static TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void configSetsUpTheDeviceOnTheHomeNetworkAndListsIt() throws Exception {
		devices("");
		// Type 2 is set here and checked later as the stored device's type.
		System.setProperty("SMART_CONFIG_TYPE", "2");
		phoneOn("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		MainActivity main = start();
		NewConfigActivity a = open();
		// The network field is filled from the phone's current SSID.
		assertEquals("HomeNet", view(a, R.id.newconfig_wifi).getText().toString());
		view(a, R.id.newconfig_wifipwd).setText("home-pass");
		view(a, R.id.newconfig_name).setText("卧室");
		view(a, R.id.newconfig_equippwd).setText("4321");
		click(a.findViewById(R.id.newconfig_config));
		Dialog progress = ShadowDialog.getLatestDialog();
		TextView state = (TextView) progress.findViewById(R.id.config_state);
		List<String> steps = new ArrayList<String>();
		// For up to 20 s, until a device is stored, the main looper is idled and each new progress
		// line is recorded once, so steps ends as the ordered list of states shown.
		for (int i = 0; i < 400 && MainActivity.equiplist.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			String s = state.getText().toString();
			if (s.length() > 0 && (steps.isEmpty() || !steps.get(steps.size() - 1).equals(s))) {
				steps.add(s);
			}
			// on the device's network the address comes a moment after the first poll
			if (joined("Everything-Link") && steps.size() < 2) {
				connected("Everything-Link", null);
			} else if (steps.size() == 2) {
				connected("Everything-Link", "192.168.17.5");
			}
		}
		assertEquals(Arrays.asList("正在初始化...", "正在连接设备...", "正在发送数据..."), steps);
		EquipBean eb = MainActivity.equiplist.get(0);
		assertEquals("卧室", eb.getName());
		assertEquals(2, eb.getType());
		// The device password is kept under the new uid and the Wi-Fi password under the home
		// SSID.
		assertEquals("4321", MainActivity.db.getControlPwd(eb.getUID()));
		assertEquals("home-pass", MainActivity.db.getHabitPwd("HomeNet"));

		// Six seconds of main-looper time let the progress dialog close and the success dialog
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(progress.isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.config_success_wait_connect), text(done, R.id.message));
		// the thread waits for the device, then the phone goes back to the home network with its key
		waitJoined("HomeNet");
		// The home network is rejoined with the typed password, quoted, as a WPA pre-shared key,
		// matching the WPA2-PSK capability in its scan result.
		assertEquals("\"home-pass\"", joined().preSharedKey);
		assertTrue(joined().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		connected("HomeNet", "192.168.1.23");
		click(done.findViewById(R.id.confirm_btn));
		assertTrue(a.isFinishing());

		// the device took this phone's uuid as its password: the list logs in and shows its report
		click(main.findViewById(R.id.main_frag_list));
		assertEquals("卧室", ((TextView) main.findViewById(R.id.example_row_tv_title)).getText().toString());
		assertEquals("20/25", ((TextView) main.findViewById(R.id.example_row_tv_temp)).getText().toString());
	}

	@Test
	public void leavingRightAfterTheDeviceIsSetUpOpensNoSuccessDialog() throws Exception {
		devices("");
		phoneOn("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		start();
		ActivityController<NewConfigActivity> c = Robolectric.buildActivity(NewConfigActivity.class).setup();
		view(c.get(), R.id.newconfig_wifipwd).setText("home-pass");
		click(c.get().findViewById(R.id.newconfig_config));
		Dialog progress = ShadowDialog.getLatestDialog();
		// Here the address is given as soon as the device network is joined, so setup runs
		// straight through to storing the device.
		for (int i = 0; i < 400 && MainActivity.equiplist.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			if (joined("Everything-Link")) {
				connected("Everything-Link", "192.168.17.5");
			}
		}
		assertEquals(1, MainActivity.equiplist.size());
		// back closes the progress dialog, then the screen
		progress.dismiss();
		click(c.get().findViewById(R.id.newconfig_return));
		c.pause().stop().destroy();
		// With the screen destroyed, six seconds pass and the latest dialog is still the progress
		// one, so no success dialog was opened; the thread still rejoins HomeNet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(progress, ShadowDialog.getLatestDialog());
		waitJoined("HomeNet");
	}

	@Test
	public void openHomeNetworkAsksFirstAndIsRejoinedOpenAfterCancel() throws Exception {
		devices("");
		// Cafe's scan result is open, and no Wi-Fi password is typed, so configure first asks
		// whether to go on with an empty password.
		phoneOn("Cafe", "[ESS]");
		start();
		NewConfigActivity a = open();
		click(a.findViewById(R.id.newconfig_config));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("WiFi密码为空，确定继续吗?", text(ask, R.id.message));
		click(ask.findViewById(R.id.cancel_btn));
		assertFalse(ask.isShowing());
		// Cancelling that question means no network was enabled at all.
		assertNull(joined());

		click(a.findViewById(R.id.newconfig_config));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
		// After the confirm click returns, the app has already joined the device network.
		assertTrue(joined("Everything-Link"));
		Dialog progress = ShadowDialog.getLatestDialog();
		// cancel before an address comes: nothing is sent, the phone goes back at once
		click(progress.findViewById(R.id.cancel_btn));
		assertFalse(progress.isShowing());
		waitJoined("Cafe");
		// The open network is rejoined with key management NONE and no WEP key, and no device or
		// password was kept from the cancelled run.
		assertTrue(joined().allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(joined().wepKeys[0]);
		assertTrue(MainActivity.equiplist.isEmpty());
		assertEquals("", MainActivity.db.getHabitPwd("Cafe"));
	}

	@Test
	public void interruptedWithNoScreenSetTheThreadStillRejoinsTheHomeNetwork() throws Exception {
		phoneOn("HomeNet", "[WPA2-PSK-CCMP][ESS]");
		// With the interface cleared there is no screen to report to; the thread gets the home
		// network, its password, a name, a device password, and the loopback address with port
		// 8000.
		Configthread.setConfigthreadInterface(null);
		Configthread c = new Configthread(RuntimeEnvironment.getApplication(), "HomeNet", "home-pass", "卧室", "4321",
				"127.0.0.1", 8000);
		c.setTimes(2);
		Thread t = new Thread(c);
		Throwable[] crash = new Throwable[1];
		// The handler keeps any exception the thread throws, because an uncaught throw on another
		// thread would not fail the test by itself.
		t.setUncaughtExceptionHandler((th, e) -> crash[0] = e);
		t.start();
		// each interrupt cuts a sleep short: the address poll, then the pause before rejoining
		for (int i = 0; i < 500 && t.isAlive(); i++) {
			t.interrupt();
			Thread.sleep(10);
		}
		assertNull(crash[0]);
		assertTrue(joined("HomeNet"));
	}

	@Test
	public void savedPasswordIsFilledInForItsNetworkOnly() throws Exception {
		devices("");
		start();
		// The password is saved for HomeNet while the phone is on Cafe; each open builds a new
		// screen, so the field shows the password for whichever SSID is current then.
		MainActivity.db.insertHabit("HomeNet", "home-pass");
		phoneOn("Cafe", "[ESS]");
		assertEquals("", view(open(), R.id.newconfig_wifipwd).getText().toString());
		connected("HomeNet", "192.168.1.23");
		assertEquals("home-pass", view(open(), R.id.newconfig_wifipwd).getText().toString());
	}
}
