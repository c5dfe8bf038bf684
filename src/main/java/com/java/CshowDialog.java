/*
 * Wraps a spinner progress dialog shown while a request runs and lets the user abandon it with the
 * back key. The dialog itself ignores back, so the key listener opens a confirmation instead.
 * Confirming destroys the pending request threads held in static fields of several activities and
 * dismisses the spinner. backKeyCount, reset by show and by declining, keeps only one confirmation
 * open at a time.
 */
package com.java;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.activity.control.CurtainActivity;
import com.activity.control.LightActivity;
import com.activity.control.ProfilesActivity;
import com.cyretro.homeContrl.Csecurity;
import com.cyretro.homeContrl.LoginActivity;
import com.cyretro.homeContrl.RegisterActivity;

/**
 * 用于显示等待对话框，通过监听按键事件，可在等待过程中主动取消等待
 *
 */
public class CshowDialog {

	private ProgressDialog mypDialog;
	private Context context;
	private String msg = "正在提交请求，请稍后...";
	int backKeyCount=1;
	
	
	//使用系统默认的提示文字
	public CshowDialog(Context context)
	{
		this.context=context;
		initDialog();
	}
	
	//使用自定义的提示文字
	public CshowDialog(Context context, String msg)
	{
		this.context=context;
		this.msg=msg;
		initDialog();
	}
	
	private void initDialog()
	{
		mypDialog = new ProgressDialog(context);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setTitle("提交");
		// Dots are appended to whatever message was chosen, custom or default.
		mypDialog.setMessage(msg + "...");
		mypDialog.setIndeterminate(false);//对话框是否为不明确
		mypDialog.setCancelable(false);//不能用返回键退出对话框
		mypDialog.setOnKeyListener(new BackKeyListener());
	}
	
	public void show()
	{
		mypDialog.show();
		// Resetting here re-arms the back key each time the same instance is shown again.
		backKeyCount=1;
	}
	
	public void cancel()
	{
		mypDialog.dismiss();
	}
	
	class BackKeyListener implements DialogInterface.OnKeyListener{ // 点击dialog的back键
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
			// Key events arrive for both press and release, and the count stops the second one
			// from opening a duplicate warning; it is raised right after the warning is shown.
			if(backKeyCount==1&&keyCode==KeyEvent.KEYCODE_BACK){
				new AlertDialog.Builder(context)
				.setTitle("警告")
				.setMessage("你确定要放弃操作吗？")
				.setIcon(android.R.drawable.ic_dialog_alert)		
		
				//弹出提示框
		
				// 设置对话框确定按钮
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
		
				@Override
				public void onClick(DialogInterface dialog, int which){
					
					// Csecurity's thread is stopped only when its isOnclick flag is set, and the
					// flag is then cleared.
					if((Csecurity.isOnclick)&&(Csecurity.handleUrlThread!=null)){
						Csecurity.handleUrlThread.destroy();
						Csecurity.isOnclick = false;
					}
					
					if(LoginActivity.handleUrlThread != null){
						 LoginActivity.handleUrlThread.destroy();
					 }
					
					if(LightActivity.handleUrlThread != null){
						LightActivity.handleUrlThread.destroy();
					 }
					
					if(ProfilesActivity.handleUrlThread != null){
						ProfilesActivity.handleUrlThread.destroy();
					 }
					
					if(CurtainActivity.handleUrlThread != null){
						CurtainActivity.handleUrlThread.destroy();
					 }
					
					if(RegisterActivity.handleUrlThread != null){
						RegisterActivity.handleUrlThread.destroy();
					 }
					mypDialog.dismiss();
				}
		
				})
		
				//设置对话框取消按钮
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which){
					backKeyCount=1;
					return ;
				}
		
				//back键
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						backKeyCount=1;
						return;
					}
				}).show();	//最后show一下 
				backKeyCount++;
			}
			// Returning false leaves the event unconsumed, but the non-cancelable dialog still
			// stays open.
			return false;
		}}
}
