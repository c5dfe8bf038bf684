/*
 * Shows the app's settings and exit menus as list dialogs and acts on the chosen item.
 * showSysSetDialog passes the picked index to startActvity, which opens one of five screens.
 * showCancel passes it to cancel, which asks the user to confirm exiting or logging out. Logging
 * out clears the saved password from the "SP" preferences, the same file CsendCid reads the
 * username from, then stops the push service and exits through Capp.
 */
package com.java;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.activity.security.AddDeviceActivity;
import com.activity.security.CameraMangerActivity;
import com.activity.security.ContactActivity;
import com.activity.security.HostIdActivity;
import com.activity.security.LogActivity;
import com.igexin.slavesdk.MessageManager;
import com.java.app.Capp;

public class Cmenu {

	Context context;
	SharedPreferences sp;
	/**
	 * Recreated from sp each time a logout is confirmed.
	 */
	SharedPreferences.Editor editor;
	
	public Cmenu(Context context){
		this.context = context;
		this.sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
	}
	
	/**
	 * 弹出设置对话框
	 */
	public void showSysSetDialog() {
		AlertDialog.Builder settingDialog = new AlertDialog.Builder(context);
		settingDialog.setTitle("系统设置");
		settingDialog.setInverseBackgroundForced(false);
		settingDialog.setNegativeButton("取消", null);
		String[] items = new String[]{"添加设备", "设置联系人", "查看日志", "选择主机", "添加摄像设备"};
		
		
		settingDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the item index, so the order of items must match the branches in
				// startActvity.
				startActvity(which);
			}
		});
		settingDialog.show();
	}
	/**
	 * 根据选中的菜单项启动相应的界面，其余选项弹出注销确认框
	 * @param i
	 */
	private void startActvity(int i) {
		// Indices 0 to 4 follow the items array in showSysSetDialog; any other index shows the
		// logout confirmation instead of a screen.
		Intent it = new Intent();
		if (i == 0) {
			it.setClass(context, AddDeviceActivity.class);
			context.startActivity(it);
		} else if (i == 1) {
			it.setClass(context, ContactActivity.class);
			context.startActivity(it);
		} else if(i == 2) {	
			it.setClass(context, LogActivity.class);
			context.startActivity(it);
		} else if(i == 3) {
			it.setClass(context, HostIdActivity.class);
			context.startActivity(it);
		} else if(i == 4) {
			it.setClass(context, CameraMangerActivity.class);
			context.startActivity(it);
		}else{
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("注销！")
					.setMessage("确定注销吗？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
								//点击确定按钮后调用的方法
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									//清除密码
									editor = sp.edit();
									// commit writes synchronously, so the password is gone from
									// storage before exit runs; the username is left in place.
									editor.remove("password");
									editor.commit();
									MessageManager.getInstance().stopService(context.getApplicationContext());
									Capp.getInstance().exit();
								}
							}).setNegativeButton("否", null)
					.show();
		}
	}
	
	/**
	 * 弹出 退出或注销对话框列表
	 */
	public void showCancel() {
		AlertDialog.Builder settingDialog = new AlertDialog.Builder(context);
		settingDialog.setTitle("退出");
		
		settingDialog.setIcon(android.R.drawable.stat_sys_warning);
		settingDialog.setInverseBackgroundForced(false); 
		settingDialog.setNegativeButton("取消", null);
		String[] items = new String[]{"退出", "注销"};
		// The item order fixes the index that cancel receives: 0 exits and 1 logs out.
		settingDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel(which);
			}
		});
		settingDialog.show();
	}
	
	//退出和注销按返回键选择直接退出还是注销返回到登录界面
	public void cancel(int which) {
		// Exit keeps the saved password; only the logout branch removes it before stopping the
		// push service and exiting. Indices other than 0 and 1 do nothing.
		if (which == 0){
			new AlertDialog.Builder(context).setIcon(android.R.drawable.stat_sys_warning)
			.setTitle("退出！")
			.setMessage("确定退出吗？")
			.setPositiveButton("是",new DialogInterface.OnClickListener() {
						//点击确定按钮后调用的方法
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Capp.getInstance().exit();
						}
					}).setNegativeButton("否", null).show();
		} else if (which == 1) {
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("注销！")
					.setMessage("确定注销吗？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
								//点击确定按钮后调用的方法
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
									//清除密码
									editor = sp.edit();
									editor.remove("password");
									editor.commit();
									MessageManager.getInstance().stopService(context.getApplicationContext());
									Capp.getInstance().exit();
								}
							}).setNegativeButton("否", null)
					.show();
		}
	}
}
