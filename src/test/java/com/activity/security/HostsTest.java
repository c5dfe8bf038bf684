/*
 * Exercises the host screens against StubServer: listing, adding on a picked door plate, deleting,
 * choosing the current host, and sharing a host with a sub-user. Helpers build each screen through
 * its lifecycle, follow the intent a screen started, wait for list adapters filled by server
 * replies, and lay a ListView out so a row can be tapped as a user would. Tests check toasts, the
 * SP preferences and StubServer's records; some hold the StubServer class monitor to keep a reply
 * waiting while the screen is used.
 */
package com.activity.security;

import static com.cyretro.homeContrl.TestSupport.type;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static com.cyretro.homeContrl.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.control.LightActivity;
import com.cyretro.homeContrl.ContralActivity;
import com.cyretro.homeContrl.ContralActivityTest;
import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.SelectDoorplateActivity;
import com.cyretro.homeContrl.TestSupport;
import com.java.CjsonHandler;
import com.java.app.Capp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HostsTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/**
	 * Builds the activity through create, start and resume; a null intent is passed for screens
	 * that need no extras.
	 */
	static <T extends Activity> T start(Class<T> c, Intent it) {
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/** Starts the screen the activity started last, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Uses the exact intent the screen sent, so its extras reach the new activity; the class
		// check fails if another screen was started.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), it.getComponent().getClassName());
		return start(c, it);
	}

	/** Waits until the stand-in's answer fills a list with count rows. */
	static void rows(ListView list, int count) {
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** Waits for a list to fill, then taps its row as a user would. */
	static View tapRow(ListView list, int pos, int count) {
		rows(list, count);
		// A ListView makes child views only after measure and layout; the fixed 480 by 1600 size
		// gives the rows room, and without it getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		View row = list.getChildAt(pos);
		// performItemClick calls the list's item listener with the row, position and adapter id,
		// as a real tap would.
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
		return row;
	}

	static String sp(String key) {
		// Reads the SP preferences file, giving an empty string for a missing key.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).getString(key, "");
	}

	static void dialogButton(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	/** G2: add a host on a picked door plate, then choose it as the current host. */
	@Test
	public void addHostOnDoorPlateThenUseIt() throws Exception {
		HostIdActivity hosts = start(HostIdActivity.class, null);
		rows((ListView) hosts.findViewById(R.id.hostIdlist), 2);
		hosts.findViewById(R.id.addhost).performClick();
		// Tapping add closes the host list as it opens the door-plate picker.
		assertTrue(hosts.isFinishing());
		SelectDoorplateActivity pick = next(hosts, SelectDoorplateActivity.class);
		// Each level is waited on for its row count, then tapped, which loads the next level.
		tapRow((ListView) pick.findViewById(R.id.listViewd0), 0, 1);
		tapRow((ListView) pick.findViewById(R.id.listViewd1), 0, 1);
		tapRow((ListView) pick.findViewById(R.id.listViewd2), 0, 1);
		tapRow((ListView) pick.findViewById(R.id.listViewd3), 0, 2);
		tapRow((ListView) pick.findViewById(R.id.list1door), 1, 2);
		tapRow((ListView) pick.findViewById(R.id.list2door), 0, 1);
		AddHostActivity add = next(pick, AddHostActivity.class);
		// The picked door plate's name reaches the add screen.
		assertEquals("201", ((TextView) add.findViewById(R.id.textViewaddname)).getText().toString());

		type(add, R.id.addhostnum, "11A1B2C3");
		// For this host number the SIM field shows; a number starting 10 hides it, as the refusal
		// test checks.
		assertEquals(View.VISIBLE, add.findViewById(R.id.addhosttel).getVisibility());
		type(add, R.id.addhosttel, "13800000009");
		add.findViewById(R.id.addhostconfirm).performClick();
		awaitToast("添加主机成功");
		// The stored host id is the typed number without its first two characters: 11A1B2C3
		// becomes A1B2C3.
		assertEquals("zhangsan", StubServer.find("hosts", "hostId", "A1B2C3").getString("owner"));
		assertEquals("201", StubServer.find("hosts", "hostId", "A1B2C3").getString("doorplateId"));

		add.findViewById(R.id.addhostback).performClick();
		hosts = next(add, HostIdActivity.class);
		View row = tapRow((ListView) hosts.findViewById(R.id.hostIdlist), 2, 3);
		assertEquals("主机  A1B2C3", ((TextView) row.findViewById(R.id.hostidmesNum)).getText().toString());
		assertEquals("不在线", ((TextView) row.findViewById(R.id.hostidmesOnline)).getText().toString());
		// Set online before choosing, so the check below can show that choosing a host resets it.
		new Capp().setOnline(true);
		dialogButton(R.id.positiveButton2);
		assertEquals("A1B2C3", sp("HostID"));
		// The new current host is kept both in preferences and in CjsonHandler.
		assertEquals("A1B2C3", new CjsonHandler().getHostId());
		assertFalse(new Capp().isOnline());
		assertTrue(hosts.isFinishing());
	}

	/** G2: a province or county whose next list comes back empty stays shown, so another row can be picked. */
	@Test
	public void emptyNextLevelKeepsPickedListShown() throws Exception {
		// This province and county get no next-level entries, so tapping them comes back empty.
		StubServer.list("provinces").put(new JSONObject().put("id", "2").put("name", "海南省"));
		StubServer.list("counties").put(new JSONObject().put("id", "112").put("name", "越秀区").put("cityId", "11"));
		SelectDoorplateActivity pick = start(SelectDoorplateActivity.class, null);
		ListView provinces = pick.findViewById(R.id.listViewd0), counties = pick.findViewById(R.id.listViewd2);
		tapRow(provinces, 1, 2);
		awaitToast("无信息");
		assertEquals(View.VISIBLE, provinces.getVisibility());
		tapRow(provinces, 0, 2);
		tapRow((ListView) pick.findViewById(R.id.listViewd1), 0, 1);
		// Cleared so the second awaitToast cannot be met by the first toast.
		ShadowToast.reset();
		tapRow(counties, 1, 2);
		awaitToast("无信息");
		assertEquals(View.VISIBLE, counties.getVisibility());
		tapRow(counties, 0, 2);
		rows((ListView) pick.findViewById(R.id.listViewd3), 2);
		// Once the next list has rows, the county list is hidden.
		assertEquals(View.GONE, counties.getVisibility());
	}

	/** G2: the host number and SIM rules refuse bad input; a host already bound is refused by the server. */
	@Test
	public void addHostRefusals() throws Exception {
		Intent it = new Intent().putExtra("id", "101").putExtra("name", "101");
		AddHostActivity add = start(AddHostActivity.class, it);
		type(add, R.id.addhostnum, "12A1B2C3");
		add.findViewById(R.id.addhostconfirm).performClick();
		// Checked without waiting, so these refusals come before any request.
		assertTrue(ShadowToast.showedToast("主机号输入错误，请重新输入"));
		type(add, R.id.addhostnum, "11A1B2C3");
		add.findViewById(R.id.addhostconfirm).performClick();
		assertTrue(ShadowToast.showedToast("SIM卡号不能为空"));
		type(add, R.id.addhosttel, "1380000");
		add.findViewById(R.id.addhostconfirm).performClick();
		assertTrue(ShadowToast.showedToast("SIM卡号长度应为11位"));

		type(add, R.id.addhostnum, "10a1b2c3");
		// Lowercase letters after 10 are accepted and the SIM field is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.addhosttel).getVisibility());
		ShadowToast.reset(); // awaitToast reads custom toasts only
		add.findViewById(R.id.addhostconfirm).performClick();
		awaitToast("添加主机成功");
		add.findViewById(R.id.addhostconfirm).performClick();
		// The same number again is refused by StubServer, and the count stays at three.
		awaitToast("主机已被绑定");
		assertEquals(3, StubServer.list("hosts").length());
	}

	/** A success reply that carries no message still reads as success. */
	@Test
	public void addHostShortSuccessReply() throws Exception {
		// The add handler is replaced with a reply holding only a success status.
		StubServer.on("hostAdd", r -> StubServer.status(true));
		AddHostActivity add = start(AddHostActivity.class, new Intent().putExtra("id", "101").putExtra("name", "101"));
		type(add, R.id.addhostnum, "10a1b2c3");
		add.findViewById(R.id.addhostconfirm).performClick();
		awaitToast("添加主机成功");
	}

	/** G2: delete the current host; it is gone from the next init and the stored current host is reset. */
	@Test
	public void deleteHost() throws Exception {
		HostIdActivity hosts = start(HostIdActivity.class, null);
		rows((ListView) hosts.findViewById(R.id.hostIdlist), 2);
		hosts.findViewById(R.id.delhost).performClick();
		DelHostActivity del = next(hosts, DelHostActivity.class);
		TableRow row = (TableRow) ((TableLayout) del.findViewById(R.id.deltable)).getChildAt(0);
		assertEquals("主机号H1001", ((TextView) row.getChildAt(0)).getText().toString());
		// The row's second child is its delete control; the deletion is then confirmed with the
		// dialog's negative button.
		row.getChildAt(1).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitToast("删除主机成功");
		// Deleting the current host resets the stored host id to 0.
		assertEquals("0", sp("HostID"));
		assertEquals(null, StubServer.find("hosts", "hostId", "H1001"));
		hosts = start(HostIdActivity.class, null);
		// A fresh list shows one host fewer.
		rows((ListView) hosts.findViewById(R.id.hostIdlist), 1);
	}

	/** G2: the owner names a sub-user, who then finds and uses the host among others' hosts. */
	@Test
	public void subUserSeesSharedHost() throws Exception {
		HostIdActivity hosts = start(HostIdActivity.class, null);
		tapRow((ListView) hosts.findViewById(R.id.hostIdlist), 0, 2);
		// On the host dialog the negative button leads to the sub-user screen.
		dialogButton(R.id.negativeButton2);
		AddpuserActivity users = next(hosts, AddpuserActivity.class);
		// Waits for the sub-user query, so the field holds its loaded value, empty as the host has
		// no sub-users yet.
		awaitQuery(users);
		assertEquals("", ((EditText) users.findViewById(R.id.editText1)).getText().toString());
		type(users, R.id.editText1, "nobody");
		users.findViewById(R.id.con).performClick();
		// A user name StubServer does not know is refused.
		awaitToast("添加从用户失败");
		type(users, R.id.editText1, "lisi01");
		users.findViewById(R.id.con).performClick();
		awaitToast("添加从用户成功");
		// The sub-user is stored on the host as a JSON array.
		assertEquals("[\"lisi01\"]", StubServer.find("hosts", "hostId", "H1001").getJSONArray("pusers").toString());

		// Signs in as the sub-user, whose own current host differs.
		TestSupport.signIn("lisi01", "lisi888", "H2001");
		OtherHostIdActivity others = start(OtherHostIdActivity.class, null);
		View row = tapRow((ListView) others.findViewById(R.id.hostIdlist), 0, 1);
		assertEquals("主机  H1001", ((TextView) row.findViewById(R.id.hostidmesNum)).getText().toString());
		dialogButton(R.id.positiveButton2);
		assertEquals("H1001", sp("HostID"));
		assertTrue(others.isFinishing());
		// The control tab keeps the shared host, and its light tile opens that host's lights.
		ContralActivity control = start(ContralActivity.class, null);
		// await repeats the light tile click until the started screen is LightActivity; the stored
		// host must still be the shared one.
		await(() -> LightActivity.class.getName().equals(ContralActivityTest.click(control, R.id.light2)));
		assertEquals("H1001", sp("HostID"));
	}

	/** The query's answer fills the fields even after an early confirm; an answer without users says so. */
	@Test
	public void subUserQueryAnswers() throws Exception {
		StubServer.find("hosts", "hostId", "H1001").getJSONArray("pusers").put("lisi01");
		Intent it = new Intent().putExtra("extra", "H1001");
		AddpuserActivity users;
		synchronized (StubServer.class) { // the query's answer waits
			users = start(AddpuserActivity.class, it);
		}
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(10); // the answer has come, not yet handled
		// Typed and confirmed before the query's answer is handled.
		type(users, R.id.editText2, "nobody");
		users.findViewById(R.id.con).performClick();
		awaitToast("添加从用户失败");
		// The late answer still fills the first field after the early confirm.
		assertEquals("lisi01", text(users, R.id.editText1));

		// The query now fails, so the fields stay empty.
		StubServer.on("queryPUser", r -> StubServer.fail("主机不存在"));
		AddpuserActivity none = start(AddpuserActivity.class, it);
		awaitToast("获取从用户失败");
		assertEquals("", text(none, R.id.editText1));
	}

	/** Waits until the sub-user query has answered and filled the fields. */
	static void awaitQuery(AddpuserActivity a) {
		// The query runs on handleUrlThread; once it ends, idling the main looper runs the work it
		// left queued there, which fills the fields.
		await(() -> a.handleUrlThread.getState() == Thread.State.TERMINATED);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
