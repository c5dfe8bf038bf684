/*
 * Registers this device's push client id with the server under the saved username and reports
 * whether the server accepted it. The request goes through the application's shared HttpClient and
 * the getClientID action. It returns true only when the reply is a JSON object with status true;
 * network or protocol failures yield false.
 */
package com.java;

import android.content.Context;
import android.content.SharedPreferences;

import com.java.app.Capp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

/**
 * 生成Url地址，发送clientId到服务器
 *
 */
public class CsendCid {
	
	String Cid ;//Cid
	Context ctx;//上下文
	SharedPreferences sp;
	
	public CsendCid(Context ctx, String Cid)
	{	
		this.Cid = Cid;
		this.ctx = ctx;
		sp = ctx.getSharedPreferences("SP", Context.MODE_PRIVATE);
	}
	
	public boolean sendCid()
	{
		String username=sp.getString("username", "");
		Capp app=(Capp)ctx.getApplicationContext();
		HttpClient httpClient=app.getHttpClient();
		boolean isOk=false;
		String parameter="&clientID="+Cid;
		try {
			System.out.println("2222username="+username);
			String strResult=new CjsonHandler().connServerForResult("getClientID", username, parameter, httpClient);
			System.out.println("2222strResult="+strResult);
			if(new CjsonHandler().parseJson(strResult).status){
				isOk=true;
			}else {
				isOk=false;
			}
		} catch (ClassCastException e) {
			System.out.println(e.toString());
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return isOk;
	}

}
