/*
 * Shows one bulletin in full, filling the title and body views from the "title" and "content"
 * extras set by BulletinActivity's item click.
 */
package com.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.cyretro.homeContrl.R;

public class BullTotalActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bulltotal);
		TextView t=(TextView)findViewById(R.id.textViewbtt);
		TextView c=(TextView)findViewById(R.id.textViewbtc);
		Intent in=getIntent();
		t.setText(in.getStringExtra("title"));
		// The leading spaces indent the first line of the body.
		c.setText("         "+in.getStringExtra("content"));
	}
}
