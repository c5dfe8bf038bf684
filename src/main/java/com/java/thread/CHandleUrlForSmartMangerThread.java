/*
 * Performs one smart-manager request off the UI thread, with
 * CSmartMangerHandler.connServerForResult doing the network work over the application's shared
 * HttpClient. The outcome goes back as a Handler message: 1 when the call returns and 2 when it
 * throws ClientProtocolException or IOException. The caller then pulls the text via
 * getStrResult(). Calling destroy() before the request finishes suppresses that message.
 */
package com.java.thread;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.java.CSmartMangerHandler;
import com.java.app.Capp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class CHandleUrlForSmartMangerThread extends Thread {

	Context context;
	SharedPreferences sp;
	String username;
	public HttpClient httpClient;
	String actionName;
	String parameter;
	/**
	 * Left as "" unless connServerForResult returns, so failure leaves an empty result.
	 */
	String strResult = "";
	Handler handler;
	boolean stopFlag = false;// 关闭此线程

	public CHandleUrlForSmartMangerThread(Context context, Handler handler,
			String actionName, String username, String parameter) {
		this.context = context;
		Capp myapp = (Capp) context.getApplicationContext();
		this.httpClient = myapp.getHttpClient();
		sp = context.getSharedPreferences("SP", Activity.MODE_PRIVATE);
		this.username = username;
		this.actionName = actionName;
		this.handler = handler;
		this.parameter = parameter;
	}

	public String getStrResult() {
		return strResult;
	}

	@Override
	public void run() {
		super.run();
		Message msg = new Message();
		try {
			CSmartMangerHandler jsonHandler = new CSmartMangerHandler();
			strResult = jsonHandler.connServerForResult(actionName, username,
					parameter, httpClient);// 关键性语句
			msg.what = 1;
		} catch (ClientProtocolException e) {
			msg.what = 2;
		} catch (IOException e) {
			msg.what = 2;
		}
		// Either a set stopFlag or a null handler sends nothing.
		if (!stopFlag && handler != null)
			handler.sendMessage(msg);
		else
			System.out.println("取消了链接！");
	}

	/*
	 * 销毁该线程
	 */
	public void destroy() {
		stopFlag = true;
	}
}
