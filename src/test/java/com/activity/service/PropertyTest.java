/*
 * Robolectric tests for the community service pages. The first opens each row of the menu view
 * Cservice builds for a CommunityActivity and checks the screen each row starts. The others cover
 * the dated list of sent messages (CheckSendMessageActivity), including a server answer that comes
 * late, and the paged notices (ProNotifActivity) with unread count, all-read, more and refresh.
 * Each check is made against StubServer data.
 */
package com.activity.service;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretro.homeContrl.CommunityActivity;
import com.cyretro.homeContrl.Cservice;
import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/**
	 * Each call takes the next started intent off the host, so consecutive calls see each row's
	 * own intent.
	 */
	static Intent open(View menu, CommunityActivity host, int row) {
		menu.findViewById(row).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	/** H5: the service menu's rows open notices, services, the complaint page and the merchants' page. */
	@Test
	public void serviceMenuOpensItsScreens() {
		CommunityActivity host = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		View menu = new Cservice(host).getView();
		assertEquals(ProNotifActivity.class.getName(), open(menu, host, R.id.serviceProNotif).getComponent().getClassName());
		Intent serv = open(menu, host, R.id.serviceProSer);
		ProServActivity s = Robolectric.buildActivity(ProServActivity.class, serv).setup().get();
		s.findViewById(R.id.proSerBack).performClick();
		assertTrue(s.isFinishing());

		Intent comp = open(menu, host, R.id.serviceComp);
		SendMegActivity m = Robolectric.buildActivity(SendMegActivity.class, comp).setup().get();
		// The loaded complaint page carries the signed-in user name as its userName parameter.
		assertEquals("http://my.homecontrol.example/forPhone/message.jsp?userName=zhangsan",
				shadowOf((WebView) m.findViewById(R.id.sendwebView)).getLastLoadedUrl());

		Intent mer = open(menu, host, R.id.serviceMer_info);
		AdvertisingActivity ad = Robolectric.buildActivity(AdvertisingActivity.class, mer).setup().get();
		assertEquals("http://home.example/forPhone/advertising.jsp", shadowOf(ad.webview).getLastLoadedUrl());
	}

	/** H5: two dates picked on the complaint page list the messages the user sent between them. */
	@Test
	public void checksSentMessagesBetweenDates() {
		SendMegActivity m = Robolectric.buildActivity(SendMegActivity.class,
				new Intent().putExtra("url", "http://my.homecontrol.example/forPhone/message.jsp")).setup().get();
		m.findViewById(R.id.checkbn).performClick();
		// Zero-based months: 4 is May, giving "2024-05-01" to "2024-05-31".
		BulletinTest.pick(2024, 4, 1);
		BulletinTest.pick(2024, 4, 31);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals("2024-05-01", next.getStringExtra("start"));
		assertEquals("2024-05-31", next.getStringExtra("end"));
		CheckSendMessageActivity c = Robolectric.buildActivity(CheckSendMessageActivity.class, next).setup().get();
		ListView list = (ListView) c.findViewById(R.id.NotiflistView);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("噪音投诉", ((TextView) row.findViewById(R.id.textTile)).getText().toString());
		// The type, send time and state are joined with no separator.
		assertEquals("消息类型：投诉发送时间：2024-05-02 21:00:00状态：未处理",
				((TextView) row.findViewById(R.id.textmessage)).getText().toString());
		c.findViewById(R.id.sendproback).performClick();
		assertTrue(c.isFinishing());

		// A January range has no sent messages and shows the empty toast.
		Robolectric.buildActivity(CheckSendMessageActivity.class,
				new Intent().putExtra("start", "2024-01-01").putExtra("end", "2024-01-31")).setup();
		awaitToast("您未发送过信息！");
	}

	/** H5: the sent messages' screen is up before the server answers, and lists them once it does. */
	@Test
	public void sentMessagesScreenOpensBeforeTheAnswer() {
		CheckSendMessageActivity c;
		// The activity is built while StubServer's class monitor is held, so setup returns before
		// any answer.
		synchronized (StubServer.class) { // the stand-in answers no action meanwhile
			c = Robolectric.buildActivity(CheckSendMessageActivity.class,
					new Intent().putExtra("start", "2024-03-01").putExtra("end", "2024-05-31")).setup().get();
		}
		ListView list = (ListView) c.findViewById(R.id.NotiflistView);
		await(() -> list.getAdapter() != null);
		// Once released, the March–May range lists two messages.
		assertEquals(2, list.getAdapter().getCount());
	}

	/** H5: notices page by page with the unread count; all read clears it; more stops at the last page. */
	@Test
	public void noticesPagesAndAllRead() throws Exception {
		ProNotifActivity a = Robolectric.buildActivity(ProNotifActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.proNotiflistView);
		TextView noRead = (TextView) a.findViewById(R.id.proNotifnoRead);
		await(() -> list.getAdapter() != null);
		assertEquals("未读信息   3 条", noRead.getText().toString());
		// Five notices per page; the first row's text is green and the fifth's gray.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(4, null, list);
		assertEquals("2024-05-06 08:00:00", ((TextView) first.findViewById(R.id.proNotiTime)).getText().toString());
		assertEquals("您的报修已受理", ((TextView) first.findViewById(R.id.proNotiMsg)).getText().toString());
		assertEquals(Color.GREEN, ((TextView) first.findViewById(R.id.proNotiMsg)).getCurrentTextColor());
		assertEquals(Color.GRAY, ((TextView) last.findViewById(R.id.proNotiMsg)).getCurrentTextColor());

		a.findViewById(R.id.proNotifAllread).performClick();
		awaitToast("操作成功！");
		await(() -> list.getAdapter().getCount() == 5 && noRead.getText().toString().equals("未读信息   0 条"));
		// The sixth stored notice, not shown on the first page, is marked read too.
		assertEquals("1", StubServer.list("notices").getJSONObject(5).getString("read"));

		a.findViewById(R.id.proNotifMore).performClick();
		// The second page holds the one remaining notice.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("物业费缴费提醒", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.proNotiMsg)).getText().toString());
		a.findViewById(R.id.proNotifMore).performClick();
		assertTrue(ShadowToast.showedToast("已经到最后一页了 ！"));
		assertFalse(a.findViewById(R.id.proNotifMore).isClickable());
		// Refresh returns to the first page and makes "more" clickable again.
		a.findViewById(R.id.proNotifRefresh).performClick();
		await(() -> list.getAdapter().getCount() == 5);
		assertTrue(a.findViewById(R.id.proNotifMore).isClickable());
	}
}
