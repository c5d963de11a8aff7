/*
 * Declares the callbacks that receive replies to account and device requests, with one method for
 * each kind of reply. Every method takes an int result code first. All methods except the
 * heartbeat and device-list callbacks then take the account or device ID that the reply concerns.
 */
package com.zenbelio.util;

import com.zenbelio.bean.ConfigClock;
import com.zenbelio.bean.ConfigTimer;
import com.zenbelio.bean.SearchResp;

public interface DataInflater {
	
	public void inflateGetErrorDataCallback(int result, long ID,int errCode);
	
	public void inflateLoginCallback(int result, int serverNum, long ID);
	
	public void inflateHeartCallback(int result);
	
	public void inflateRegisterCallback(int result, long ID);
	
	/**
	 * The count arrives separately from the array, and nothing in this interface requires the two
	 * to agree.
	 */
	public void inflateGetDevListCallback(int result, int number, SearchResp[] list);

	public void inflateGetDevnameCallback(int result, long devID, String devName);

	public void inflateGetOnoffStateCallback(int result, long devID, int onoffState);

	public void inflateGetTimerCallback(int result, long devID, long timerNum, ConfigTimer[] timerArray);

	public void inflateSetTimerCallback(int result, long devID, ConfigTimer configTimer);

	public void inflateGetlockCallback(int result, long devID, int lockState);

	public void inflateGetClockCallback(int result, long devID, ConfigClock clock);

	public void inflateGetDevidCallback(int result, long devID, int devType);
	
}
