/*
 * Robolectric tests for the community posts screen (HeartActivity) and publishing through
 * PublishHeartActivity, with each result checked on the rows and in the stub's "heartfelts" list.
 * setUp signs in with the banned flag set to "false"; the last test signs in again with "true".
 * The helpers read a visible row's ListItemView from its tag, read a stored post's pros, and wait
 * until the list shows at least one row besides the footer.
 */
package com.activity.service;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;
import com.java.HeartAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeartTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001").setBand("false");
	}

	/**
	 * Only views already laid out on screen carry the tag, so i must be a visible child.
	 */
	static HeartAdapter.ListItemView row(ListView list, int i) {
		return (HeartAdapter.ListItemView) list.getChildAt(i).getTag();
	}

	/**
	 * Wraps any failure of the lookup in an AssertionError, so the callers, such as the lambda
	 * passed to await, need no exception handling.
	 */
	static String pros(String id) {
		try {
			return StubServer.find("heartfelts", "id", id).getString("pros");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static ListView list(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.heartlist);
		// More than one child means at least one post row besides the footer.
		await(() -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	/** H4: posts newest first; a vote counts once on screen and in the next list; a closed post takes none. */
	@Test
	public void listsPostsAndVotes() throws Exception {
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		ListView list = list(a);
		HeartAdapter.ListItemView open = row(list, 0), closed = row(list, 1);
		assertEquals("绿化很好", open.title.getText().toString());
		assertEquals("zhangsan", open.username.getText().toString());
		assertEquals("谢谢支持", open.opi.getText().toString());
		assertEquals("暂无", closed.opi.getText().toString());
		// The vote raises the count to 4 on screen and disables the opposite button; the stub then
		// stores pros "4".
		open.pro.performClick();
		assertEquals("4", open.pro.getText().toString());
		assertFalse(open.con.isClickable());
		await(() -> pros("1").equals("4"));
		int beige = RuntimeEnvironment.getApplication().getResources().getColor(R.color.beige);
		assertEquals(beige, open.pro.getCurrentTextColor());
		assertEquals(beige, closed.pro.getCurrentTextColor());
		closed.con.performClick();
		assertEquals("1", closed.con.getText().toString());

		// A fresh activity reloads from the stub; the first post shows 4 pros and 0 cons, so the
		// vote counted once.
		list = list(Robolectric.buildActivity(HeartActivity.class).setup().get());
		assertEquals("4", row(list, 0).pro.getText().toString());
		assertEquals("0", row(list, 0).con.getText().toString());
	}

	/** H4: scrolling to the footer appends the next page, without holding up the screen; the last page takes the footer away. */
	@Test
	public void loadsNextPage() throws Exception {
		// Adds nine copies of post 1, each made by parsing its JSON text, so the stored original
		// is left unchanged. For example, i = 1 gives id "11", time "2024-01-01 08:00:00" and
		// title 旧心声1.
		for (int i = 1; i <= 9; i++)
			StubServer.list("heartfelts").put(new JSONObject(StubServer.find("heartfelts", "id", "1").toString())
					.put("id", "" + (10 + i)).put("time", "2024-01-0" + i + " 08:00:00").put("title", "旧心声" + i));
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		ListView list = list(a);
		// Eleven posts in all: a first page of 10 plus the footer.
		assertEquals(10 + 1, list.getAdapter().getCount());
		a.onScroll(list, 1, 10, 11);
		a.onScrollStateChanged(list, 0);
		long t = System.currentTimeMillis();
		await(() -> RequestTest.later(() -> list.getCount() - list.getFooterViewsCount() == 11));
		assertTrue(System.currentTimeMillis() - t < 4000);
		assertEquals(11, list.getAdapter().getCount());
		// After the second page there are 11 rows and no footer; the oldest copy, 旧心声1, is last at
		// index 10.
		assertEquals("旧心声1", ((HeartAdapter.ListItemView) list.getAdapter().getView(10, null, list).getTag()).title.getText().toString());
	}

	/** H4: a post published with a picture shows on top of the reloaded list, its picture loaded. */
	@Test
	public void publishesPostWithPicture() throws Exception {
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		ListView list = list(a);
		a.findViewById(R.id.imageViewhend).performClick();
		// Keeps the request, so its intent can start the publish screen and later receive the
		// result.
		ShadowActivity.IntentForResult publish = shadowOf(a).getNextStartedActivityForResult();
		PublishHeartActivity p = Robolectric.buildActivity(PublishHeartActivity.class, publish.intent).setup().get();
		((EditText) p.findViewById(R.id.pubhearttitle)).setText("健身器材");
		((EditText) p.findViewById(R.id.pubheartcontent)).setText("希望广场添置健身器材");
		RequestTest.pickPicture(p, R.id.pubheartpic);
		p.findViewById(R.id.pubheartsubmit).performClick();
		await(p::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		JSONObject h = StubServer.find("heartfelts", "title", "健身器材");
		assertEquals("zhangsan", h.getString("sender"));

		// Returns RESULT_OK to the list screen, which reloads and shows the new post on top: three
		// posts plus the footer.
		shadowOf(a).receiveResult(publish.intent, Activity.RESULT_OK, null);
		await(() -> list.getChildCount() > 0 && row(list, 0).title.getText().toString().equals("健身器材"));
		assertEquals(3 + 1, list.getAdapter().getCount());
		await(() -> ((BitmapDrawable) ((ImageView) row(list, 0).image).getDrawable()).getBitmap() != null);
		assertEquals("0", row(list, 0).pro.getText().toString());
		assertTrue(row(list, 0).pro.hasOnClickListeners());
	}

	/** H4: a banned user cannot publish; an empty post is refused. */
	@Test
	public void bannedUserAndEmptyPost() {
		// Signs in again as a banned user before the screen opens.
		TestSupport.signIn("zhangsan", "abc123", "H1001").setBand("true");
		HeartActivity a = Robolectric.buildActivity(HeartActivity.class).setup().get();
		awaitToast("提示：您是禁言用户！");
		assertFalse(a.findViewById(R.id.imageViewhend).isClickable());
		PublishHeartActivity p = Robolectric.buildActivity(PublishHeartActivity.class).setup().get();
		p.findViewById(R.id.pubheartsubmit).performClick();
		awaitToast("发表失败");
		// The refused post leaves the publish screen open.
		assertFalse(p.isFinishing());
	}
}
