/*
 * Runs a device provisioning sequence on a worker thread: join an open network named
 * Everything-Link, wait until the phone gets an address in 192.168.17, hand the router ssid,
 * password, device name, device password and server address to
 * MainActivity.cmdSender.ndkDeviceConfig, wait about ten seconds, then rejoin the router network.
 * Progress and failures go to the single static ConfigthreadInterface, which must be set before
 * run for the UI to hear anything. setType and setTimes must be called before the thread starts to
 * take effect.
 */
package com.example.command;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.format.Formatter;
import android.util.Log;

import com.example.view.MainActivity;

public class Configthread implements Runnable {
	int times = 40;
	int type;
	private final int WPA = 0;
	private final int WEP = 1;
	/**
	 * Shares value 1 with WEP, so in run a type of 1 takes the WEP branch and only types other
	 * than 0 and 1 reach the NoPass branch.
	 */
	private final int NoPass = 1;
	String configssid;
	String configpwd;
	String configname;
	String configdevpwd;
	String configserverIP;
	int configserverPort;
	boolean configsucflag;
	WifiFunction mywificonfig;
	Context context;

	public Configthread(Context context, String ssid, String pwd, String devname,
			String devpwd,String serverIP,int port) {
		this.context = context;
		configssid = ssid;
		configpwd = pwd;
		configname = devname;
		configdevpwd = devpwd;
		configserverIP=serverIP;
		configserverPort=port;
		Log.v("mylog", "receive Thread!");
	}

	public interface ConfigthreadInterface {
		void wifiNotOpenCallback();

		void TimeOutCallback();

		void tryToConnectPositionCallback();

		void connectIPandTryTimesPositionCallback(int trytimes, String IP);

		void configFailedCallback();
	}

	/**
	 * Static, so one listener is shared by every Configthread; null silences all callbacks.
	 */
	public static ConfigthreadInterface configthreadinterface;

	public static void setConfigthreadInterface(ConfigthreadInterface ci) {
		configthreadinterface = ci;
	}

	public void setType(int n) {
		this.type = n;
	}

	public void setTimes(int n) {
		times = n;
	}

	public void setSuccess() {
		configsucflag = true;
	}

	@Override
	public void run() {
		configsucflag = false;
		String ipAddress;
		int ipAddressInt;
		int timeoutTimes = 0;
		Log.v("mylog", "config thread111111 ");
		mywificonfig = new WifiFunction(context);
		WifiConfiguration wc = mywificonfig.CreateWifiInfo("Everything-Link",
				"", NoPass);
		mywificonfig.connectNetWork(wc);
		if (mywificonfig.isWifiEnable()) {
			Log.v("mylog", "wifi set connected wait .................");
			if (configthreadinterface != null) {
				configthreadinterface.tryToConnectPositionCallback();
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// wait until an address in the device's network has been assigned
			while (true) {
				ipAddressInt = mywificonfig.getIpAddress();
				ipAddress = Formatter.formatIpAddress(ipAddressInt);
				Log.v("mylog", "ipAddress" + ipAddress);
				if (configthreadinterface != null) {
					configthreadinterface
							.connectIPandTryTimesPositionCallback(timeoutTimes,
									ipAddress);
				}
				// With times 0 this test is false at once, so polling, the config send and the
				// ten-second wait are all skipped and only the router rejoin runs.
				if (!ipAddress.contains("192.168.17")&& (times!=0)) 
				{
					// With the default 40, the loop gives up on the 41st miss, about 43 seconds
					// after joining when the first 3 s pause is counted.
					if (++timeoutTimes > times) {
						Log.v("mylog", "wifi not connected");
						if (configthreadinterface != null) {
							configthreadinterface.TimeOutCallback();
						}
						break;
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt reports configFailedCallback but does not leave the loop;
						// polling continues.
						if (configthreadinterface != null) {
							Log.v("mylog", "wifi not connected111111");
							configthreadinterface.configFailedCallback();
						}
					}
				} else {
					break;
				}
			}
			// True only when the loop broke on a matching address, since a timeout leaves
			// timeoutTimes at times + 1.
			if (timeoutTimes <= times&&(times!=0)) {
				if (configthreadinterface != null) {
					configthreadinterface
							.connectIPandTryTimesPositionCallback(100, ipAddress);
				}
				Log.d("mylog", "configssid"+configssid);
				MainActivity.cmdSender.ndkDeviceConfig( configssid,
						 configpwd,  configname,
						 configdevpwd, 
						 configserverIP, configserverPort);
			}
			timeoutTimes = 0;
			if (times!=0) {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					if (++timeoutTimes > 10) {
						Log.v("mylog", "config timeout!");
						break;
					}
				}
			}

			WifiConfiguration wcrouter;
			if (this.type == WPA) {
				wcrouter = mywificonfig.CreateWifiInfo(configssid, configpwd,
						3);
				Log.i("myInf0",configssid + ",");
			} else if (this.type == WEP) {
				wcrouter = mywificonfig.CreateWifiInfo(configssid, configpwd,
						2);
				Log.i("myInf0", configssid + ",");
			} else {
				wcrouter = mywificonfig.CreateWifiInfo(configssid, configpwd,
						NoPass);
			}
			mywificonfig.connectNetWork(wcrouter);
			
			Log.i("templinktype", String.valueOf(this.type));
			

		} else {
			Log.v("mylog", "wifi not open ");
			if (configthreadinterface != null) {
				configthreadinterface.wifiNotOpenCallback();
			}
		}
	}
}
