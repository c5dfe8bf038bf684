/*
 * Splits one comma-separated record into community and building id and name fields when
 * constructed.
 */
package com.java;

//结果类，将接口返回的信息封装
public class CcommunityResult {
	private String strResult;												//返回的字符串
	private String commuId,commuName;										//小区编号，小区名
	private String buildId,buildName;										//建筑编号，建筑名
	public CcommunityResult(String strResult){
		this.strResult=strResult;
		parseInfo();
	}
	public String getStrResult(){
		return strResult;
	}
	public String getCommuId(){
		return commuId;
	}
	public String getCommuName(){
		return commuName;
	}
	public String getBuildId(){
		return buildId;
	}
	public String getBuildName(){
		return buildName;
	}
	private void parseInfo(){											//解析原始字符串，获取各个域
		// Fields are taken by position, so "12,Garden,3,Tower A" gives commuId "12" and buildName
		// "Tower A". Fewer than four fields throws ArrayIndexOutOfBoundsException, and extra
		// fields are ignored.
		String[] str =strResult.split(",");
		commuId=str[0];
		commuName=str[1];
		buildId=str[2];
		buildName=str[3];
	}
}
