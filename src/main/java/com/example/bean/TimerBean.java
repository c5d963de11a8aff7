/*
 * A mutable record of one timer: the device UID, date fields (year, month, day, week), time fields
 * (hour, min, sec) and a state, each an int behind a plain getter and setter. Nothing here
 * enforces ranges, so callers must keep values such as hour, min and month valid themselves.
 */
package com.example.bean;

/**
 * An open or close timer of a device, as stored in TBL_Timer.
 */
public class TimerBean {

	long UID;
	int year;
	int month;
	int day;
	int week;
	int hour;
	int min;
	int sec;
	int state;
	public long getUID() {
		return UID;
	}
	public void setUID(long UID) {
		this.UID = UID;
	}
	public int getYear() {
		return year;
	}
	public void setYear(int year) {
		this.year = year;
	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getWeek() {
		return week;
	}
	public void setWeek(int week) {
		this.week = week;
	}
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getSec() {
		return sec;
	}
	public void setSec(int sec) {
		this.sec = sec;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}

}
