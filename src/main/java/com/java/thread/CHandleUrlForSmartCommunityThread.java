/*
 * Sends one smart-community request on a background thread and reports the outcome through a
 * Handler. The constructor takes the shared HttpClient from the Capp application object. run()
 * passes actionName, username and parameter to CSmartCommunityHandler.connServerForResult and
 * stores the reply. It then sends message 1 on success, or 2 on a protocol or I/O error. The
 * receiver reads the reply with getStrResult() once message 1 arrives.
 */
package com.java.thread;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.java.CSmartCommunityHandler;
import com.java.app.Capp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class CHandleUrlForSmartCommunityThread extends Thread {

	Context context;
	SharedPreferences sp;
	public HttpClient httpClient;
	String actionName;
	String username;
	String parameter;
	/**
	 * Assigned only on success, so after message 2 this still holds "".
	 */
	String strResult = "";
	Handler handler;
	boolean stopFlag = false;

	public CHandleUrlForSmartCommunityThread(Context context, Handler handler,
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
			CSmartCommunityHandler jsonHandler = new CSmartCommunityHandler();
			strResult = jsonHandler.connServerForResult(actionName, username,
					parameter, httpClient);
			msg.what = 1;
		} catch (ClientProtocolException e) {
			msg.what = 2;
		} catch (IOException e) {
			msg.what = 2;
		}
		// A destroy() call made before this point stores the reply but sends no message.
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
