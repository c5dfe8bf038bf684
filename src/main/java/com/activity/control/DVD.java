/*
 * Gives a fifteen-button remote for one stored remote control, identified by the intent's name,
 * irid and tid extras. Taps send sendIR with irid and tid, and long presses send studyIR with irid
 * only. hasIrDevice starts true and nothing in this class sets it false, so both listeners always
 * issue requests. Their replies arrive on handler and longhandler, which read the text from the
 * static handleUrlThread. A delete button confirms in a dialog, then runs delRCByName on
 * delThread; delhandler finishes the activity when that reply contains "true".
 */
package com.activity.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DVD extends Activity {

	/**
	 * ir1, ir2 and ir8 to ir15 are text views and ir3 to ir7 image views; the listeners tell them
	 * apart only by view id.
	 */
	TextView ir1, ir2,ir8,ir9,ir10,ir11,ir12,ir13,ir14,ir15;
	ImageView ir3, ir4, ir5, ir6,ir7;

	CshowDialog showDialog;
	private Handler handler;
	private Handler delhandler;
	private Handler longhandler;
	Button del;
	/**
	 * Each new tap or long press replaces this thread, and handler and longhandler read their
	 * reply from whatever it holds when the message is handled.
	 */
	public static CHandleUrlThread handleUrlThread;
	/**
	 * Kept apart from handleUrlThread so a delete reply is read from the delete request's own
	 * thread even if a tap started another request.
	 */
	public static CHandleUrlThread delThread;
	public ChandleException handleException = new ChandleException(this);
	String irid = "";
	String tid = "";
	Boolean hasIrDevice = true;
	Capp app;
	String name="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dvd);

		app = (Capp) getApplicationContext();
		// getStringExtra returns null for an absent extra, and string concatenation turns a null
		// name, irid or tid into the text null inside the query.
		name=getIntent().getStringExtra("name");
		irid = getIntent().getStringExtra("irid");
		tid = getIntent().getStringExtra("tid");

		ir1 = (TextView) findViewById(R.id.irdvdimageView1);
		ir2 = (TextView) findViewById(R.id.irdvdimageView2);
		ir3 = (ImageView) findViewById(R.id.irdvdimageView3);
		ir4 = (ImageView) findViewById(R.id.irdvdimageView4);
		ir5 = (ImageView) findViewById(R.id.irdvdimageView5);
		ir6 = (ImageView) findViewById(R.id.irdvdimageView6);
		ir7=(ImageView) findViewById(R.id.irdvdimageView7);
		ir8 = (TextView) findViewById(R.id.irdvdimageView8);
		ir9 = (TextView) findViewById(R.id.irdvdimageView9);
		ir10 = (TextView) findViewById(R.id.irdvdimageView10);
		ir11 = (TextView) findViewById(R.id.irdvdimageView11);
		ir12 = (TextView) findViewById(R.id.irdvdimageView12);
		ir13 = (TextView) findViewById(R.id.irdvdimageView13);
		ir14 = (TextView) findViewById(R.id.irdvdimageView14);
		ir15 = (TextView) findViewById(R.id.irdvdimageView15);

		ir1.setOnClickListener(new SendOnClicklistener());
		ir2.setOnClickListener(new SendOnClicklistener());
		ir3.setOnClickListener(new SendOnClicklistener());
		ir4.setOnClickListener(new SendOnClicklistener());
		ir5.setOnClickListener(new SendOnClicklistener());
		ir6.setOnClickListener(new SendOnClicklistener());
		ir7.setOnClickListener(new SendOnClicklistener());
		ir8.setOnClickListener(new SendOnClicklistener());
		ir9.setOnClickListener(new SendOnClicklistener());
		ir10.setOnClickListener(new SendOnClicklistener());
		ir11.setOnClickListener(new SendOnClicklistener());
		ir12.setOnClickListener(new SendOnClicklistener());
		ir13.setOnClickListener(new SendOnClicklistener());
		ir14.setOnClickListener(new SendOnClicklistener());
		ir15.setOnClickListener(new SendOnClicklistener());
		ir1.setOnLongClickListener(new LongOnClicklistener());
		ir2.setOnLongClickListener(new LongOnClicklistener());
		ir3.setOnLongClickListener(new LongOnClicklistener());
		ir4.setOnLongClickListener(new LongOnClicklistener());
		ir5.setOnLongClickListener(new LongOnClicklistener());
		ir6.setOnLongClickListener(new LongOnClicklistener());
		ir7.setOnLongClickListener(new LongOnClicklistener());
		ir8.setOnLongClickListener(new LongOnClicklistener());
		ir9.setOnLongClickListener(new LongOnClicklistener());
		ir10.setOnLongClickListener(new LongOnClicklistener());
		ir11.setOnLongClickListener(new LongOnClicklistener());
		ir12.setOnLongClickListener(new LongOnClicklistener());
		ir13.setOnLongClickListener(new LongOnClicklistener());
		ir14.setOnLongClickListener(new LongOnClicklistener());
		ir15.setOnLongClickListener(new LongOnClicklistener());
		
		del=(Button) findViewById(R.id.ircobutton4);
		// Reads the delete reply from delThread. Text containing "true" toasts success and calls
		// finish(), so the user returns to the previous activity. Any other reply toasts failure
		// and keeps the screen open. what other than 1 gives the network toast. It never touches
		// showDialog, because the delete path never shows it.
		delhandler=new Handler(){
			public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						String result = delThread.getStrResult();
						if (result.contains("true")) {
							handleException.toastText("删除成功，返回上级界面。");
							finish();//销毁当前活动，返回上一个活动
						}
						else {
							handleException.toastText("删除失败。");
						}
				}else {
					handleException.toastText("网络不给力！");
				}
				}
			};
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The AlertDialog is created empty and shown first, and only then is its window's
				// content replaced with R.layout.dialog2. The dialog therefore displays that
				// layout's views, wired up below.
				final AlertDialog myDialog = new AlertDialog.Builder(
						DVD.this).create();
				myDialog.show();
				Window window = myDialog.getWindow();
				window.setContentView(R.layout.dialog2); // 绑定view
				TextView title = (TextView) window.findViewById(R.id.title2);
				title.setText("删除");
				// The title text is set but hidden, so only the message line is visible.
				title.setVisibility(View.GONE);
				TextView message = (TextView) window.findViewById(R.id.message2);
				message.setText("确认删除遥控器");
				message.setVisibility(View.VISIBLE);
				Button negativeButton = (Button) window.findViewById(R.id.negativeButton2);
				negativeButton.setText("否");
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				Button positiveBtn = (Button) window.findViewById(R.id.positiveButton2);
				positiveBtn.setText("是");
				// Only the positive button sends anything. The query becomes "&RCname=" + name +
				// "&devId=" + irid. The dialog is dismissed right after the thread starts, before
				// any reply arrives.
				positiveBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String username=app.getUsername();
						delThread = new CHandleUrlThread(DVD.this, delhandler,
								"delRCByName", username, "&RCname="+name+"&devId="+irid);
						delThread.start();
						myDialog.dismiss();
					}
				});
				
			}
		});

		showDialog = new CshowDialog(this);

		// Handles tap replies read from handleUrlThread. Text containing "true" is success. Other
		// text is parsed as a JSON object whose reason field is toasted, so {"reason":"timeout"}
		// shows timeout. A non-object or a missing reason field only prints a console line. A
		// message other than what == 1 shows the network toast. The progress dialog is cancelled
		// in every case.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {
						handleException.toastText("操作成功！");
					} else {
						strResult.split(",")[0].replaceAll("\"", "")
								.replace("{reason:", "");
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

		// Same reply rules as handler, for studyIR requests from long presses; it still reads
		// handleUrlThread, which the long-press listener also assigns.
		longhandler=new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (strResult.contains("true")) {
						handleException.toastText("操作成功！");
					} else {
						strResult.split(",")[0].replaceAll("\"", "")
						.replace("{reason:", "");
						JSONTokener 	jsonParser = new JSONTokener(strResult);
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
	}

	/**
	 * Maps a tapped view to its value name by id; ir7 is tested last, after ir15. A view matching
	 * no id leaves click empty.
	 */
	class SendOnClicklistener implements View.OnClickListener {
		public void onClick(View v) {
			String click = "";
			if (ir1.getId() == v.getId()) {
				click = "电源";
			} else if (ir2.getId() == v.getId()) {
				click = "开/关";
			} else if (ir3.getId() == v.getId()) {
				click = "上";
			} else if (ir4.getId() == v.getId()) {
				click = "左";
			} else if (ir5.getId() == v.getId()) {
				click = "确定";
			} else if (ir6.getId() == v.getId()) {
				click = "右";
			} else if (ir8.getId() == v.getId()) {
				click = "菜单";
			} else if (ir9.getId() == v.getId()) {
				click = "声道";
			} else if (ir10.getId() == v.getId()) {
				click = "返回";
			} else if (ir11.getId() == v.getId()) {
				click = "快进";
			} else if (ir12.getId() == v.getId()) {
				click = "快退";
			} else if (ir13.getId() == v.getId()) {
				click = "上一曲";
			} else if (ir14.getId() == v.getId()) {
				click = "下一曲";
			} else if (ir15.getId() == v.getId()) {
				click = "播放/暂停";
			}else if (ir7.getId() == v.getId()) {
				click = "下";
			}
			// Prints the chosen value name to standard output before the request is built.
			System.out.println(click);
			if (hasIrDevice) {
				String username=app.getUsername();
				// Tapping ir5 yields "&devId=" + irid + "&valueName=确定&tid=" + tid; the value name
				// is appended unescaped.
				handleUrlThread = new CHandleUrlThread(DVD.this, handler,
						"sendIR", username, "&devId=" + irid
								+ "&valueName=" + click+"&tid="+tid);
				handleUrlThread.start();
				// The progress dialog opens after the thread starts and stays up until handler
				// cancels it.
				showDialog.show();
			} else {
				handleException.toastText("无红外设备，无法学习");
			}

		}
	}

	/**
	 * Uses the tap listener's id-to-name mapping but calls studyIR, whose query carries devId and
	 * valueName and leaves out tid.
	 */
	class LongOnClicklistener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			String click = "";
			if (ir1.getId() == v.getId()) {
				click = "电源";
			} else if (ir2.getId() == v.getId()) {
				click = "开/关";
			} else if (ir3.getId() == v.getId()) {
				click = "上";
			} else if (ir4.getId() == v.getId()) {
				click = "左";
			} else if (ir5.getId() == v.getId()) {
				click = "确定";
			} else if (ir6.getId() == v.getId()) {
				click = "右";
			} else if (ir8.getId() == v.getId()) {
				click = "菜单";
			} else if (ir9.getId() == v.getId()) {
				click = "声道";
			} else if (ir10.getId() == v.getId()) {
				click = "返回";
			} else if (ir11.getId() == v.getId()) {
				click = "快进";
			} else if (ir12.getId() == v.getId()) {
				click = "快退";
			} else if (ir13.getId() == v.getId()) {
				click = "上一曲";
			} else if (ir14.getId() == v.getId()) {
				click = "下一曲";
			} else if (ir15.getId() == v.getId()) {
				click = "播放/暂停";
			}else if (ir7.getId() == v.getId()) {
				click = "下";
			}
			System.out.println(click);
			if (hasIrDevice) {
				// The learning toast names the button's value name before the request starts, and
				// longhandler later toasts the outcome.
				handleException.toastText("学习\"" + click + "\"中");
				String username=app.getUsername();
				handleUrlThread = new CHandleUrlThread(DVD.this, longhandler,
						"studyIR", username, "&devId=" + irid
								+ "&valueName=" + click);
				handleUrlThread.start();
				showDialog.show();
			} else {
				handleException.toastText("无红外设备，无法学习");
			}
			// Returning true consumes the long press, so the tap listener does not also fire on
			// release.
			return true;
		}
		
	}

}
