package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.activity.service.BullTotalActivity;
import com.igexin.slavesdk.MessageManager;
import com.java.app.Capp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.StubServer;

/** Main screen (B1), exit and log-off (B2), push messages (B3), leftover screens (B5). */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends TestSupport {
	private Capp app;
	private SharedPreferences sp;
	private final List<ActivityController<SMainAcitvity>> mains = new ArrayList<ActivityController<SMainAcitvity>>();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = TestSupport.signIn("zhangsan", "abc123", "H1001");
		sp = app.getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// Destroying the main screen stops its banner poller.
		for (ActivityController<SMainAcitvity> c : mains)
			c.destroy();
	}

	/** The main screen as after login; waits until the user-info reply has built the tabs. */
	private SMainAcitvity main() {
		ActivityController<SMainAcitvity> c = Robolectric.buildActivity(SMainAcitvity.class).setup();
		mains.add(c);
		final TabHost tabs = c.get().getTabHost();
		await(() -> shadowOf(tabs).getSpecByTag("D_TAB") != null);
		return c.get();
	}

	/** The push service hands the app a message while the given package's screen is in front. */
	private void push(String data, String frontPackage) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(frontPackage, frontPackage + ".Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		app.sendBroadcast(new Intent(MessageManager.ACTION).setPackage(app.getPackageName()).putExtra("action", 10001)
				.putExtra("payload", data.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean serverHasClientId() {
		try {
			return StubServer.find("users", "username", "zhangsan").has("clientID");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the options menu, picks "注销" and confirms. */
	private void logOff(SMainAcitvity main) {
		main.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals("退出", menu.findItem(SMainAcitvity.ITEM0).getTitle().toString());
		assertEquals("注销", menu.findItem(SMainAcitvity.ITEM2).getTitle().toString());
		menu.performIdentifierAction(SMainAcitvity.ITEM2, 0);
		clickYes();
	}

	private void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** B1: the user info lands in Capp, four tabs are built and the radio buttons switch them. */
	@Test
	public void userInfoThenFourTabsSwitchedByRadios() {
		SMainAcitvity main = main();
		assertEquals("阳光小区", app.getGZCommunity());
		assertEquals("1", app.getSScommunityId());
		assertEquals("业主", app.getRole());
		assertEquals("false", app.getBand());
		TabHost tabs = main.getTabHost();
		String[] tags = { "A_TAB", "B_TAB", "C_TAB", "D_TAB" };
		Class<?>[] screens = { ADActivity.class, ContralActivity.class, CommunityActivity.class, PersonActivity.class };
		for (int i = 0; i < 4; i++)
			assertEquals(screens[i].getName(), shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent()
					.getComponent().getClassName());
		assertEquals("A_TAB", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radio_button2)).performClick();
		assertEquals("C_TAB", tabs.getCurrentTabTag());
		((RadioButton) main.findViewById(R.id.radio_button3)).performClick();
		assertEquals("D_TAB", tabs.getCurrentTabTag());
	}

	/** B1 branches: a refused user-info query and a user with no followed community still get the tabs. */
	@Test
	public void userInfoRefusedOrIncompleteStillBuildsTabs() throws Exception {
		StubServer.find("users", "username", "zhangsan").put("GZCommunity", "null");
		main();
		awaitToast("请到个人中心选择关注小区");
		assertEquals("null", app.getGZCommunity());
		StubServer.remove("users", StubServer.find("users", "username", "zhangsan"));
		main();
		awaitToast("获取用户信息失败！");
	}

	/** B2: the menu's log-off drops the client id on the server, the stored login, push and the screens. */
	@Test
	public void logOffForgetsLoginStopsPushAndCloses() throws Exception {
		MessageManager.getInstance().initialize(app);
		await(MainTabsTest::serverHasClientId);
		SMainAcitvity main = main();
		logOff(main);
		await(main::isFinishing);
		assertFalse(serverHasClientId());
		assertFalse(sp.contains("username") || sp.contains("password") || sp.contains("HostID"));
		assertTrue(sp.getBoolean("isLogOff", false));
		assertFalse((Boolean) ReflectionHelpers.getField(MessageManager.getInstance(), "running"));
		// Logged off, the next push is dropped.
		push("门已打开|{1", "com.android.launcher");
		assertEquals("", sp.getString("payload", ""));
	}

	/** B2: with no push client id there is nothing to drop on the server; the log-off still forgets the login and closes. */
	@Test
	public void logOffWithoutClientIdStillLogsOff() {
		SMainAcitvity main = main();
		logOff(main);
		await(main::isFinishing);
		assertFalse(sp.contains("username") || sp.contains("password") || sp.contains("HostID"));
		assertTrue(sp.getBoolean("isLogOff", false));
	}

	/** B2 failure: the server refuses the log-off, so the user stays logged in. */
	@Test
	public void logOffRefusedKeepsLogin() throws Exception {
		MessageManager.getInstance().initialize(app);
		await(MainTabsTest::serverHasClientId);
		SMainAcitvity main = main();
		StubServer.remove("users", StubServer.find("users", "username", "zhangsan"));
		logOff(main);
		awaitToast("请重新注销");
		assertEquals("abc123", sp.getString("password", ""));
		assertFalse(main.isFinishing());
	}

	/** B2 and B5: Back asks, then every registered screen closes; MessageActivity shows its views. */
	@Test
	public void backClosesEveryScreen() {
		MessageActivity mes = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertTrue(mes.findViewById(R.id.mesTextview) instanceof TextView);
		assertEquals("取消", ((TextView) mes.findViewById(R.id.mesCan)).getText().toString());
		SMainAcitvity main = main();
		main.onBackPressed();
		assertEquals("确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickYes();
		assertTrue(main.isFinishing());
		assertTrue(mes.isFinishing());
	}

	/** B3: a push while the app is behind is kept and posted as a notification opening the topic. */
	@Test
	public void pushBehindIsKeptAndNotified() {
		// A later topic replaces the earlier one, and its notification opens the later topic.
		push("停电通知|}周五停电|{2", "com.android.launcher");
		push("停水通知|}周六停水|{2", "com.android.launcher");
		assertEquals("停水通知|}周六停水|{2", sp.getString("payload", ""));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(22);
		assertEquals(R.layout.notifacation, n.contentView.getLayoutId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BullTotalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("停水通知", open.getStringExtra("title"));
		assertEquals("周六停水", open.getStringExtra("content"));
	}

	/** B3 rules: in front no notification is posted; a malformed payload is dropped. */
	@Test
	public void pushInFrontOrMalformed() {
		push("http://my.portal.example/ad/1.html|{3", app.getPackageName());
		assertEquals("http://my.portal.example/ad/1.html|{3", sp.getString("payload", ""));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		push("no separator", "com.android.launcher");
		assertEquals("http://my.portal.example/ad/1.html|{3", sp.getString("payload", ""));
		assertEquals(0, shadowOf(nm).size());
	}

	/** B3: the banner opens the topic (2) and the web page (3), which shows the url. */
	@Test
	public void bannerOpensTopicAndWebPage() {
		push("停水通知|}周六停水|{2", app.getPackageName());
		SMainAcitvity main = main();
		View banner = main.findViewById(R.id.smsg);
		await(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(BullTotalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("停水通知", next.getStringExtra("title"));
		assertEquals("周六停水", next.getStringExtra("content"));
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals("", sp.getString("payload", ""));

		push("http://my.portal.example/ad/1.html|{3", app.getPackageName());
		main = main();
		main.findViewById(R.id.smsg).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
		assertEquals("http://my.portal.example/ad/1.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** B3: a type-1 banner shows the message; "下次提醒" keeps it, "不再提醒" clears it. */
	@Test
	public void bannerDialogKeepsOrClearsMessage() {
		push("门已打开|{1", app.getPackageName());
		SMainAcitvity main = main();
		View banner = main.findViewById(R.id.smsg);
		await(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("门已打开", ((TextView) d.findViewById(R.id.message2)).getText().toString());
		d.findViewById(R.id.negativeButton2).performClick();
		assertEquals("门已打开|{1", sp.getString("payload", ""));
		banner.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton2).performClick();
		assertEquals("", sp.getString("payload", ""));
		assertEquals(View.GONE, banner.getVisibility());
	}

	/** B5: DialogActivity shows its waiting spinner. */
	@Test
	public void dialogActivityShowsSpinner() {
		Robolectric.buildActivity(DialogActivity.class).setup();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("正在提交请求，请稍后...", shadowOf(d).getMessage().toString());
	}
}
