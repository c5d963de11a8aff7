/*
 * Plain holder for the six clock fields that DevClockResp_S fills.
 */
package com.zenbelio.bean;

public class ConfigClock {
	 public int tm_year;
	 public int tm_mon;
	 public int tm_mday;
	 public int tm_hour;
	 public int tm_min;
	 public int tm_sec;
};
