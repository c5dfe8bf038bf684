/*
 * Splits a comma-separated scene record into id and name, so "3,Home" gives profId "3" and
 * profName "Home". Text without a comma throws from the constructor.
 */
package com.java;

public class CprofResult {
	
	String profId;			//情景id
	String profName;		//情景名称
	String strResult;
	
	
	public CprofResult(String strResult)
	{
		this.strResult=strResult;
		parseInfo();
		
	}
	
	
	public String getProfId()
	{
		return profId;
	}
	public String getProfName()
	{
		return profName;
	}
	public String getStrResult()
	{
		return strResult;
	}
	
	
	private void parseInfo()
	{
		String[] str=strResult.split(",");
		profId = str[0];
		profName = str[1];
		
	}


}
