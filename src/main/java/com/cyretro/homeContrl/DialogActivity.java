/*
 * Shows a cancelable spinner progress dialog over an untitled activity as soon as the activity is
 * created. It stores itself and the dialog in static fields so other code can reach them, and each
 * creation overwrites both.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

/*
 * 显示提交请求进度的Activity
 */
public class DialogActivity extends Activity {
	public static ProgressDialog mypDialog;
	public static DialogActivity dialogactivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogactivity);
		dialogactivity = this;
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的样式

		mypDialog.setTitle("提交");// 设置标题

		mypDialog.setMessage("正在提交请求，请稍后...");// 设置信息

		mypDialog.setIndeterminate(false);

		mypDialog.setCancelable(true);// 设置按后退键取消
		mypDialog.show();
	}

}
