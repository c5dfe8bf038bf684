/*
 * Edits one device's name and room. onCreate takes the name, devid and number from the intent
 * extras, fills the name field, and requests "getRoom". The handler turns the "rooms" reply into
 * the parallel arrays roomname and roomnumber, and CreatView fills the spinner, whose selection
 * sets roomid from roomnumber at the same position. Submit sends "alterDevice" and returns to
 * DeviceActivity without waiting. The same handler serves both requests and tells them apart by
 * the reply content.
 */
package com.activity.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceInitActivity extends Activity {

	private Button submit,cancel;
	private EditText dname;
	Capp app;
	String RoomName,idinfo,deviceName,num;
	protected String[] roomnumber, roomname;
	private ArrayAdapter<String> adapter;
	public String roomid;

	public static CHandleUrlThread handleUrlThread;
	private Handler handler;
	private Spinner spinner;
	public ChandleException handleException = new ChandleException(this);

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题,于setContentView前调用该句

		setContentView(R.layout.deviceinit);
		submit = (Button) findViewById(R.id.dsubmit);
		dname = (EditText) findViewById(R.id.dname);
		cancel=(Button)findViewById(R.id.dcancel);
		Intent intent=getIntent();
		// DeviceActivity puts the device name under "roominfo", so deviceName is read from that
		// key.
		deviceName=intent.getStringExtra("roominfo");
		idinfo=intent.getStringExtra("idinfo");
		num=intent.getStringExtra("number");	
		dname.setText(deviceName);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

					// 服务器获取房间json字符串，并进行解析
					String strResult = handleUrlThread.getStrResult();
					// Substring tests run before room parsing, so a reply containing "false" or
					// "true" never reaches the rooms branch. A "true" reply does nothing here.
					if (strResult.contains("false")) {
						handleException.toastText("修改设备失败！已有该设备");
					} else if (strResult.contains("true")) {

					} else {
						try {
							ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult, "rooms").List;
							if (list.size() == 0)
								handleException.toastText("没有信息！");
							else {
								String[] dd = GetParam(list, "roomName");
								// roomname and roomnumber come from the same list, so index i of
								// each describes the same room. The spinner position can then
								// select the room number directly.
								roomname = GetParam(list, "roomName");
								roomnumber = GetParam(list, "roomNo");
								
								CreatView(dd);
							}
						} catch (JSONException e) {
							handleException.toastText("无法获取信息！");
						}
					}
				} else
					handleException.toastText("网络不给力！");
			}
		};
		
		// 应用程序全局变量
		app = (Capp) getApplicationContext();
		submit.setOnClickListener(new Listener());
		cancel.setOnClickListener(new Listener());
		// 网络获取数据
		String username = app.getUsername();
		handleUrlThread = new CHandleUrlThread(DeviceInitActivity.this, handler,
				"getRoom", username, null);
		handleUrlThread.start();
	}

	/**
	 * Shared by submit and cancel. Any view other than submit is handled as cancel.
	 */
	class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == submit.getId()) {
				String devname = dname.getText().toString().trim();
				if (devname.equals("")) {
					handleException.toastText("请输入设备名称");
				} else {	
					// spinner is assigned only in CreatView; before a room list has loaded no room
					// is chosen.
					RoomName = spinner == null ? "" : spinner.getSelectedItem().toString();
					if (RoomName.equals("")) {
						handleException.toastText("请选择房间");
					} else {	
						String username = app.getUsername();
						// roomid is the roomnumber entry chosen through the spinner listener, not
						// the displayed name in RoomName.
						handleUrlThread = new CHandleUrlThread(DeviceInitActivity.this, handler,
								"alterDevice", username, "&devId=" + idinfo + "&roomId="
										+ roomid + "&devName=" + devname +"&number="+num);
						handleUrlThread.start();
						// DeviceActivity finished itself when it opened this screen, so a new
						// instance is started to reload the list.
						Intent it = new Intent();
						it.setClass(DeviceInitActivity.this, DeviceActivity.class);
						startActivity(it);
						DeviceInitActivity.this.finish();						
					}
				}
			}else{
				Intent it = new Intent();
				it.setClass(DeviceInitActivity.this, DeviceActivity.class);
				startActivity(it);
				DeviceInitActivity.this.finish();
			}

		}
	}

	/**
	 * After a one-second sleep it posts what == 1 to handler, which then reads the reply of
	 * whatever handleUrlThread holds at that moment.
	 */
	private class MyThread extends Thread { // 发送命令线程
		public void run() {
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	public void CreatView(String[] myroom) {
		spinner = (Spinner) findViewById(R.id.spinner1);
		adapter = new ArrayAdapter<String>(this, R.layout.myspinner, myroom);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		spinner.setVisibility(View.VISIBLE);
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// position indexes roomnumber because the adapter shows roomname values in the same
			// order.
			roomid = roomnumber[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// CreatView runs only when the room list is non-empty, so index 0 exists here.
			roomid = roomnumber[0];
		}
	}

	/**
	 * Works like DeviceActivity.GetParam. Each list item is parsed as a JSON object, and the key's
	 * string values are returned in list order. A missing key throws JSONException.
	 */
	public String[] GetParam(ArrayList<String> list, String key)
			throws JSONException {
		String[] name = new String[list.size()];
		String[] items = list.toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			JSONTokener jsonParser = new JSONTokener(items[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(key);
		}
		return name;
	}	
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen, then a new DeviceActivity is opened because
		// the earlier one finished itself.
		super.onBackPressed();
		Intent it = new Intent();
		it.setClass(DeviceInitActivity.this, DeviceActivity.class);
		startActivity(it);
		DeviceInitActivity.this.finish();
	}

}
