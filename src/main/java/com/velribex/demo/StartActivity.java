/*
 * Activity that only shows the start layout and handles no input.
 */
package com.velribex.demo;

import android.app.Activity;
import android.os.Bundle;

import com.cyretro.homeContrl.R;

public class StartActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);
	}
}
