/*
 * Lets the user add a remote control to a room in three network steps. First it asks the server
 * for devices and checks for an active infrared one. Only then does it fetch the rooms into the
 * spinner. The model is picked in SelectTypeActivity, and submit sends name, room and model. The
 * static handleUrlThread is reused for the room request and the submit request, and each handler
 * reads its result from whatever thread that field currently holds.
 */
package com.cyretro.homeContrl;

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
import com.java.CjsonResult;
import com.java.CroomResult;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddContralActivity extends Activity {

	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapter1;
	private Spinner spinner;
	private Spinner spinner1;
	private Button submit;
	EditText modelEdit;
	private EditText dname;

	/**
	 * Holds the most recent room or submit request; handler and subhandler both call getStrResult
	 * on it, so a new request replaces the one they read.
	 */
	public static CHandleUrlThread handleUrlThread;
	public static CHandleUrlThread handleUrlThread1;

	private Handler handler;
	private Handler subhandler;

	String roomid;

	public ChandleException handleException = new ChandleException(this);
	Capp app;

	private Handler devhandler;
	ArrayList<String> list;
	String[] roomId;
	String[] RoomName;

	String irid = "";

	/**
	 * Set to true by devhandler when an active infrared device is found.
	 */
	Boolean ir = false;
	String TypeName = "";
	String modelid;
	String modelname;
	String roomname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcontral);
		spinner = (Spinner) findViewById(R.id.irspinner1);
		// 添加事件Spinner事件监听
		spinner.getSelectedItem();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowId) {
				// 取得房间的ID，以及名字，供添加按钮使用
				roomid = roomId[position];
				roomname = RoomName[position];

			}

			public void onNothingSelected(AdapterView<?> parent) {
				// 取得房间的ID，以及名字，初始化默认
				roomid = roomId[0];
				roomname = RoomName[0];
			}
		});
		modelEdit = (EditText) findViewById(R.id.GetRCModelid);
		dname = (EditText) findViewById(R.id.ireditText);
		app = (Capp) getApplicationContext();
		submit = (Button) findViewById(R.id.ircbutton);
		// Tapping the model field opens the type picker with request code 80; the choice comes
		// back through onActivityResult.
		modelEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AddContralActivity.this,
						SelectTypeActivity.class);
				startActivityForResult(intent, 80);
			}
		});

		subhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what == 1 is treated as a received response, and success is judged only by the
				// substring "true". The screen closes on both outcomes, but not on a network
				// failure.
				if (msg.what == 1) {
					if (handleUrlThread.getStrResult().contains("true")) {
						handleException.toastText("添加成功");
						finish();
					} else {
						handleException.toastText("添加失败，请重试！");
						finish();
					}
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
		// 获取所有的房间的ID跟名字
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String retSrc = handleUrlThread.getStrResult();
					try {
						CjsonResult result = new CjsonHandler().parseJsonMulti(
								retSrc, "rooms");

						list = result.List;

						if (list.size() == 0) {
							handleException.toastText("没有信息！");
						} else {
							// myroom holds the same values as RoomName, so spinner labels line up
							// with the roomId positions.
							roomId = GetParam(list, "roomNo");
							RoomName = GetParam(list, "roomName");
							String[] myroom = GetParam(list, "roomName");

							CreatView(myroom);

						}

					} catch (JSONException e) {
						handleException.toastText("无法获取信息！");
					}

				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};

		// 获取设备列表跟名字和ID
		devhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					String retSrc = handleUrlThread1.getStrResult();
					try {
						CjsonResult result = new CjsonHandler().parseJsonMulti(
								retSrc, "rows");
						ArrayList<String> list = result.List;

						// Stops at the first row that is both infrared and active; for example,
						// rows with devActivity "0" then "1" set ir at the second row.
						for (int i = 0; i < list.size(); i++) {
							CroomResult device = new CroomResult(list.get(i));
							String devType = device.getDevType();
							String devActivity = device.getDevActivity();
							if (devType.equals("红外") && devActivity.equals("1")) {
								ir = true;
								break;
							}
						}
						if (ir) {
							// Cleared before the room request so a later device response starts
							// from false.
							ir = false;
							String username = app.getUsername();
							handleUrlThread = new CHandleUrlThread(
									AddContralActivity.this, handler, "getRoom",
									username, null);
							handleUrlThread.start();
						} else {
							handleException.toastText("无红外设备，无法添加");
							finish();
						}

					} catch (JSONException e) {
						// A malformed device response is only printed; no toast is shown and the
						// screen stays open.
						e.printStackTrace();
					}
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
		String username = app.getUsername();
		// The first request of the screen; everything else waits on its response through
		// devhandler.
		handleUrlThread1 = new CHandleUrlThread(AddContralActivity.this,
				devhandler, "getDeviceV2", username, "&type=3");
		handleUrlThread1.start();

		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order (name, then rooms, then model), and the first failing one
				// shows its toast and sends nothing.
				if (v.getId() == submit.getId()) {
					String devname = dname.getText().toString().trim();
					if (devname.equals("")) {
						handleException.toastText("请输入遥控器名称");
					} else {
						// RoomName stays null until the room response has been parsed, so this
						// also blocks submits made before it arrives.
						if (RoomName == null || RoomName.length == 0) {
							handleException.toastText("请选择房间");
						} else {
							if (modelid == null || modelid.equals("")) {
								handleException.toastText("请选择类型");
							} else {
								String username = app.getUsername();
								// Only the remote-control name is passed through encodeParam;
								// roomid and modelid are appended as they are.
								handleUrlThread = new CHandleUrlThread(
										AddContralActivity.this, subhandler,
										"selectRC", username, "&roomId="
												+ roomid + "&RcName=" + CjsonHandler.encodeParam(devname)
												+ "&tid=" + modelid);
								handleUrlThread.start();

							}
						}
					}
				}
			}
		});

	}

	/**
	 * Binds the room names to the spinner and makes it visible; called only with a non-empty
	 * array.
	 */
	public void CreatView(String[] myroom) {
		adapter = new ArrayAdapter<String>(AddContralActivity.this,
				R.layout.myspinner, myroom);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setVisibility(View.VISIBLE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 35 carries a selection in the "id" and "name" extras; any other result
		// leaves modelid unchanged.
		if (35 == resultCode) {

			modelid = data.getExtras().getString("id");
			modelname = data.getExtras().getString("name");
			modelEdit.setText(modelname);

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	// 解析那个返回数据，主要那个rooms
	public String[] GetParam(ArrayList<String> items, String name)
			throws org.json.JSONException {
		// Each item is JSON object text, and the output keeps its order and length. For example,
		// an item with roomNo "5" gives "5" for name "roomNo". A missing key throws JSONException.
		String[] ob = new String[items.size()];
		String[] item = items.toArray(new String[0]);
		for (int i = 0; i < item.length; i++) {
			JSONTokener jsonParser = new JSONTokener(item[i]);
			// 此时还未读取任何json文本，直接读取就是一个JsonObject对象。
			JSONObject jsonobj = (JSONObject) jsonParser.nextValue();
			ob[i] = jsonobj.getString(name);
		}
		return ob;

	}

}
