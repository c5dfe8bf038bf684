/*
 * Shows a web page whose address comes from the launching intent's "url" extra, with the user's
 * name appended as a userName query parameter and JavaScript enabled. The button opens two date
 * pickers in turn: the first sets start, and the second sets end and then opens
 * CheckSendMessageActivity with both dates as "start" and "end" extras. Alerts raised by the
 * page's JavaScript are shown as native dialogs that cannot be cancelled.
 */
package com.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.java.app.Capp;
import com.cyretro.homeContrl.R;

import java.util.Calendar;

public class SendMegActivity extends Activity {

	Handler handler;
	WebView webview;
	EditText show;
	String url = "";
	Button bn;
	String start = "";
	String end = "";
    Capp app;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Capp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		url = intent.getExtras().getString("url");
		setContentView(R.layout.sendmesg);
		webview = (WebView) findViewById(R.id.sendwebView);
		//加载web资源
        app = (Capp)this.getApplicationContext();
		String username = app.getUsername();
		// Appended with "?", so the given url is expected to carry no query string of its own.
		url = url + "?userName=" + username;
		show = new EditText(this);
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
		bn = (Button) findViewById(R.id.checkbn);
		bn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				DatePickerDialog dpds = new DatePickerDialog(SendMegActivity.this, // 查询历史记录
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year, 
									int month, int dayOfMonth) {
								// DatePicker months run from 0 to 11, so one is added and both
								// parts are padded to two digits; for example month 2 and day 5
								// become "03" and "05", giving a yyyy-MM-dd string.
								String m = Integer
										.toString((month == 12 ? 0 : month) + 1);
								if (m.length() == 1) {
									m = "0" + m;
								}
								String d = Integer.toString(dayOfMonth);
								if (d.length() == 1) {
									d = "0" + d;
								}
								start = year + "-" + m + "-" + d;
								// The end-date picker opens only after a start date is set, and it
								// starts on today's date.
								final Calendar c = Calendar.getInstance();							
								DatePickerDialog dpde = new DatePickerDialog(SendMegActivity.this, // 查询历史记录
										new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePicker dp,
													int year, int month,
													int dayOfMonth) {
												String m = Integer.toString((month == 12 ? 0 : month) + 1);
												if (m.length() == 1) {
													m = "0" + m;
												}
												String d = Integer.toString(dayOfMonth);
												if (d.length() == 1) {
													d = "0" + d;
												}
												end = year + "-" + m + "-" + d;
		               	        				if(end.equals("")||start.equals("")){
		               	        					Toast.makeText(
		               	        							getApplicationContext(),
		               	        							"请设置起始和截止查询时间",
		               	        							Toast.LENGTH_SHORT).show();
		               	        				}else{
		               	        					// Both dates are sent as yyyy-MM-dd strings built by
		               	        					// the two pickers.
		               	        					Intent it = new Intent();
		               	        					it.putExtra("start", start);
		               	        					it.putExtra("end", end);
		               	        					it.setClass(SendMegActivity.this, CheckSendMessageActivity.class);
		               	        					startActivity(it);
		               	        				}
											}
										}, c.get(Calendar.YEAR), // 传入年份
										c.get(Calendar.MONTH), // 传入月份
										c.get(Calendar.DAY_OF_MONTH));// 传入天数
								dpde.setTitle("请设置查询截止时间");
								dpde.show();		               	        					
							}
						}, c.get(Calendar.YEAR), // 传入年份
						c.get(Calendar.MONTH), // 传入月份
						c.get(Calendar.DAY_OF_MONTH));// 传入天数
				dpds.setTitle("请设置查询起始时间");
				dpds.show();
			}
		});

		// alert弹出框处理
		final Activity activity = this;
		// onJsAlert returns true so the WebView shows no dialog of its own; result.confirm on OK
		// lets the page's alert call return, and since the dialog cannot be cancelled, OK is the
		// only way to close it.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(activity)
						.setTitle("提示！")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
	}

}
