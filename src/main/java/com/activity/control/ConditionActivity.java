/*
 * Gives a six-button remote whose taps send an infrared value name and whose long presses ask the
 * server to learn one, aimed at the first infrared device on the user's account. At creation it
 * starts a getAllDevices request, and devhandler sets irid and hasIrDevice from the reply. Both
 * listeners issue requests only once that flag is true. Each request runs on a CHandleUrlThread
 * kept in the static handleUrlThread, and its reply arrives on handler for taps, longhandler for
 * long presses or devhandler for the lookup. Each of these handlers reads the reply text back from
 * that same field.
 */
package com.activity.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CroomResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConditionActivity extends Activity {

	ImageView open, ok;
	Button right, left, down, up;

	CshowDialog showDialog;
	private Handler handler;
	private Handler devhandler;
	private Handler longhandler;
	/**
	 * Reassigned by every request, and every handler here reads its reply text from this field, so
	 * the field must still hold the thread that posted the message being handled.
	 */
	public static CHandleUrlThread handleUrlThread;

	public ChandleException handleException = new ChandleException(this);
	/**
	 * The listeners test only hasIrDevice, not irid; the flag turns true in devhandler only after
	 * a non-empty irid has been stored.
	 */
	String irid = "";
	Boolean hasIrDevice = false;
	Capp app;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.condition);
		
		app=(Capp) getApplicationContext();

		open = (ImageView) findViewById(R.id.imageViewcopen);
		right = (Button) findViewById(R.id.buttoncvjia);
		left = (Button) findViewById(R.id.buttoncvjian);
		down = (Button) findViewById(R.id.buttonccjia);
		up = (Button) findViewById(R.id.buttonccjian);
		ok = (ImageView) findViewById(R.id.imageViewplay);

		open.setOnClickListener(new SendOnClicklistener());
		right.setOnClickListener(new SendOnClicklistener());
		left.setOnClickListener(new SendOnClicklistener());
		down.setOnClickListener(new SendOnClicklistener());
		up.setOnClickListener(new SendOnClicklistener());
		ok.setOnClickListener(new SendOnClicklistener());

		open.setOnLongClickListener(new LongOnClicklistener());
		right.setOnLongClickListener(new LongOnClicklistener());
		left.setOnLongClickListener(new LongOnClicklistener());
		down.setOnLongClickListener(new LongOnClicklistener());
		up.setOnLongClickListener(new LongOnClicklistener());
		ok.setOnLongClickListener(new LongOnClicklistener());
		

		showDialog = new CshowDialog(this);

		// Handles replies to taps. what == 1 means a reply came back. Reply text containing "true"
		// anywhere counts as success. Otherwise the text is parsed as a JSON object and its reason
		// field is toasted, so {"reason":"busy"} shows busy. Text that is not an object, or has no
		// reason field, only prints a console line and shows no toast. The progress dialog is
		// cancelled on every path, including the failed-request branch.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {
						handleException.toastText("操作成功！");
					} else {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person;
						try {
							person = (JSONObject) jsonParser.nextValue();
							String reason = person.getString("reason");
							handleException.toastText(reason);
						} catch (JSONException | ClassCastException e) {
							System.out
									.println("解析JSON串出错！");
						}
					}
				} else {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};
		
		// Same reply rules as handler, used for the studyIR requests that long presses start, so
		// it too cancels the dialog the listener showed.
		longhandler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {
						handleException.toastText("操作成功！");
					} else {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject person;
						try {
							person = (JSONObject) jsonParser.nextValue();
							String reason = person.getString("reason");
							handleException.toastText(reason);
						} catch (JSONException | ClassCastException e) {
							System.out
									.println("解析JSON串出错！");
						}
					}
				} else {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};

		// Takes the first device whose type is "红外" and stops there. If none matches, irid stays
		// empty and hasIrDevice stays false, so every button only shows a toast.
		devhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					try {
						CjsonHandler cjsonHandler = new CjsonHandler();
						ArrayList<String> roomsArrayList = cjsonHandler
								.parseJsonMulti(strResult).List;
						for (int i = 0; i < roomsArrayList.size(); i++) {
							CroomResult result = new CroomResult(
									roomsArrayList.get(i));
							if (result.getDevType().equals("红外")) {
								irid = result.getDevId();
								break;
							}
						}
						if (irid.equals("")) {
							handleException.toastText("无红外设备，无法学习");
						} else {
							hasIrDevice = true;
						}

					} catch (JSONException e) {
						// A parse failure here leaves irid empty and hasIrDevice false, and gives
						// no toast, so later taps show the no-device toast.
						e.printStackTrace();
					}
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
		
		// The lookup runs once at creation, and its reply sets irid and hasIrDevice.
		String username=app.getUsername();
		handleUrlThread = new CHandleUrlThread(this, devhandler, "getAllDevices",
				username, null);
		handleUrlThread.start();
		
	}

	/**
	 * Maps the tapped view to a value name by comparing ids in a fixed chain; a view matching none
	 * of the six leaves click empty, and the request is still sent with an empty value name.
	 */
	class SendOnClicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String click = "";
			if (open.getId() == v.getId()) {
				click = "DVD-open";
			} else if (right.getId() == v.getId()) {
				click = "投影-右";
			} else if (left.getId() == v.getId()) {
				click = "投影-左";
			} else if (down.getId() == v.getId()) {
				click = "投影-下";
			} else if (up.getId() == v.getId()) {
				click = "投影-上";
			} else if (ok.getId() == v.getId()) {
				click = "投影-ok";
			}
			if (hasIrDevice) {
				String username=app.getUsername();
				handleUrlThread = new CHandleUrlThread(ConditionActivity.this,
						handler, "sendIR", username, "&devId=" + irid
								+ "&valueName=" + click);
				handleUrlThread.start();
				// The dialog is shown after the thread starts; handler cancels it when the reply
				// message arrives.
				showDialog.show();
			} else {
				handleException.toastText("无红外设备，无法学习");
			}
		}
	}
	
	/**
	 * Uses the same id-to-name chain as the tap listener but asks for studyIR, and first toasts
	 * which value name is being learned.
	 */
	class LongOnClicklistener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			String click = "";
			if (open.getId() == v.getId()) {
				click = "DVD-open";
			} else if (right.getId() == v.getId()) {
				click = "投影-右";
			} else if (left.getId() == v.getId()) {
				click = "投影-左";
			} else if (down.getId() == v.getId()) {
				click = "投影-下";
			} else if (up.getId() == v.getId()) {
				click = "投影-上";
			} else if (ok.getId() == v.getId()) {
				click = "投影-ok";
			}
			if (hasIrDevice) {
				handleException.toastText("学习\"" + click + "\"中");
				String username=app.getUsername();
				handleUrlThread = new CHandleUrlThread(ConditionActivity.this,
						longhandler, "studyIR", username, "&devId=" + irid
								+ "&valueName=" + click);
				handleUrlThread.start();
				showDialog.show();
			} else {
				handleException.toastText("无红外设备，无法学习");
			}
			return true;
		}
		
	}
}
