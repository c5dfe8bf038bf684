/*
 * Inflates the service submenu layout and sends clicks on its four entries to activities. One
 * listener class compares the clicked view's id with each entry and fills a single Intent:
 * notifications, services, a message page that receives a fixed url extra, and a fallback that
 * opens AdvertisingActivity. The context given to the constructor is kept and used both to inflate
 * the layout and to start the chosen activity.
 */
package com.cyretro.homeContrl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.activity.service.AdvertisingActivity;
import com.activity.service.ProNotifActivity;
import com.activity.service.ProServActivity;
import com.activity.service.SendMegActivity;

// 服务子菜单
public class Cservice {
	private Context context;
	private View serviceView;
	private LinearLayout linerProNotif;
	private LinearLayout linerProSer;
	private LinearLayout linerComp;
	private LinearLayout linerMer_info;
	LinearLayout service;

	// 通过构造取得上下文
	public Cservice(Context context) {
		this.context = context;
		initView();
	}

	// 公有方法返回view
	public View getView() {
		return serviceView;
	}

	// 初始化
	public void initView() {
		serviceView = (RelativeLayout) RelativeLayout.inflate(context,
				R.layout.service, null);
		linerProNotif = (LinearLayout) serviceView
				.findViewById(R.id.serviceProNotif);
		linerProSer = (LinearLayout) serviceView.findViewById(R.id.serviceProSer);
		linerComp = (LinearLayout) serviceView.findViewById(R.id.serviceComp);
		linerMer_info = (LinearLayout) serviceView
				.findViewById(R.id.serviceMer_info);
		linerProNotif.setOnClickListener(new MyOnClicklistener());
		linerProSer.setOnClickListener(new MyOnClicklistener());
		linerComp.setOnClickListener(new MyOnClicklistener());
		linerMer_info.setOnClickListener(new MyOnClicklistener());
		// The service field is looked up after the listeners are set and gets no listener here.
		service=(LinearLayout)serviceView.findViewById(R.id.service);
	}

	// 对应的监听事件
	class MyOnClicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			if (linerProNotif.getId() == v.getId()) {
				it.setClass(context, ProNotifActivity.class);
			} else if (linerProSer.getId() == v.getId()) {
				it.setClass(context, ProServActivity.class);
			} else if (linerComp.getId() == v.getId()) {
				String url = "http://my.homecontrol.example/forPhone/message.jsp";
				it.putExtra("url", url);
				it.setClass(context, SendMegActivity.class);
			} else {
				// Any id not matched above lands here, so the fourth entry, linerMer_info, opens
				// AdvertisingActivity without a check of its own.
				it.setClass(context, AdvertisingActivity.class);
			}
			context.startActivity(it);
		}

	}
}
