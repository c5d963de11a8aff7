/*
 * Mutable holder pairing int Id and int UID through plain getters and setters.
 */
package com.example.bean;

public class AdminEquipBean {
	int   Id;		
	int   UID;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getUID() {
		return UID;
	}
	public void setUID(int uID) {
		UID = uID;
	}

}
