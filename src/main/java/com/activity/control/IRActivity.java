/*
 * Builds a swipeable set of remote-control pages for one room. onCreate sends "queryRCByRoom" with
 * the room id from the intent, and the handler parses the reply's "rows" into parallel arrays of
 * name, type, device id and key id. InitViewPager starts one embedded activity per row through a
 * LocalActivityManager, chosen by type code, and uses each one's decor view as a ViewPager page.
 * CreatTab then adds one tab button per name. Tab clicks select a page and scroll the tab strip,
 * and page swipes recolour the tabs, so tabs and pages are matched by index.
 */
package com.activity.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能描述：红外页面
 */
@SuppressLint("ResourceAsColor")
public class IRActivity extends Activity {

	public ChandleException handleException = new ChandleException(this);
	private String roomid="";// 房间id
	/**
	 * Must get dispatchCreate from this activity's onCreate before getView calls startActivity on
	 * it.
	 */
	private LocalActivityManager manager=null;
	/**
	 * Horizontal offset of the chosen tab, 100 px per tab index, used to scroll the tab strip.
	 */
	private float mCurrentCheckedRadioLeft;
	private HorizontalScrollView mHorizontalScrollView;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton;
	private ArrayList<View> mViews;
	private ViewPager mViewPager;
	/**
	 * Set from the adapter in InitViewPager; onPageSelected loops over this many tab buttons.
	 */
	private int pagerCount;
	private int tabCount;
	private Capp app;
	private Handler handler;
	public static CHandleUrlThread handleUrlThread;
	/**
	 * name, type, irid and tid are parallel arrays: index i of each comes from row i of the server
	 * reply.
	 */
	private String[] name;
	private String[] type;
	private String[] irid;
	private String[] tid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ir);
		roomid = this.getIntent().getStringExtra("id");// 接收房间号
		manager=new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// Looks up the ViewPager and scroll view before the request starts, so they exist when the
		// handler builds pages and tabs.
		iniController();
		try {
			// 获取所有红外遥控器信息
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						String value = handleUrlThread.getStrResult();
						try {
							ArrayList<String> List = new CjsonHandler().parseJsonMulti(value, "rows").List; // 解析结果
							// After finish() the handler keeps going with empty arrays, giving
							// zero pages and zero tabs.
							if (List.size() == 0) {
								handleException.toastText("无红外遥控器信息！");
								IRActivity.this.finish();
							}
							name = GetParam(List, "RCName");
							type = GetParam(List, "RCType");
							irid = GetParam(List, "devID");
							tid = GetParam(List, "tid");
							InitViewPager();
						} catch (Exception e) {
							// A parse failure is only logged; name may stay null, and CreatTab
							// then shows the "too fast, retry" toast instead of tabs.
							System.out.println("异常了");
						}
						CreatTab(name);// 创建标签按钮
					} else {
						handleException.toastText("网络不给力！");
					}
				}
			};
			app = (Capp) this.getApplicationContext();
			String username = app.getUsername();
			String param = "&roomId=" + roomid;
			handleUrlThread = new CHandleUrlThread(this, handler,
					"queryRCByRoom", username, param);
			handleUrlThread.start();
		} catch (Exception e) {
			handleException.toastText("页面加载失败，请重试！");
		}
	}

	/**
	 * 功能描述：初始化碎片页面
	 */
	private void InitViewPager() {
		mViews = new ArrayList<View>();
		// Type codes map "1" to DVD, "2" to Condition, "3" to CA, "4" to TV, "5" to Projector and
		// "6" to Dibao; rows with other codes get no page but still get a tab. The row index
		// becomes the embedded activity id, e.g. row 2 uses "2". Each screen reads the name, irid
		// and tid extras, as Dibao does.
		for (int i = 0; i < type.length; i++) {// 读取信息并视图读取
			if (type[i].equals("1")) {// 判断类型打开不同界面
				Intent intent = new Intent(IRActivity.this, DVD.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			}else if (type[i].equals("4")) {
				Intent intent = new Intent(IRActivity.this, TV.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			} else if (type[i].equals("3")) {
				Intent intent = new Intent(IRActivity.this, CA.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			} else if (type[i].equals("2")) {
				Intent intent = new Intent(IRActivity.this, Condition.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			}else if (type[i].equals("5")) {// 判断类型打开不同界面
				Intent intent = new Intent(IRActivity.this, Projector.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			}else if (type[i].equals("6")) {// 判断类型打开不同界面
				Intent intent = new Intent(IRActivity.this, Dibao.class);
				intent.putExtra("name", name[i]);// 遥控器名称
				intent.putExtra("irid", irid[i]);// 红外id
				intent.putExtra("tid", tid[i]);// 键值id
				mViews.add(getView(i + "", intent));// 加载不同类的界面
			}
		}
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		mViewPager.setAdapter(new MyPagerAdapter());
		// Equals mViews.size(), the number of rows with a known type.
		pagerCount = mViewPager.getAdapter().getCount();
	}

	/**
	 * Example: index 3 gives 300.
	 */
	private float getCurrentCheckedRadioLeft(int index) {
		return 100 * index;
	}

	/**
	 * 功能描述：加载页面布局
	 */
	private void iniController() {
		mHorizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.horizontalScrollViewir);
		mViewPager = (ViewPager) this.findViewById(R.id.vPagerir);
	}

	/**
	 * 功能描述：按标签切换页面
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int i;
		public MyOnClickListener(int i) {
			this.i = i;
		}
		@SuppressLint("NewApi")
		public void onClick(View v) {
			System.out.println(mCurrentCheckedRadioLeft);
			// Scrolls so the tab before the chosen one sits at the left edge: index 3 scrolls to
			// 200; index 0 asks for -100, which HorizontalScrollView clamps to 0.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(i);
			mViewPager.setCurrentItem(i);
			mHorizontalScrollView.smoothScrollTo(
					(int) mCurrentCheckedRadioLeft - 100, 0);
		}
	}

	/**
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Only removes the view from the pager; mViews keeps it, so instantiateItem can add the
		 * same view back later.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mViews.get(arg1));
		}
		@Override
		public void finishUpdate(View arg0) {

		}
		public int getCount() {
			return mViews.size();
		}
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mViews.get(arg1));
			return mViews.get(arg1);
		}
		/**
		 * Pages are the views themselves, so identity comparison matches a page to its key.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * ViewPager监听器
	 */
	private class MyPagerOnPageChangeListener implements
			ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		/**
		 * performClick runs MyOnClickListener for the selected tab, which scrolls the strip and
		 * re-selects the same page. Every other tab is given the unselected background.
		 */
		public void onPageSelected(int index) {
			for (int i = 0; i < pagerCount; i++) {
				Button b = (Button) mRadioGroup.getChildAt(i);
				if (index == i) {
					b.performClick();
					b.setBackgroundResource(R.drawable.tab_selected);
				} else {
					b.setBackgroundResource(R.drawable.tab_unselected);
				}
			}
		}
	}

	/**
	 * 加载碎片界面
	 */
	private View getView(String id, Intent intent) {
		// The embedded activity's window decor view becomes the page's content.
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 功能描述：创建标签
	 */
	private void CreatTab(String[] data) {
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LP.gravity = Gravity.CENTER;
		LP.weight = 1.0f;
		LP.rightMargin = 1;
		LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 60);
		LinearLayout liner = new LinearLayout(this);
		liner.setLayoutParams(LP1);

		// Only the first button (label 0) starts highlighted, matching page 0 being shown first.
		int label = 0;// 标签类型
		RadioGroup.LayoutParams RL = new RadioGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mRadioGroup = new RadioGroup(this);
		mRadioGroup.setLayoutParams(RL);
		mRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				Button button = new Button(this);
				button.setText(data[i]);
				button.setGravity(Gravity.CENTER);
				// A width of 100 px is what getCurrentCheckedRadioLeft assumes per tab; the 1 px
				// right margin makes the real step about 101.
				button.setWidth(100);
				button.setPadding(10, 0, 10, 0);
				button.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
				button.setTextColor(Color.WHITE);
				if (label == 0) {
					button.setBackgroundResource(R.drawable.tab_selected);
				} else {
					button.setBackgroundResource(R.drawable.tab_unselected);
				}
				button.setLayoutParams(LP);
				button.setOnClickListener(new MyOnClickListener(i));
				mRadioGroup.addView(button);
				label++;
			}
			tabCount = data.length;
			liner.addView(mRadioGroup);
			// HorizontalScrollView accepts only one direct child, so CreatTab can run only once
			// per activity.
			mHorizontalScrollView.addView(liner);
		} else {
			this.handleException.toastText("操作频率过快，请重试！");
		}
	}

	/*
	 * 根据参数值获取数组 params:参数数组，json key:JSON串中属性名 return:String数组
	 */
	public String[] GetParam(ArrayList<String> List, String key)
			throws JSONException {
		// Each list entry must be a JSON object string. A missing key throws JSONException and
		// aborts the whole call. Example: the entry {"RCName":"TV","RCType":"4"} with key "RCType"
		// yields "4" at that entry's index.
		String[] name = new String[List.size()];
		String[] tt = List.toArray(new String[0]);
		for (int i = 0; i < tt.length; i++) {
			JSONTokener jsonParser = new JSONTokener(tt[i]);
			JSONObject result = (JSONObject) jsonParser.nextValue();
			name[i] = result.getString(key);
		}
		return name;
	}
}
