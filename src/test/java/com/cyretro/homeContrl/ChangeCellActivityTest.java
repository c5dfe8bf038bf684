/*
 * Robolectric tests of ChangeCellActivity, run against StubServer. Each test starts the server,
 * signs in, and copies the user's community fields from the StubServer user record into Capp. Only
 * then is the activity built. The test then clicks list rows and answers the confirmation dialog.
 * It checks the result in three places: Capp, the server's user record, and a freshly built
 * PersonActivity.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.java.app.Capp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeCellActivityTest extends TestSupport {
	/**
	 * Set by signInWithCommunity and read inside confirm's wait, so confirm only works after a
	 * sign-in in the same test.
	 */
	private Capp app;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	/** As the main screen leaves the app after reading the user's info. */
	private void signInWithCommunity(String user, String password, String hostId) throws Exception {
		app = TestSupport.signIn(user, password, hostId);
		// StubServer.find returns the user's JSON record; getString throws JSONException when a
		// field is missing, which fails the test through the declared throws Exception.
		JSONObject u = StubServer.find("users", "username", user);
		app.setGZCommunity(u.getString("GZCommunity"));
		app.setSSCommunity(u.getString("SSCommunity"));
		app.setSScommunityId(u.getString("SScommunityId"));
	}

	private static void pick(ListView list, int position) {
		// The click is held back until the list has an adapter and is VISIBLE, so a list still
		// loading or hidden is never clicked.
		await(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		shadowOf(list).performItemClick(position);
	}

	/** Answers the confirmation dialog with 是 and waits until the app holds the new followed community. */
	private void confirm(String message, String community) {
		// The latest alert dialog is the one the row click opened; message2 and positiveButton2
		// are ids inside its custom layout, not the standard AlertDialog views.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, ((TextView) d.getWindow().findViewById(R.id.message2)).getText().toString());
		d.getWindow().findViewById(R.id.positiveButton2).performClick();
		// The success toast and the new Capp value are both awaited, so the method returns only
		// after the reply has been handled.
		awaitToast("提交成功");
		await(() -> community.equals(app.getGZCommunity()));
	}

	/** I3: the nearby list puts the user's own community first; a pick becomes the followed community, shown by the person tab. */
	@Test
	public void nearbyPickBecomesFollowedCommunity() throws Exception {
		signInWithCommunity("lisi01", "lisi888", "H2001");
		ChangeCellActivity c = Robolectric.buildActivity(ChangeCellActivity.class).setup().get();
		ListView near = (ListView) c.findViewById(R.id.listView1);
		await(() -> near.getAdapter() != null);
		// For lisi01 on host H2001 the list holds exactly two rows: row 0 is the user's own
		// community with the "(所属小区)" suffix, so position 1 picks 阳光小区.
		assertEquals(2, near.getAdapter().getCount());
		assertEquals("翠湖花园(所属小区)", near.getAdapter().getItem(0));
		assertEquals("阳光小区", near.getAdapter().getItem(1));
		pick(near, 1);
		confirm("确定切换到 阳光小区？", "阳光小区");
		// The pick is also written to the server: the user record's GZCommunityId becomes "1".
		assertEquals("1", StubServer.find("users", "username", "lisi01").getString("GZCommunityId"));
		// A PersonActivity built after the change reads the updated followed community into its
		// cellname view.
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("阳光小区", ((TextView) p.findViewById(R.id.cellname)).getText().toString());
	}

	/** I3: province → city → county → community, then the pick becomes the followed community. */
	@Test
	public void regionDrillDownChangesFollowedCommunity() throws Exception {
		signInWithCommunity("zhangsan", "abc123", "H1001");
		ChangeCellActivity c = Robolectric.buildActivity(ChangeCellActivity.class).setup().get();
		// Position 0 is picked at each of the first three levels, and each pick waits until its
		// list is filled and shown.
		pick((ListView) c.findViewById(R.id.listViewc0), 0);
		pick((ListView) c.findViewById(R.id.listViewc1), 0);
		pick((ListView) c.findViewById(R.id.listViewc2), 0);
		ListView community = (ListView) c.findViewById(R.id.listViewc3);
		await(() -> community.getAdapter() != null);
		// In the community list the wanted entry sits at position 1, and that is the position
		// clicked.
		assertEquals("翠湖花园", community.getAdapter().getItem(1));
		pick(community, 1);
		confirm("确定切换到 翠湖花园？", "翠湖花园");
		// For zhangsan the server record's GZCommunityId ends as "2".
		assertEquals("2", StubServer.find("users", "username", "zhangsan").getString("GZCommunityId"));
	}
}
