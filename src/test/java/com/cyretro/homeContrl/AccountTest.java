/*
 * Robolectric tests for login, the two registration screens and password recovery, run against the
 * stub server. Each test fills fields with type(), clicks the screen's submit view, then waits for
 * a toast, a started activity, or a change in the "SP" preferences or in the stub's users and
 * hosts. A login counts as successful when the next started activity is SMainAcitvity. A username
 * and password saved in SP let LoginActivity log in without typing.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.type;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.java.app.Capp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
	/**
	 * The app's "SP" preferences, where a login keeps the username and password it remembers.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	/**
	 * getNextStartedActivity takes the intent off Robolectric's queue. The poll therefore keeps
	 * the intent it found in a one-slot array rather than asking again after await.
	 */
	private static Intent awaitStarted(Activity a) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Builds a fresh LoginActivity on each call, so a retry never reuses the fields of an earlier
	 * screen.
	 */
	private LoginActivity login(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginUserText, user);
		type(login, R.id.loginPassText, password);
		login.findViewById(R.id.loginSubBut).performClick();
		return login;
	}

	/** A2: the right password opens the main screen and is remembered. */
	@Test
	public void loginWithRightPasswordOpensMainScreen() {
		LoginActivity login = login("zhangsan", "abc123");
		Intent next = awaitStarted(login);
		assertEquals(SMainAcitvity.class.getName(), next.getComponent().getClassName());
		assertEquals("zhangsan", sp.getString("username", ""));
		assertEquals("abc123", sp.getString("password", ""));
		assertEquals("zhangsan", ((Capp) RuntimeEnvironment.getApplication()).getUsername());
		assertTrue(login.isFinishing());
	}

	/** A2: a wrong password is refused and cleared; typing strips refused characters; empty fields are refused. */
	@Test
	public void loginRefusesWrongPasswordAndEmptyFields() {
		LoginActivity login = login("zhangsan", "wrong1");
		awaitToast("登陆失败！");
		// After a refusal the password field is emptied and nothing is started.
		assertEquals("", ((EditText) login.findViewById(R.id.loginPassText)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Typing drops what registration refuses: a name's symbols other than "_", a password's Chinese.
		type(login, R.id.loginUserText, "zhang-san_1");
		// The hyphen is dropped and the underscore kept: typing zhang-san_1 leaves zhangsan_1.
		assertEquals("zhangsan_1", TestSupport.text(login, R.id.loginUserText));
		assertTrue(ShadowToast.showedToast("用户名不能包含特殊字符"));
		type(login, R.id.loginPassText, "ab中c-1.");
		// Only the Chinese character is removed from the password; the hyphen and dot stay.
		assertEquals("abc-1.", TestSupport.text(login, R.id.loginPassText));
		assertTrue(ShadowToast.showedToast("密码不能包含中文和特殊字符"));

		// An empty name and an empty password each get their own message.
		login("", "abc123");
		awaitToast("用户名不能为空，请输入用户名！");
		login("zhangsan", "");
		awaitToast("密码不能为空，请输入密码！");
	}

	/** A2: saved credentials log in by themselves. */
	@Test
	public void savedLoginLogsInByItself() {
		// Credentials saved beforehand, for a different account from the one typed elsewhere.
		sp.edit().putString("username", "lisi01").putString("password", "lisi888").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(SMainAcitvity.class.getName(), awaitStarted(login).getComponent().getClassName());
	}

	/** A3: a code is fetched for the phone, the account registered, and it then logs in. */
	@Test
	public void registerWithPhoneCodeThenLogIn() throws Exception {
		NewRegisterActivity reg = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
		type(reg, R.id.rtel, "13912345678");
		// Fetching a code shows a serial number beside it; the first fetch in this run shows 1.
		// The code itself is read from the stub's codes map, keyed by phone number.
		reg.findViewById(R.id.getrc).performClick();
		TextView serial = (TextView) reg.findViewById(R.id.rnum1);
		await(() -> serial.getVisibility() == View.VISIBLE);
		assertEquals("1", serial.getText().toString());
		String code = StubServer.data.getJSONObject("codes").getString("13912345678");

		type(reg, R.id.rusername, "qian_qi7");
		// & = # and + have meanings in a query string. Reading the same string back from the stub,
		// and logging in with it, shows they reach the server unchanged.
		type(reg, R.id.rpass, "zb-8&8=8#+.x");
		type(reg, R.id.rspass, "zb-8&8=8#+.x");
		type(reg, R.id.remail, "wangwu@example.com");
		type(reg, R.id.rcheck, code);
		reg.findViewById(R.id.regsub).performClick();
		awaitToast("注册成功！！！");
		assertTrue(reg.isFinishing());

		assertEquals("zb-8&8=8#+.x", StubServer.find("users", "username", "qian_qi7").getString("password"));
		// The name's underscore and the password's symbols are typed as they were registered.
		assertEquals(SMainAcitvity.class.getName(), awaitStarted(login("qian_qi7", "zb-8&8=8#+.x")).getComponent().getClassName());
		assertEquals("zb-8&8=8#+.x", sp.getString("password", ""));
		// A new login screen then logs in by itself from the saved password.
		LoginActivity remembered = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(SMainAcitvity.class.getName(), awaitStarted(remembered).getComponent().getClassName());
	}

	/** A3: the local rules refuse bad input, and a taken name is refused by the server. */
	@Test
	public void registerRefusesBadInput() throws Exception {
		NewRegisterActivity reg = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
		// A five-digit phone number is refused before any code is fetched.
		type(reg, R.id.rtel, "12345");
		reg.findViewById(R.id.getrc).performClick();
		awaitToast("手机号码有误");

		type(reg, R.id.rtel, "13912345678");
		reg.findViewById(R.id.getrc).performClick();
		await(() -> reg.findViewById(R.id.rnum1).getVisibility() == View.VISIBLE);
		String code = StubServer.data.getJSONObject("codes").getString("13912345678");
		// A leading underscore breaks the username format. The other fields are valid, so this is
		// the only reason for the refusal.
		type(reg, R.id.rusername, "_wangwu");
		type(reg, R.id.rpass, "pass123");
		type(reg, R.id.rspass, "pass123");
		type(reg, R.id.remail, "wangwu@example.com");
		type(reg, R.id.rcheck, code);
		reg.findViewById(R.id.regsub).performClick();
		awaitToast("用户名格式不正确,格式：数字、字母、下划线组合,下划线不能在开头和结尾");

		type(reg, R.id.rusername, "wangwu");
		type(reg, R.id.rpass, "密码pass12");
		type(reg, R.id.rspass, "密码pass12");
		reg.findViewById(R.id.regsub).performClick();
		awaitToast("密码不能包含汉字");

		// The name already exists in the stub's users, so the server refuses it and the screen
		// stays open.
		type(reg, R.id.rusername, "zhangsan");
		type(reg, R.id.rpass, "pass123");
		type(reg, R.id.rspass, "pass123");
		reg.findViewById(R.id.regsub).performClick();
		awaitToast("该用户名已存在，请重新注册！！！");
		assertFalse(reg.isFinishing());
	}

	/** A4: a known account gets its password mailed; otherwise the server's reason shows. */
	@Test
	public void findPasswordForKnownAccountOnly() {
		FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
		type(find, R.id.fusername, "zhangsan");
		type(find, R.id.femail, "zhangsan@example.com");
		type(find, R.id.fphone, "13812345678");
		find.findViewById(R.id.buttoncon).performClick();
		awaitToast("提交成功，请在邮箱里查看密码！");

		// Only the phone is changed, so the mismatch message comes from the server.
		type(find, R.id.fphone, "13800000000");
		find.findViewById(R.id.buttoncon).performClick();
		awaitToast("邮箱或手机号与注册信息不符");
	}

	/** A5: communities and buildings come from the server; the host-binding registration is sent. */
	@Test
	public void hostBindingRegistration() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Spinner community = (Spinner) reg.findViewById(R.id.regCommuity);
		// The search for the named community starts at index 1, so the first entry is never
		// chosen.
		await(() -> community.getAdapter() != null && community.getAdapter().getCount() == 3);
		int sunny = 1;
		while (!"阳光小区".equals(community.getAdapter().getItem(sunny)))
			sunny++;
		// Calling the listener directly runs the selection code, which fills the building spinner
		// with three entries.
		community.getOnItemSelectedListener().onItemSelected(community, null, sunny, sunny);
		Spinner building = (Spinner) reg.findViewById(R.id.regBuilding);
		assertEquals(3, building.getAdapter().getCount());
		building.getOnItemSelectedListener().onItemSelected(building, null, 1, 1);
		type(reg, R.id.regHostId, "H2001");
		type(reg, R.id.regUserPhone, "13612345678");
		// regNext moves the flipper to its second child, the account page.
		reg.findViewById(R.id.regNext).performClick();
		ViewFlipper flipper = (ViewFlipper) reg.findViewById(R.id.registerFlipper);
		assertEquals(1, flipper.getDisplayedChild());

		type(reg, R.id.regUserName, "zhaoliu");
		type(reg, R.id.regPassword, "zl&12=34");
		type(reg, R.id.regCheckPassword, "zl&12=34");
		reg.findViewById(R.id.regRister).performClick();
		awaitToast("注册成功！");
		assertTrue(reg.isFinishing());
		assertEquals("zl&12=34", StubServer.find("users", "username", "zhaoliu").getString("password"));
		// The new user is stored as the host's second entry in pusers.
		assertEquals("zhaoliu", StubServer.find("hosts", "hostId", "H2001").getJSONArray("pusers").getString(1));
	}
}
