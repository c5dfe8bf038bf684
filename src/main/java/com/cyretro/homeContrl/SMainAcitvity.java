/*
 * Hosts the app's four-tab main screen and the account actions around it. onCreate reads the
 * stored client and host ids, starts a CListenPaylodThread that reports through msg_handler
 * whether a pushed payload is waiting, and starts a user-info request whose reply reaches handler.
 * handler copies fields of the first user record into the Capp application object and then calls
 * init, so the radio buttons and tabs are built only after that request has answered. Tapping the
 * message bar parses the stored payload and opens a bulletin page, a dialog or a web page
 * according to its type. The menu and back key offer exit, and log-off sends a delete-client-id
 * request whose reply clientid_handler turns into clearing stored credentials and exiting.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.activity.service.BullTotalActivity;
import com.igexin.slavesdk.MessageManager;
import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CsendCid;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.thread.CHandleUrlThread;
import com.java.thread.CListenPaylodThread;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SMainAcitvity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Built in init and used by setupIntent as the contents of tabs A to D.
	 */
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	/**
	 * Set in setupIntent; onCheckedChanged switches tabs through it, so it is null until init has
	 * run.
	 */
	public static TabHost mTabHost;
	public static RadioButton rb;
	/**
	 * Created when log-off is confirmed; clientid_handler reads its result, so it must be the
	 * thread whose reply is being handled.
	 */
	public static CHandleUrlThread handleUrlThread;
	public static CHandleUrlForSmartCommunityThread infoHandleUrlThread;
	Context ctx;

	Intent it;

	SharedPreferences sp;
	SharedPreferences.Editor editor;
	RadioGroup mainRadio;
	LinearLayout mes;
	/**
	 * onOptionsItemSelected treats ITEM0 as exit and ITEM2 as log-off.
	 */
	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = Menu.FIRST + 1;
	public static final int ITEM2 = Menu.FIRST + 2;
	public static final int ITEM3 = Menu.FIRST + 3;

	/**
	 * All three are created in onCreate on the main thread, so their handleMessage bodies run on
	 * the UI thread and may touch views.
	 */
	Handler clientid_handler, msg_handler, handler;
	Capp app;
	/**
	 * Empty when no client id is stored, which makes log-off skip the server request.
	 */
	String cid;
	CListenPaylodThread thread;
	/**
	 * Local variables of the same name in onCreate and in the log-off dialog hide this field.
	 */
	String username = "";
	public ChandleException handleException = new ChandleException(this);
	View controlView;
	View serviceView;
	View securityView;
	View secondView;

	/** Called when the activity is first created. */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ctx = this;
		// The preferences file "SP" is also handed to the listener thread, which shares this same
		// instance.
		sp = ctx.getSharedPreferences("SP", MODE_PRIVATE);
		super.onCreate(savedInstanceState);

		// Registers with the Capp singleton, whose exit() the exit and log-off paths call.
		Capp.getInstance().addActivity(SMainAcitvity.this);

		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		mainRadio = (RadioGroup) findViewById(R.id.main_radio);
		cid = sp.getString("clientid", "");
		// The host id defaults to "0" when none is stored.
		new CjsonHandler().setHostId(sp.getString("HostID", "0"));
		new CsendCid(SMainAcitvity.this, cid).sendCid();
		mes = (LinearLayout) findViewById(R.id.smsg);
		mes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// The payload holds a message and a type separated by "|{", escaped because
					// split takes a regex; for example "hello|{1" gives msg "hello" and type "1".
					String payload = sp.getString("payload", "");

					String msg = payload.split("\\|\\{")[0];

					// A payload with no "|{", including an empty one, has no index 1, and the
					// exception is caught below.
					String type = payload.split("\\|\\{")[1];
					// Any type other than "1", "2" or "3" does nothing and leaves the payload
					// stored.
					if (type.equals("2")) {
						// For type 2 the message part splits again on "|}", so "T|}Body|{2" gives
						// title "T" and content "Body".
						String title = msg.split("\\|\\}")[0];
						String content = msg.split("\\|\\}")[1];
						Intent intent = new Intent();
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						intent.setClass(SMainAcitvity.this,
								BullTotalActivity.class);
						startActivity(intent);
						clearpayload();
					} else if (type.equals("1")) {
						final AlertDialog myDialog = new AlertDialog.Builder(
								ctx).create();
						// The custom layout is set after show(), so it replaces the layout the
						// dialog installs when first shown.
						myDialog.show();
						Window window = myDialog.getWindow();
						window.setContentView(R.layout.dialog2);
						TextView title = (TextView) window
								.findViewById(R.id.title2);
						title.setText("信 息");
						TextView message = (TextView) window
								.findViewById(R.id.message2);
						message.setText(msg);
						message.setVisibility(View.VISIBLE);
						Button negativeButton2 = (Button) window
								.findViewById(R.id.negativeButton2);
						// This choice only dismisses, keeping the payload and the bar so the
						// message can be opened again; the other button clears it.
						negativeButton2.setText("下次提醒");
						negativeButton2
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										myDialog.dismiss();
									}
								});
						Button positiveBtn = (Button) window
								.findViewById(R.id.positiveButton2);
						positiveBtn.setText("不再提醒");
						positiveBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								clearpayload();
								myDialog.dismiss();
							}
						});
					} else if (type.equals("3")) {
						Intent intent = new Intent();
						intent.putExtra("url", msg);
						intent.setClass(SMainAcitvity.this,
								WebviewActivity.class);
						startActivity(intent);
						clearpayload();
					}
				} catch (Exception e) {
					// A payload that fails to parse or open is deleted so it is not retried;
					// unlike clearpayload this leaves the bar visible.
					editor = sp.edit();
					editor.remove("payload");
					editor.commit();
				}

			}

		});

		// 注册clienid的handler
		clientid_handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// Any what other than 1 is reported as a network failure.
				if (msg.what == 1) {
					// Success is taken from the reply text containing "true" anywhere.
					if (handleUrlThread.getStrResult().contains("true")) {
						System.out.println("删除clientid成功");
						editor = sp.edit();
						editor.remove("password");
						editor.remove("username");
						editor.remove("HostID");
						editor.putBoolean("isLogOff", true);
						editor.commit();
						MessageManager.getInstance().stopService(
								SMainAcitvity.this.getApplication());
						// Stored credentials are removed and the log-off flag set before the push
						// service is stopped and the app exits.
						Capp.getInstance().exit();

					} else {
						handleException.toastText("请重新注销");
					}

				} else {
					handleException.toastText("网络不给力！");
				}

			}
		};
		msg_handler = new Handler() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				if (msg.what == 1) {
					// Brought to front so the bar is drawn over the tab content.
					mes.bringToFront();
					mes.setVisibility(View.VISIBLE);
				} else
					mes.setVisibility(View.GONE);
			}
		};
		handler = new Handler() {

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					String info = infoHandleUrlThread.getStrResult();
					JSONTokener jsonParser = new JSONTokener(info);
					JSONObject result;
					try {
						result = (JSONObject) jsonParser.nextValue();
						if (result.getString("result").equals("true")) {

							// One JSON string per user record from the "userInfo" array.
							ArrayList<String> list = new CjsonHandler()
									.parseJsonMulti(info, "userInfo").List;
							if (list.size() == 0) {
								handleException.toastText("暂无用户信息");
								// Returning here skips init, so the tabs are not built for an
								// empty user list.
								return;
							}

							// ----------------获取用户信息----------------------
							// 关注小区

							String[] gzCommunityId = GetParam(list, "GZCommunityId");
							String[] gz = GetParam(list, "GZCommunity");
							String[] SSCommunity = GetParam(list,
									"SSCommunity");
							String[] SScommunityId = GetParam(list,
									"SScommunityId");
							String[] match = GetParam(list, "match");
							String[] band = GetParam(list, "isBaned");
							String[] role = GetParam(list, "role");
							// org.json returns the text "null" for a JSON null, which is what this
							// compares against.
							if (gz[0].equals("null"))
								handleException.toastText("请到个人中心选择关注小区");
							// Both checks only warn; the values are stored either way.
							if (gzCommunityId[0].equals(""))
								handleException.toastText("请设置关注小区后查看");
							app.setGZCommunityID(gzCommunityId[0]);
							app.setmatch(match[0]);
							app.setBand(band[0]);
							app.setGZCommunity(gz[0]);
							app.setSSCommunity(SSCommunity[0]);
							app.setSScommunityId(SScommunityId[0]);
							app.setRole(role[0]);

						} else {
							handleException.toastText("获取用户信息失败！");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					handleException.toastText("网络不给力！");
				}

				// Reached after a false result, a network failure or a caught JSON error alike.
				init();
			}
		};

		thread = new CListenPaylodThread(SMainAcitvity.this, sp, msg_handler);
		thread.start();

		// Assigned before the request thread starts, so handler finds app set when the reply
		// arrives.
		app = (Capp) getApplicationContext();
		String username = app.getUsername();
		infoHandleUrlThread = new CHandleUrlForSmartCommunityThread(
				SMainAcitvity.this, handler, "YZQueryUserInfo", username, null);
		infoHandleUrlThread.start();
		// The screen size is only printed.
		int x = this.getWindowManager().getDefaultDisplay().getWidth();

		int y = this.getWindowManager().getDefaultDisplay().getHeight();

		System.out.println("---------------------------------" + x
				+ "-----------------" + y);
	}

	public void init() {
		mAIntent = new Intent(this, ADActivity.class);
		mBIntent = new Intent(this, ContralActivity.class);
		mCIntent = new Intent(this, CommunityActivity.class);
		mDIntent = new Intent(this, PersonActivity.class);
		rb = (RadioButton) findViewById(R.id.radio_button0);
		// Checked before listeners are attached and before mTabHost exists, so no tab switch runs
		// here; tab A is current anyway as the first tab added.
		rb.setChecked(true);
		rb.setOnCheckedChangeListener(this);

		RadioButton rb1 = (RadioButton) findViewById(R.id.radio_button1);
		rb1.setOnCheckedChangeListener(this);
		RadioButton rb2 = (RadioButton) findViewById(R.id.radio_button2);
		rb2.setOnCheckedChangeListener(this);

		RadioButton rb3 = (RadioButton) findViewById(R.id.radio_button3);
		rb3.setOnCheckedChangeListener(this);

		// Runs last because the tabs use the intents built above.
		setupIntent();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio group change fires once with false for the old button and once with true for the
		// new one; only the true call switches.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button0:
				// These tags must match the ones given in setupIntent.
				mTabHost.setCurrentTabByTag("A_TAB");
				break;
			case R.id.radio_button1:
				mTabHost.setCurrentTabByTag("B_TAB");
				break;
			case R.id.radio_button2:
				mTabHost.setCurrentTabByTag("C_TAB");
				break;
			case R.id.radio_button3:
				mTabHost.setCurrentTabByTag("D_TAB");
				break;
			}
		}

	}

	private void setupIntent() {
		mTabHost = getTabHost();
		TabHost localTabHost = mTabHost;

		// Tabs are indexed in the order added, so A_TAB is index 0.
		localTabHost.addTab(buildTabSpec("A_TAB", R.string.main_home,
				R.drawable.icon_1_n, mAIntent));
		localTabHost.addTab(buildTabSpec("B_TAB", R.string.main_news,
				R.drawable.icon_2_n, mBIntent));

		localTabHost.addTab(buildTabSpec("C_TAB", R.string.main_manage_date,
				R.drawable.icon_3_n, mCIntent));
		localTabHost.addTab(buildTabSpec("D_TAB", R.string.main_friends,
				R.drawable.icon_4_n, mDIntent));

	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, ITEM0, Menu.NONE, "退出").setIcon(
				R.drawable.ic_menu_manage1);
		menu.add(Menu.NONE, ITEM2, Menu.NONE, "注销").setIcon(
				R.drawable.ic_lock_power_off1);

		// The looked-up item is not used.
		menu.findItem(ITEM1);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0:
			// 退出
			actionClickMenuCancel();
			break;
		case ITEM2:
			// 注销,删除clent_id
			actionClickLogoff();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置
	 */
	private void actionClickMenuSet() {
		// Offers a single log-off entry; choosing index 0 reaches actionClickLogoff through
		// startActvity.
		AlertDialog.Builder settingDialog = new AlertDialog.Builder(this);
		settingDialog.setTitle("系统设置");
		settingDialog.setCancelable(false);
		settingDialog.setInverseBackgroundForced(false);
		settingDialog.setNegativeButton("取消", null);
		settingDialog.setItems(new String[] { "注销" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActvity(which);
					}
				});
		settingDialog.show();
	}

	/**
	 * 跳转到指定
	 * 
	 * @param i
	 */
	private void startActvity(int i) {
		Intent intent = new Intent();
		switch (i) {
		case 0:
			// 注销
			actionClickLogoff();
			break;
		}
	}

	private void actionClickLogoff() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("注销？")
				.setMessage("注销后无法接收通知信息！")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 删除clientid，避免下次登录继续接收消息
						if (!cid.equals("")) {
							app = (Capp) getApplicationContext();
							String username = app.getUsername();
							// The client id is passed as an extra "&clientID=" parameter after the
							// user name.
							handleUrlThread = new CHandleUrlThread(
									SMainAcitvity.this, clientid_handler,
									"delClientID", username, "&clientID="
											+ cid);
							handleUrlThread.start();

						} else {
							// No client id was ever stored, so there is none to delete: log off
							// here as clientid_handler does after a deletion.
							sp.edit().remove("password").remove("username").remove("HostID")
									.putBoolean("isLogOff", true).commit();
							MessageManager.getInstance().stopService(SMainAcitvity.this.getApplication());
							Capp.getInstance().exit();
						}

					}

				}).setNegativeButton("否", null).show();
	}

	/**
	 * 退出
	 */
	private void actionClickMenuCancel() {
		// Same confirmation as onBackPressed.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.stat_sys_warning).setTitle("退出！")
				.setMessage("确定退出吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Capp.getInstance().exit();
					}
				}).setNegativeButton("否", null).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears the flag the listener thread was started with; the thread is neither
		// interrupted nor joined.
		thread.running = false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses each string in List as a JSON object and returns the value of key s from each, in
	 * list order; ["{\"role\":\"a\"}","{\"role\":\"b\"}"] with "role" gives ["a","b"], and a
	 * missing key throws JSONException.
	 */
	public String[] GetParam(ArrayList<String> List, String s)
			throws JSONException {
		String name[] = new String[List.size()];
		String tt[] = List.toArray(new String[0]);
		for (int i = 0; i < tt.length; i++) {
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result;

			result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(s);

		}
		return name;

	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the activity directly.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.stat_sys_warning).setTitle("退出！")
				.setMessage("确定退出吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Capp.getInstance().exit();
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * Commits the removal synchronously and hides the bar; it touches a view, so it belongs on the
	 * UI thread.
	 */
	public void clearpayload() {
		editor = sp.edit();
		editor.remove("payload");
		editor.commit();
		mes.setVisibility(View.GONE);
	}
}
