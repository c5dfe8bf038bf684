/*
 * Robolectric tests for the add-device wizard (AddDeviceActivity) and the key-fob learning screen
 * (RemoterActivity), each checked on screen and in the StubServer lists the requests change. Every
 * test starts from setUp's server and sign-in to host H1001. The helpers turn UI or stub state
 * into comparable values: page gives the wizard step, sensorArea a stored sensor's area, image the
 * resource behind an ImageView, and operates the learned fob operations in stored order.
 */
package com.activity.security;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts with the server set up and user zhangsan
		// signed in to host H1001.
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/**
	 * The tests read the wizard step from this flipper: 0 at the type choice and again after a
	 * successful add, 1 on the name form, 2 right after submit.
	 */
	static int page(AddDeviceActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.details)).getDisplayedChild();
	}

	/**
	 * Linear scan by name that returns the first match's area, or null when no sensor has that
	 * name, so the string assertion fails instead of throwing.
	 */
	static String sensorArea(String name) throws Exception {
		JSONArray s = StubServer.list("sensors");
		for (int i = 0; i < s.length(); i++) {
			if (s.getJSONObject(i).getString("name").equals(name))
				return s.getJSONObject(i).getString("area");
		}
		return null;
	}

	/** G3: pick a type, name it and choose its area, then the host's search adds it. */
	@Test
	public void addSensor() throws Exception {
		AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		a.findViewById(R.id.addMagnetic).performClick();
		assertEquals(1, page(a));
		assertEquals("门磁设备", ((TextView) a.findViewById(R.id.adddevtitle)).getText().toString());
		((EditText) a.findViewById(R.id.addDeName)).setText("阳台门磁");
		((Spinner) a.findViewById(R.id.addDeviceArea)).setSelection(1);
		// Runs the work the spinner selection posted to the main looper, so the chosen area is in
		// place before submit.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(R.id.addSubmitBut).performClick();
		assertEquals(2, page(a));
		awaitToast("添加成功！");
		// Spinner position 1 was chosen, and the host stored area "2".
		assertEquals("2", sensorArea("阳台门磁"));
		assertEquals(0, page(a));
	}

	/** Smoke has no area choice (area 3); going back and picking another type uses the spinner's area again. */
	@Test
	public void smokeAreaThenOtherType() throws Exception {
		AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		a.findViewById(R.id.addSmoke).performClick();
		// Smoke hides the area spinner.
		assertEquals(View.GONE, a.findViewById(R.id.addDeviceArea).getVisibility());
		a.findViewById(R.id.addBeforBut).performClick();
		assertEquals(0, page(a));
		// Infrared after smoke leaves the spinner at position 0, stored as area "1", so the
		// smoke's area 3 is not carried over.
		a.findViewById(R.id.addInfrared).performClick();
		((EditText) a.findViewById(R.id.addDeName)).setText("客厅红外");
		a.findViewById(R.id.addSubmitBut).performClick();
		awaitToast("添加成功！");
		assertEquals("1", sensorArea("客厅红外"));
	}

	/** A name the host already has is refused; so is an empty name, before any request. */
	@Test
	public void sensorRefusals() throws Exception {
		AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		a.findViewById(R.id.addMagnetic).performClick();
		// Submitting with an empty name only shows the toast; the form stays on page 1.
		a.findViewById(R.id.addSubmitBut).performClick();
		awaitToast("请输入设备名！");
		assertEquals(1, page(a));
		((EditText) a.findViewById(R.id.addDeName)).setText("大门门磁");
		a.findViewById(R.id.addSubmitBut).performClick();
		awaitToast("添加失败！");
		// The stub still holds its single sensor, so the refused name added nothing.
		assertEquals(1, StubServer.list("sensors").length());
	}

	/**
	 * Resource id the ImageView's drawable was created from, read through the Robolectric shadow,
	 * so it can be compared with R.drawable ids.
	 */
	static int image(RemoterActivity r, int id) {
		return shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** G3: from the sensor wizard, teach the host a key fob in its four steps. */
	@Test
	public void learnKeyFob() throws Exception {
		AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		a.findViewById(R.id.addRemoter).performClick();
		RemoterActivity r = HostsTest.next(a, RemoterActivity.class);
		// Four clickable frames but three images: after step i, the image of step i + 1 lights,
		// and the first image is checked on its own just below.
		int[] frames = { R.id.remoteprotectfram, R.id.remotehalf_protectionfram, R.id.remoteremovalfram, R.id.remotealarmfram };
		int[] images = { R.id.remoteHalfProtImg, R.id.remoteRemovetImg, R.id.remoteAlamImg };
		int[] lit = { R.drawable.half_protection1, R.drawable.removal1, R.drawable.alarme_old_school1 };
		assertEquals(R.drawable.protection1, image(r, R.id.remoteProtImg));
		// Each click flips remoteFlipper to child 1; for the first three steps the test waits
		// until the next image shows its lit drawable, then checks that the next frame can be
		// clicked.
		for (int i = 0; i < 4; i++) {
			r.findViewById(frames[i]).performClick();
			assertEquals(1, ((ViewFlipper) r.findViewById(R.id.remoteFlipper)).getDisplayedChild());
			if (i < 3) {
				// Copied into a local so the lambda captures a value that does not change.
				int step = i;
				await(() -> image(r, images[step]) == lit[step]);
				assertTrue(r.findViewById(frames[i + 1]).isClickable());
			}
		}
		awaitToast("所有已学习完!");
		assertTrue(r.isFinishing());
		// The stub recorded the four operations in the order they were taught.
		assertEquals("[\"protect\",\"halfprotect\",\"unprotect\",\"alarm\"]", operates());
	}

	/** An offline host cannot learn: the step stays where it was. */
	@Test
	public void offlineHostLearnsNothing() throws Exception {
		// Signs in again with host H2001, which this test expects to fail learning.
		TestSupport.signIn("zhangsan", "abc123", "H2001");
		RemoterActivity r = Robolectric.buildActivity(RemoterActivity.class).setup().get();
		r.findViewById(R.id.remoteprotectfram).performClick();
		awaitToast("学习失败！");
		assertEquals(0, ((ViewFlipper) r.findViewById(R.id.remoteFlipper)).getDisplayedChild());
		assertEquals(R.drawable.protection1, image(r, R.id.remoteProtImg));
		// No fob key was stored.
		assertEquals("[]", operates());
	}

	/** The host's answer that comes after the 30 s search gave up changes nothing. */
	@Test
	public void lateAnswerAfterSearchGaveUp() throws Exception {
		RemoterActivity r = Robolectric.buildActivity(RemoterActivity.class).setup().get();
		synchronized (StubServer.class) { // the host answers late
			r.findViewById(R.id.remoteprotectfram).performClick();
			// Advances the main looper's clock past the 30 s limit while the block is held, so the
			// give-up toast appears before any answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			awaitToast("没有找到设备！");
		}
		// Waits for the request thread to end, then idles the looper so anything it posted runs
		// before the checks that nothing changed.
		await(() -> r.handleUrlThread.getState() == Thread.State.TERMINATED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewFlipper) r.findViewById(R.id.remoteFlipper)).getDisplayedChild());
		assertEquals(R.drawable.protection1, image(r, R.id.remoteProtImg));
	}

	/**
	 * Collects each fob key's "operate" field into a JSON array string; an empty list gives "[]".
	 */
	static String operates() throws Exception {
		JSONArray keys = StubServer.list("fobkeys"), out = new JSONArray();
		for (int i = 0; i < keys.length(); i++)
			out.put(keys.getJSONObject(i).getString("operate"));
		return out.toString();
	}
}
