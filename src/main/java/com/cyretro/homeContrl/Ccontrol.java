/*
 * Builds the home-control panel view and routes taps on its four tiles to the light,
 * air-conditioner, curtain or profiles screen. The constructor inflates and wires the view at
 * once, and callers embed it through getView. Every tile shares one listener class that first
 * checks whether the host is online, and shows a toast instead of navigating when it is not.
 */
package com.cyretro.homeContrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.activity.control.ConditionActivity;
import com.activity.control.CurtainActivity;
import com.activity.control.LightActivity;
import com.activity.control.ProfilesActivity;
import com.java.ChandleException;
import com.java.app.Capp;

public class Ccontrol {
	
	private Context context;
	private RelativeLayout controlView;
	private LinearLayout linerLight;
	private LinearLayout linerAirCondi;
	private LinearLayout linerCurt;
	private LinearLayout linerProf;
	ChandleException handleException;
	@SuppressLint("HandlerLeak")
	public Ccontrol(Context context) {
		 
		this.context = context;
		this.handleException = new ChandleException(context);
		initView();
	}
	/**
	 * 初始化view
	 */
	public void initView(){
		// The view is inflated with no parent, so the caller must attach the result of getView
		// itself.
		controlView = (RelativeLayout) View.inflate(context, R.layout.control, null);
		 linerLight=(LinearLayout) controlView.findViewById(R.id.contrLight);
		 linerAirCondi=(LinearLayout) controlView.findViewById(R.id.contrAirCondi);
		 linerCurt=(LinearLayout) controlView.findViewById(R.id.contrCurt);
	     linerProf=(LinearLayout) controlView.findViewById(R.id.contrProf);
		 // Each tile gets its own listener instance, but all of them dispatch on the clicked
		 // view's id.
		 linerLight.setOnClickListener(new MyOnClicklistener());
		 linerAirCondi.setOnClickListener(new MyOnClicklistener());
		 linerCurt.setOnClickListener(new MyOnClicklistener());
		 linerProf.setOnClickListener(new MyOnClicklistener());
		
	}
	/*
	 * 返回指定的view界面
	 */
	public View getView(){
		return controlView;
	}
	/*
	 * 按钮监听事件
	 */
	class MyOnClicklistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 判断主机是否在线
			Boolean network = new Capp().isOnline();
			// When offline, nothing is started and only the toast below is shown.
			if (network) {
				Intent it = new Intent();
				if (linerLight.getId() == v.getId()) {
					it.setClass(context, LightActivity.class);
				} else if (linerAirCondi.getId() == v.getId()) {
					it.setClass(context, ConditionActivity.class);
				} else if (linerCurt.getId() == v.getId()) {
					it.setClass(context, CurtainActivity.class);
				} else {
					// Any view that is not one of the first three tiles lands here, which covers
					// the profiles tile.
					it.setClass(context, ProfilesActivity.class);
				}
				context.startActivity(it);
				
			}else{
				handleException.toastText("主机不在线，无法进行操作！");
			}
			
		}
		
		
	}

}
