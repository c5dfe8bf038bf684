/*
 * Runs a title-less activity: the window feature is requested first, then the content is set to
 * the view returned by Ccontrol's getView(). R.layout.control is inflated into controlView with a
 * null root, so it is not attached to the screen.
 */
package com.activity.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.cyretro.homeContrl.R;

/**
 * Shows the control view that Ccontrol builds, with its listeners.
 */
public class ControlActivity extends Activity {
	
	private RelativeLayout controlView;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//这一句必须写在设置布局文件前面，否则报错。
		this.context = this;
		setContentView(new com.cyretro.homeContrl.Ccontrol(this).getView());
		controlView = (RelativeLayout)View.inflate(context, R.layout.control, null);
		
		
	}

}
