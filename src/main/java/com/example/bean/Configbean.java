/*
 * Mutable holder for a String PWD and a long UUID through plain getters and setters.
 */
package com.example.bean;

public class Configbean {
	String PWD;
	long UUID;
	public long getUUID() {
		return UUID;
	}
	public void setUUID(long uUID) {
		UUID = uUID;
	}
	public String getPWD() {
		return PWD;
	}
	public void setPWD(String pWD) {
		PWD = pWD;
	}

	
}
