/*
 * Shows the property-services layout with no data loaded. The only behaviour wired here is the
 * back view, whose click finishes the screen.
 */
package com.activity.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyretro.homeContrl.R;

/**
 * 物业服务：缴费等服务的入口页面，返回键关闭
 */
public class ProServActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.proserv);
		View back = findViewById(R.id.proSerBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
