/*
 * Robolectric tests of ContralActivity's tiles and settings menu, and of Csecond and
 * ControlActivity rows. Each test signs zhangsan in on host H1001. Most tests then edit the
 * StubServer data (host fields, devices, reply handlers) before building ContralActivity. They
 * wait for the activity's public flags that its replies set. Then they click tiles through
 * click(), which reports the started screen. The host's online state lives in Capp, and tests both
 * read and set it through fresh Capp instances.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.control.ConditionActivity;
import com.activity.control.ControlActivity;
import com.activity.control.CurtainActivity;
import com.activity.control.DeviceActivity;
import com.activity.control.LightActivity;
import com.activity.control.NDeviceActivity;
import com.activity.control.ProfilesActivity;
import com.activity.control.SceneActivity;
import com.activity.control.SelectIRActvity;
import com.activity.control.TemdeviceActivity;
import com.activity.security.AddDeviceActivity;
import com.activity.security.CameraMangerActivity;
import com.activity.security.ContactActivity;
import com.activity.security.HostIdActivity;
import com.activity.security.LogActivity;
import com.activity.service.ProNotifActivity;
import com.home.HomeSafetyActivity;
import com.java.app.Capp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContralActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** Clicks the view and names the screen it started ("narea" appended), or null. */
	public static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		if (it == null)
			return null;
		String area = it.getStringExtra("narea");
		return it.getComponent().getClassName() + (area == null ? "" : " " + area);
	}

	static void change(String hostField, String value) throws Exception {
		// The edit holds the StubServer class monitor, so it cannot interleave with other code
		// synchronizing on StubServer.class.
		synchronized (StubServer.class) {
			StubServer.find("hosts", "hostId", "H1001").put(hostField, value);
		}
	}

	static void removeDevice(String type) throws Exception {
		synchronized (StubServer.class) {
			// Removes the device record that find returns for the type; if no record matches, the
			// test fails with the exception.
			StubServer.remove("devices", StubServer.find("devices", "type", type));
		}
	}

	/** D1: online host with every device type: each tile opens its screen; air-con is not offered. */
	@Test
	public void tilesOpenTheirScreens() {
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		// Tile results depend on both the host-status reply and the device data, so clicks wait
		// until hostStatusKnown and temflag are both set.
		await(() -> a.hostStatusKnown && a.temflag);
		assertTrue(new Capp().isOnline());
		assertEquals(HomeSafetyActivity.class.getName(), click(a, R.id.homesafety2));
		assertEquals(LightActivity.class.getName(), click(a, R.id.light2));
		assertEquals(SelectIRActvity.class.getName(), click(a, R.id.ir2));
		assertEquals(CurtainActivity.class.getName(), click(a, R.id.cur2));
		assertEquals(SceneActivity.class.getName(), click(a, R.id.pro2));
		assertEquals(TemdeviceActivity.class.getName(), click(a, R.id.temperature2));
		// The air-con tile starts no screen and only shows the "暂无此功能" toast.
		assertEquals(null, click(a, R.id.air2));
		assertEquals("暂无此功能", ShadowToast.getTextOfLatestToast());
	}

	/** D1: offline host refuses; a missing type opens the no-device page or, for thermostats, toasts. */
	@Test
	public void offlineHostAndMissingTypes() throws Exception {
		// islive is stored as the string "false", not a boolean.
		change("islive", "false");
		removeDevice("窗帘");
		removeDevice("温控");
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		await(() -> a.hostStatusKnown && a.lightflag);
		assertFalse(new Capp().isOnline());
		assertEquals(null, click(a, R.id.light2));
		awaitToast("主机不在线，无法进行操作！");
		// A missing device type still opens a screen: NDeviceActivity, with narea "4" for the
		// curtain tile.
		assertEquals(NDeviceActivity.class.getName() + " 4", click(a, R.id.cur2));
		// A missing thermostat does not get the no-device page; it yields null and a toast
		// instead.
		assertEquals(null, click(a, R.id.temperature2));
		awaitToast("当前无温控设备！");
	}

	/** D1: a host-status reply without the status field counts as offline, not as a crash. */
	@Test
	public void shortHostStatusCountsAsOffline() {
		// Online is forced true first, so the later assertFalse shows that the reply itself turned
		// it off.
		new Capp().setOnline(true);
		// Replaces the getHostInfo reply with one whose result array is empty, so no status field
		// is present.
		StubServer.on("getHostInfo", r -> new JSONObject().put("result", new JSONArray()));
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		await(() -> a.hostStatusKnown && a.lightflag);
		assertFalse(new Capp().isOnline());
		assertEquals(null, click(a, R.id.light2));
		awaitToast("主机不在线，无法进行操作！");
	}

	/** D1: no default host: the question dialog leads to HostIdActivity; a host no longer the user's is dropped. */
	@Test
	public void noDefaultHostAsks() throws Exception {
		TestSupport.signIn("zhangsan", "abc123", "H9001");
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		await(() -> a.infoflag);
		// Host H9001 is not the user's, so the stored HostID falls back to "0".
		assertEquals("0", a.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("HostID", ""));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您未设置默认主机，是否现在设置？", ((TextView) d.getWindow().findViewById(R.id.message2)).getText().toString());
		// The positive button both starts HostIdActivity and dismisses the dialog, as checked by
		// the next two asserts.
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		assertEquals(HostIdActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(d.isShowing());
		// Signing in again with HostID "0" shows the question dialog once more; the light tile
		// then opens NDeviceActivity with narea "2".
		TestSupport.signIn("zhangsan", "abc123", "0");
		ContralActivity b = Robolectric.buildActivity(ContralActivity.class).setup().get();
		await(() -> b.infoflag);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(NDeviceActivity.class.getName() + " 2", click(b, R.id.light2));
	}

	/** D1: a user without hosts gets the no-device pages and "no host" for thermostats. */
	@Test
	public void noHost() throws Exception {
		synchronized (StubServer.class) {
			// Deletes H1001 and empties H2001's pusers list, which leaves the user with no host.
			StubServer.remove("hosts", StubServer.find("hosts", "hostId", "H1001"));
			StubServer.find("hosts", "hostId", "H2001").put("pusers", new JSONArray());
		}
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		await(() -> a.infoflag);
		// With no host, tiles still open NDeviceActivity, with narea "1" for home safety and "6"
		// for the scene tile.
		assertEquals(NDeviceActivity.class.getName() + " 1", click(a, R.id.homesafety2));
		assertEquals(NDeviceActivity.class.getName() + " 6", click(a, R.id.pro2));
		assertEquals(null, click(a, R.id.temperature2));
		awaitToast("当前无主机！");
	}

	/** D1: the settings menu lists the seven screens and opens each. */
	@Test
	public void settingsListOpensSevenScreens() {
		ContralActivity a = Robolectric.buildActivity(ContralActivity.class).setup().get();
		// Menu item ITEM1 opens a dialog whose settinglist view holds the seven entries.
		shadowOf(a).clickMenuItem(ContralActivity.ITEM1);
		ListView lv = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.settinglist);
		Class<?>[] screens = { AddDeviceActivity.class, ContactActivity.class, LogActivity.class,
				CameraMangerActivity.class, DeviceActivity.class, ProNotifActivity.class, AddContralActivity.class };
		assertEquals(7, lv.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// performItemClick(null, i, i) calls the list's item listener with position and id
			// both set to i.
			lv.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** D6: Csecond's control row opens ControlActivity, whose rows (Ccontrol's view) open their screens when online. */
	@Test
	public void controlSubMenus() {
		Activity a = Robolectric.buildActivity(ControlActivity.class).setup().get();
		Csecond second = new Csecond(a);
		// The serutylayout row of Csecond starts no activity.
		second.getView().findViewById(R.id.serutylayout).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		second.getView().findViewById(R.id.contrallayout).performClick();
		assertEquals(ControlActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Online is set directly on Capp; ControlActivity's rows read it at click time without any
		// host reply.
		new Capp().setOnline(true);
		assertEquals(LightActivity.class.getName(), click(a, R.id.contrLight));
		assertEquals(ConditionActivity.class.getName(), click(a, R.id.contrAirCondi));
		assertEquals(CurtainActivity.class.getName(), click(a, R.id.contrCurt));
		assertEquals(ProfilesActivity.class.getName(), click(a, R.id.contrProf));
		new Capp().setOnline(false);
		assertEquals(null, click(a, R.id.contrLight));
		awaitToast("主机不在线，无法进行操作！");
	}
}
