/*
 * Shows the user's scene modes as a scrollable grid of tappable tiles and runs the chosen one on
 * the server. onCreate builds a Handler and then starts a CHandleUrlThread with the getScene
 * action. The thread posts what 1 with its result, or what 2 when the network fails, back to that
 * Handler. The flag isGetScene decides how a what-1 result is read: either as the scene list that
 * getProfiles turns into tiles, or as the status of an execSceneMode request started by a tile's
 * MyClickListener.
 */
package com.activity.control;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CprofResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ProfilesActivity extends Activity {
	private ScrollView SV;
	private ImageView back;

	/**
	 * Starts true for the first getScene request. A tile tap sets it false and nothing sets it
	 * back, so every later what-1 result is read as an execution status.
	 */
	private boolean isGetScene = true; // 默认是获取情景模式

	private String username;
	private Capp app;

	private CshowDialog showDialog;
	public static CHandleUrlThread handleUrlThread;
	private Handler handler;

	public ChandleException handleException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 没有标题
		setContentView(R.layout.profiles);// 引用profiles.xml这个布局文件

		app = (Capp) getApplicationContext();
		username = app.getUsername();

		showDialog = new CshowDialog(ProfilesActivity.this);
		handleException = new ChandleException(ProfilesActivity.this);

		initView(); // 初始化获取到的组件

		// Must be assigned before the getUrl call below, because getUrl hands the handler field to
		// the new thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					System.out.println("strResult====>" + strResult);
					if (isGetScene) {
						getProfiles(strResult);
					} else {
						if (Check(strResult)) {
							handleException.toastText("操作成功！");
						} else {
							handleException.toastText("操作失败！");
						}
					}
				} else if (msg.what == 2) {
					// 网络不给力，数据连不上
					handleException.toastText("网络不给力！");
				}
				// Runs for every message and closes the progress dialog that a tile tap opened;
				// the first getScene request opens no dialog.
				showDialog.cancel();
			}

		};

		getUrl("getScene", null); // 获取情景模式

	}

	private void initView() {
		SV = (ScrollView) findViewById(R.id.profilcrollView1); // ScrollView主容器
		back = (ImageView) findViewById(R.id.ProfilesBack); // 退出自己

		// The back image gets a listener with no profile. onClick tells it apart by view id, so
		// the null profResult is never read for it.
		back.setOnClickListener(new MyClickListener(null));

	}

	class MyClickListener implements View.OnClickListener {
		CprofResult profResult;

		public MyClickListener(CprofResult profResult) {
			this.profResult = profResult;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == back.getId()) {
				finish();
			} else {
				// The flag is cleared after start() and still takes effect, because the reply
				// message is handled on the main thread only after this click returns.
				getUrl("execSceneMode", "&sence=" + profResult.getProfId()); // 执行情景模式
				isGetScene = false;
				showDialog.show();
			}
		}
	}

	/**
	 * Replaces the shared static thread, so the Handler reads the result of the most recently
	 * started request; parameter is passed through as given, and is null for getScene.
	 */
	private void getUrl(String action, String parameter) {
		handleUrlThread = new CHandleUrlThread(ProfilesActivity.this, handler, action, username,
				parameter);
		handleUrlThread.start();
	}

	/**
	 * True only when the parsed reply's status field is true.
	 */
	private boolean Check(String strResult) {
		return (new CjsonHandler().parseJson(strResult)).status;// 获取执行结果状态
	}

	/**
	 * 添加获取的情景模式（一排两个）
	 * 
	 * @param strResult
	 */
	private void getProfiles(String strResult) {
		try {
			// If parsing throws JSONException, the catch below only prints it, so neither tiles
			// nor a toast appear.
			ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult).List; // 获取数据链表
			if (list.size() != 0) {
				// 获取宽度
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Tile sizes come from the screen width: each tile is width/3 wide and 80 px high,
				// with a left margin of width/9. On a 1080-px screen a tile is 360 px after a
				// 120-px margin, so two tiles use 960 px of a row.
				int width = dm.widthPixels;

				// LinPar1 textView的属性
				LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(width / 3, 80);
				LP1.leftMargin = width / 9;
				// LinPar2 linear1的属性
				LinearLayout.LayoutParams LP2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				LP2.topMargin = 30;
				// LinPar3 ScrollView的属性
				LinearLayout.LayoutParams LP_SV = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				SV.setLayoutParams(LP_SV);// ScrollView参数
				SV.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// liner1 2个textview容器
				LinearLayout liner1 = new LinearLayout(ProfilesActivity.this);
				liner1.setOrientation(LinearLayout.HORIZONTAL);
				liner1.setLayoutParams(LP2);
				// liner2 所有容器
				LinearLayout liner2 = new LinearLayout(ProfilesActivity.this);
				liner2.setOrientation(LinearLayout.VERTICAL);
				for (int j = 0; j < list.size(); j++) {
					CprofResult profResult = new CprofResult(list.get(j)); // 恢复成class
					TextView text = new TextView(ProfilesActivity.this);
					text.setTextColor(Color.WHITE);
					text.setText(profResult.getProfName()); // 设置名称
					text.setGravity(Gravity.CENTER);
					text.setBackgroundColor(Color.DKGRAY); // 内容背景深灰色
					text.setLayoutParams(LP1);
					text.setOnClickListener(new MyClickListener(profResult));// 设置监听
					liner1.addView(text);
					// Closes a row after every second tile. With 5 scenes, rows are flushed at j =
					// 1 and j = 3, and the fifth tile waits in liner1.
					if ((j + 1) % 2 == 0) {
						liner2.addView(liner1);
						liner1 = new LinearLayout(ProfilesActivity.this);
						liner1.setOrientation(LinearLayout.HORIZONTAL);
						liner1.setLayoutParams(LP2);
					}
				}
				// Adds the last row; with an even count this row holds no tiles.
				liner2.addView(liner1);
				SV.addView(liner2);
			} else {
				handleException.toastText("没有设置情景模式！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
