package com.activity.control;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cyretro.homeContrl.R;

/**
 * The "no device of this kind yet" page. The extra "narea" picks the section shown: 1 security,
 * 2 light, 3 infrared, 4 curtain, 5 air, 6 scene, 7 treat, 8 socket.
 */
public class NDeviceActivity extends Activity {

	private int[] areas = { R.id.nhomesafety, R.id.nlight, R.id.nir, R.id.ncur, R.id.nair, R.id.npro,
			R.id.ntreat, R.id.nsocket };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ndevice);
		String narea = getIntent().getStringExtra("narea");
		findViewById(areas[Integer.parseInt(narea) - 1]).setVisibility(View.VISIBLE);
	}
}
