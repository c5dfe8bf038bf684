/*
 * Shows the update screen and starts the download prompt at once: the downloadUrl extra from the
 * launching intent is passed with this activity to UpdateManager, whose showDownloadDialog is
 * called at the end of onCreate.
 */
package com.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.java.UpdateManager;
import com.cyretro.homeContrl.R;

public class NewUpdateActivity extends Activity {
	private UpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉当前界面的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局
		setContentView(R.layout.update);
		TextView tt=(TextView)findViewById(R.id.updateMsg);
		tt.setText("如果取消下载请返回");
		// 获得数据
		Intent intent = getIntent();
		// 得到服务器返回的数据
		String downloadUrl = intent.getStringExtra("downloadUrl");
		
		mUpdateManager = new UpdateManager(NewUpdateActivity.this,downloadUrl);//把结果和本activity传给UpdateManager,调用相关的升级方法
		mUpdateManager.showDownloadDialog();
	
	}
	
}
