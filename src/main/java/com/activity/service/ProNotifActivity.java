/*
 * Lists notification messages one page at a time, shows the unread count, and lets the user
 * refresh, load the next page or mark every message read. Each request goes through connectUrl,
 * which starts a CHandleUrlThread and shows a progress dialog. The single handler reads the result
 * back from handleUrlThread and cancels the dialog in every case. The isGetMsg flag tells the
 * handler whether the response is a message page or the reply to mark-all-read, so it is set
 * before each request. Each page replaces the list rather than adding to it.
 */
package com.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.java.ChandleException;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.thread.CHandleUrlThread;
import com.cyretro.homeContrl.R;

import java.util.ArrayList;

import org.json.JSONException;

public class ProNotifActivity extends Activity {

	TextView noreadText, moreText;
	ListView mesListView;
	FrameLayout back, refresh, moreMsg;
	myAdapter adapter;
	Button allRead;

	CshowDialog showDialog;

	CHandleUrlThread handleUrlThread;
	private Handler handler;

	/**
	 * totalPage and unread come from the first two entries of each page response; currentPage
	 * counts from 1.
	 */
	int totalPage = 0, currentPage = 1, unread = 0;
	String parameter;
	String username = "";
	ChandleException handleException = new ChandleException(this);
	SharedPreferences sp;
	/**
	 * True when the pending request fetches messages, false when it marks all messages read.
	 */
	boolean isGetMsg = true;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pro_notif);
		showDialog = new CshowDialog(this);
		initView();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

					String strResult = handleUrlThread.getStrResult();
					// 如果该次操作获取的是日志信息，

					if (isGetMsg) {

						if (!showMessages(strResult)) {

							handleException.toastText("获取失败！");
						}
					} else {
						// After a successful mark-all-read the first page is reloaded; setting
						// isGetMsg to true after connectUrl still works because the reply is
						// handled later by this same handler on the main thread.
						if (Check(strResult)) {
							handleException.toastText("操作成功！");
							noreadText.setText("未读信息   0 条");
							allRead.setTextColor(Color.GRAY);
							currentPage = 1;
							parameter = "&currentPage=" + currentPage;
							connectUrl("queryMessageForPh", parameter);
							isGetMsg = true;
						} else {
							handleException.toastText("操作失败！");
						}

					}

				} else
					handleException.toastText("网络不给力！");
				// Runs on success and failure alike, so the dialog opened in connectUrl is always
				// closed.
				showDialog.cancel();
			}
		};

		parameter = "&currentPage=" + currentPage;
		connectUrl("queryMessageForPh", parameter);

	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		mesListView = (ListView) findViewById(R.id.proNotiflistView);
		mesListView.setOnItemClickListener(new listViewClickListener());
		back = (FrameLayout) findViewById(R.id.proNotifBack);
		refresh = (FrameLayout) findViewById(R.id.proNotifRefresh);
		moreMsg = (FrameLayout) findViewById(R.id.proNotifMore);
		moreText = (TextView) findViewById(R.id.proNotifMoreText);
		noreadText = (TextView) findViewById(R.id.proNotifnoRead);
		allRead = (Button) findViewById(R.id.proNotifAllread);
		allRead.setOnClickListener(new onClickListener());
		back.setOnClickListener(new onClickListener());
		refresh.setOnClickListener(new onClickListener());
		moreMsg.setOnClickListener(new onClickListener());

	}

	/**
	 * 获取日志信息
	 * 
	 * @param strResult
	 */
	private boolean showMessages(String strResult) {
		// Returns false only when parsing throws JSONException; an empty list still counts as
		// success and shows an empty page with the previous unread count.
		boolean success = false;
		try {
			CjsonHandler jsonHandler = new CjsonHandler();
			CjsonResult jsonResult = jsonHandler.parseJsonMulti(strResult,
					"resultForPhone");
			ArrayList<String> list = jsonResult.List;
			if (!list.isEmpty()) {

				// The first two entries are the page count and unread count, removed so only
				// message lines reach the adapter.
				totalPage = Integer.parseInt(list.get(0).trim());
				list.remove(0);
				unread = Integer.parseInt(list.get(0).trim());
				list.remove(0);

			}
			noreadText.setText("未读信息   " + unread + " 条");
			// A new adapter is built for every page, so the view shows only the current page.
			adapter = new myAdapter(this, list);
			mesListView.setAdapter(adapter);

			success = true;
			if (unread > 0) {
				allRead.setTextColor(Color.GREEN);
			}

			System.out.println("结果：" + strResult);

		} catch (JSONException e) {

		}
		return success;

	}

	private void connectUrl(String actionName, String parameter) {
		// The username is read again on every request, defaulting to an empty string.
		sp = getSharedPreferences("SP", MODE_PRIVATE);
		username = sp.getString("username", "");
		handleUrlThread = new CHandleUrlThread(this, handler, actionName,
				username, parameter);
		handleUrlThread.start();
		showDialog.show();

	}

	/**
	 * Returns the status flag that CjsonHandler.parseJson reads from the response.
	 */
	private boolean Check(String strResult) {
		boolean result;
		CjsonHandler jsonHandler = new CjsonHandler();
		CjsonResult jsonResult = jsonHandler.parseJson(strResult);
		if (jsonResult.status) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 按钮监听
	 * 
	 * 
	 */
	class onClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 返回键关闭当前界面，刷新重新获取当前界面数据
			if (v.getId() == back.getId()) {
				finish();
			} else if (v.getId() == refresh.getId()) {
				isGetMsg = true;
				currentPage = 1;

				moreText.setTextColor(Color.WHITE);
				moreMsg.setClickable(true);
				parameter = "&currentPage=" + currentPage;
				connectUrl("queryMessageForPh", parameter);
			} else if (v.getId() == moreMsg.getId()) {
				isGetMsg = true;
				// With totalPage 3, clicks move currentPage from 1 to 2 to 3; the next click greys
				// out and disables the button until refresh enables it again.
				if (currentPage == totalPage) {

					moreText.setTextColor(Color.GRAY);
					moreMsg.setClickable(false);
					Toast.makeText(ProNotifActivity.this, "已经到最后一页了 ！",
							3000).show();

				} else {
					currentPage++;
					parameter = "&currentPage=" + currentPage;
					connectUrl("queryMessageForPh", parameter);
				}

			} else if (v.getId() == allRead.getId()) {

				// The handler reads this false flag and treats the reply as a status check instead
				// of a page.
				isGetMsg = false;
				parameter = "&opType=all";
				connectUrl("readMsg", parameter);

			}

		}

	}

	/**
	 * 列表项点击监听
	 */
	class listViewClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

	}

	/**
	 * 自定义适配
	 * 
	 * 
	 */
	class myAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<String> list;

		public myAdapter(Activity context, ArrayList<String> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);

		} // Adapter初始化

		// 返回数据集合的大小

		@Override
		public int getCount() {
			return list.size();
		}

		// 返回指定位置的数据

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 列表项
		 */

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 定制自己的列表项，刷新数据
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.pronotifi_log, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView
						.findViewById(R.id.proNotiTime);
				holder.msg = (TextView) convertView.findViewById(R.id.proNotiMsg);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			String str = list.get(position);
			// Each line is a one-digit label, a time in brackets and the text, e.g. "1[10:30]Door
			// opened" gives label 1, time "10:30" and message "Door opened"; a non-digit first
			// character throws NumberFormatException.
			int label = Integer.parseInt(str.substring(0, 1));
			String strTime = str.substring(str.indexOf("[") + 1,
					str.indexOf("]"));
			String strMsg = str.substring(str.indexOf("]") + 1);
			// Label 0 is drawn green and any other label gray; both colours are set on every bind
			// because a recycled row keeps its previous colour.
			if (label == 0) {
				holder.time.setTextColor(Color.GREEN);
				holder.msg.setTextColor(Color.GREEN);

			} else {
				holder.time.setTextColor(Color.GRAY);
				holder.msg.setTextColor(Color.GRAY);
			}
			holder.time.setText(strTime);
			holder.msg.setText(strMsg);

			return convertView;

		}
	}

	// 内部类，存储界面数据信息
	static class ViewHolder {
		/**
		 * Holds the two TextViews of one row so getView skips findViewById when a row is recycled.
		 */
		TextView time;
		TextView msg;

	}

}
