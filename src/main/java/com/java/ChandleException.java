/*
 * Reports errors and messages to the user as short custom toasts built from an app layout.
 * handleException prints the stack trace and then shows a fixed connection-timeout message.
 * toastText inflates the layout and shows the toast, so both methods need a Context that can
 * inflate views and show toasts.
 */
package com.java;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyretro.homeContrl.R;

/**
 * 通过handleException方法打印异常并显示连接超时的出错信息，通过toastText方法显示自定义提示。
 *
 */
public class ChandleException {

	DisplayMetrics metric = Resources.getSystem().getDisplayMetrics();
	int width = metric.widthPixels;  // 屏幕宽度（像素）
	int height = metric.heightPixels;  // 屏幕高度（像素）
	float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
	@SuppressLint("NewApi")
	int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
	Context context;
	
	public ChandleException(Context context){
		this.context=context;
	}

	/**
	 * Whatever the exception, the user sees the same timeout text; the details go only to the
	 * stack trace output.
	 */
	public void handleException(Exception e, String method){
		e.printStackTrace();
		//处理失败
		toastText("链接服务器超时！");
	}
	
	/**
	 * 自定义Toast内容
	 * @param info
	 */
	public void toastText(String info)
	{
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast, null);
		//通过findViewById找到控件
		TextView tv = (TextView) toastRoot.findViewById(R.id.toastll);
		tv.setText(info);
		// p1 左  p2 上  p3 右  p4 底
		tv.setPadding(10, 5, 10, 5);
		Toast toast = new Toast(context);
		toast.setView(toastRoot);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

}
