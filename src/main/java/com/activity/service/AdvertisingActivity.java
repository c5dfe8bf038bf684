/*
 * Shows a web page full screen. The address is a fixed page unless the launching intent carries a
 * "url" extra. onCreate builds a WebView with JavaScript enabled, and onResume loads the address
 * and makes the WebView the whole content.
 */
package com.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.java.app.Capp;
import com.cyretro.homeContrl.R;

public class AdvertisingActivity extends Activity {

	String url = "http://home.example/forPhone/advertising.jsp";
	WebView webview;
	@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Capp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advertising);
		Intent it = getIntent();
		if(it.getStringExtra("url")!=null)
			url=it.getStringExtra("url");
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webview.loadUrl(url); 
		// Replaces the advertising layout set in onCreate, so only the WebView is shown, and the
		// page is loaded again on every resume.
		setContentView(webview); 
	}
}
