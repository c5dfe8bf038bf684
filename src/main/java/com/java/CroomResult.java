/*
 * Holds one device entry, parsed in the constructor from a JSON object string and read back
 * through getters.
 */
package com.java;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 获取设备信息服务,保存设备信息
 *
 */
public class CroomResult {

	String devId;				//设备id
	String devNum;				//设备编号
	String devName;				//设备名称
	String devActivity;			//设备状态
	String devType;				//设备类型
	public String strResult;
	public String roomName;				//设备房间
	public String roomNum;
	
	public CroomResult(String strResult)throws JSONException
	{
		this.strResult=strResult;
		parseInfo();
		
	}
	public String getRoomName()
	{
		return roomName;
	}
	public String getDevId()
	{
		return devId;
	}
	
	public String getDevNum()
	{
		return devNum;
	}
	
	public String getDevName()
	{
		return devName;
	}
	
	public String getDevActivity()
	{
		return devActivity;
	}
	public String getDevType()
	{
		return devType;
	}
	
	/**
	 * All six keys (room, devID, number, name, activity, type) must be present, or the constructor
	 * throws JSONException. A reply whose top level is not an object throws ClassCastException
	 * instead.
	 */
	private void parseInfo()throws JSONException
	{
		JSONTokener jsonParser = null;
		JSONObject result =null; 
		jsonParser = new JSONTokener(strResult);
		result = (JSONObject) jsonParser.nextValue();
		roomName=result.getString("room");
		devId=result.getString("devID");
		devNum=result.getString("number");
		devName=result.getString("name");
		devActivity=result.getString("activity");
		devType=result.getString("type");
		
	}


}
