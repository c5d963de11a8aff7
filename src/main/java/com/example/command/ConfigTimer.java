/*
 * Serializable holder of ConfigClock-style date-time fields plus tm_mweek, opmode, istatus and
 * itimerMode, all public ints with no behaviour.
 */
package com.example.command;

import java.io.Serializable;

public class ConfigTimer implements Serializable{
	private static final long serialVersionUID = -2660466333945676067L;

	public int tm_year;
	public int tm_mon;
	public int tm_mday;
	public int tm_hour;
	public int tm_min;
	public int tm_sec;	
	
	public int tm_mweek;

	public int opmode;   
	public int istatus; 
	public int itimerMode; 
}
