/*
 * Holds an added sensor's area, name and type as strings, each starting empty. Setters store
 * values unchecked, and only the area can be read back.
 */
package com.java;

/*
 * 添加的传感器信息
 */
public class CaddDevice {
	private String DeviceArea = "";
	private String DeviceName = "";
	private String DeviceType = "";

	public String getDeviceArea() {
		return DeviceArea;
	}

	public void setDeviceArea(String DeviceArea) {
		this.DeviceArea = DeviceArea;
	}

	public void setDeviceName(String DeviceName) {
		this.DeviceName = DeviceName;
	}

	public void setDeviceType(String DeviceType) {
		this.DeviceType = DeviceType;
	}
}
