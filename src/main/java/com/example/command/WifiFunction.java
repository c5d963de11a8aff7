/*
 * Wraps the system WifiManager. CreateWifiInfo builds a WifiConfiguration from an SSID, a password
 * and a security type, and connectNetWork registers that configuration and switches the phone to
 * it. isWifiEnable and getIpAddress report the current state. The class keeps no state besides the
 * manager, so the caller carries the configuration from one call to the next.
 */
package com.example.command;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi calls of Configthread: build a network configuration, join it, and read the state and the
 * address the phone got.
 */
public class WifiFunction {
	private WifiManager wifiManager;

	public WifiFunction(Context context) {
		// Taking the service from the application context keeps this object from holding on to an
		// activity that was passed in.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * type: 1 open, 2 WEP, 3 WPA/WPA2 (pre-shared key)
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// Android expects a plain network name inside double quotes; without them the SSID would
		// be read as hex digits.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			// The quotes make the key an ASCII passphrase rather than a hex key.
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		// Any other type returns a configuration with only the SSID set and no key management
		// chosen.
		return config;
	}

	/** Adds the network and switches to it; false when either step fails. */
	public boolean connectNetWork(WifiConfiguration config) {
		int netId = wifiManager.addNetwork(config);
		// addNetwork returns -1 on failure, and the short-circuit then skips enableNetwork.
		// Passing true to enableNetwork disables the other networks, so the phone moves to this
		// one.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	public boolean isWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	public int getIpAddress() {
		WifiInfo info = wifiManager.getConnectionInfo();
		// Returns 0 when there is no connection info; otherwise the address comes back in
		// WifiInfo's int form.
		return info == null ? 0 : info.getIpAddress();
	}
}
