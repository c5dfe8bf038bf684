/*
 * Builds the second-level submenu view from a layout and wires its two entries to one click
 * listener. The security entry only prints a line, and any other clicked view opens
 * ControlActivity. The constructor inflates the view at once, so callers only need to fetch it
 * with getView.
 */
package com.cyretro.homeContrl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.activity.control.ControlActivity;
import com.java.ChandleException;

public class Csecond {
	private Context context;// 当前上下文
	private RelativeLayout secondView;// 二级子菜单布局
	private LinearLayout linerSecurity;// 选择布防
	private LinearLayout linerControl;// 选择控制
ChandleException handleException;

	/*
	 * 构造设定当前上下文
	 */
	public Csecond(Context context) {
		
		this.context = context;
		handleException=new ChandleException(context);
		initView();
	}

	/* 初始化 */
	public void initView() {
		secondView = (RelativeLayout) RelativeLayout.inflate(context,
				R.layout.secondlevel, null);
		linerSecurity = (LinearLayout) secondView.findViewById(R.id.serutylayout);
		linerControl = (LinearLayout) secondView
				.findViewById(R.id.contrallayout);
		// Both entries share one listener class, which tells them apart by comparing view ids, so
		// the two layout ids must differ.
		linerSecurity.setOnClickListener(new MyOnClicklistener());
		linerControl.setOnClickListener(new MyOnClicklistener());
	}

	/* 返回本对象的view */
	public View getView() {
		return secondView;
	}

	/* 子菜单点击监听事件 */
	class MyOnClicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (linerSecurity.getId() == v.getId()) {
				System.out.println("安防");
			} else {
				System.out.println("控制");
				Intent it = new Intent();
				it.setClass(context, ControlActivity.class);
				context.startActivity(it);
			}
		}

	}
}
