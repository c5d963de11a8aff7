/*
 * Implementers receive these callbacks: a login notice, a device list given as a count plus
 * arrays, error data, a device version, a registration uid and a configuration result.
 */
package com.example.dateinflater;

public interface MainDataInflater
{
	public void inflateLoginCallback();
	public void inflateGetDevListCallback(int count, long[] uid,
			int[] device_type, String[] dev_pwd, String[] dev_name);
	public void inflateGetErrorDataCallback(int error_type, long uid,
			int error_code);
	public void inflateGetDevVersionCallback(long uid, int version);
	public void inflateRegisterCallback(long uid);
	public void inflateConfigCallback(long uid, int error);
}
