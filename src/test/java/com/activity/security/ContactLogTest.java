/*
 * Tests the alarm contact screen and the host log screen against StubServer, started and signed
 * into by setUp. The contact tests edit the three number fields and check both the toast and the
 * contacts record StubServer keeps for the host, including refusals made before any request. The
 * log test walks the paged list forward with the more control until it is disabled, then back to
 * the first page with refresh.
 */
package com.activity.security;

import static com.cyretro.homeContrl.TestSupport.text;
import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactLogTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** G4: the host's alarm numbers load; edited numbers are saved on the host. */
	@Test
	public void editContacts() throws Exception {
		ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
		await(() -> text(c, R.id.contactTelone).equals("13812345678"));
		// Numbers that are not set load as empty fields.
		assertEquals("", text(c, R.id.contactTeltwo));
		((EditText) c.findViewById(R.id.contactTeltwo)).setText("15912345678");
		((EditText) c.findViewById(R.id.contactTelthree)).setText("87654321");
		c.findViewById(R.id.contactSubmit).performClick();
		awaitToast("添加成功！");
		JSONObject saved = StubServer.find("contacts", "hostId", "H1001");
		assertEquals("15912345678", saved.getString("contact2"));
		assertEquals("87654321", saved.getString("contact3"));

		// A new screen reloads from StubServer, so the third number showing proves it was saved.
		ContactActivity again = Robolectric.buildActivity(ContactActivity.class).setup().get();
		await(() -> text(again, R.id.contactTelthree).equals("87654321"));
	}

	/** A bad number is refused and cleared, and none at all is refused, before any request. */
	@Test
	public void contactRefusals() throws Exception {
		ContactActivity c = Robolectric.buildActivity(ContactActivity.class).setup().get();
		await(() -> text(c, R.id.contactTelone).equals("13812345678"));
		((EditText) c.findViewById(R.id.contactTeltwo)).setText("12345");
		c.findViewById(R.id.contactSubmit).performClick();
		awaitToast("请输入有效的手机号码！");
		// The refused number is also cleared from its field.
		assertEquals("", text(c, R.id.contactTeltwo));
		((EditText) c.findViewById(R.id.contactTelone)).setText("");
		c.findViewById(R.id.contactSubmit).performClick();
		awaitToast("未输入联系人！");
		// The first number on StubServer is unchanged, so neither refusal sent an update.
		assertEquals("13812345678", StubServer.find("contacts", "hostId", "H1001").getString("contact1"));
	}

	/**
	 * Adapter items are maps with the row text under recv; String.valueOf turns a missing key into
	 * the text null.
	 */
	static String row(ListView l, int i) {
		return String.valueOf(((Map<?, ?>) l.getAdapter().getItem(i)).get("recv"));
	}

	/** G4: the host log page by page, newest first; at the last page "more" stops; refresh starts over. */
	@Test
	public void logPages() throws Exception {
		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		ListView list = (ListView) log.findViewById(R.id.logMeslistView);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("2024-03-03 19:00:00 布防（zhangsan）", row(list, 0));
		log.findViewById(R.id.logMore).performClick();
		// A count of 2 means the next page replaces the list rather than adding to it.
		await(() -> list.getAdapter().getCount() == 2);
		assertEquals("2024-03-01 08:00:00 撤防（zhangsan）", row(list, 1));
		log.findViewById(R.id.logMore).performClick();
		// Checked without waiting: at the last page the tap shows the toast at once.
		assertTrue(ShadowToast.showedToast("已经到最后一页了 ！"));
		// The more control is greyed and stops taking taps.
		assertEquals(Color.GRAY, ((TextView) log.findViewById(R.id.logMoreText)).getCurrentTextColor());
		assertFalse(log.findViewById(R.id.logMore).isClickable());

		log.findViewById(R.id.logRefresh).performClick();
		await(() -> list.getAdapter().getCount() == 5);
		assertEquals("2024-03-03 19:00:00 布防（zhangsan）", row(list, 0));
		// Refresh restores the white text and clickability along with the first page.
		assertEquals(Color.WHITE, ((TextView) log.findViewById(R.id.logMoreText)).getCurrentTextColor());
		assertTrue(log.findViewById(R.id.logMore).isClickable());
	}
}
