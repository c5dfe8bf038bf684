/*
 * Every 5 seconds, reports through the handler whether the "payload" entry in the given
 * SharedPreferences holds anything: message 1 if it is non-empty, 2 if it is empty or absent.
 */
package com.java.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

public class CListenPaylodThread extends Thread{
	Context context;
	Handler handler;
	public boolean running=true;
	SharedPreferences sp;
	
	public CListenPaylodThread(Context context,SharedPreferences sp, Handler handler)
	{
		this.handler=handler;
		this.sp=sp;
		this.context=context;
	}
	
	@Override
	public void run() {
		super.run();
		// Setting running to false stops polling after the current sleep.
		while(running)
		{
			Message msg = new Message();
			// A missing key reads as "", so it counts the same as an empty payload.
			if(!sp.getString("payload", "").equals("")){//发现有所需要处理的信息
				msg.what=1;
			}
			else
				msg.what=2;
						
			handler.sendMessage(msg);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
}
