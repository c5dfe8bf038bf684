/*
 * Edits a camera's id, user, password and name and stores them in the private "SP" preferences.
 * onCreate fills each field from its stored value. Submit writes all four values and stays on the
 * screen; only the finish button closes it.
 */
package com.activity.security;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.java.ChandleException;
import com.cyretro.homeContrl.R;

/**
 * Camera settings form: the entered camera is kept in the "SP" preferences and shown again when
 * the screen reopens.
 */
public class CameraMangerActivity extends Activity {

	private EditText cameraId, cameraUser, cameraPwd, cameraName;
	private Button submit, finish;
	private SharedPreferences sp;
	ChandleException handleException;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_manger);
		handleException = new ChandleException(this);
		sp = getSharedPreferences("SP", MODE_PRIVATE);

		cameraId = (EditText) findViewById(R.id.camera_id);
		cameraUser = (EditText) findViewById(R.id.camera_username);
		cameraPwd = (EditText) findViewById(R.id.camera_password);
		cameraName = (EditText) findViewById(R.id.camera_devname);
		// A missing key gives an empty string, so fields are blank until the first save.
		cameraId.setText(sp.getString("cameraId", ""));
		cameraUser.setText(sp.getString("cameraUser", ""));
		cameraPwd.setText(sp.getString("cameraPwd", ""));
		cameraName.setText(sp.getString("cameraName", ""));

		submit = (Button) findViewById(R.id.camera_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("cameraId", cameraId.getText().toString().trim());
				editor.putString("cameraUser", cameraUser.getText().toString().trim());
				// The password is stored as typed; the other three values are trimmed first.
				editor.putString("cameraPwd", cameraPwd.getText().toString());
				editor.putString("cameraName", cameraName.getText().toString().trim());
				// commit writes synchronously, so the values are stored before the toast appears.
				editor.commit();
				handleException.toastText("保存成功！");
			}
		});
		finish = (Button) findViewById(R.id.camera_finish);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
