/*
 * Loads the "url" extra into a WebView with default settings, so JavaScript stays off and link
 * handling is left to the WebView's default.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/*
 * 显示推送广告的网页，地址由"url"传入
 */
public class WebviewActivity extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
