/*
 * Checks the ad home screen. Its ViewPager banner has three pages with one dot image each, and the
 * focused dot follows the current page. A category tile starts the category ad list. setUp sets
 * the followed community to 1, which the tile passes on as the area extra.
 */
package com.cyretro.homeContrl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ad.ADCatListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001").setGZCommunityID("1");
	}

	/**
	 * Reads which drawable resource the dot's image was made from, so focus and blur are compared
	 * as resource ids rather than as bitmaps.
	 */
	private static int dotRes(ViewGroup dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** C1: the banner pages with their dots; a category tile opens its ad list in the followed community. */
	@Test
	public void bannerDotsFollowPageAndTileOpensCategoryList() {
		ADActivity home = Robolectric.buildActivity(ADActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.adv_pager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.banner_dian_focus, dotRes(dots, 0));
		assertEquals(R.drawable.banner_dian_blur, dotRes(dots, 1));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.banner_dian_blur, dotRes(dots, 0));
		assertEquals(R.drawable.banner_dian_focus, dotRes(dots, 1));

		// Tile cat3 sends cid "3" together with the followed community as area.
		home.findViewById(R.id.cat3).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ADCatListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("cid"));
		assertEquals("1", next.getStringExtra("area"));
	}
}
