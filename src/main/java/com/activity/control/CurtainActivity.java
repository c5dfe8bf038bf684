package com.activity.control;

import android.app.Activity;

import com.java.thread.CHandleUrlThread;

public class CurtainActivity extends Activity {

	public static CHandleUrlThread handleUrlThread;
}
