/*
 * Stand-in for the push SDK's MessageManager (no registry serves that SDK). It holds only the
 * members the app calls. initialize() does what the push service does for the app: it hands the
 * app its client id in a broadcast that the manifest routes to GexinSdkMsgReceiver
 * (extras action=10002, clientid). A push message is the same broadcast with action=10001 and
 * payload bytes. stopService() stops the service: no client id is handed on until the next
 * initialize().
 */
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MessageManager {
	public static final String ACTION = "com.igexin.sdk.action.homeContrl";
	private static final MessageManager instance = new MessageManager();
	private boolean running;

	public static MessageManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		running = true;
		SharedPreferences sp = context.getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
		String cid = sp.getString("cid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("cid", cid).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	public void stopService(Context context) {
		running = false;
	}
}
