/*
 * Builds the security panel view, shows host state in it and lets the user change the host's
 * status. The constructor inflates the view, binds one click listener to the four status frames
 * and starts a CListenHostInfoThread whose what-3 messages refresh the panel. A click sends
 * setHostStatus and raises isOnclick. The reply handler lowers the flag and, on success, calls
 * getHostInfoFromHostId. That request's reply is filtered to the current host and passed to
 * showHostInfo. Callers use getSecurityView to show the panel.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.java.ChandleException;
import com.java.ChostInfo;
import com.java.CjsonHandler;
import com.java.CjsonResult;
import com.java.CshowDialog;
import com.java.app.Capp;
import com.java.thread.CHandleUrlThread;
import com.java.thread.CListenHostInfoThread;

import java.util.ArrayList;

import org.json.JSONException;

/*
 * 家庭安防：显示当前主机状态，设置布防、半布防、撤防、报警
 * 主机状态 hostStatus：0 撤防，1 布防，2 半布防，3 报警
 */
@SuppressLint("HandlerLeak")
public class Csecurity {
	/**
	 * Public static flag: true from a status click until that request's reply arrives, whatever
	 * the outcome.
	 */
	public static boolean isOnclick;
	/**
	 * Static; the handler reads the result of the last setHostStatus request from it.
	 */
	public static CHandleUrlThread handleUrlThread;
	public CListenHostInfoThread ListenHostInfo;
	public CshowDialog showDialog;
	Context ctx;
	Activity activity;
	View securityView;
	TextView hostId, hostSim, powerState, power, signal, isOnline;
	LinearLayout protectfram, half_protectionfram, removalfram, alarmefram;
	ChandleException handleException;
	/**
	 * The last immediate getHostInfo request; infoHandler reads its result.
	 */
	CHandleUrlThread infoThread;
	Handler listenHandler, infoHandler, handler;
	String username;

	public Csecurity(Context ctx, Activity activity) {
		this.ctx = ctx;
		this.activity = activity;
		securityView = LayoutInflater.from(ctx).inflate(R.layout.security, null);
		hostId = (TextView) securityView.findViewById(R.id.securityHostId);
		hostSim = (TextView) securityView.findViewById(R.id.securityhostSim);
		powerState = (TextView) securityView.findViewById(R.id.securitypowerstate);
		power = (TextView) securityView.findViewById(R.id.securitypower);
		signal = (TextView) securityView.findViewById(R.id.securitysignal);
		isOnline = (TextView) securityView.findViewById(R.id.securityisonline);
		protectfram = (LinearLayout) securityView.findViewById(R.id.protectfram);
		half_protectionfram = (LinearLayout) securityView.findViewById(R.id.half_protectionfram);
		removalfram = (LinearLayout) securityView.findViewById(R.id.removalfram);
		alarmefram = (LinearLayout) securityView.findViewById(R.id.alarmefram);
		// One listener class serves all four frames and tells them apart by view id.
		protectfram.setOnClickListener(new MyOnclickListener());
		half_protectionfram.setOnClickListener(new MyOnclickListener());
		removalfram.setOnClickListener(new MyOnclickListener());
		alarmefram.setOnClickListener(new MyOnclickListener());
		handleException = new ChandleException(ctx);
		showDialog = new CshowDialog(ctx);
		username = ((Capp) ctx.getApplicationContext()).getUsername();

		// 轮询线程取得主机状态
		listenHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Other message codes from the polling thread are ignored.
				if (msg.what == 3) {
					showHostInfo(ListenHostInfo.getHostInfo());
				}
			}
		};
		// 立即查询主机状态
		infoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					showHostInfo(getHostInfo(infoThread.getStrResult()));
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
		// 设置主机状态的结果
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showDialog.cancel();
				isOnclick = false;
				if (msg.what == 1) {
					if (new CjsonHandler().parseJson(handleUrlThread.getStrResult()).status) {
						handleException.toastText("设置成功！");
						// Queries at once so that the icons change without waiting for the polling
						// thread.
						getHostInfoFromHostId();
					} else {
						handleException.toastText("设置失败！");
					}
				} else {
					handleException.toastText("网络不给力！");
				}
			}
		};
		// Polling begins as soon as a Csecurity is constructed, and this class never stops it.
		ListenHostInfo = new CListenHostInfoThread(ctx, listenHandler);
		ListenHostInfo.start();
	}

	public View getSecurityView() {
		return securityView;
	}

	/*
	 * 按当前主机号查询主机状态
	 */
	public void getHostInfoFromHostId() {
		infoThread = new CHandleUrlThread(ctx, infoHandler, "getHostInfo", username, null);
		infoThread.start();
	}

	/**
	 * Parses the reply's list and returns the entry whose host id equals CjsonHandler's current
	 * host id, or the last such entry if several match. Returns null for no match, a null parse
	 * result or a JSONException.
	 */
	private ChostInfo getHostInfo(String strResult) {
		ChostInfo host = null;
		try {
			CjsonResult result = new CjsonHandler().parseJsonMulti(strResult);
			if (result != null) {
				ArrayList<String> list = result.List;
				for (int i = 0; i < list.size(); i++) {
					ChostInfo info = new ChostInfo(list.get(i));
					if (info.getHost_id().equals(new CjsonHandler().getHostId()))
						host = info;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return host;
	}

	private void showHostInfo(ChostInfo host) {
		// A null host, such as a reply without the current host, leaves the panel as it was.
		if (host == null)
			return;
		hostId.setText(host.getHost_id());
		hostSim.setText(host.getHost_sim());
		powerState.setText(host.getPower_state());
		power.setText(host.getPower());
		signal.setText(host.getSignal_strength());
		// Only the exact string "true" counts as online.
		if (host.getIslive().equals("true")) {
			isOnline.setText("在线");
		} else {
			isOnline.setText("不在线");
		}
		// Status "2", for example, highlights only the half-protection icon; a status outside 0 to
		// 3 leaves all four icons plain. Each frame's first child must be the ImageView.
		String status = host.getHostStatus();
		((ImageView) protectfram.getChildAt(0)).setImageResource(
				status.equals("1") ? R.drawable.protection1 : R.drawable.protection);
		((ImageView) half_protectionfram.getChildAt(0)).setImageResource(
				status.equals("2") ? R.drawable.half_protection1 : R.drawable.half_protection);
		((ImageView) removalfram.getChildAt(0)).setImageResource(
				status.equals("0") ? R.drawable.removal1 : R.drawable.removal);
		((ImageView) alarmefram.getChildAt(0)).setImageResource(
				status.equals("3") ? R.drawable.alarme_old_school1 : R.drawable.alarme_old_school);
	}

	class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String status;
			// Any view other than the first three frames maps to "3", which with these listeners
			// is the alarm frame.
			if (v.getId() == protectfram.getId()) {
				status = "1";
			} else if (v.getId() == half_protectionfram.getId()) {
				status = "2";
			} else if (v.getId() == removalfram.getId()) {
				status = "0";
			} else {
				status = "3";
			}
			isOnclick = true;
			// For the removal frame the parameter is &hostStatus=0.
			handleUrlThread = new CHandleUrlThread(ctx, handler, "setHostStatus", username, "&hostStatus=" + status);
			handleUrlThread.start();
			showDialog.show();
		}
	}
}
