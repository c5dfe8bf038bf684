package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.java.CshowDialog;
import com.java.thread.CHandleUrlThread;
import com.java.thread.CListenHostInfoThread;

public class Csecurity {
	public static boolean isOnclick;
	public static CHandleUrlThread handleUrlThread;
	public CListenHostInfoThread ListenHostInfo;
	public CshowDialog showDialog;

	public Csecurity(Context ctx, Activity activity) {
	}

	public View getSecurityView() {
		return null;
	}

	public void getHostInfoFromHostId() {
	}
}
