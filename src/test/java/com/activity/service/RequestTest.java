/*
 * Robolectric tests for the request screens. RequestActivity lists the signed-in owner's service
 * requests from the stub server and loads further pages through its scroll callbacks.
 * PublicRequestActivity posts a new request, with an optional picture. Every test starts from
 * setUp, which starts the stub server and signs in as an owner of community 1 who is not banned; a
 * test may then change these application fields or the stub's data before it builds an activity.
 * Outcomes are checked both on screen and in the records the stub server holds.
 */
package com.activity.service;

import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;
import com.java.app.Capp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest extends TestSupport {
	/**
	 * Application object returned by signIn. Tests change its role, ban flag and community id and
	 * then build a new activity, which sees the changed values.
	 */
	Capp app;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = TestSupport.signIn("zhangsan", "abc123", "H1001");
		// Community "1", the owner role and a band flag of "false" are the state in which the send
		// button works. onlyOwnersMayPublish changes each of them in turn to show the refusals.
		app.setSScommunityId("1");
		app.setRole("业主");
		app.setBand("false");
	}

	/**
	 * Waits until the adapter is set and more than one child is laid out. The list ends with a
	 * footer row, so the counts below read as rows plus one: 2 + 1 is two requests and the footer.
	 */
	static ListView list(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.requestlist);
		await(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	/** Lets a second pass on the main looper's clock, then checks: a further page shows a few seconds after it arrives. */
	static boolean later(BooleanSupplier condition) {
		// idleFor moves the main looper's clock on by one second and runs whatever falls due.
		// Inside await, each poll moves the clock again, so a page posted with a delay shows up
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return condition.getAsBoolean();
	}

	/** Adds n requests of the user, older than the seeded ones. */
	static void olderRequests(int n) throws Exception {
		// Each copy clones request 1 through a JSON string round trip, so the seeded record is not
		// changed. The copy gets id 100+i, a msgTime whose day is i zero-padded, and a title
		// ending in i; n = 20 gives ids 101 to 120.
		for (int i = 1; i <= n; i++)
			StubServer.list("requests").put(new JSONObject(StubServer.find("requests", "id", "1").toString())
					.put("id", "" + (100 + i)).put("msgTime", String.format("2023-01-%02d 08:00:00", i)).put("msgTitle", "旧请求" + i));
	}

	/** Picks a picture in the gallery that the screen started. */
	static byte[] pickPicture(Activity a, int picView) throws Exception {
		// The click must start an ACTION_PICK for result. The app's restate1.png is written to a
		// temp file, and its file Uri is returned as RESULT_OK, as a gallery would do. The bytes
		// are returned so callers can compare them with what the server stored.
		a.findViewById(picView).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File f = File.createTempFile("pic", ".png");
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/restate1.png"));
		Files.write(f.toPath(), png);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		return png;
	}

	/** H3: the user's requests newest first; publishing one with a picture adds it on top. */
	@Test
	public void listsRequestsAndPublishesOneWithPicture() throws Exception {
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		// The seeded data gives this user two requests. The first has no rating yet; the second
		// carries a reply.
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertEquals("楼道灯不亮", text(list.getChildAt(0), R.id.retitle));
		assertEquals("暂无评价", text(list.getChildAt(0), R.id.reev));
		assertEquals("已更换水管", text(list.getChildAt(1), R.id.reyijian));

		// The send button starts PublicRequestActivity for result. The test then builds that
		// activity from the same intent, as the system would.
		a.findViewById(R.id.imageViewSend).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PublicRequestActivity.class.getName(), publish.intent.getComponent().getClassName());
		PublicRequestActivity p = Robolectric.buildActivity(PublicRequestActivity.class, publish.intent).setup().get();
		((EditText) p.findViewById(R.id.editTextreqt)).setText("门禁坏了");
		((EditText) p.findViewById(R.id.editTextreqc)).setText("单元门禁刷卡没反应");
		byte[] png = pickPicture(p, R.id.imageViewreq);
		// Tapping the publish text uploads the picture and posts the request. The screen finishing
		// is the sign that the whole post went through.
		p.findViewById(R.id.textViewreq).performClick();
		await(p::isFinishing);
		awaitToast("发表成功");
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		JSONObject q = StubServer.find("requests", "msgTitle", "门禁坏了");
		assertEquals("单元门禁刷卡没反应", q.getString("msgContent"));
		// The stored picture is found under the request's own picUrl, which ties the upload to the
		// request.
		assertArrayEquals(png, StubServer.files.get(q.getString("picUrl")));

		// Handing RESULT_OK back to the list screen makes it reload. The new request must then
		// come first, and the count becomes three plus the footer.
		shadowOf(a).receiveResult(publish.intent, Activity.RESULT_OK, null);
		await(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.retitle).equals("门禁坏了"));
		assertEquals(3 + 1, list.getAdapter().getCount());
	}

	/** H3: scrolling to the footer past the last request says there is no more. */
	@Test
	public void endOfListSaysNoMore() {
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		// onScroll(first 0, visible 3, total 3) puts the last visible row at the footer. State 0
		// (idle) then makes the screen try the next page; with only two requests there is none,
		// and the count stays the same.
		a.onScroll(list, 0, 3, 3);
		a.onScrollStateChanged(list, 0);
		await(() -> ShadowToast.showedToast("木有更多数据！"));
		assertEquals(2 + 1, list.getAdapter().getCount());
	}

	/** H3: stopping on the footer again while the next page loads fetches it once; the screen is not held up meanwhile. */
	@Test
	public void nextPageFetchedOnceWithoutHoldingTheScreen() throws Exception {
		// Twenty older requests plus the two seeded ones make 22. A first page of ten rows leaves
		// more to fetch.
		olderRequests(20);
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		// total 11 is ten rows plus the footer. Idle is reported twice while the first fetch may
		// still run. The static handleUrlThread is read between the two calls so that both threads
		// can be joined. A count of 15 rows then shows the page was added once, not twice.
		a.onScroll(list, 1, 10, 11);
		a.onScrollStateChanged(list, 0);
		Thread first = RequestActivity.handleUrlThread;
		a.onScrollStateChanged(list, 0);
		first.join();
		RequestActivity.handleUrlThread.join();
		// The page must show within four real seconds. later() moves the looper clock instead of
		// sleeping, so a delayed display does not hold the test.
		long t = System.currentTimeMillis();
		await(() -> later(() -> list.getAdapter().getCount() == 15 + 1));
		assertTrue(System.currentTimeMillis() - t < 4000);
		// Ten more seconds of looper time add nothing: no second copy of the page arrives late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(15 + 1, list.getAdapter().getCount());
		// Newest comes first: rows 0 and 1 are the seeded requests and row 2 has suffix 20, so row
		// 14 has 20 − 12 = 8.
		assertEquals("旧请求8", text(list.getAdapter().getView(14, null, list), R.id.retitle));
	}

	/** H3: a request published once the whole list is shown reloads the list; scrolling before the reload comes is safe. */
	@Test
	public void publishAfterWholeListReloads() throws Exception {
		// Twelve older plus two seeded make 14 requests. Once the second page has loaded, a count
		// of 14 means every request shows and the footer is gone.
		olderRequests(12);
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		a.onScroll(list, 1, 10, 11);
		a.onScrollStateChanged(list, 0);
		await(() -> later(() -> list.getAdapter().getCount() == 14));
		a.findViewById(R.id.imageViewSend).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
		synchronized (StubServer.class) { // the list is scrolled before the reload is answered
			shadowOf(a).receiveResult(publish.intent, Activity.RESULT_OK, null);
			list.scrollListBy(list.getHeight());
		}
		// The reload brings back only the first page: ten rows and the footer again.
		await(() -> list.getAdapter().getCount() == 10 + 1);
	}

	/** H3: a finished request is rated with the stars and words given; the list is opened anew. */
	@Test
	public void ratesFinishedRequest() throws Exception {
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		// Row 0 has no reply yet, so clicking it opens no dialog. Row 1 opens the rating dialog.
		list.getChildAt(0).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.getChildAt(1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) d.findViewById(R.id.bcontent)).setText("修得很快");
		// The positive button sends the stars and the words. The stub then stores state "3" and
		// the score and evaluate fields as strings.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("评价成功"));
		JSONObject q = StubServer.find("requests", "id", "1");
		assertEquals("3", q.getString("state"));
		assertEquals("4", q.getString("score"));
		assertEquals("修得很快", q.getString("evaluate"));
		// After rating, the screen restarts itself: it starts a new RequestActivity and finishes.
		assertEquals(RequestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** H3: stars left untouched send what the dialog shows, not the stars of a dialog closed before. */
	@Test
	public void untouchedStarsSendShownScore() throws Exception {
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		ListView list = list(a);
		list.getChildAt(1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) d.findViewById(R.id.ratingBar1)).setRating(5);
		// Five stars are set and the dialog is cancelled. idle() lets the dismissal run before the
		// row is clicked again.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(1).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		// The reopened dialog shows 0 stars. Sending without touching them must store "0", not the
		// 5 left from the closed dialog.
		assertEquals(0f, ((RatingBar) d.findViewById(R.id.ratingBar1)).getRating(), 0);
		((EditText) d.findViewById(R.id.bcontent)).setText("一般");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("评价成功"));
		assertEquals("0", StubServer.find("requests", "id", "1").getString("score"));
	}

	/** H3: a visitor or a banned user gets a dead send button; one without a community may not publish. */
	@Test
	public void onlyOwnersMayPublish() {
		// A visitor gets a toast when the screen opens, and the send button is made unclickable. A
		// banned owner gets the same treatment below.
		app.setRole("游客");
		RequestActivity a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		awaitToast("提示：您是游客！无该操作权限，请到个人中心升级为业主");
		assertFalse(a.findViewById(R.id.imageViewSend).isClickable());
		app.setRole("业主");
		app.setBand("true");
		a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		awaitToast("提示：您是禁言用户！");
		assertFalse(a.findViewById(R.id.imageViewSend).isClickable());
		app.setBand("false");
		// With an empty community id the button stays clickable, but the click only shows a toast
		// and starts nothing.
		app.setSScommunityId("");
		a = Robolectric.buildActivity(RequestActivity.class).setup().get();
		a.findViewById(R.id.imageViewSend).performClick();
		awaitToast("您不是业主，不能发表请求");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** H3: an empty title is refused, and a picture the server will not take stops the post. */
	@Test
	public void refusedPublishStaysOpen() throws Exception {
		// Built without an intent, the publish screen is tested on its own.
		PublicRequestActivity p = Robolectric.buildActivity(PublicRequestActivity.class).setup().get();
		((EditText) p.findViewById(R.id.editTextreqc)).setText("没有标题");
		// Content without a title is refused, and the screen stays open.
		p.findViewById(R.id.textViewreq).performClick();
		awaitToast("发表失败");
		assertFalse(p.isFinishing());
		// The upload handler is replaced by one that returns null, standing for a refused upload.
		// No request with that title may be stored.
		StubServer.on("YZUploadPic", r -> null);
		((EditText) p.findViewById(R.id.editTextreqt)).setText("有标题");
		pickPicture(p, R.id.imageViewreq);
		p.findViewById(R.id.textViewreq).performClick();
		awaitToast("图片上传失败");
		assertFalse(p.isFinishing());
		assertNull(StubServer.find("requests", "msgTitle", "有标题"));
	}
}
