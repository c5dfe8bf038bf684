/*
 * Shows a message layout with OK and cancel buttons and a text view, and registers itself with the
 * Capp instance; no listeners or text are attached to these views here.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.java.app.Capp;

public class MessageActivity extends Activity{
	Button ok,cancel;
	TextView showMes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		Capp.getInstance().addActivity(this);
		
		ok = (Button) findViewById(R.id.mesOk);
		cancel = (Button) findViewById(R.id.mesCan);
		showMes = (TextView) findViewById(R.id.mesTextview);
		
	}

}
