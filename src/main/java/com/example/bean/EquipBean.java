/*
 * Mutable record for one piece of equipment, holding ids, a name and picture id, type, state, two
 * temperatures, mode, wind speed, a password, a control value, Ssid and RelateId. Every field is
 * package-visible with a plain getter and setter and no checks, so unset numbers read 0 and unset
 * strings read null.
 */
package com.example.bean;

public class EquipBean {
	
	int   Id;
	public long getUID() {
		return UID;
	}
	public void setUID(long uID) {
		UID = uID;
	}
	/**
	 * A long, unlike the int Id here and the int UID in AdminEquipBean, so values beyond int range
	 * are kept.
	 */
	long  UID;
	String  Name;
	int   State;
	int PicId;
	int Type;
	int TartgetTemp;
	int CurrentTemp;
	int Mode;
	int WindSpeed;
	String  Password;
	int Control;
	int Ssid;
	int RelateId;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getPicId() {
		return PicId;
	}
	public void setPicId(int picId) {
		PicId = picId;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getTartgetTemp() {
		return TartgetTemp;
	}
	public void setTartgetTemp(int tartgetTemp) {
		TartgetTemp = tartgetTemp;
	}
	public int getCurrentTemp() {
		return CurrentTemp;
	}
	public void setCurrentTemp(int currentTemp) {
		CurrentTemp = currentTemp;
	}
	public int getMode() {
		return Mode;
	}
	public void setMode(int mode) {
		Mode = mode;
	}
	public int getWindSpeed() {
		return WindSpeed;
	}
	public void setWindSpeed(int windSpeed) {
		WindSpeed = windSpeed;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public int getControl() {
		return Control;
	}
	public void setControl(int control) {
		Control = control;
	}
	public int getSsid() {
		return Ssid;
	}
	public void setSsid(int ssid) {
		Ssid = ssid;
	}
	public int getRelateId() {
		return RelateId;
	}
	public void setRelateId(int relateId) {
		RelateId = relateId;
	}

	
	

}
