/*
 * Lets the user pick a start time, end time and temperature for one schedule slot and returns them
 * to the calling activity. The optional extra last_click_endTime pre-fills the start time. Both
 * time rows share one TimeRowClickListener, which opens a 24-hour picker and writes a zero-padded
 * HH:mm string into the matching TextView and field. Save accepts the slot only for temperatures 4
 * through 35 and returns startTime, endTime and temp as RESULT_OK extras.
 */
package com.smarthome.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyretro.homeContrl.R;

import java.util.Calendar;

public class AddDayScheduleActivity extends Activity {

	private LinearLayout start_time;
	private LinearLayout end_time;
	private LinearLayout settemp;
	private TextView edittemp;
	private TextView stime;
	private TextView etime;
	private Button save;
	private Button cancel;
	/**
	 * Extra from the caller; when present it becomes the default start, so consecutive slots can
	 * follow on from each other.
	 */
	private String last_click_endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddayschedule);

		start_time = (LinearLayout) findViewById(R.id.start_time);
		end_time = (LinearLayout) findViewById(R.id.end_time);
		settemp = (LinearLayout) findViewById(R.id.settemp);
		edittemp = (TextView) findViewById(R.id.edittemp);
		stime = (TextView) findViewById(R.id.stime);
		etime = (TextView) findViewById(R.id.etime);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		last_click_endTime=this.getIntent().getStringExtra("last_click_endTime");
		if (last_click_endTime != null) {
			stime.setText(last_click_endTime);
			// startTime must be set together with the label, since save reads the field, not the
			// TextView.
			startTime=last_click_endTime;
		}
		start_time.setOnClickListener(new TimeRowClickListener());
		end_time.setOnClickListener(new TimeRowClickListener());

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Non-numeric or empty input makes parseInt throw NumberFormatException, which
				// lands in the catch and shows the failure toast instead of the range message.
				try {
					temp = edittemp.getText().toString();
					System.out.println("++++++" + temp);
					// Bounds are inclusive: 4 and 35 are saved, 3 and 36 get the out-of-range
					// toast.
					if (Integer.parseInt(temp) >= 4&& Integer.parseInt(temp) <= 35) {
						Intent result = new Intent();
						// A time the user never picked goes out as a null extra; startTime is
						// non-null only if picked or pre-filled.
						result.putExtra("startTime", startTime);
						result.putExtra("endTime", endTime);
						result.putExtra("temp", temp);
						System.out.println("startTime1="+startTime);
						System.out.println("endTime1="+endTime);
						System.out.println("temp1="+temp);
						AddDayScheduleActivity.this.setResult(RESULT_OK, result);
						Toast.makeText(AddDayScheduleActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AddDayScheduleActivity.this, "温度超出范围",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AddDayScheduleActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();

				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Filled by the save and picker callbacks; these are the values returned in the result Intent.
	 */
	private String temp;
	private String startTime;
	private String endTime;

	/**
	 * Attached to both time rows; the row's view id chooses whether start or end is updated.
	 */
	class TimeRowClickListener implements View.OnClickListener {

		public void onClick(final View v) {
			Calendar cal = Calendar.getInstance();
			Integer hour = 0;
			Integer minute = cal.get(Calendar.MINUTE);
			TimePickerDialog dialog = new TimePickerDialog(
					AddDayScheduleActivity.this,
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Each branch pads hour and minute to two digits: 9 and 5 become
							// "09:05", 14 and 7 become "14:07", 14 and 30 stay "14:30".
							if (v.getId() == R.id.start_time) {
								if (hourOfDay >= 10) {
									if (minute >= 10) {
										stime.setText(hourOfDay + ":" + minute);
										startTime = hourOfDay + ":" + minute;
									}

									else {
										stime.setText(hourOfDay + ":0" + minute);
										startTime = hourOfDay + ":0" + minute;
									}
								} else {
									if (minute >= 10) {
										stime.setText("0" + hourOfDay + ":"
												+ minute);
										startTime = "0" + hourOfDay + ":"
												+ minute;
									}

									else {
										stime.setText("0" + hourOfDay + ":0"
												+ minute);
										startTime = "0" + hourOfDay + ":0"
												+ minute;
									}
								}
							}
							if (v.getId() == R.id.end_time) {
								if (hourOfDay >= 10) {
									if (minute >= 10) {
										etime.setText(hourOfDay + ":" + minute);
										endTime = hourOfDay + ":" + minute;
									}

									else {
										etime.setText(hourOfDay + ":0" + minute);
										endTime = hourOfDay + ":0" + minute;
									}
								} else {
									if (minute >= 10) {
										etime.setText("0" + hourOfDay + ":"
												+ minute);
										endTime = "0" + hourOfDay + ":"
												+ minute;
									}

									else {
										etime.setText("0" + hourOfDay + ":0"
												+ minute);
										endTime = "0" + hourOfDay + ":0"
												+ minute;
									}
								}
							}
						}
					}, cal.get(Calendar.HOUR_OF_DAY), minute, true);
			dialog.show();
		}
	}
}
