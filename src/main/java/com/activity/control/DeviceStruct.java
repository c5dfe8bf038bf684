/*
 * Holds one device's id, name, number, room and type as strings for a device list. Each field
 * starts as an empty string, so a getter returns "" until its setter runs, and setters store
 * whatever they are given without checks.
 */
package com.activity.control;

/*
 * 设备信息
 */
public class DeviceStruct {
	private String devid = "";
	private String devname = "";
	private String number = "";
	private String room = "";
	private String type = "";
	private String activity = "";

	public String getdevid() {
		return devid;
	}

	public String getdevname() {
		return devname;
	}

	public String getnumber() {
		return number;
	}

	public String getroom() {
		return room;
	}

	public String gettype() {
		return type;
	}

	public void setactivity(String activity) {
		this.activity = activity;
	}

	public void setdevid(String devid) {
		this.devid = devid;
	}

	public void setdevname(String devname) {
		this.devname = devname;
	}

	public void setnumber(String number) {
		this.number = number;
	}

	public void setroom(String room) {
		this.room = room;
	}

	public void settype(String type) {
		this.type = type;
	}
}
