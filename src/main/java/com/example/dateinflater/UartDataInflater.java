/*
 * Implementers receive these callbacks for one device uid: error data, received data as an int num
 * plus a byte array, and a send acknowledgement, along with the device list and login.
 */
package com.example.dateinflater;

public interface UartDataInflater
{
	public void inflateGetErrorDataCallback(long uid, int error);
	public void inflateGetUartDataCallback(long uid, int num, byte[] data);
	public void inflateGetUartSendRespCallback(long uid);
	public void inflateGetDevListCallback(int count, long[] uid,
			int[] device_type, String[] dev_pwd, String[] dev_name);
	public void inflateLoginCallback();
}
