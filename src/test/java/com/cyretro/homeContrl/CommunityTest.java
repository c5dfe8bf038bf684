/*
 * Robolectric tests of CommunityActivity, with StubServer started and zhangsan signed in on host
 * H1001 before each test. The bulletin title is filled in from a server reply rather than during
 * setup, so the tests poll its text with await. The second test edits the stub data between steps.
 * It adds a bulletin and then drives the activity back to the front. It also points the user at a
 * community with no bulletins and builds a new activity.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.activity.service.BulletinActivity;
import com.activity.service.HeartActivity;
import com.activity.service.ProServActivity;
import com.activity.service.RequestActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** H1: the newest bulletin's title, and the four tiles open their screens. */
	@Test
	public void showsLatestBulletinAndOpensTiles() {
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		TextView title = (TextView) a.findViewById(R.id.textViewgonggao);
		// The title starts out without the bulletin and only changes once the reply arrives, hence
		// the wait instead of a direct assert.
		await(() -> title.getText().toString().equals("端午节活动"));
		int[] tiles = { R.id.imageViewb, R.id.imageViewq, R.id.imageViewx, R.id.imageViewjf };
		Class<?>[] screens = { BulletinActivity.class, RequestActivity.class, HeartActivity.class, ProServActivity.class };
		// tiles and screens are paired by index; getNextStartedActivity consumes each intent, so
		// each pass sees only the intent from its own click.
		for (int i = 0; i < tiles.length; i++) {
			a.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** H1: coming back to the app shows a bulletin released meanwhile; a community without any shows none. */
	@Test
	public void refreshesOnReturnAndShowsNoneWhenEmpty() throws Exception {
		ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class).setup();
		TextView title = (TextView) c.get().findViewById(R.id.textViewgonggao);
		await(() -> title.getText().toString().equals("端午节活动"));
		// The added bulletin belongs to community "1" and carries its own releaseTime; after the
		// return it must replace "端午节活动" as the shown title.
		StubServer.list("bulletins").put(new JSONObject().put("id", "9").put("communityId", "1")
				.put("releaseTime", "2024-06-01 08:00:00").put("title", "夏季用电安全").put("content", "注意用电安全。"));
		// Pause through resume mimics leaving and coming back to the app; the refreshed title is
		// expected after this sequence.
		c.pause().stop().restart().start().resume();
		await(() -> title.getText().toString().equals("夏季用电安全"));

		// The user's followed community id becomes "3"; the new activity's query then finds no
		// bulletins.
		StubServer.find("users", "username", "zhangsan").put("GZCommunityId", "3");
		CommunityActivity a = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		// Waits for the static handleUrlThread to end and then drains the main looper, so any
		// result it posted has run before the text is asserted.
		await(() -> CommunityActivity.handleUrlThread.getState() == Thread.State.TERMINATED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无公告", ((TextView) a.findViewById(R.id.textViewgonggao)).getText().toString());
	}
}
