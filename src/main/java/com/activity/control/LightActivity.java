/*
 * Shows one ViewPager page per device of this screen's type and sends on/off commands for those
 * devices. onCreate wires the views and the handler, then starts a getAllDevices request. getUrl
 * records in isGetList which action is outstanding and starts a CHandleUrlThread; the handler
 * passes that thread's reply to getDevices or treats it as a command result. getDevices rebuilds
 * the page list and adapter while keeping the shown index, and moveCursor sizes the cursor from
 * the page count. Subclasses change only the field values assigned before onCreate runs and the
 * keep hook.
 */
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

/**
 * The current host's lights (type "电灯" from getAllDevices), one page each. A page's button
 * switches that light, the bottom buttons switch all of them; each command (controlDev) is followed
 * by a fresh list. One handler serves both, and isGetList tells it which reply has arrived.
 * CurtainActivity is the same screen for the curtains, with the values below set to its own.
 */
public class LightActivity extends Activity {

	public static CHandleUrlThread handleUrlThread;
	/**
	 * Field initializers run before a subclass constructor body, so CurtainActivity's assignments
	 * replace these values before onCreate reads them.
	 */
	int layout = R.layout.light, pagerId = R.id.vPager, cursorId = R.id.lightCursor, allOpenId = R.id.lightAllOpen,
			allCloseId = R.id.lightAllClose, backId = R.id.lightBack;
	/**
	 * typeCode is the type sent with controlDev. A reply entry gets a page only when its type
	 * equals typeName. onText and offText label the state, and switchOn and switchOff label the
	 * button.
	 */
	String typeCode = "1", typeName = "电灯", onText = "状态：开", offText = "状态：关", switchOn = "开灯", switchOff = "关灯";
	/**
	 * The request started last by getUrl; the handler reads its result.
	 */
	private CHandleUrlThread thread;
	private ViewPager vPager;
	private ImageView cursor;
	private Button allOpen, allClose, back;
	private ArrayList<View> pages = new ArrayList<View>();
	/**
	 * True while the outstanding request is getAllDevices and false after a controlDev; only
	 * getUrl sets it.
	 */
	private boolean isGetList = true;
	private String username;
	private CshowDialog showDialog;
	private Handler handler;
	public ChandleException handleException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);

		// Sent with every request this screen starts.
		username = ((Capp) getApplicationContext()).getUsername();
		showDialog = new CshowDialog(this);
		handleException = new ChandleException(this);

		vPager = (ViewPager) findViewById(pagerId);
		cursor = (ImageView) findViewById(cursorId);
		allOpen = (Button) findViewById(allOpenId);
		allClose = (Button) findViewById(allCloseId);
		back = (Button) findViewById(backId);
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
				// A what of 1 carries a reply; every other value is reported as a network failure.
				if (msg.what == 1) {
					String strResult = thread.getStrResult();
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
				// Runs after every message; after a successful command it closes the dialog while
				// the follow-up list is still loading.
				showDialog.cancel();
			}
		};

		getUrl("getAllDevices", null);
	}

	private void getUrl(String action, String parameter) {
		// Set before the thread starts so that the handler reads the reply the right way.
		isGetList = action.equals("getAllDevices");
		thread = new CHandleUrlThread(this, handler, action, username, parameter);
		// CurtainActivity overrides keep to store the thread in its own static field.
		keep(thread);
		thread.start();
	}

	/** Kept where CshowDialog can stop it. */
	void keep(CHandleUrlThread t) {
		handleUrlThread = t;
	}

	/** Sends controlDev for one device (devId and number) or, with both empty, for all of them. */
	class MyClickListener implements View.OnClickListener {
		/**
		 * state is the value sent: the opposite of the device's state when its page was built, or
		 * the fixed on/off of a bottom button.
		 */
		String devId, number, state;

		MyClickListener(String devId, String number, String state) {
			this.devId = devId;
			this.number = number;
			this.state = state;
		}

		public void onClick(View v) {
			// For a curtain with devId 5 and number 1 that is on, the parameter is
			// &type=2&devId=5&number=1&state=off.
			getUrl("controlDev", "&type=" + typeCode + "&devId=" + devId + "&number=" + number + "&state=" + state);
			showDialog.show();
		}
	}

	/** One page per device of this type in the reply {"result":[{"devID","number","name","room","type","state"}, ...]}. */
	private void getDevices(String strResult) {
		try {
			// The six arrays are used in parallel: index i of each one refers to the same reply
			// entry.
			ArrayList<String> list = new CjsonHandler().parseJsonMulti(strResult, "result").List;
			CjsonHandler json = new CjsonHandler();
			String[] devid = json.GetParam(list, "devID");
			String[] number = json.GetParam(list, "number");
			String[] name = json.GetParam(list, "name");
			String[] room = json.GetParam(list, "room");
			String[] type = json.GetParam(list, "type");
			String[] state = json.GetParam(list, "state");
			// Taken before the adapter is replaced, so after a command the same index is shown
			// again.
			int current = vPager.getCurrentItem();
			pages = new ArrayList<View>();
			for (int i = 0; i < type.length; i++) {
				// Only exact matches of typeName get a page, and only the state "on" counts as on.
				if (type[i].equals(typeName))
					pages.add(devicePage(devid[i], number[i], room[i] + " " + name[i], state[i].equals("on")));
			}
			// With no matching device the empty adapter is still set, which clears the old pages,
			// and moveCursor returns early.
			if (pages.size() == 0)
				handleException.toastText("当前无" + typeName + "设备！");
			vPager.setAdapter(new MyPagerAdapter(pages));
			vPager.setCurrentItem(current);
			moveCursor(vPager.getCurrentItem());
		} catch (JSONException e) {
			handleException.toastText("无法获取信息！");
		}
	}

	/**
	 * Builds a page in code with a label, a state text and a button. The button's text and command
	 * are the reverse of the current state, so a light that is on shows switchOff and sends off.
	 */
	private View devicePage(String devId, String number, String label, boolean on) {
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		TextView nameText = new TextView(this);
		nameText.setText(label);
		page.addView(nameText);
		TextView stateText = new TextView(this);
		stateText.setText(on ? onText : offText);
		page.addView(stateText);
		Button button = new Button(this);
		button.setText(on ? switchOff : switchOn);
		button.setOnClickListener(new MyClickListener(devId, number, on ? "off" : "on"));
		page.addView(button);
		return page;
	}

	/** The cursor is one page wide and sits under the page shown. */
	private void moveCursor(int index) {
		// Without pages, the width division below would divide by zero.
		if (pages.size() == 0)
			return;
		// The cast requires the cursor's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// With a 720-pixel screen and 3 pages the cursor is 240 pixels wide; for index 2 its left
		// margin is 480.
		lp.width = getResources().getDisplayMetrics().widthPixels / pages.size();
		lp.leftMargin = lp.width * index;
		cursor.setLayoutParams(lp);
	}

	/**
	 * A new adapter wraps each rebuilt list, and that list is not changed afterwards.
	 */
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
			// The page view itself is returned as the key, which isViewFromObject compares by
			// identity.
			container.addView(views.get(position));
			return views.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
