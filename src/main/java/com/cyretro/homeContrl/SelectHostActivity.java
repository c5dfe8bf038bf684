/*
 * Lets the user choose whose host to manage: one button opens HostIdActivity and the other opens
 * OtherHostIdActivity. Each button starts the next screen without finishing this one, so the back
 * key returns here.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.activity.security.HostIdActivity;
import com.activity.security.OtherHostIdActivity;

/*
 * 网关：我的主机，或其他用户共享给我的主机
 */
public class SelectHostActivity extends Activity {
	Button myhost, otherhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selecthost);
		myhost = (Button) findViewById(R.id.buttonmyhost);
		myhost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the target class is set; no extras go to the next screen.
				Intent it = new Intent();
				it.setClass(SelectHostActivity.this, HostIdActivity.class);
				startActivity(it);
			}
		});
		otherhost = (Button) findViewById(R.id.buttonotherhost);
		otherhost.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(SelectHostActivity.this, OtherHostIdActivity.class);
				startActivity(it);
			}
		});
	}
}
