/*
 * Tests the security panel. Each test signs in with its own host id, opens HomeSafetyActivity, and
 * waits for the host status from the server. It then taps a mode frame and checks the toast, the
 * host's stored hostStatus, and which frame image is highlighted. The controller is kept in a
 * field, so tearDown can destroy the activity and stop its poller.
 */
package com.home;

import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeSafetyTest extends TestSupport {
	/**
	 * Every test must assign this, or tearDown throws a NullPointerException.
	 */
	ActivityController<HomeSafetyActivity> controller;

	@Before
	public void setUp() throws Exception {
		// No sign-in happens here, because each test signs in with the host it needs.
		TestSupport.server();
	}

	@After
	public void tearDown() {
		// Stops the 30 s host-status poller.
		controller.destroy();
	}

	/** The image of a mode frame (highlighted when it is the host's mode). */
	static int image(HomeSafetyActivity a, int frame) {
		// A frame's first child is its image; the highlighted variants are the drawables ending in
		// 1, such as protection1 and removal1.
		ImageView img = (ImageView) ((LinearLayout) a.findViewById(frame)).getChildAt(0);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** G1: the current host's status from getHostInfo; a mode tap sets it on the host and the panel shows it. */
	@Test
	public void showsHostAndSetsMode() throws Exception {
		TestSupport.signIn("zhangsan", "abc123", "H1001");
		controller = Robolectric.buildActivity(HomeSafetyActivity.class).setup();
		HomeSafetyActivity a = controller.get();
		await(() -> text(a, R.id.securityHostId).equals("H1001"));
		assertEquals("13800000001", text(a, R.id.securityhostSim));
		assertEquals("1", text(a, R.id.securitypowerstate));
		assertEquals("100", text(a, R.id.securitypower));
		assertEquals("5", text(a, R.id.securitysignal));
		assertEquals("在线", text(a, R.id.securityisonline));
		// Host H1001 starts in the mode whose frame is protectfram, so only that image is
		// highlighted.
		assertEquals(R.drawable.protection1, image(a, R.id.protectfram));
		assertEquals(R.drawable.removal, image(a, R.id.removalfram));

		a.findViewById(R.id.removalfram).performClick();
		// The tap shows a waiting dialog that must be closed once the reply arrives.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		awaitToast("设置成功！");
		// After the removal tap, hostStatus is "0"; the offline host also holds "0" with the
		// removal frame highlighted, so "0" goes with that frame.
		assertEquals("0", StubServer.find("hosts", "hostId", "H1001").getString("hostStatus"));
		await(() -> image(a, R.id.removalfram) == R.drawable.removal1);
		assertEquals(R.drawable.protection, image(a, R.id.protectfram));
		assertTrue(!waiting.isShowing());
	}

	/** An offline host refuses a mode change; the panel keeps its mode. */
	@Test
	public void offlineHostRefusesMode() throws Exception {
		// H2001 is reported offline, and the test waits for that before tapping.
		TestSupport.signIn("zhangsan", "abc123", "H2001");
		controller = Robolectric.buildActivity(HomeSafetyActivity.class).setup();
		HomeSafetyActivity a = controller.get();
		await(() -> text(a, R.id.securityisonline).equals("不在线"));
		a.findViewById(R.id.protectfram).performClick();
		awaitToast("设置失败！");
		// The refused change leaves both the stored status and the highlighted frame as they were.
		assertEquals("0", StubServer.find("hosts", "hostId", "H2001").getString("hostStatus"));
		assertEquals(R.drawable.removal1, image(a, R.id.removalfram));
	}
}
