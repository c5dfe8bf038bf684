package com.activity.control;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The current host's lights (type "电灯" from getAllDevices), one page each. A page's button
 * switches that light, the bottom buttons switch all of them; each command (controlDev) is followed
 * by a fresh list. One handler serves both, and isGetList tells it which reply has arrived.
 */
public class LightActivity extends Activity {

	public static CHandleUrlThread handleUrlThread;
	private ViewPager vPager;
	private ImageView cursor;
	private Button allOpen, allClose, back;
	private ArrayList<View> pages = new ArrayList<View>();
	private boolean isGetList = true;
	private String username;
	private CshowDialog showDialog;
	private Handler handler;
	public ChandleException handleException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.light);

		username = ((Capp) getApplicationContext()).getUsername();
		showDialog = new CshowDialog(this);
		handleException = new ChandleException(this);

		vPager = (ViewPager) findViewById(R.id.vPager);
		cursor = (ImageView) findViewById(R.id.lightCursor);
		allOpen = (Button) findViewById(R.id.lightAllOpen);
		allClose = (Button) findViewById(R.id.lightAllClose);
		back = (Button) findViewById(R.id.lightBack);
		allOpen.setOnClickListener(new MyClickListener("", "", "on"));
		allClose.setOnClickListener(new MyClickListener("", "", "off"));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int index) {
				moveCursor(index);
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String strResult = handleUrlThread.getStrResult();
					if (isGetList) {
						getDevices(strResult);
					} else if (new CjsonHandler().parseJson(strResult).status) {
						handleException.toastText("操作成功！");
						getUrl("getAllDevices", null);
					} else {
						handleException.toastText("操作失败！");
					}
				} else {
					handleException.toastText("网络不给力！");
				}
				showDialog.cancel();
			}
		};

		getUrl("getAllDevices", null);
	}

	private void getUrl(String action, String parameter) {
		isGetList = action.equals("getAllDevices");
		handleUrlThread = new CHandleUrlThread(LightActivity.this, handler, action, username, parameter);
		handleUrlThread.start();
	}

	/** Sends controlDev for one light (devId and number) or, with both empty, for all of them. */
	class MyClickListener implements View.OnClickListener {
		String devId, number, state;

		MyClickListener(String devId, String number, String state) {
			this.devId = devId;
			this.number = number;
			this.state = state;
		}

		public void onClick(View v) {
			getUrl("controlDev", "&type=1&devId=" + devId + "&number=" + number + "&state=" + state);
			showDialog.show();
		}
	}

	/** One page per light of the reply {"result":[{"devID","number","name","room","type","state"}, ...]}. */
	private void getDevices(String strResult) {
		try {
			ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult, "result").List;
			String[] devid = GetParam(list, "devID");
			String[] number = GetParam(list, "number");
			String[] name = GetParam(list, "name");
			String[] room = GetParam(list, "room");
			String[] type = GetParam(list, "type");
			String[] state = GetParam(list, "state");
			int current = vPager.getCurrentItem();
			pages = new ArrayList<View>();
			for (int i = 0; i < type.length; i++) {
				if (type[i].equals("电灯"))
					pages.add(devicePage(devid[i], number[i], room[i] + " " + name[i], state[i].equals("on")));
			}
			if (pages.size() == 0)
				handleException.toastText("当前无电灯设备！");
			vPager.setAdapter(new MyPagerAdapter(pages));
			vPager.setCurrentItem(current);
			moveCursor(vPager.getCurrentItem());
		} catch (JSONException e) {
			handleException.toastText("无法获取信息！");
		}
	}

	private View devicePage(String devId, String number, String label, boolean on) {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		TextView nameText = new TextView(this);
		nameText.setText(label);
		page.addView(nameText);
		TextView stateText = new TextView(this);
		stateText.setText(on ? "状态：开" : "状态：关");
		page.addView(stateText);
		Button button = new Button(this);
		button.setText(on ? "关灯" : "开灯");
		button.setOnClickListener(new MyClickListener(devId, number, on ? "off" : "on"));
		page.addView(button);
		return page;
	}

	/** The cursor is one page wide and sits under the page shown. */
	private void moveCursor(int index) {
		if (pages.size() == 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		lp.width = getResources().getDisplayMetrics().widthPixels / pages.size();
		lp.leftMargin = lp.width * index;
		cursor.setLayoutParams(lp);
	}

	public String[] GetParam(ArrayList<String> list, String key) throws JSONException {
		String[] name = new String[list.size()];
		String[] items = list.toArray(new String[0]);
		for (int i = 0; i < items.length; i++) {
			JSONTokener jsonParser = new JSONTokener(items[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(key);
		}
		return name;
	}

	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		MyPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		public int getCount() {
			return views.size();
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
