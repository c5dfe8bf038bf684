/*
 * Saves the camera form, closes the screen and reopens it to check each field is restored, after
 * setUp starts StubServer and signs in.
 */
package com.activity.security;

import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraMangerActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** D5: the entered camera is kept and shown again when the screen reopens. */
	@Test
	public void cameraIsKept() {
		Activity a = Robolectric.buildActivity(CameraMangerActivity.class).setup().get();
		// ids and values are parallel arrays: index i pairs each field with the text typed into it
		// and expected back.
		int[] ids = { R.id.camera_id, R.id.camera_username, R.id.camera_password, R.id.camera_devname };
		String[] values = { "CAM123456", "admin", "pw888", "门口摄像头" };
		for (int i = 0; i < ids.length; i++)
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		a.findViewById(R.id.camera_submit).performClick();
		awaitToast("保存成功！");
		a.findViewById(R.id.camera_finish).performClick();
		assertTrue(a.isFinishing());
		// A fresh instance shares no view state with the first, so matching text proves the values
		// were kept and read back.
		Activity b = Robolectric.buildActivity(CameraMangerActivity.class).setup().get();
		for (int i = 0; i < ids.length; i++)
			assertEquals(values[i], ((EditText) b.findViewById(ids[i])).getText().toString());
	}
}
