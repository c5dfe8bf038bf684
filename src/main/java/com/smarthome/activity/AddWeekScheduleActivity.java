/*
 * Shows seven weekday buttons and, when one is tapped, opens DayScheduleSettingActivity for that
 * day of the device named by the devId extra. Every button shares DayClickListener, which turns
 * the tapped view's id into a day code from C1 for Monday to C7 for Sunday. It passes that code as
 * cState together with devId.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cyretro.homeContrl.R;

public class AddWeekScheduleActivity extends Activity{
	
	private Button monday;
	private Button tuesday;
	private Button wednesday;
	private Button thursday;
	private Button friday;
	private Button saturday;
	private Button sunday;	

	private String devId;//设备编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addweekschedule);
		monday = (Button) findViewById(R.id.monday);
		tuesday = (Button) findViewById(R.id.tuesday);
		wednesday = (Button) findViewById(R.id.wednesday);
		thursday = (Button) findViewById(R.id.thursday);
		friday = (Button) findViewById(R.id.friday);
		saturday = (Button) findViewById(R.id.saturday);
		sunday = (Button) findViewById(R.id.sunday);
		monday.setOnClickListener(new DayClickListener());
		tuesday.setOnClickListener(new DayClickListener());
		wednesday.setOnClickListener(new DayClickListener());
		thursday.setOnClickListener(new DayClickListener());
		friday.setOnClickListener(new DayClickListener());
		saturday.setOnClickListener(new DayClickListener());
		sunday.setOnClickListener(new DayClickListener());
		// Passed through unchanged to the day screen; it is null if the launching Intent had no
		// devId extra.
		devId=getIntent().getStringExtra("devId");
	}
	
	/**
	 * The ids are tested one after another; for the seven buttons wired in onCreate exactly one
	 * test matches.
	 */
	public class DayClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Stays "" only for a view other than the seven day buttons.
			String cState = "";
			if (v.getId() == R.id.monday) 
				cState = "C1";
							
			if (v.getId() == R.id.tuesday)
				cState = "C2";
		
			if (v.getId() == R.id.wednesday) 
				cState = "C3";
						
			if (v.getId() == R.id.thursday) 
				cState = "C4";
							
			if (v.getId() == R.id.friday) 
				cState = "C5";					
			
			if (v.getId() == R.id.saturday) 
				cState = "C6";					
			
			if (v.getId() == R.id.sunday) 
				cState = "C7";					
			
					// Starts the day screen with startActivity rather than for a result, so this
					// screen gets nothing back and stays open underneath.
					Intent intent = new Intent();
					intent.setClass(AddWeekScheduleActivity.this,DayScheduleSettingActivity.class);
					intent.putExtra("devId", devId);
					intent.putExtra("cState", cState);
					startActivity(intent);
			}

			
	}
}
