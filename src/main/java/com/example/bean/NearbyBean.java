/*
 * A mutable record of one found device with unchecked getters and setters. control has no setter,
 * so as a package-private field it changes only from code in com.example.bean and otherwise reads
 * 0.
 */
package com.example.bean;

/**
 * A device found by the last search, as stored in TBL_Nearby.
 */
public class NearbyBean {

	long UID;
	String name;
	int type;
	int state;
	int control;
	public long getUID() {
		return UID;
	}
	public void setUID(long UID) {
		this.UID = UID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getControl() {
		return control;
	}

}
