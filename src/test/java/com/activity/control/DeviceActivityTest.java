/*
 * Robolectric tests of the device list, add and edit screens, run against StubServer after setUp
 * signs in zhangsan on host H1001. Each test clicks through real activities, then waits with await
 * or awaitToast, because the screens load and submit off the main thread. After that it checks
 * both the views and the device records StubServer holds. list() always builds a new
 * DeviceActivity, so a second call shows data as it stands after earlier edits.
 */
package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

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
public class DeviceActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** The device list once loaded: one group view per device group. */
	static LinearLayout list() {
		Activity a = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		LinearLayout ll = (LinearLayout) a.findViewById(R.id.ll);
		// Returns only once at least one group view exists, since the list fills in after an
		// asynchronous load.
		await(() -> ll.getChildCount() > 0);
		return ll;
	}

	static JSONObject device(String field, String value) {
		// Reads under the StubServer.class monitor, which this file also holds while editing the
		// room list. The result is null when no device matches, which the delete checks rely on.
		// Checked exceptions are wrapped so lambdas passed to await can call this.
		synchronized (StubServer.class) {
			try {
				return StubServer.find("devices", field, value);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String started(Activity a) {
		// Each call takes the next queued started intent, so two calls on one activity return two
		// different starts.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** D4: the grouped list (the two lights of 1001 in one group), learn, delete, then the next list. */
	@Test
	public void listLearnAndDelete() throws Exception {
		// Device 1003 is set to "0" first, so the act click below can be shown to change it to
		// "1".
		device("devID", "1003").put("activity", "0");
		LinearLayout ll = list();
		Activity a = (Activity) ll.getContext();
		// Four groups; the first holds both lights of 1001 as two child rows.
		assertEquals(4, ll.getChildCount());
		View lights = ll.getChildAt(0);
		assertEquals("1001", ((android.widget.TextView) lights.findViewById(R.id.devid)).getText().toString());
		assertEquals(2, ((LinearLayout) lights.findViewById(R.id.childline)).getChildCount());
		assertNotNull(withText(lights, "卧室灯"));
		View ir = ll.getChildAt(2);
		// Group 2 holds device 1003; its act button sets the record's activity to "1".
		ir.findViewById(R.id.act).performClick();
		awaitToast("操作成功");
		assertEquals("1", device("devID", "1003").getString("activity"));
		// Deleting group 1 removes device 1002 and finishes the list, so a new list is built and
		// shows 4 − 1 = 3 groups.
		ll.getChildAt(1).findViewById(R.id.del1).performClick();
		awaitToast("删除成功！");
		assertTrue(a.isFinishing());
		assertNull(device("devID", "1002"));
		ll = list();
		assertEquals(3, ll.getChildCount());
		assertNull(withText(ll, "客厅窗帘"));
	}

	/** D4: a light followed by another kind of device with the same ID keeps a group of its own. */
	@Test
	public void lightBeforeOtherTypeOfSameIdListed() throws Exception {
		// Giving one light of 1001 a curtain type splits that ID into two groups, so the usual 4
		// becomes 5.
		device("name", "卧室灯").put("type", "窗帘");
		LinearLayout ll = list();
		assertEquals(5, ll.getChildCount());
		assertNotNull(withText(ll.getChildAt(0), "客厅灯"));
	}

	/** D4: add by ID → the list; a bad or empty ID and a second add of the same ID are refused. */
	@Test
	public void addDevice() throws Exception {
		LinearLayout ll = list();
		Activity list = (Activity) ll.getContext();
		list.findViewById(R.id.adddeviceb).performClick();
		assertEquals(AddDevActivity.class.getName(), started(list));
		Activity a = Robolectric.buildActivity(AddDevActivity.class).setup().get();
		await(() -> withText(a.getWindow().getDecorView(), "当前主机:H1001") != null);
		EditText id = (EditText) a.findViewById(R.id.devedt);
		// Three submits in turn: an empty ID, an ID the server refuses, and one it accepts, which
		// it stores with type "窗帘".
		a.findViewById(R.id.adddevicecc).performClick();
		awaitToast("新增设备ID不能为空");
		id.setText("2112ABCD");
		a.findViewById(R.id.adddevicecc).performClick();
		awaitToast("设备ID错误，请重新输入");
		id.setText("20ABCDEF");
		a.findViewById(R.id.adddevicecc).performClick();
		awaitToast("添加成功！");
		assertEquals(DeviceActivity.class.getName(), started(a));
		assertEquals("窗帘", device("devID", "20ABCDEF").getString("type"));
		// A second add of the same ID on a new screen is refused, and the list still contains the
		// device.
		Activity again = Robolectric.buildActivity(AddDevActivity.class).setup().get();
		((EditText) again.findViewById(R.id.devedt)).setText("20ABCDEF");
		again.findViewById(R.id.adddevicecc).performClick();
		awaitToast("添加失败，请重新添加");
		assertNotNull(withText(list(), "20ABCDEF"));
	}

	/** D4: edit → rename and move to another room; the next list shows both. */
	@Test
	public void editRenamesAndMoves() throws Exception {
		LinearLayout ll = list();
		Activity list = (Activity) ll.getContext();
		((View) withText(ll, "客厅灯").getParent()).findViewById(R.id.set).performClick();
		// The edit intent carries the row's name, ID and number as the extras roominfo, idinfo and
		// number.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals("客厅灯", edit.getStringExtra("roominfo"));
		assertEquals("1001", edit.getStringExtra("idinfo"));
		assertEquals("1", edit.getStringExtra("number"));
		Activity a = Robolectric.buildActivity(DeviceInitActivity.class, edit).setup().get();
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner1);
		await(() -> spinner.getVisibility() == View.VISIBLE);
		// Choosing spinner entry 1 sets roomid to "2" asynchronously, so the test waits before
		// submitting.
		spinner.setSelection(1);
		await(() -> "2".equals(((DeviceInitActivity) a).roomid));
		((EditText) a.findViewById(R.id.dname)).setText("主灯");
		a.findViewById(R.id.dsubmit).performClick();
		assertEquals(DeviceActivity.class.getName(), started(a));
		await(() -> device("name", "主灯") != null);
		assertEquals("2", device("name", "主灯").getString("roomNo"));
		// The row for the renamed device shows room "卧室", the name of room 2.
		View row = (View) withText(list(), "主灯").getParent();
		assertEquals("卧室", ((android.widget.TextView) row.findViewById(R.id.devroom1)).getText().toString());
	}

	/** D4: a host with no rooms: the edit screen says so and asks for a room on submit. */
	@Test
	public void editWithoutRoomsAsksForRoom() throws Exception {
		synchronized (StubServer.class) {
			// Two removals at index 0 drop the first two rooms, after which the edit screen
			// reports no information and the submit asks for a room.
			StubServer.list("rooms").remove(0);
			StubServer.list("rooms").remove(0);
		}
		Intent edit = new Intent().putExtra("roominfo", "客厅灯").putExtra("idinfo", "1001").putExtra("number", "1");
		Activity a = Robolectric.buildActivity(DeviceInitActivity.class, edit).setup().get();
		awaitToast("没有信息！");
		a.findViewById(R.id.dsubmit).performClick();
		awaitToast("请选择房间");
	}
}
