package com.ad;

import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Html;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;
import com.java.util.ImageFileCache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ADCatListActivityTest extends TestSupport {
	SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	private ADCatListActivity open(String cid, String area) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ADCatListActivity.class);
		in.putExtra("cid", cid).putExtra("area", area);
		ADCatListActivity list = Robolectric.buildActivity(ADCatListActivity.class, in).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.adlist);
		await(() -> lv.getAdapter() != null);
		return list;
	}

	private static String title(ListView lv, int row) {
		return ((TextView) lv.getChildAt(row).findViewById(R.id.itemText_title)).getText().toString();
	}

	/** C2: the category's ads of four types, ten a page, pictures downloaded and cached, a row opens the detail. */
	@Test
	public void listsAdsTenAPageWithPicturesAndOpensDetail() throws Exception {
		ADCatListActivity list = open("1", "1");
		ListView lv = (ListView) list.findViewById(R.id.adlist);
		assertEquals(10 + 1, lv.getAdapter().getCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, sp.getString("ADTime", ""));
		for (int n = 1; n <= 4; n++)
			assertEquals(3, sp.getString("sequence" + n, "").split(",").length);

		String first = title(lv, 0);
		JSONObject ad = StubServer.find("ads", "title", first);
		String img = "http://my.portal.example/SmartManage" + ad.getString("pic_url");
		ImageView pic = (ImageView) lv.getChildAt(0).findViewById(R.id.itemimg);
		await(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap() != null);
		assertNotNull(new ImageFileCache().getImage(img));
		list.onScroll(lv, 5, 6, 11);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> lv.getAdapter().getCount() == 12); // every ad shown: the footer is gone

		assertEquals(first, title(lv, 0));
		lv.getChildAt(0).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(TotalADActivity.class.getName(), detail.getComponent().getClassName());
		TotalADActivity total = Robolectric.buildActivity(TotalADActivity.class, detail).setup().get();
		assertEquals(first, ((TextView) total.findViewById(R.id.adt)).getText().toString());
		assertEquals(Html.fromHtml(ad.getString("content")).toString(), ((TextView) total.findViewById(R.id.adc)).getText().toString());
		assertEquals(ad.getString("mobile"), ((TextView) total.findViewById(R.id.totaladtel)).getText().toString());
		assertEquals(ad.getString("address"), ((TextView) total.findViewById(R.id.totaladadress)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) total.findViewById(R.id.imageViewadtpic)).getDrawable()).getBitmap());
	}

	/** C2 rule: the order drawn on a new day is stored with that day and replayed on its later visits. */
	@Test
	public void newDaysOrderIsKeptForTheDay() {
		sp.edit().putString("ADTime", "2000-01-01").putString("sequence1", "1,2,3,").commit();
		open("1", "1").finish();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sp.getString("ADTime", ""));
		for (int n = 1; n <= 4; n++)
			sp.edit().putString("sequence" + n, "3,2,1,").commit();
		ListView lv = (ListView) open("1", "1").findViewById(R.id.adlist);
		assertEquals("3,2,1,", sp.getString("sequence1", ""));
		// Type 2's ads in the server's order are ids 1, 5, 9: keys 3,2,1 put id 9 first.
		assertEquals("清真拉面", title(lv, 0));
		assertEquals("快乐火锅城", title(lv, 1));
	}

	/** C2: past thirty ads, pages of ten still load up to the last ad; the footer goes once all show. */
	@Test
	public void pagesOnPastThirtyAds() throws Exception {
		for (int i = 1; i <= 20; i++)
			StubServer.list("ads").put(new JSONObject(StubServer.find("ads", "id", "1").toString()).put("id", "" + (100 + i)).put("title", "新店" + i));
		ADCatListActivity list = open("1", "1");
		ListView lv = (ListView) list.findViewById(R.id.adlist);
		for (int shown = 10; shown < 32; shown += 10) {
			assertEquals(shown + 1, lv.getAdapter().getCount());
			list.onScroll(lv, shown - 5, 6, shown + 1);
			list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(32, lv.getAdapter().getCount());
	}

	/** C2 rule: a type whose ads come back without one of their fields still counts as answered; the others show. */
	@Test
	public void incompleteTypeStillEndsTheWait() throws Exception {
		StubServer.find("ads", "id", "2").remove("address");
		ListView lv = (ListView) open("1", "1").findViewById(R.id.adlist);
		assertEquals(9 + 1, lv.getAdapter().getCount());
	}

	/** C2 rule: a type with no ads still counts as answered; the category's other ads show, type by type. */
	@Test
	public void typesWithoutAdsStillShowTheOthers() {
		ListView lv = (ListView) open("2", "1").findViewById(R.id.adlist);
		assertEquals(2 + 1, lv.getAdapter().getCount());
		assertEquals("家家乐超市", title(lv, 0));
		assertEquals("便民百货", title(lv, 1));
		assertEquals("", sp.getString("sequence2", ""));
	}
}
