/*
 * Robolectric tests of the light, curtain and no-device screens, run against StubServer after
 * signing in zhangsan on host H1001. Each test presses buttons on the ViewPager pages and then
 * waits for toasts or page text, because commands return asynchronously. It then reads device
 * states straight from StubServer.data through state(). The curtain and light tests also delete
 * devices from that data to force a refusal or an empty list.
 */
package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LightCurtainTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** The stand-in's state of one device, "off" if never switched. */
	static String state(String devId, String number) {
		synchronized (StubServer.class) {
			// Scans every device and matches both devID and number. It returns null when no record
			// matches, which is different from "off" for a matching record that has no state.
			for (int i = 0; i < StubServer.data.optJSONArray("devices").length(); i++) {
				JSONObject d = StubServer.data.optJSONArray("devices").optJSONObject(i);
				if (d.optString("devID").equals(devId) && d.optString("number").equals(number))
					return d.optString("state", "off");
			}
			return null;
		}
	}

	/** D3: a light's page switches it; all on / all off switch every light; the list shows the new state. */
	@Test
	public void lightsSwitchOneAndAll() throws Exception {
		Activity a = Robolectric.buildActivity(LightActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// The pager fills in asynchronously, so the test waits for both the adapter and the first
		// light's page text before counting the two pages.
		await(() -> pager.getAdapter() != null && withText(pager, "客厅 客厅灯") != null);
		assertEquals(2, pager.getAdapter().getCount());
		// "开灯" on the page shown switches only 1001 number 1; number 2 stays "off".
		withText(pager, "开灯").performClick();
		awaitToast("操作成功！");
		assertEquals("on", state("1001", "1"));
		assertEquals("off", state("1001", "2"));
		await(() -> withText(pager, "状态：开") != null);
		a.findViewById(R.id.lightAllOpen).performClick();
		// After "all on", no page still shows the off state, and the record for number 2 is now
		// "on".
		await(() -> withText(pager, "状态：关") == null);
		assertEquals("on", state("1001", "2"));
		a.findViewById(R.id.lightAllClose).performClick();
		// After "all off", no page may show the on state and at least one must show off, so a page
		// that has not updated yet can't pass.
		await(() -> withText(pager, "状态：开") == null && withText(pager, "状态：关") != null);
		assertEquals("off", state("1001", "1"));
		assertEquals("off", state("1001", "2"));
		a.findViewById(R.id.lightBack).performClick();
		assertTrue(a.isFinishing());
	}

	/** D3: the curtain page opens the host's curtain; a command the host refuses says so. */
	@Test
	public void curtainOpensAndRefusalIsShown() throws Exception {
		Activity a = Robolectric.buildActivity(CurtainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.curtainVpager);
		await(() -> withText(pager, "状态：关闭") != null);
		assertEquals(1, pager.getAdapter().getCount());
		a.findViewById(R.id.curtainAllOpen).performClick();
		await(() -> withText(pager, "状态：打开") != null);
		assertEquals("on", state("1002", "1"));
		// With 1002 removed from the data, the next close command has no device to act on, and the
		// screen must report failure.
		synchronized (StubServer.class) {
			StubServer.remove("devices", StubServer.find("devices", "devID", "1002"));
		}
		withText(pager, "关闭").performClick();
		awaitToast("操作失败！");
	}

	/** D3: with no light on the host the page says so. */
	@Test
	public void noLightIsToasted() throws Exception {
		// Both lights are removed, leaving the host with no light for the page to list.
		synchronized (StubServer.class) {
			StubServer.remove("devices", StubServer.find("devices", "name", "客厅灯"));
			StubServer.remove("devices", StubServer.find("devices", "name", "卧室灯"));
		}
		Robolectric.buildActivity(LightActivity.class).setup();
		awaitToast("当前无电灯设备！");
	}

	/** D2: "narea" picks the one section shown. */
	@Test
	public void noDevicePageShowsItsArea() {
		// The test expects "4" to show only ncur and "6" to show npro; the other sections stay
		// GONE.
		Activity a = Robolectric.buildActivity(NDeviceActivity.class, new Intent().putExtra("narea", "4")).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ncur).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.nlight).getVisibility());
		a = Robolectric.buildActivity(NDeviceActivity.class, new Intent().putExtra("narea", "6")).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.npro).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.ncur).getVisibility());
	}
}
