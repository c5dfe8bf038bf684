package com.activity.control;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** E3: SelectIRActvity → IRActivity with its remote pages (TV, Condition, DVD, CA, Projector, Dibao). */
@RunWith(RobolectricTestRunner.class)
public class IRRemotesTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	static JSONObject remote(String name) {
		try {
			return StubServer.find("remotes", "RCName", name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ViewGroup tabs(IRActivity a) {
		HorizontalScrollView hsv = a.findViewById(R.id.horizontalScrollViewir);
		return hsv.getChildCount() == 0 ? null : (ViewGroup) ((ViewGroup) hsv.getChildAt(0)).getChildAt(0);
	}

	/** IRActivity for a room, once its tabs are built. */
	static IRActivity startRoom(String roomId, int remotes) {
		IRActivity a = Robolectric.buildActivity(IRActivity.class, new Intent().putExtra("id", roomId).putExtra("irid", ""))
				.setup().get();
		await(() -> tabs(a) != null);
		assertEquals(remotes, tabs(a).getChildCount());
		assertEquals(remotes, ((ViewPager) a.findViewById(R.id.vPagerir)).getAdapter().getCount());
		return a;
	}

	/** A view of the pages now in the pager (each page is a child window's decor, a root of its own ids). */
	static <T extends View> T page(IRActivity a, int id) {
		ViewGroup pager = a.findViewById(R.id.vPagerir);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null)
				return pager.getChildAt(i).findViewById(id);
		}
		return null;
	}

	/** Shows page i through its tab and taps a key on it; waits for the remote's last key. */
	static void press(IRActivity a, int tab, int key, String remote, String expected) {
		tabs(a).getChildAt(tab).performClick();
		await(() -> page(a, key) != null);
		page(a, key).performClick();
		await(() -> expected.equals(remote(remote).optString("lastKey")));
	}

	/** E3: the user's rooms are offered once an IR device exists; a room opens its remotes. */
	@Test
	public void roomOpensItsRemotes() {
		SelectIRActvity s = Robolectric.buildActivity(SelectIRActvity.class).setup().get();
		LinearLayout rooms = s.findViewById(R.id.irline);
		await(() -> rooms.getChildCount() == 2);
		assertEquals("客厅", ((TextView) rooms.getChildAt(0)).getText().toString());
		assertEquals("卧室", ((TextView) rooms.getChildAt(1)).getText().toString());
		rooms.getChildAt(1).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(IRActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals("1003", next.getStringExtra("irid"));
	}

	/** E3: a TV key sends sendIR with the page's device, code set and key; delete removes the remote. */
	@Test
	public void tvKeySendsAndDeleteRemovesRemote() throws Exception {
		IRActivity a = startRoom("1", 6);
		assertEquals("客厅电视", ((Button) tabs(a).getChildAt(0)).getText().toString());
		press(a, 0, R.id.irtvimageView20, "客厅电视", "音量加");
		awaitToast("操作成功！");
		Button del = page(a, R.id.ircobutton3);
		del.performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除遥控器", ((TextView) d.getWindow().findViewById(R.id.message2)).getText().toString());
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		// The page finishes itself (on a device finish() goes on to IRActivity.finishFromChild;
		// Robolectric's finish() only marks the activity it is called on).
		TV tv = (TV) del.getContext();
		await(tv::isFinishing);
		awaitToast("删除成功，返回上级界面。");
		assertEquals(null, remote("客厅电视"));
		IRActivity again = startRoom("1", 5);
		assertEquals("客厅空调", ((Button) tabs(again).getChildAt(0)).getText().toString());
	}

	/** E3: each remote type has its page; a key of each sends its name. */
	@Test
	public void everyPageSendsItsKey() throws Exception {
		IRActivity a = startRoom("1", 6);
		press(a, 2, R.id.irdvdimageView15, "DVD机", "播放/暂停");
		press(a, 3, R.id.ircaimageView3, "机顶盒", "待机");
		press(a, 4, R.id.irprimageView5, "投影仪", "OK");
		press(a, 5, R.id.dibaoup, "扫地机", "上");
	}

	/** E3: the air-conditioner page sends its whole state and shows the answer; the fan steps on. */
	@Test
	public void conditionerSendsStateAndStepsFan() throws Exception {
		IRActivity a = startRoom("1", 6);
		press(a, 1, R.id.ircoimageView4, "客厅空调", "27-C");
		JSONObject state = remote("客厅空调").getJSONObject("state");
		assertEquals("27", state.getString("TE"));
		assertEquals("AUTO", state.getString("WV"));
		TextView t = page(a, R.id.conditiont), wv = page(a, R.id.conditionwv);
		await(() -> t.getText().toString().equals("27"));
		page(a, R.id.ircoimageView3).performClick();
		await(() -> wv.getText().toString().equals("1"));
		page(a, R.id.ircoimageView3).performClick();
		await(() -> wv.getText().toString().equals("2"));
		assertEquals("2", remote("客厅空调").getJSONObject("state").getString("WV"));
	}

	/** E3: a failure answered in plain text closes each page's wait dialog. */
	@Test
	public void plainFailureReplyClosesWait() {
		IRActivity a = startRoom("1", 6);
		StubServer.on("sendIR", r -> "busy");
		int[] keys = { R.id.irtvimageView20, R.id.ircoimageView4, R.id.irdvdimageView15, R.id.ircaimageView3,
				R.id.irprimageView5, R.id.dibaoup };
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			tabs(a).getChildAt(i).performClick();
			await(() -> page(a, key) != null);
			page(a, key).performClick();
			Dialog wait = ShadowDialog.getLatestDialog();
			await(() -> !wait.isShowing());
		}
	}

	/** E3: a long press on a key learns it and sends nothing. */
	@Test
	public void longPressLearnsKey() throws Exception {
		IRActivity a = startRoom("1", 6);
		int[] keys = { R.id.irtvimageView20, R.id.ircoimageView4, R.id.irdvdimageView15, R.id.ircaimageView3,
				R.id.irprimageView3 };
		String[] learned = { "音量加", "27-C", "播放/暂停", "待机", "上" };
		for (int i = 0; i < keys.length; i++) {
			int key = keys[i];
			String name = learned[i];
			tabs(a).getChildAt(i).performClick();
			await(() -> page(a, key) != null);
			ScenesTest.longPress(page(a, key));
			await(() -> learned(name));
		}
		settle();
		for (String remote : new String[] { "客厅电视", "客厅空调", "DVD机", "机顶盒", "投影仪" })
			assertEquals("", remote(remote).optString("lastKey"));
	}

	static boolean learned(String valueName) {
		synchronized (StubServer.class) {
			try {
				return StubServer.find("learnedKeys", "valueName", valueName) != null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** E3: a room without remotes says so and closes; a host without an IR device offers no rooms. */
	@Test
	public void noRemotesOrNoIrDevice() {
		IRActivity a = Robolectric.buildActivity(IRActivity.class, new Intent().putExtra("id", "2")).setup().get();
		awaitToast("无红外遥控器信息！");
		assertTrue(a.isFinishing());
		ShadowToast.reset();
		TestSupport.signIn("lisi01", "lisi888", "H2001");
		SelectIRActvity s = Robolectric.buildActivity(SelectIRActvity.class).setup().get();
		awaitToast("无红外遥控器信息！");
		assertEquals(0, ((LinearLayout) s.findViewById(R.id.irline)).getChildCount());
	}
}
