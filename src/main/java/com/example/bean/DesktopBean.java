/*
 * A mutable record of one desktop entry. Every field starts at its Java default, 0 or null, and is
 * written through setters that do no checks. Whether classId or UID matters depends on type, which
 * callers must read first.
 */
package com.example.bean;

/**
 * One desktop item: a category (with its ClassId) or a device shortcut (with its UID).
 */
public class DesktopBean {

	int id;
	int type;
	String name;
	long UID;
	int classId;
	String picId;
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getUID() {
		return UID;
	}
	public void setUID(long UID) {
		this.UID = UID;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}

}
