/*
 * Two checks of the web screens. ADWebActivity loads the market page into its WebView when
 * created. TempActivity lists six shops, and a row starts webadActivity on that shop's page. Each
 * loaded address is read from the WebView's Robolectric shadow.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdWebTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** C3: the market screen asks for the market page. */
	@Test
	public void marketScreenLoadsMarketPage() {
		ADWebActivity web = Robolectric.buildActivity(ADWebActivity.class).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webViewad);
		assertEquals("http://my.portal.example/phoneMarket/index.html", shadowOf(view).getLastLoadedUrl());
	}

	/** C3: a shop of the list opens its page in the web screen. */
	@Test
	public void shopListOpensShopPage() {
		TempActivity shops = Robolectric.buildActivity(TempActivity.class).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.adlist);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Demo Shop 3", ((TextView) list.getChildAt(2).findViewById(R.id.textViewad1)).getText().toString());
		// Position 2 is the third row, titled "Demo Shop 3". Its URL carries shop_id=2, so the id
		// does not follow the title's number.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = shadowOf(shops).getNextStartedActivity();
		assertEquals(webadActivity.class.getName(), next.getComponent().getClassName());
		webadActivity page = Robolectric.buildActivity(webadActivity.class, next).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		assertEquals("http://shop2.example/shop/view_shop.htm?shop_id=2", shadowOf(view).getLastLoadedUrl());
	}
}
