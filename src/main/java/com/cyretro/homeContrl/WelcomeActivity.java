/*
 * Shows a splash screen, initializes the MessageManager, and after a three-second pause opens
 * LoginActivity. A background thread sleeps, then posts message 1 to a handler on the main thread.
 * That handler starts the login screen and finishes this activity so that Back does not return
 * here.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.igexin.slavesdk.MessageManager;

public class WelcomeActivity extends Activity {
	
	Handler handler;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.welcome);
		
		MessageManager.getInstance().initialize(getApplicationContext());
		
		// Created before the thread starts, so it is already set when the thread posts to it.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Intent mainIntent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					
					// 结束WelcomeActivity
					startActivity(mainIntent);
					WelcomeActivity.this.finish();
					break;
				}
			}
		};
		
		MyThread mythread = new MyThread();
		mythread.start();
	}


	private class MyThread extends Thread {
		
		public void run() {
			try {
				// If the sleep is interrupted, no message is sent and the splash screen stays
				// open.
				Thread.sleep(3000);

				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
