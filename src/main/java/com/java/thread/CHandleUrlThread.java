/*
 * Runs a single CjsonHandler request on its own thread using the HttpClient held by the Capp
 * application. The request sends actionName, username and parameter. run() stores the server reply
 * in strResult and then signals the handler: what 1 means the call returned, what 2 means a
 * ClientProtocolException or IOException. Readers fetch the text through getStrResult() after
 * message 1. destroy() only raises stopFlag, which suppresses the final message.
 */
package com.java.thread;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.java.CjsonHandler;
import com.java.app.Capp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

/*
 * 处理URL链接，不管是执行功能，或是发送信息，都要用到此线程处理Url
 * 服务器返回的结果用String来存储
 * */
public class CHandleUrlThread extends Thread {

	Context context;	
	SharedPreferences sp;
	public HttpClient httpClient;
	String actionName;
	String username;
	String parameter;
	/**
	 * Empty string until a request returns, so it reads "" after a failure.
	 */
	String strResult="";
	Handler handler;
	boolean stopFlag=false;//关闭此线程
	
	public CHandleUrlThread(Context context,Handler handler,String actionName,String username, String parameter)
	{
		this.context=context;
		Capp myapp=(Capp)context.getApplicationContext();
		this.httpClient=myapp.getHttpClient();
		sp = context.getSharedPreferences("SP", Activity.MODE_PRIVATE);	
		this.username=username;
		this.actionName=actionName;
		this.handler=handler;
		this.parameter=parameter;
		System.out.println("this.handler="+handler);
	}
	
	public String getStrResult()
	{		
		return strResult;	
	}
	
	@Override
	public void run() {
		super.run();		
		Message msg = new Message();
		try {
			CjsonHandler jsonHandler = new CjsonHandler();
			strResult = jsonHandler.connServerForResult(actionName, username,parameter,httpClient);//关键性语句
				msg.what=1;
				System.out.println("handler="+handler);
			} catch (ClientProtocolException e) {
				msg.what=2;
			} catch (IOException e) {
							msg.what=2;		}	
		// Checked after the request, so destroy() cannot abort the network call, only the
		// notification.
		if(!stopFlag&&handler!=null)
			handler.sendMessage(msg);	
		else
			System.out.println("取消了链接！");
	}
	
	/*
	 * 销毁该线程
	 * */
	public void destroy(){
		stopFlag = true;
	}
	
}
