/*
 * Parses a comma-separated device record into id, number, name and activation state when
 * constructed.
 */
package com.java;

public class CdevResult {
	
	String strResult; 								//返回的字符串
	String devId,devNum,devName,devActivity;		//设备编号，设备号，设备名，设备激活状态
	public CdevResult(String strResult){		
		this.strResult=strResult;
		parseInfo();
	}
	public String getDevId(){
		return devId;
	}
	public String getDevNum(){
		return devNum;
	}
	public String getDevName(){
		return devName;
	}
	public String getDevActivity(){
		return devActivity;
	}
	private void parseInfo(){									//解析原始字符串，获取各个域
		// Positions 0 to 3 fill the four fields in that order, and a record with fewer than four
		// fields throws ArrayIndexOutOfBoundsException.
		String[] str=strResult.split(",");
		devId=str[0];
		devNum=str[1];
		devName=str[2];
		devActivity=str[3];
	}

}
