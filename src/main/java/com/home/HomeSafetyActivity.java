/*
 * Hosts the view built by Csecurity and passes lifecycle events on to it: onRestart asks it to
 * refresh host information, onDestroy clears the running flag of its ListenHostInfo, and every key
 * press cancels its showDialog before the default key handling runs.
 */
package com.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.cyretro.homeContrl.Csecurity;
import com.cyretro.homeContrl.R;

public class HomeSafetyActivity extends Activity {
	/**
	 * Set in each onCreate, so it refers to the most recently created instance.
	 */
	public static Activity instance;
	View securityView;
	Context ctx=this;
	public Csecurity security;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homesafety);	 
		instance=this;
		security=new Csecurity(ctx, instance);
		securityView=security.getSecurityView();
		LinearLayout layout = (LinearLayout) findViewById( R.id.homesafetyline );  
		// MATCH_PARENT in both directions makes the security view fill homesafetyline.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		securityView.setLayoutParams( layoutParams ); 
		layout.addView( securityView );
		setContentView( layout );
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		security.getHostInfoFromHostId();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		security.ListenHostInfo.running=false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		security.showDialog.cancel();
		return super.onKeyDown(keyCode, event);
	}
}
