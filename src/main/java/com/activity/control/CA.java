/*
 * Shows a grid of infrared remote keys for one stored remote and turns each tap into a network
 * request. onCreate reads the remote's name, irid and tid from the launching Intent. It gives
 * every key view one click listener that sends the key's code and one long-click listener that
 * requests learning it, and puts the delete button behind a confirm dialog. Each listener maps the
 * tapped view to a key label, starts a CHandleUrlThread with the username and that label, and
 * shows a progress dialog. The thread replies through a Handler; what equal to 1 takes the success
 * branch, which reads the reply text from the static thread field.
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

/**
 * All request parameters come from the three Intent strings, which onCreate stores before it
 * registers any listener, so every click sees them set.
 */
public class CA extends Activity
{
	TextView irPower;
	/**
	 * The listeners compare view ids against these fields. A key added to the layout needs a
	 * field, a branch in both listeners, and both listener registrations in onCreate.
	 */
	TextView irDigit1, irDigit2, irDigit3, irDigit4, irDigit5, irDigit6,
			irDigit7, irDigit8, irDigit9, irDigit0;
	TextView irExit, irMute, irHome, irSignalSource, irStandby;
	TextView irVolumeUp, irVolumeDown, irChannelUp, irChannelDown;
	ImageView irUp, irDown, irLeft, irRight;
	ImageView irOk;

	/**
	 * The Application object, cast in onCreate; it supplies the username sent with every request,
	 * delete included.
	 */
	Capp app;
	Button del;
	/**
	 * These are static, so each reply handler reads whichever request was started last.
	 * handleUrlThread carries key commands and delThread carries the delete request.
	 */
	public static CHandleUrlThread handleUrlThread, delThread;
	/**
	 * Used in this class only for toastText messages.
	 */
	public ChandleException handleException = new ChandleException(this);
	/**
	 * Overwritten in onCreate by Intent extras, which are null when the extra is absent; string
	 * concatenation then puts the text null into the query.
	 */
	String irid = "", tid = "";
	/**
	 * Shown when a key request starts and cancelled by whichever of handler or longhandler
	 * receives the reply.
	 */
	CshowDialog showDialog;
	/**
	 * Both listeners check this; when it is false, no request is sent and a toast is shown
	 * instead.
	 */
	Boolean hasIrDevice = true;
	/**
	 * The remote's name from the Intent, used only as RCname in the delete request.
	 */
	String name = "";

	/**
	 * handler takes replies to short-press sends, longhandler replies to long-press learning, and
	 * delhandler replies to deletes. All three are built in onCreate on the main thread without a
	 * Looper argument, so handleMessage runs on that thread and may touch views.
	 */
	private Handler handler,longhandler ,delhandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ca);
		// The cast throws ClassCastException unless the application object is a Capp.
		this.app = (Capp) this.getApplicationContext();

		name = this.getIntent().getStringExtra("name");
		irid = this.getIntent().getStringExtra("irid");
		tid = this.getIntent().getStringExtra("tid");

		// Ids do not follow key order one to one. ircaimageView20 is volume up, 21 volume down, 22
		// down, 23 home, 24 channel up and 25 channel down, so check this mapping before editing
		// the layout.
		irPower = (TextView) this.findViewById(R.id.ircaimageView1);
		irMute = (TextView) this.findViewById(R.id.ircaimageView2);
		irStandby = (TextView) this.findViewById(R.id.ircaimageView3);

		irDigit1 = (TextView) this.findViewById(R.id.ircaimageView4);
		irDigit2 = (TextView) this.findViewById(R.id.ircaimageView5);
		irDigit3 = (TextView) this.findViewById(R.id.ircaimageView6);
		irDigit4 = (TextView) this.findViewById(R.id.ircaimageView7);
		irDigit5 = (TextView) this.findViewById(R.id.ircaimageView8);
		irDigit6 = (TextView) this.findViewById(R.id.ircaimageView9);
		irDigit7 = (TextView) this.findViewById(R.id.ircaimageView10);
		irDigit8 = (TextView) this.findViewById(R.id.ircaimageView11);
		irDigit9 = (TextView) this.findViewById(R.id.ircaimageView12);
		irDigit0 = (TextView) this.findViewById(R.id.ircaimageView13);

		irSignalSource = (TextView) this.findViewById(R.id.ircaimageView14);
		irUp = (ImageView) this.findViewById(R.id.ircaimageView15);
		irExit = (TextView) this.findViewById(R.id.ircaimageView16);

		irLeft = (ImageView) this.findViewById(R.id.ircaimageView17);
		irOk = (ImageView) this.findViewById(R.id.ircaimageView18);
		irRight = (ImageView) this.findViewById(R.id.ircaimageView19);
		irVolumeUp = (TextView) this.findViewById(R.id.ircaimageView20);
		irDown = (ImageView) this.findViewById(R.id.ircaimageView22);
		irChannelUp = (TextView) this.findViewById(R.id.ircaimageView24);

		irVolumeDown = (TextView) this.findViewById(R.id.ircaimageView21);
		irHome = (TextView) this.findViewById(R.id.ircaimageView23);
		irChannelDown = (TextView) this.findViewById(R.id.ircaimageView25);

		//点击发送
		irPower.setOnClickListener(new SendOnClicklistener());
		irMute.setOnClickListener(new SendOnClicklistener());
		irStandby.setOnClickListener(new SendOnClicklistener());

		irDigit1.setOnClickListener(new SendOnClicklistener());
		irDigit2.setOnClickListener(new SendOnClicklistener());
		irDigit3.setOnClickListener(new SendOnClicklistener());
		irDigit4.setOnClickListener(new SendOnClicklistener());
		irDigit5.setOnClickListener(new SendOnClicklistener());
		irDigit6.setOnClickListener(new SendOnClicklistener());
		irDigit7.setOnClickListener(new SendOnClicklistener());
		irDigit8.setOnClickListener(new SendOnClicklistener());
		irDigit9.setOnClickListener(new SendOnClicklistener());
		irDigit0.setOnClickListener(new SendOnClicklistener());

		irSignalSource.setOnClickListener(new SendOnClicklistener());
		irUp.setOnClickListener(new SendOnClicklistener());
		irExit.setOnClickListener(new SendOnClicklistener());

		irLeft.setOnClickListener(new SendOnClicklistener());
		irOk.setOnClickListener(new SendOnClicklistener());
		irRight.setOnClickListener(new SendOnClicklistener());
		irVolumeUp.setOnClickListener(new SendOnClicklistener());
		irDown.setOnClickListener(new SendOnClicklistener());
		irChannelUp.setOnClickListener(new SendOnClicklistener());

		irVolumeDown.setOnClickListener(new SendOnClicklistener());
		irHome.setOnClickListener(new SendOnClicklistener());
		irChannelDown.setOnClickListener(new SendOnClicklistener());
		// The same key views also get a long-press listener, which sends studyIR instead of sendIR
		// for that key.
		irPower.setOnLongClickListener(new LongOnClicklistener());
		irMute.setOnLongClickListener(new LongOnClicklistener());
		irStandby.setOnLongClickListener(new LongOnClicklistener());
		irDigit1.setOnLongClickListener(new LongOnClicklistener());
		irDigit2.setOnLongClickListener(new LongOnClicklistener());
		irDigit3.setOnLongClickListener(new LongOnClicklistener());
		irDigit4.setOnLongClickListener(new LongOnClicklistener());
		irDigit5.setOnLongClickListener(new LongOnClicklistener());
		irDigit6.setOnLongClickListener(new LongOnClicklistener());
		irDigit7.setOnLongClickListener(new LongOnClicklistener());
		irDigit8.setOnLongClickListener(new LongOnClicklistener());
		irDigit9.setOnLongClickListener(new LongOnClicklistener());
		irDigit0.setOnLongClickListener(new LongOnClicklistener());
		irSignalSource.setOnLongClickListener(new LongOnClicklistener());
		irUp.setOnLongClickListener(new LongOnClicklistener());
		irExit.setOnLongClickListener(new LongOnClicklistener());
		irLeft.setOnLongClickListener(new LongOnClicklistener());
		irOk.setOnLongClickListener(new LongOnClicklistener());
		irRight.setOnLongClickListener(new LongOnClicklistener());
		irVolumeUp.setOnLongClickListener(new LongOnClicklistener());
		irDown.setOnLongClickListener(new LongOnClicklistener());
		irChannelUp.setOnLongClickListener(new LongOnClicklistener());
		irVolumeDown.setOnLongClickListener(new LongOnClicklistener());
		irHome.setOnLongClickListener(new LongOnClicklistener());
		irChannelDown.setOnLongClickListener(new LongOnClicklistener());
		
		//点击删除
		del = (Button) this.findViewById(R.id.ircobutton2);
		// Reply handler for the delete request. On what 1 it reads the result text from the static
		// delThread; any other what counts as a network failure.
		delhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
				{
					// This is a substring test, so any reply containing the text true, such as
					// {"result":true}, counts as success.
					if (CA.delThread.getStrResult()
							.contains("true"))
					{
						handleException.toastText("删除成功，返回上级界面。");
						// Finishing closes this screen, because the remote it shows has just been
						// deleted.
						CA.this.finish();
					}
					else
					{
						handleException.toastText("删除失败。");
					}
				}
				else
				{
					handleException.toastText("网络不给力！");
				}
			}
		};
		del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is shown first and its window's content is then replaced with the
				// custom layout. The title is hidden, which leaves only the message and the two
				// buttons.
				final AlertDialog myDialog = new AlertDialog.Builder(
						CA.this).create();
				myDialog.show();
				Window window = myDialog.getWindow();
				window.setContentView(R.layout.dialog2);

				TextView title = (TextView) window.findViewById(R.id.title2);
				title.setText("删除");
				title.setVisibility(View.GONE);
				TextView message = (TextView) window
						.findViewById(R.id.message2);
				message.setText("确认删除遥控器");
				message.setVisibility(View.VISIBLE);

				Button negativeButton = (Button) window
						.findViewById(R.id.negativeButton2);
				negativeButton.setText("否");
				negativeButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						myDialog.dismiss();
					}
				});

				Button positiveBtn = (Button) window
						.findViewById(R.id.positiveButton2);
				positiveBtn.setText("是");
				positiveBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String username = CA.this.app.getUsername();
						// The new thread is stored in the static field before start so delhandler
						// can read its result. The dialog closes at once, without waiting for the
						// reply.
						CA.delThread = new CHandleUrlThread(
								CA.this, delhandler,
								"delRCByName", username, "&RCname=" + name
										+ "&devId=" + irid);
						CA.delThread.start();
						myDialog.dismiss();
					}
				});
			}
		});
		
		// Created before onCreate returns, and clicks are only delivered after that, so both
		// listeners always find it set.
		showDialog = new CshowDialog(this);
		// Reply handler for short-press sends. On what 1, a reply containing true shows a success
		// toast; any other reply is parsed as a JSON object and its reason field is toasted.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1) // 请求指令成功
				{

					String strResult = CA.handleUrlThread
							.getStrResult();

					if (strResult.contains("true"))
					{
						CA.this.handleException
								.toastText("操作成功！");
					}
					else
					{

						strResult.split(",")[0].replaceAll("\"",
								"").replace("{reason:", "");
						// The whole reply is parsed, so {"reason":"busy"} toasts busy. If the
						// reply is a JSON array, nextValue returns a JSONArray, the cast throws,
						// and the catch only logs, so the user sees no toast.
						JSONTokener jsonParser = new JSONTokener(strResult);
						try
						{
							JSONObject jsonobj = (JSONObject) jsonParser
									.nextValue();
							String s = jsonobj.getString("reason");
							CA.this.handleException
									.toastText(s);

						}
						catch (JSONException | ClassCastException e)
						{
							System.out.println("解析JSON串出错！");
						}

					}

				}
				else
				{
					CA.this.handleException.toastText("网络不给力！");
				}

				// This runs after every branch above, so a reply that arrives always closes the
				// progress dialog.
				CA.this.showDialog.cancel();
			}
		};
		
		// Same logic as handler, but it receives replies to studyIR requests started by long
		// presses, reading them from the same static handleUrlThread.
		longhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1) // 请求指令成功
				{

					// A short press can replace handleUrlThread while a learning request is
					// pending, so this reads whichever request started last.
					String strResult = CA.handleUrlThread
							.getStrResult();

					if (strResult.contains("true"))
					{
						CA.this.handleException
								.toastText("操作成功！");
					}
					else
					{

						strResult.split(",")[0].replaceAll("\"",
								"").replace("{reason:", "");
						JSONTokener jsonParser = new JSONTokener(strResult);
						try
						{
							JSONObject jsonobj = (JSONObject) jsonParser
									.nextValue();
							String s = jsonobj.getString("reason");
							CA.this.handleException
									.toastText(s);

						}
						catch (JSONException | ClassCastException e)
						{
							System.out.println("解析JSON串出错！");
						}

					}

				}
				else
				{
					CA.this.handleException.toastText("网络不给力！");
				}
				CA.this.showDialog.cancel();
			}
		};
		
	}

	/**
	 * One shared class for every key: it finds the key by comparing the view's id to each field in
	 * turn and sends the matching label as valueName. A view that matches no field leaves click
	 * empty, and a request is still sent with an empty valueName.
	 */
	class SendOnClicklistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			String click = "";
			if (CA.this.irPower.getId() == v.getId())
			{
				click = "电源";
			}
			else if (CA.this.irMute.getId() == v.getId())
			{
				click = "静音";
			}
			else if (CA.this.irStandby.getId() == v.getId())
			{
				click = "待机";
			}
			else if (CA.this.irDigit1.getId() == v.getId())
			{
				click = "1";
			}
			else if (CA.this.irDigit2.getId() == v.getId())
			{
				click = "2";
			}
			else if (CA.this.irDigit3.getId() == v.getId())
			{
				click = "3";
			}
			else if (CA.this.irDigit4.getId() == v.getId())
			{
				click = "4";
			}
			else if (CA.this.irDigit5.getId() == v.getId())
			{
				click = "5";
			}
			else if (CA.this.irDigit6.getId() == v.getId())
			{
				click = "6";
			}
			else if (CA.this.irDigit7.getId() == v.getId())
			{
				click = "7";
			}
			else if (CA.this.irDigit8.getId() == v.getId())
			{
				click = "8";
			}
			else if (CA.this.irDigit9.getId() == v.getId())
			{
				click = "9";
			}
			else if (CA.this.irDigit0.getId() == v.getId())
			{
				click = "0";
			}
			else if (CA.this.irSignalSource.getId() == v.getId())
			{
				click = "信号源";
			}
			else if (CA.this.irUp.getId() == v.getId())
			{
				click = "上";
			}
			else if (CA.this.irExit.getId() == v.getId())
			{
				click = "退出";
			}
			else if (CA.this.irLeft.getId() == v.getId())
			{
				click = "左";
			}
			else if (CA.this.irOk.getId() == v.getId())
			{
				click = "确定";
			}
			else if (CA.this.irRight.getId() == v.getId())
			{
				click = "右";
			}
			else if (CA.this.irVolumeUp.getId() == v.getId())
			{
				click="音量加";
			}
			else if (CA.this.irDown.getId() == v.getId())
			{
				click = "下";
			}
			else if (CA.this.irChannelUp.getId() == v.getId())
			{
				click="节目加";
			}
			else if (CA.this.irVolumeDown.getId() == v.getId())
			{
				click="音量减";
			}
			else if (CA.this.irHome.getId() == v.getId())
			{
				click = "主页";
			}
			else if (CA.this.irChannelDown.getId() == v.getId())
			{
				click="节目减";
			}
			System.out.println(click);

			if(hasIrDevice)
			{
				String username = CA.this.app.getUsername();
				// For example, tapping the 5 key with irid A1 and tid 3 sends sendIR with the
				// parameters &devId=A1&valueName=5&tid=3.
				handleUrlThread = new CHandleUrlThread(CA.this,
						handler, "sendIR", username, "&devId=" + irid
								+ "&valueName=" + click+"&tid="+tid);
				handleUrlThread.start();
			
				// The dialog is shown after start and still shows before the reply is handled,
				// because handler runs on this same main thread and cannot run until this click
				// handler returns.
				showDialog.show();
			}else
			{
				handleException.toastText("无红外设备，无法学习");
			}
		}
	}
	
	
	
	/**
	 * Uses the same view-to-label mapping as SendOnClicklistener, but sends studyIR and routes the
	 * reply to longhandler.
	 */
	class LongOnClicklistener implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			String click = "";
			if (CA.this.irPower.getId() == v.getId())
			{
				click = "电源";
			}
			else if (CA.this.irMute.getId() == v.getId())
			{
				click = "静音";
			}
			else if (CA.this.irStandby.getId() == v.getId())
			{
				click = "待机";
			}
			else if (CA.this.irDigit1.getId() == v.getId())
			{
				click = "1";
			}
			else if (CA.this.irDigit2.getId() == v.getId())
			{
				click = "2";
			}
			else if (CA.this.irDigit3.getId() == v.getId())
			{
				click = "3";
			}
			else if (CA.this.irDigit4.getId() == v.getId())
			{
				click = "4";
			}
			else if (CA.this.irDigit5.getId() == v.getId())
			{
				click = "5";
			}
			else if (CA.this.irDigit6.getId() == v.getId())
			{
				click = "6";
			}
			else if (CA.this.irDigit7.getId() == v.getId())
			{
				click = "7";
			}
			else if (CA.this.irDigit8.getId() == v.getId())
			{
				click = "8";
			}
			else if (CA.this.irDigit9.getId() == v.getId())
			{
				click = "9";
			}
			else if (CA.this.irDigit0.getId() == v.getId())
			{
				click = "0";
			}
			else if (CA.this.irSignalSource.getId() == v.getId())
			{
				click = "信号源";
			}
			else if (CA.this.irUp.getId() == v.getId())
			{
				click = "上";
			}
			else if (CA.this.irExit.getId() == v.getId())
			{
				click = "退出";
			}
			else if (CA.this.irLeft.getId() == v.getId())
			{
				click = "左";
			}
			else if (CA.this.irOk.getId() == v.getId())
			{
				click = "确定";
			}
			else if (CA.this.irRight.getId() == v.getId())
			{
				click = "右";
			}
			else if (CA.this.irVolumeUp.getId() == v.getId())
			{
				click="音量加";
			}
			else if (CA.this.irDown.getId() == v.getId())
			{
				click = "下";
			}
			else if (CA.this.irChannelUp.getId() == v.getId())
			{
				click="节目加";
			}
			else if (CA.this.irVolumeDown.getId() == v.getId())
			{
				click="音量减";
			}
			else if (CA.this.irHome.getId() == v.getId())
			{
				click = "主页";
			}
			else if (CA.this.irChannelDown.getId() == v.getId())
			{
				click="节目减";
			}
			System.out.println(click);

			if(hasIrDevice)
			{
				// The toast names the key being learned before the request starts; for the 5 key
				// it reads 学习"5"中.
				CA.this.handleException.toastText("学习\""+click+"\"中");
				
				String username = CA.this.app.getUsername();
				// This overwrites the same static handleUrlThread that short presses use;
				// longhandler reads its reply from there, so a newer request of either kind
				// replaces it.
				handleUrlThread = new CHandleUrlThread(CA.this,
						longhandler, "studyIR", username, "&devId=" + irid
								+ "&valueName=" + click+"&tid="+tid);
				handleUrlThread.start();
			
				showDialog.show();
			}else
			{
				handleException.toastText("无红外设备，无法学习");
			}
			
			// Returning true consumes the long press, so releasing it does not fire onClick as well.
			return true;
		}
	}
	
}
