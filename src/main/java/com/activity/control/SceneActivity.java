/*
 * Lists the user's scenes fetched from the server and lets the user run, delete or schedule each
 * one. onCreate starts a "getScene" request. Its reply handler parses the scenes JSON into
 * parallel per-row arrays and builds one row per scene: a label that runs the scene on tap and
 * deletes it on long press, and a clock button that toggles or edits its daily timer. Every
 * request runs on a new CHandleUrlThread stored in the static handleUrlThread, and each reply
 * handler reads its result from whatever thread is stored there. Timer requests depend on sid,
 * which ClockListener sets before setSceneTime or the toggle request runs, and on the c-prefixed
 * fields, which handlerSet copies back into the arrays when the server answers with "true".
 */
package com.activity.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SceneActivity extends Activity {
	/**
	 * Row index of the clock button tapped last; handlerSwitch and handlerSet use it to choose
	 * which row's flag, icon and schedule to update.
	 */
	int sid;
	LinearLayout l1;
	LinearLayout L;
	String[] name;
	String[] id;
	Capp app;
	/**
	 * Per-row timer state parsed from each scene's "timing" field; true shows the open clock icon.
	 */
	Boolean[] timing;
	String[] beganTime;
	String[] endtime;
	String[] execValue;
	Button clickbButton;
	Boolean[] falg;
    /**
     * Thread of the most recent request; each reply handler reads its result text from here, not
     * from the thread that sent the message.
     */
    public static  CHandleUrlThread handleUrlThread;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scene);
		L = (LinearLayout) this.findViewById(R.id.sceneline);
		context = this;
		handleException = new ChandleException(this);

		// Handles the scene-list reply: what 1 means the request finished and its text is parsed,
		// and any other value shows the failure toast.
		handler = new Handler() {
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					CjsonHandler jsonHandler = new CjsonHandler();
					try {
						ArrayList<String> list = jsonHandler.parseJsonMulti(
								strResult, "scenes").List;
						if (list.size() == 0) {
							handleException.toastText("无情景模式");
						} else {
							// Each GetParam call parses every scene object again, so a scene that
							// lacks one of these keys throws and no rows are built.
							name = GetParam(list, "sceneName");
							id = GetParam(list, "sceneNo");
							timing = GetParam1(list, "timing");
							beganTime = GetParam(list, "beginTime");
							endtime = GetParam(list, "endTime");
							execValue = GetParam(list, "execValue");

							// name, id, timing, the time arrays and clockButtons are parallel, and row i's
							// button carries id i.
							clockButtons = new Button[name.length];
							for (int i = 0; i < name.length; i++) {
								// Example: on a display 800 px wide, the label gets 600 px and the
								// clock button gets a 75 by 75 px square.
								int Width = getWindowManager()
										.getDefaultDisplay().getWidth();
								LinearLayout l1 = new LinearLayout(context);
								LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
										Width * 3 / 4,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
										Width * 3 / 32, Width * 3 / 32);
								l1.setLayoutParams(param);
								l1.setGravity(Gravity.CENTER);
								l1.setOrientation(LinearLayout.HORIZONTAL);
								TextView te = new TextView(context);
								te.setLayoutParams(param1);
								te.setText(name[i]);
								te.setTextSize(15);
								te.setGravity(Gravity.CENTER);
								te.setMaxWidth(100);
								te.setPadding(10, 20, 10, 20);
								te.setTextColor(Color.BLUE);
								te.setBackgroundResource(R.drawable.roombtn);

								// The label's view id holds the scene number parsed from sceneNo,
								// while the clock button's id holds the row index, which only the
								// clock button puts in sid. A non-numeric sceneNo throws
								// here, and the empty catch keeps only the rows already added.
								te.setId(Integer.parseInt(id[i]));
								clockButtons[i] = new Button(context);
								clockButtons[i].setLayoutParams(param2);
								clockButtons[i].setGravity(Gravity.CENTER);

								if (timing[i]) {
									clockButtons[i]
											.setBackgroundResource(R.drawable.clockopen);
								} else {
									clockButtons[i]
											.setBackgroundResource(R.drawable.clocclose);
								}

								clockButtons[i].setPadding(20, 0, 20, 0);
								clockButtons[i].setId(i);
								l1.addView(te);
								l1.addView(clockButtons[i]);
								L.addView(l1);
								te.setOnClickListener(new RunListener());
								clockButtons[i].setOnClickListener(new ClockListener());
								te.setOnLongClickListener(new LongOnClicklistener());
							}
						}

					} catch (Exception e) {
					}

				} else {
					handleException.toastText("无法获取信息！");
				}

			}
		};

		// Handles execute and delete replies: a result containing "true" closes this screen, what
		// 2 shows the network toast, and other values are ignored.
		handler_do = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("操作成功");
						SceneActivity.this.finish();
					} else {
						handleException.toastText("操作失败");
					}
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");

				}
			}
		};
		// Handles the reply to a plain on/off toggle sent from ClockListener's dialog.
		handlerSwitch = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("操作成功");
						
						// The flag and icon flip only after the server answers with "true". sid
						// must still be the row index set by ClockListener.
						if (timing[sid]) {
							timing[sid] = false;
							clockButtons[sid].setBackgroundResource(R.drawable.clocclose);
						} else {
							timing[sid] = true;
							clockButtons[sid].setBackgroundResource(R.drawable.clockopen);
						}
					} else {
						handleException.toastText("操作失败");
					}
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");

				}

			}
		};
		
		// Handles the reply to a new schedule from setSceneTime; on success the row is marked
		// timed, and the dates and time just sent become its stored values, so a later toggle
		// sends them again.
		handlerSet = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("操作成功");
						
						    timing[sid] = true;
							clockButtons[sid].setBackgroundResource(R.drawable.clockopen);
							
							beganTime[sid] = cbeganTime;
							endtime[sid] = cendtime;
							execValue[sid] = cexecValue;
						
						
					} else {
						handleException.toastText("操作失败");
					}
				} else if (msg.what == 2) {
					handleException.toastText("网络不给力！");

				}

			}
		};

		app = (Capp) getApplicationContext();
		String username = app.getUsername();
		// Fetches the list for the logged-in user; rows appear only later, when handler receives
		// message 1.
		handleUrlThread = new CHandleUrlThread(this, handler, "getScene",
				username, null);
		handleUrlThread.start();

		// Opens AddSceneActivity and finishes this one, so coming back needs a new instance, whose
		// onCreate requests the list again.
		Button add = (Button) this.findViewById(R.id.sceneadd);
		add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent it = new Intent();
				it.setClass(SceneActivity.this, AddSceneActivity.class);
				startActivity(it);
				SceneActivity.this.finish();

			}

		});

	}

	/**
	 * One clock button per scene row, indexed like the parsed arrays.
	 */
	Button[] clockButtons;
	public ChandleException handleException;
	private Handler  handler_do,handlerSwitch,
            handler; // http请求
	Handler handlerSet;
	Context context;

	/**
	 * Parses each list entry as a JSON object and returns the string under key s, in list order; a
	 * missing key throws JSONException, and an empty list gives an empty array.
	 */
	public String[] GetParam(ArrayList<String> List, String s)
			throws JSONException {
		String[] name = new String[List.size()];
		String[] tt = List.toArray(new String[0]);
		for (int i = 0; i < tt.length; i++) {

			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(s);
		}
		return name;

	}

	/**
	 * Walks the list the same way as GetParam, but passes each value through Boolean.valueOf, so
	 * only the text "true", in any letter case, gives true, and anything else, including "null",
	 * gives false.
	 */
	public Boolean[] GetParam1(ArrayList<String> List, String s)
			throws JSONException {
		String[] tt = List.toArray(new String[0]);
		Boolean[] name1 = new Boolean[tt.length];
		for (int i = 0; i < tt.length; i++) {

			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name1[i] = Boolean.valueOf(result.getString(s));
		}
		return name1;

	}

	// ****************执行情景模式*************************
	
	class RunListener implements View.OnClickListener {
		//情景模式执行

		public void onClick(View v) {
			// The scene number from the label id is sent to the server unchanged; sid keeps the row
			// index of a pending timer request.
			final int sceneNo = v.getId();
			// The dialog2 layout is set on the window after show(), so the layout's own title,
			// message and buttons take the place of the builder's.
			AlertDialog myDialog = new AlertDialog.Builder(context).create();

			myDialog.show();
			Window window = myDialog.getWindow();
			window.setContentView(R.layout.dialog2);

			TextView title = (TextView) window.findViewById(R.id.title2);
			title.setText("");
			TextView message = (TextView) window.findViewById(R.id.message2);

			message.setText("确定执行该情景模式？");
			message.setVisibility(View.VISIBLE);

			Button cancelBtn = (Button) window
					.findViewById(R.id.negativeButton2);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					myDialog.dismiss();

				}
			});
			Button positiveBtn = (Button) window
					.findViewById(R.id.positiveButton2);
			positiveBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					app = (Capp) getApplicationContext();
					String username = app.getUsername();

					// Confirming sends the label's scene number; the reply goes to handler_do.
					handleUrlThread = new CHandleUrlThread(SceneActivity.this,
							handler_do, "execSceneMode", username,"&sence=" + sceneNo);
					handleUrlThread.start();

					myDialog.dismiss();

				}
			});
		}
	}

	class LongOnClicklistener implements View.OnLongClickListener {
		
		/**
		 * *********************删除情景模式**********************
		 */	
		public boolean onLongClick(View v) {
			// The request sends the label's id, which is the parsed sceneNo, not the row index.
			final int sceneNo = v.getId();
			AlertDialog myDialog = new AlertDialog.Builder(context).create();

			myDialog.show();
			Window window = myDialog.getWindow();
			window.setContentView(R.layout.dialog2);

			TextView title = (TextView) window.findViewById(R.id.title2);
			title.setText("删 除");
			TextView message = (TextView) window.findViewById(R.id.message2);

			message.setText("确定删除该情景模式？");
			message.setVisibility(View.VISIBLE);

			Button cancelBtn = (Button) window
					.findViewById(R.id.negativeButton2);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					myDialog.dismiss();

				}
			});
			Button positiveBtn = (Button) window
					.findViewById(R.id.positiveButton2);
			positiveBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					app = (Capp) getApplicationContext();
					String username = app.getUsername();

					handleUrlThread = new CHandleUrlThread(SceneActivity.this,
							handler_do, "deleteSceneMode", username,"&sceneId=" + sceneNo);
					handleUrlThread.start();

					myDialog.dismiss();

				}
			});
			// Returning true consumes the long press, so the label's tap listener does not also
			// run.
			return true;
		}
	}

	// ************************配置情景模式开关**************************
	class ClockListener implements View.OnClickListener {

		public void onClick(final View clock) {
			app = (Capp) getApplicationContext();
			final String username = app.getUsername();

			sid = clock.getId();

			// ctiming is the requested state, the opposite of the current one: a timed row asks
			// for "off".
			if (timing[sid]) {
				ctiming = "off";
			} else {
				ctiming = "on";
			}
			// ***********************配置定时参数*****************************
			if (execValue[sid].equals("null")
					&& beganTime[sid].equals("null")
					&& endtime[sid].equals("null")) {
				setSceneTime();
			} else {
				sid = clock.getId();

				AlertDialog myDialog = new AlertDialog.Builder(context).create();
				myDialog.show();
				Window window = myDialog.getWindow();
				window.setContentView(R.layout.dialog2);

				// The negative button becomes edit, which reopens the pickers, and the positive
				// button toggles using the stored schedule.
				Button set = (Button) window.findViewById(R.id.negativeButton2);
				Button open = (Button) window.findViewById(R.id.positiveButton2);
				TextView title = (TextView) window.findViewById(R.id.title2);
				set.setText("配置");
				open.setText("开/关");
				title.setText("提示");
				TextView message = (TextView) window.findViewById(R.id.message2);

				message.setText("直接开关或重新编辑该情景模式？");
				message.setVisibility(View.VISIBLE);

				Button setButton = (Button) window
						.findViewById(R.id.negativeButton2);
				setButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						setSceneTime();

						myDialog.dismiss();

					}
				});
				Button openButton = (Button) window
						.findViewById(R.id.positiveButton2);
				openButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// The toggle sends the row's stored begin, end and time values unchanged;
						// only the timing parameter differs.
						cbeganTime = beganTime[sid];
						cendtime = endtime[sid];
						cexecValue = execValue[sid];

						handleUrlThread = new CHandleUrlThread(
								SceneActivity.this, handlerSwitch,
								"timingScene", username, "&sceneId=".trim()
										+ id[sid] + "&timing=".trim() + ctiming
										+ "&beginTime=".trim() + cbeganTime
										+ "&endTime=".trim() + cendtime
										+ "&execValue=".trim() + cexecValue);
						handleUrlThread.start();

						myDialog.dismiss();

					}
				});

			}

		}

	}

	/**
	 * Collects a start date, an end date and a daily time through three dialogs, then sends a
	 * "timingScene" request with timing=on for row sid. The dialogs are shown in reverse order,
	 * each over the one before, so the user meets the start date first, then the end date, then
	 * the time. Only the time callback sends the request, using whatever start and end hold at
	 * that moment. start and end are reset first, so a choice from an earlier round is not reused.
	 */
	private void setSceneTime() {
		app = (Capp) getApplicationContext();
		final String username = app.getUsername();
		start = end = "";
		Calendar c2 = Calendar.getInstance();
		int hour = c2.get(Calendar.HOUR_OF_DAY);
		int minute = c2.get(Calendar.MINUTE);
		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
			
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Hour and minute are not padded with zeros: 9 and 5 give "9:5".
				time = hourOfDay + ":" + minute;
				cexecValue = time;
				// A midnight time is appended so the date matches the "yyyy-MM-dd HH-mm-ss"
				// pattern below; a date left unset stays "" and is refused below.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH-mm-ss");
				try {
					Date scc = simpleDateFormat.parse(start + " 00-00-00");
					long l = scc.getTime();
					String str = String.valueOf(l);
					// getTime gives milliseconds; keeping the first 10 digits of a 13-digit value
					// gives whole seconds, e.g. 1234567890123 gives "1234567890".
					cbeganTime = str.substring(0, 10);

					Date scc1 = simpleDateFormat.parse(end + " 00-00-00");
					long l1 = scc1.getTime();
					String str1 = String.valueOf(l1);
					cendtime = str1.substring(0, 10);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (end.equals("") || start.equals("") || time.equals("")) {
					Toast.makeText(getApplicationContext(), "请设置起始和截止时间",
							Toast.LENGTH_SHORT).show();
				} else {
					// Sent through handlerSet, which stores these values into row sid when the
					// reply contains "true".
					handleUrlThread = new CHandleUrlThread(
							SceneActivity.this, handlerSet, "timingScene",
							username, "&sceneId=".trim() + id[sid]
									+ "&timing=on"
									+ "&beginTime=".trim() + cbeganTime
									+ "&endTime=".trim() + cendtime
									+ "&execValue=".trim() + cexecValue);
					handleUrlThread.start();
				}
			}
		};
		TimePickerDialog timedialog = new TimePickerDialog(this,
				onTimeSetListener, hour, minute, true);
		timedialog.setTitle("每天开启时间");
		timedialog.show();

		Calendar c1 = Calendar.getInstance();
		final DatePickerDialog dpde = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// DatePicker months start at 0, so one is added, and single digits get a
						// leading zero: month 2, day 5 give "03" and "05".
						String m = Integer.toString(((month == 12) ? 0 : month) + 1);
				        if(m.length() == 1)
				        m = "0" + m;
				        String d = Integer.toString(dayOfMonth);
				        if(d.length() == 1)
				        d = "0" + d;
						// end holds "yyyy-MM-dd", which onTimeSet completes with " 00-00-00"
						// before parsing.
						end = year + "-" + m + "-"
								+ d;
					}
				}, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1
						.get(Calendar.DAY_OF_MONTH));
		dpde.setTitle("情景模式结束时间");
		dpde.show();

		final Calendar c = Calendar.getInstance();
		final DatePickerDialog dpds = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						String m = Integer.toString(((month == 12) ? 0 : month) + 1);
				        if(m.length() == 1)
				        m = "0" + m;
				        String d = Integer.toString(dayOfMonth);
				        if(d.length() == 1)
				        d = "0" + d;
				        
						// start is built the same way as end and is parsed by onTimeSet.
						start = year + "-" + m + "-"
								+ d;
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH));
		dpds.setTitle("情景模式开始时间");
		dpds.show();
	}

	/**
	 * start and end hold the picked dates and time holds the picked "H:m"; ctiming and the
	 * c-prefixed values belong to the latest timer request.
	 */
	String start, end, time, ctiming, cbeganTime, cendtime,
			cexecValue;

}
