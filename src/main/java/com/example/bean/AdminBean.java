/*
 * Holds two values behind getters and setters that do no checks; userid starts at 0 and UUID at
 * null until set.
 */
package com.example.bean;

/**
 * The registered user: the user id the server gave and this phone's UUID.
 */
public class AdminBean {

	long userid;
	String UUID;
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getUUID() {
		return UUID;
	}
	public void setUUID(String UUID) {
		this.UUID = UUID;
	}

}
