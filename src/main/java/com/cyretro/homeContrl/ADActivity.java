/*
 * Builds the home screen: a pager of three fixed banner images with one dot per image, plus six
 * category entries. Swiping calls showDot so that the dot for the shown page is highlighted. Each
 * category view opens ADCatListActivity with its 1-based position as cid and the followed
 * community id from Capp as area.
 */
package com.cyretro.homeContrl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.ad.ADCatListActivity;
import com.java.app.Capp;

import java.util.ArrayList;

/*
 * 首页：顶部广告轮播（圆点标出当前页），六个分类入口打开该分类在关注小区的广告列表
 */
public class ADActivity extends Activity {
	private ViewPager advPager;
	private ImageView[] dots;
	private ArrayList<View> pages = new ArrayList<View>();
	private int[] banner = { R.drawable.ad1, R.drawable.ad2, R.drawable.ad3 };
	private int[] cat = { R.id.cat1, R.id.cat2, R.id.cat3, R.id.cat4, R.id.cat5, R.id.cat6 };
	private Capp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad);
		app = (Capp) getApplicationContext();
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		// One dot per banner; the loop adds a page and its dot at the same index.
		dots = new ImageView[banner.length];
		for (int i = 0; i < banner.length; i++) {
			ImageView page = new ImageView(this);
			page.setImageResource(banner[i]);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			pages.add(page);
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			group.addView(dots[i]);
		}
		// onPageSelected does not fire for the first page, so the first dot is highlighted here.
		showDot(0);
		advPager.setAdapter(new AdvAdapter());
		advPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showDot(index);
			}
		});
		for (int i = 0; i < cat.length; i++) {
			// The fourth entry sends cid "4"; the listener captures this final copy.
			final String cid = String.valueOf(i + 1);
			findViewById(cat[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(ADActivity.this, ADCatListActivity.class);
					it.putExtra("cid", cid);
					// Read at click time, so a community chosen after onCreate is used.
					it.putExtra("area", app.getGZCommunityID());
					startActivity(it);
				}
			});
		}
	}

	// 当前页的圆点高亮
	private void showDot(int index) {
		// With index 1, the second dot gets the focus image and the other two get the blur image.
		for (int i = 0; i < dots.length; i++)
			dots[i].setImageResource(i == index ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
	}

	/*
	 * 轮播图适配器
	 */
	private class AdvAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position; the list never changes, so a position always names the same
			// view.
			container.removeView(pages.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
