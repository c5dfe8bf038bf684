package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static com.cyretro.homeContrl.TestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** F1: the thermostat list and the thermostat panel. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatPanelTest extends TestSupport {
	private ActivityController<TemcontrolActivity> panel;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	@After
	public void tearDown() {
		if (panel != null)
			panel.pause().stop().destroy(); // ends the status poll
	}

	private static JSONObject thermostat() throws Exception {
		return StubServer.data.getJSONObject("thermostats").getJSONObject("1004");
	}

	private TemcontrolActivity openPanel() {
		panel = Robolectric.buildActivity(TemcontrolActivity.class, new Intent().putExtra("id", "1004")).setup();
		return panel.get();
	}

	/** The drawable resource a view shows (its image, or its background). */
	private static int shown(View v) {
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	/** F1: the list shows the active thermostat with its room; tapping its name opens the panel for it. */
	@Test
	public void listOpensPanelOfTappedThermostat() {
		TemdeviceActivity list = Robolectric.buildActivity(TemdeviceActivity.class).setup().get();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.irline);
		await(() -> rows.getChildCount() == 1);
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		assertEquals("卧室", text(row, R.id.roomnamess));
		TextView name = (TextView) row.getChildAt(0);
		assertEquals("卧室温控", name.getText().toString());
		name.performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(TemcontrolActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1004", next.getStringExtra("id"));
		// A thermostat added through the app gets a state of its own, which its panel shows.
		AddDevActivity add = Robolectric.buildActivity(AddDevActivity.class).setup().get();
		await(() -> withText(add.getWindow().getDecorView(), "当前主机:H1001") != null);
		((EditText) add.findViewById(R.id.devedt)).setText("410C0FFEE");
		add.findViewById(R.id.adddevicecc).performClick();
		awaitToast("添加成功！");
		panel = Robolectric.buildActivity(TemcontrolActivity.class, new Intent().putExtra("id", "410C0FFEE")).setup();
		await(() -> "20.0".equals(text(panel.get(), R.id.temc1)));
		assertEquals("不在线", text(panel.get(), R.id.temc2));
	}

	/** A thermostat not yet activated gets a toast instead of a row. */
	@Test
	public void inactiveThermostatIsNotListed() throws Exception {
		StubServer.find("devices", "devID", "1004").put("activity", "0");
		TemdeviceActivity list = Robolectric.buildActivity(TemdeviceActivity.class).setup().get();
		awaitToast("设备卧室温控未激活");
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.irline)).getChildCount());
	}

	/** F1: status shown; lock, work, +/+ and power go through tempControll and the next poll shows them. */
	@Test
	public void panelCommandsChangeThermostatAndPollShowsThem() throws Exception {
		TemcontrolActivity a = openPanel();
		View lock = a.findViewById(R.id.temlock), work = a.findViewById(R.id.qidong);
		await(() -> "在线".equals(text(a, R.id.temc2)));
		assertEquals("19.5", text(a, R.id.temc1));
		assertEquals("非程", text(a, R.id.currentworkingmode));
		assertEquals("未加热", text(a, R.id.temc3));
		assertEquals(R.drawable.temset2, shown(a.findViewById(R.id.temc5)));
		assertEquals(R.drawable.temset2, shown(a.findViewById(R.id.temc6)));
		assertEquals(R.drawable.btn_lock_off, shown(lock));

		lock.performClick();
		awaitToast("操作成功");
		assertTrue(thermostat().getBoolean("lock"));
		assertEquals("在线", text(a, R.id.temc2));

		ShadowToast.reset();
		work.performClick();
		awaitToast("操作成功");
		assertEquals("1", thermostat().getString("work"));

		a.findViewById(R.id.temc7).performClick();
		a.findViewById(R.id.temc7).performClick();
		assertEquals(R.drawable.temset4, shown(a.findViewById(R.id.temc6)));
		awaitToast("温度设定成功"); // one request, 2 s after the last tap
		assertEquals("24", thermostat().getString("targetTemp"));

		await(() -> shown(lock) == R.drawable.btn_lock_on); // the next poll
		assertEquals(R.drawable.btn_wk_qdon2x, shown(work));
		assertEquals("正在加热", text(a, R.id.temc3));
		assertEquals(View.VISIBLE, a.findViewById(R.id.temc4).getVisibility());
		ShadowToast.reset();
		lock.performClick(); // shown locked, so this unlocks
		awaitToast("操作成功");
		assertFalse(thermostat().getBoolean("lock"));

		ShadowToast.reset();
		a.findViewById(R.id.temswitch).performClick();
		awaitToast("操作成功");
		assertFalse(thermostat().getBoolean("on"));
		assertEquals("不在线", text(a, R.id.temc2));
		assertEquals(R.drawable.temswitchoff, shown(a.findViewById(R.id.temswitch)));
	}

	/** A thermostat that is off takes no +/- taps and refuses the lock. */
	@Test
	public void switchedOffThermostatRefusesTemperatureAndLock() throws Exception {
		thermostat().put("on", false);
		TemcontrolActivity a = openPanel();
		await(() -> "不在线".equals(text(a, R.id.temc2)));
		assertFalse(a.findViewById(R.id.temc7).isClickable());
		assertFalse(a.findViewById(R.id.temc8).isClickable());
		a.findViewById(R.id.temlock).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no command goes out
		awaitToast("电源未开启");
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("22", thermostat().getString("targetTemp"));
		assertFalse(thermostat().getBoolean("lock"));
	}

	/** The start/stop reply is read as its own even when another command is tapped before it is handled. */
	@Test
	public void startStopReplyStaysItsOwn() throws Exception {
		TemcontrolActivity a = openPanel();
		await(() -> "在线".equals(text(a, R.id.temc2)));
		a.findViewById(R.id.qidong).performClick();
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10); // its reply has come, not yet handled
		synchronized (StubServer.class) { // the switch's reply waits
			a.findViewById(R.id.temswitch).performClick();
			awaitToast("操作成功");
		}
		assertEquals("1", thermostat().getString("work"));
	}
}
