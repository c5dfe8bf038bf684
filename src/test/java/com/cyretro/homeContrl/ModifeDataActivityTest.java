/*
 * Tests the profile-edit screen under Robolectric against StubServer. Before each test the server
 * is reset to its seed and a user with a default host is signed in. Each test then opens the
 * screen, waits for the user's data, types and clicks, and checks the toasts, whether the screen
 * finishes, and the user record the server holds. The door-plate choice goes through
 * SelectDoorplateforModActivity, and its result is handed back to the edit screen by hand.
 * TestSupport.settle then waits for request threads, so that no reply reaches the next test.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.type;
import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.java.app.Capp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModifeDataActivityTest extends TestSupport {
	/**
	 * The application object signIn returns; tests read it to check what a save writes back into
	 * the app, such as the community and password.
	 */
	private Capp app;

	@Before
	public void setUp() throws Exception {
		// Resetting the server to its seed keeps values saved by an earlier test, such as a
		// changed password or e-mail, from leaking into this one.
		TestSupport.server();
		app = TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** Opens the screen and waits for the user's data. */
	private static ModifeDataActivity open() {
		// setup() runs create, start and resume, but the account field is filled only when the
		// reply is handled on the main looper, so the wait is needed before any field is read.
		ModifeDataActivity m = Robolectric.buildActivity(ModifeDataActivity.class).setup().get();
		await(() -> !text(m, R.id.account1).isEmpty());
		return m;
	}

	/**
	 * Each list is filled and shown only after its reply arrives, so clicking before it has an
	 * adapter and is visible would hit no item.
	 */
	private static void pick(ListView list, int position) {
		await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		shadowOf(list).performItemClick(position);
	}

	/**
	 * The record is looked up again on each call, so asserts see the server's state after a save,
	 * and put on the result changes what the server holds.
	 */
	private static JSONObject user() throws Exception {
		return StubServer.find("users", "username", "zhangsan");
	}

	/** I2: e-mail, phone and a door plate picked by community id are saved and read back. */
	@Test
	public void savesEmailPhoneAndDoorPlateAndReadsThemBack() throws Exception {
		ModifeDataActivity m = open();
		assertEquals("zhangsan", text(m, R.id.account1));
		assertEquals("13812345678", text(m, R.id.editTextmodtel));
		assertEquals("zhangsan@example.com", text(m, R.id.editTextmodemail));
		// The door field starts the picker for a result, and 100 is the request code the screen
		// later receives back.
		m.findViewById(R.id.editTextmoddoor).performClick();
		IntentForResult req = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(100, req.requestCode);
		// The picker is built from the request intent, so it sees the extras the edit screen sent.
		SelectDoorplateforModActivity s = Robolectric.buildActivity(SelectDoorplateforModActivity.class, req.intent)
				.setup().get();
		// Community id "2" is typed and the query button pressed; each of the three list picks
		// loads the next list, and the last pick ends the picker with result code 20.
		type(s, R.id.xiaoquid2, "2");
		s.findViewById(R.id.xiaoquid3).performClick();
		pick((ListView) s.findViewById(R.id.listViewd3), 0);
		pick((ListView) s.findViewById(R.id.list1door), 0);
		pick((ListView) s.findViewById(R.id.list2door), 0);
		assertEquals(20, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
		// Robolectric does not pass a finished activity's result to its caller on its own, so it
		// is delivered here; the door field then shows "A301".
		shadowOf(m).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("A301", text(m, R.id.editTextmoddoor));
		type(m, R.id.editTextmodemail, "zhang.san@example.com");
		type(m, R.id.editTextmodtel, "13700001111");
		type(m, R.id.commitpass, "abc123");
		m.findViewById(R.id.moddoor).performClick();
		awaitToast("修改成功！");
		assertTrue(m.isFinishing());
		// After the save, the server holds the new e-mail, phone, door plate id "301" and
		// community "翠湖花园", and the app object has taken both the community name and its id "2".
		assertEquals("zhang.san@example.com", user().getString("email"));
		assertEquals("13700001111", user().getString("phone"));
		assertEquals("301", user().getString("doorPlateId"));
		assertEquals("翠湖花园", user().getString("SSCommunity"));
		assertEquals("翠湖花园", app.getSSCommunity());
		assertEquals("2", app.getSScommunityId());
		// A fresh screen reads the user again from the server, so matching fields prove the save
		// persisted rather than being left in the old screen.
		ModifeDataActivity again = open();
		await(() -> text(again, R.id.editTextmodemail).equals("zhang.san@example.com"));
		assertEquals("13700001111", text(again, R.id.editTextmodtel));
	}

	/** I2: the password tab changes the password; the new one is then the current one. */
	@Test
	public void passwordTabChangesPassword() throws Exception {
		ModifeDataActivity m = open();
		// radio1 switches to the password tab, which swaps the data tab's save button for the
		// password submit button.
		m.findViewById(R.id.radio1).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.passsubmit).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.moddoor).getVisibility());
		type(m, R.id.editTextmodold, "abc123");
		// The new password has 10 characters, inside the 6..32 range the refusal test checks, and
		// no Han characters, so every local check passes.
		type(m, R.id.editTextmodnew, "new$pass&1");
		type(m, R.id.editTextsemodnew, "new$pass&1");
		m.findViewById(R.id.passsubmit).performClick();
		awaitToast("修改成功！");
		assertEquals("new$pass&1", user().getString("password"));
		assertEquals("new$pass&1", app.getPassword());
		// The password must match in three places after the change: the server record, the app
		// object and the "SP" preferences.
		assertEquals("new$pass&1", app.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("password", ""));
		// Clearing the shown toasts keeps the next awaitToast from matching the success toast that
		// was just shown.
		ShadowToast.reset();
		ModifeDataActivity again = open();
		// The data tab refuses a save whose typed password is not the current one, as the refusal
		// test shows, so a successful save here proves the new password is now current.
		type(again, R.id.commitpass, "new$pass&1");
		again.findViewById(R.id.moddoor).performClick();
		awaitToast("修改成功！");
	}

	/** I2 rules: each local check refuses its input and sends nothing; a refused save and an unknown community id say so. */
	@Test
	public void refusesBadInputAndReportsFailures() throws Exception {
		ModifeDataActivity m = open();
		// Each case breaks one field and the next case restores it, so exactly one local check
		// fails at a time; this address has no @.
		type(m, R.id.editTextmodemail, "zhangsan.example.com");
		m.findViewById(R.id.moddoor).performClick();
		awaitToast("提示：邮箱地址有误。");
		type(m, R.id.editTextmodemail, "zhangsan@example.com");
		// Ten digits, one short of the eleven in the accepted number.
		type(m, R.id.editTextmodtel, "1381234567");
		m.findViewById(R.id.moddoor).performClick();
		awaitToast("提示：电话号格式有误。");
		type(m, R.id.editTextmodtel, "13812345678");
		// Differs from the signed-in password only in its last character, which is enough to stop
		// the save.
		type(m, R.id.commitpass, "abc124");
		m.findViewById(R.id.moddoor).performClick();
		awaitToast("提示：输入密码错误，不能提交。");
		m.findViewById(R.id.radio1).performClick();
		type(m, R.id.editTextmodold, "abc123");
		// Seven and eight characters that do not match, so the mismatch check fires before the
		// length check.
		type(m, R.id.editTextmodnew, "abc1234");
		type(m, R.id.editTextsemodnew, "abc12345");
		m.findViewById(R.id.passsubmit).performClick();
		awaitToast("新密码输入不一致");
		// Four characters, below the six-character minimum.
		type(m, R.id.editTextmodnew, "ab12");
		type(m, R.id.editTextsemodnew, "ab12");
		m.findViewById(R.id.passsubmit).performClick();
		awaitToast("密码长度不在指定范围内（6--32个字符）");
		type(m, R.id.editTextmodnew, "密码abc123");
		type(m, R.id.editTextsemodnew, "密码abc123");
		m.findViewById(R.id.passsubmit).performClick();
		awaitToast("密码不能包含汉字");
		// Every case so far was refused before sending, so the server's password is still the seed
		// value.
		assertEquals("abc123", user().getString("password"));
		// The server holds another password than the one the app signed in with.
		user().put("password", "changed9");
		// This new password passes every local check, so the request is sent; the server refuses
		// it because the password it holds differs, and the screen stays open with the server's
		// value untouched.
		type(m, R.id.editTextmodnew, "abc12345");
		type(m, R.id.editTextsemodnew, "abc12345");
		m.findViewById(R.id.passsubmit).performClick();
		awaitToast("修改失败！");
		assertFalse(m.isFinishing());
		assertEquals("changed9", user().getString("password"));
		// The picker is built with an empty intent; community id "99" finds no community, so only
		// the no-information toast appears.
		SelectDoorplateforModActivity s = Robolectric.buildActivity(SelectDoorplateforModActivity.class,
				new Intent()).setup().get();
		type(s, R.id.xiaoquid2, "99");
		s.findViewById(R.id.xiaoquid3).performClick();
		awaitToast("无信息");
	}
}
