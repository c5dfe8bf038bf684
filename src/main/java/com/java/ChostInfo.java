/*
 * Wraps one host record received as a comma-separated string. The constructor splits it once into
 * seven fields, which the getters then read.
 */
package com.java;

import java.io.Serializable;

public class ChostInfo implements Serializable{
	
	private String hostStatus;			//主机状态 
	private String islive;				//主机是否在线 
	public String host_id;				//主机id
	private String host_sim;			//主机电话号码
	private String power_state;			//主机电源状态
	private String power;				//主机电量
	private String signal_strength;		//主机信号强度
	String strResult;
	
	/**
	 * 构造函数
	 * @param strResult
	 */
	public ChostInfo(String strResult)
	{
		this.strResult=strResult;
		parseInfo();
	}
	
	/**
	 * 获取主机Id
	 * @return
	 */
	public String getHost_id()
	{
		return host_id;
	}
	
	public String getHost_sim() {
		return host_sim;
	}


	public String getPower_state() {
		return power_state;
	}

	public String getPower() {
		return power;
	}
	
	public String getSignal_strength() {
		return signal_strength;
	}


	public String getIslive() {
		return islive;
	}
	
	public String getHostStatus(){
		return hostStatus;
	}
	public void setHostStatus(String status){
		this.hostStatus=status;
	}
	
	/**
	 * Fields are positional: id, SIM, power state, power, signal, online flag, status. For
	 * "7,s,on,80,3,1,0" host_id is "7" and hostStatus is "0". Fewer than seven parts throws
	 * ArrayIndexOutOfBoundsException out of the constructor.
	 */
	private void parseInfo()
	{
		String[] str=strResult.split(",");	
		host_id = str[0];
		host_sim = str[1];
		power_state = str[2];
		power = str[3];
		signal_strength = str[4];
		islive = str[5];
		hostStatus = str[6];
	}

	/**
	 * Returns the raw text, so a later setHostStatus does not show up here.
	 */
	@Override
	public String toString() {
		return strResult;
	}
	
}
