/*
 * Polls the server for host status every 30 seconds by starting a new CHandleUrlThread with action
 * "getHostInfo" for the application's username. The private myHandler receives that thread's
 * result, copies it into strResult, and forwards a message with what 3 to the caller's handler.
 * The caller can then call getHostInfo() to parse strResult and pick the current host.
 */
package com.java.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.java.ChostInfo;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.app.Capp;

import java.util.ArrayList;

import org.json.JSONException;

/*
 * 主机状态信息监听线程
 */
@SuppressLint("HandlerLeak")
public class CListenHostInfoThread extends Thread {

	Context context;
	public boolean running=true;
	Handler myHandler;
	CHandleUrlThread handleUrlThread;
	String username;
	String strResult;
	
	public CListenHostInfoThread(Context context,final Handler handler)
	{
		this.context=context;
		Capp myapp=(Capp)context.getApplicationContext();
		 // Read once here, so a later username change in Capp is not picked up by this poller.
		 username=myapp.getUsername();
		
		//匿名调用Handler，用来处理下层线程消息
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Failure messages (what 2) are dropped, so the caller hears nothing for a failed
				// poll.
				if (msg.what == 1) {// 接收数据，并处理主机列表数据
					strResult = handleUrlThread.getStrResult();	
					System.out.println("主机状态信息1："+strResult);					
					Message msg1=new Message();
					msg1.what=3;						
					handler.sendMessage(msg1);					
				}
			}
		};
	}
	
	@Override
	public void run() {
		super.run();
		// Clearing running ends the loop only after the current 30-second sleep.
		while(running){
			handleUrlThread = new CHandleUrlThread(context,myHandler, "getHostInfo", username,null);
			handleUrlThread.start();
			try {
				Thread.sleep(30000);//轮询频率30秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/*
	 * 获取当前主机的信息
	 */
	public ChostInfo getHostInfo()
	{		
		// The id to match against each parsed host's getHost_id().
		String hostId=new CjsonHandler().getHostId();
		ChostInfo host=null;
		try {
			CjsonResult result=new CjsonHandler().parseJsonMulti(strResult);
			if(result!=null){
				ArrayList<String> list=result.List;
				// If no entry matches, the loop ends with host set to the last parsed entry. It
				// stays null for an empty list, a null result or a JSON error.
				for(int i=0;i<list.size();i++){
					host=new ChostInfo(list.get(i));
					if(host.getHost_id().equals(hostId))
						return host;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();			
		}
		return host;
	}
}
