/*
 * Robolectric tests for the bulletin screen (BulletinActivity): the first page, the detail screen,
 * paging on scroll, the date-range search and taps on the list's footer. The adapter count always
 * includes one footer row while more pages may follow, so 3 bulletins give a count of 4. The pick
 * and tap helpers drive a DatePickerDialog and raw touch events, advancing the main looper so the
 * posted work runs. PropertyTest also uses pick.
 */
package com.activity.service;

import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BulletinTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** H2: the followed community's bulletins, newest first; a row opens the full text. */
	@Test
	public void listsBulletinsAndOpensOne() {
		BulletinActivity a = Robolectric.buildActivity(BulletinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gglist);
		await(() -> list.getAdapter() != null);
		// Three bulletins plus the footer row.
		assertEquals(3 + 1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("端午节活动", text(row, R.id.itembText));
		assertEquals("2024-05-20", text(row, R.id.textViewbtime));
		assertEquals("端午节小区广场包粽子活动，欢迎参加。", text(row, R.id.itembContent));
		// Position 1 selects the second bulletin, which the detail screen shows; the row view
		// passed is only the clicked view.
		list.performItemClick(row, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BullTotalActivity.class.getName(), next.getComponent().getClassName());
		BullTotalActivity t = Robolectric.buildActivity(BullTotalActivity.class, next).setup().get();
		assertEquals("电梯保养", ((TextView) t.findViewById(R.id.textViewbtt)).getText().toString());
		assertEquals("         4月12日1栋电梯例行保养，请走楼梯。", ((TextView) t.findViewById(R.id.textViewbtc)).getText().toString());
	}

	/** H2: scrolling to the footer loads the next page without holding up the screen; its rows show their content too, and the last page takes the footer away. */
	@Test
	public void nextPageShowsContent() throws Exception {
		// Adds 12 older bulletins with ids 101–112; for example, i = 1 gives id "101" released
		// "2023-01-11 08:00:00". All are older than the three existing ones, so they sort after
		// them.
		for (int i = 1; i <= 12; i++)
			StubServer.list("bulletins").put(new JSONObject().put("id", "" + (100 + i)).put("communityId", "1")
					.put("releaseTime", "2023-01-" + (10 + i) + " 08:00:00").put("title", "旧公告" + i).put("content", "内容" + i));
		BulletinActivity a = Robolectric.buildActivity(BulletinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gglist);
		await(() -> list.getAdapter() != null);
		assertEquals(10 + 1, list.getAdapter().getCount());
		// First visible 1 plus 10 visible reaches the total of 11, the footer; the idle scroll
		// state 0 then starts the next-page load.
		a.onScroll(list, 1, 10, 11);
		a.onScrollStateChanged(list, 0);
		long t = System.currentTimeMillis();
		await(() -> RequestTest.later(() -> list.getCount() - list.getFooterViewsCount() == 15));
		// The load must finish within 3 s of the scroll, showing it does not block the screen.
		assertTrue(System.currentTimeMillis() - t < 3000);
		// All 15 bulletins with no footer: the last page removed it.
		assertEquals(15, list.getAdapter().getCount());
		// Index 12 counts from 3 for 旧公告12 down one per row, so it is 旧公告3.
		View row = list.getAdapter().getView(12, null, list);
		assertEquals("旧公告3", text(row, R.id.itembText));
		assertEquals("内容3", text(row, R.id.itembContent));
	}

	/** H2: two dates picked → the search screen lists only bulletins released between them. */
	@Test
	public void searchesBetweenTwoDates() {
		BulletinActivity a = Robolectric.buildActivity(BulletinActivity.class).setup().get();
		a.findViewById(R.id.imageViewqur).performClick();
		// DatePickerDialog months are zero-based, so month 3 is April and the start extra is
		// "2024-04-01".
		pick(2024, 3, 1);
		pick(2024, 3, 30);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("2024-04-01", next.getStringExtra("start"));
		BulletinActivity s = Robolectric.buildActivity(BulletinActivity.class, next).setup().get();
		assertEquals(View.GONE, s.findViewById(R.id.imageViewqur).getVisibility());
		ListView list = (ListView) s.findViewById(R.id.gglist);
		await(() -> list.getAdapter() != null);
		// Only one bulletin falls in April 1–30, plus the footer.
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals("电梯保养", text(list.getAdapter().getView(0, null, list), R.id.itembText));
	}

	/**
	 * Sends a down and then an up event 5 px inside the child's top-left corner, advancing the
	 * main looper between and after them so the ListView's delayed tap handling runs.
	 */
	static void tap(ListView list, View child) {
		float x = child.getLeft() + 5, y = child.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Sets a date on the most recent dialog, presses its positive button and idles the looper so
	 * the listener's work completes.
	 */
	static void pick(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** H2: tapping the "loading" footer under the rows opens nothing and does not crash. */
	@Test
	public void tapOnFooterIsHarmless() {
		BulletinActivity a = Robolectric.buildActivity(BulletinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gglist);
		// Four children: three rows and the footer at index 3.
		await(() -> list.getAdapter() != null && list.getChildCount() == 4);
		View footer = list.getChildAt(3);
		tap(list, footer);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// A tap on a real row does start an activity, so the empty result above comes from the
		// footer and not from the tap helper.
		tap(list, list.getChildAt(0));
		assertNotNull(shadowOf(a).getNextStartedActivity());
	}
}
