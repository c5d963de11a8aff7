package com.example.dateinflater;

import com.example.command.ConfigClock;
import com.example.command.ConfigTimer;

/**
 * Callbacks reporting results from a switch device, most keyed by the device uid.
 */
public interface SwitchDataInflater
{
	/*
	 * get device's On/off state call back
	 * param: error: 0: success, 1: failed
	 * uid: device uid
	 */
	public void inflateGetOnoffStateCallback(long uid, int error);
	/*
	 * get device's error data
	 * param: uid: device uid
	 * error : error data
	 */
	public void inflateGetErrorDataCallback(long uid, int error);
	/*
	 * get device's timer call back
	 * param : uid device uid
	 * timers: the describe of timers
	 * error: 0: success, 1: failed
	 */
	public void inflateGetTimerCallback(long uid, int error, ConfigTimer[] timers);
	/*
	 * set device's timer call back
	 * param : uid device uid
	 * timer: the describe of timer
	 */
	public void inflateSetTimerCallback(long uid, ConfigTimer timer);
	/*
	 * get device's name call back
	 * param : uid device uid
	 * name: the name of device
	 */
	public void inflateGetDevnameCallback(long uid, String name);
	/**
	 * get device's password
	 * @param uid: device uid
	 * @param dev_pwd: device password
	 */
	public void inflateGetDevPwdCallback(long uid, String dev_pwd);
	/**
	 * set device's password
	 * @param uid : device uid
	 */
	public void inflateSetDevPwdCallback(long uid);
	/**
	 * oppose the time configuration with controller
	 * @param uid : device uid
	 * @param clock : current clock data
	 */
	public void inflateGetClockCallback(long uid, ConfigClock clock);
	/**
	 * *  get controller version callback
	 *@param uid: uid of controller
	 *@param version: controller version
	 */
	public void inflateGetDevVersionCallback(long uid, int version);
	/**
	 * *  if controller locked {state} is 1: locked
	 *@param uid: device uid
	 */
	public void inflateGetlockCallback(long uid, int state);
	/**
	 * Same signature as in MainDataInflater and UartDataInflater, so a class implementing several
	 * of them needs only one method.
	 */
	public void inflateGetDevListCallback(int count, long[] uid,
			int[] device_type, String[] dev_pwd, String[] dev_name);
	/**
	 * Also shared with MainDataInflater and UartDataInflater, so one implementation covers all.
	 */
	public void inflateLoginCallback();
}
