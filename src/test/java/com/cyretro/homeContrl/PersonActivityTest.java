/*
 * Tests the personal tab against StubServer: the shown name, followed community and head picture;
 * the update row, whose icon and target follow the "version" in the server's "person" record; the
 * pick, crop and upload path for a new head picture; and the gateway row's route to the host
 * lists. Pictures and icons load off the main thread, so tests poll with await, which idles the
 * main looper between checks.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static com.cyretro.homeContrl.TestSupport.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.security.HostIdActivity;
import com.activity.security.OtherHostIdActivity;
import com.activity.service.NewUpdateActivity;
import com.java.app.Capp;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest extends TestSupport {
	private Capp app;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = TestSupport.signIn("zhangsan", "abc123", "H1001");
		// The followed community is set on the app object before the tab opens, and the tab shows
		// this name.
		app.setGZCommunity("阳光小区");
	}

	/**
	 * Returns null unless a BitmapDrawable is shown, so callers can tell a loaded picture by its
	 * bitmap width.
	 */
	private static Bitmap shown(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * Returns the resource id the update icon was made from, or 0 with no drawable, so waits can
	 * compare it with drawable ids.
	 */
	private static int updateIcon(Activity a) {
		ImageView update = (ImageView) a.findViewById(R.id.imageViewGUpdate);
		return update.getDrawable() == null ? 0 : shadowOf(update.getDrawable()).getCreatedFromResId();
	}

	/** I1: name, followed community and head picture shown; a newer version marks the row and opens the download. */
	@Test
	public void showsUserAndHeadAndOpensNewVersion() throws Exception {
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("zhangsan", ((TextView) p.findViewById(R.id.textViewuser)).getText().toString());
		assertEquals("阳光小区", ((TextView) p.findViewById(R.id.cellname)).getText().toString());
		ImageView head = (ImageView) p.findViewById(R.id.imghead11);
		// The wait ends only when a 48-pixel-wide bitmap is shown, the width expected of the head
		// picture the server provides.
		await(() -> shown(head) != null && shown(head).getWidth() == 48);
		// gepic5 marks a newer version; the next test expects gepic4 when the version is current.
		await(() -> updateIcon(p) == R.drawable.gepic5);
		p.findViewById(R.id.textViewup).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(NewUpdateActivity.class.getName(), next.getComponent().getClassName());
		// The download screen receives the URL from the server's "person" record unchanged.
		assertEquals(StubServer.data.getJSONObject("person").getString("downloadUrl"), next.getStringExtra("downloadUrl"));
	}

	/** I1: with the current version the row shows the "update" dialog and starts nothing. */
	@Test
	public void currentVersionShowsUpdateDialog() throws Exception {
		// The version is changed before the screen opens, so the screen's version check finds
		// nothing newer.
		StubServer.data.getJSONObject("person").put("version", "1.0");
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		await(() -> updateIcon(p) == R.drawable.gepic4);
		p.findViewById(R.id.textViewup).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前已是最新版本", ((TextView) d.getWindow().findViewById(R.id.updateMsg)).getText().toString());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** I1: a picked and cropped picture is saved, uploaded to YZUploadPic and then shown as the head picture. */
	@Test
	public void pickedHeadPictureIsUploadedAndShown() throws Exception {
		// Snapshotting the stored file keys lets the upload's new key be found by set difference
		// later.
		Set<String> before = new HashSet<String>(StubServer.files.keySet());
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		ImageView head = (ImageView) p.findViewById(R.id.imghead11);
		head.performClick();
		IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The pick result carries a content URI, and the screen answers by starting a crop for a
		// result.
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A 150×150 red bitmap in the "data" extra acts as the cropped picture.
		Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		awaitToast("上传头像成功");
		Set<String> added = new HashSet<String>(StubServer.files.keySet());
		added.removeAll(before);
		File saved = new File(Environment.getExternalStorageDirectory() + "/SmartHome/ScreenImages/touxiang.png");
		// The uploaded bytes must equal those of the file the screen saved under external storage;
		// the single new key is taken with iterator().next().
		assertArrayEquals(Files.readAllBytes(saved.toPath()), StubServer.files.get(added.iterator().next()));
		// Width 150 tells the cropped picture apart from the 48-pixel one shown at start.
		await(() -> shown(head) != null && shown(head).getWidth() == 150);
		// The next time the tab opens, the server names the uploaded picture as the head picture.
		ImageView again = (ImageView) Robolectric.buildActivity(PersonActivity.class).setup().get().findViewById(R.id.imghead11);
		await(() -> shown(again) != null && shown(again).getWidth() == 150);
	}

	/** I4: the gateway row opens the host choice: own hosts or hosts others share. */
	@Test
	public void gatewayRowOpensOwnOrSharedHosts() {
		PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
		p.findViewById(R.id.textViewwangguan).performClick();
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(SelectHostActivity.class.getName(), next.getComponent().getClassName());
		// The host choice is built from the intent the tab started, as the system would do.
		SelectHostActivity s = Robolectric.buildActivity(SelectHostActivity.class, next).setup().get();
		s.findViewById(R.id.buttonmyhost).performClick();
		assertEquals(HostIdActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.buttonotherhost).performClick();
		assertEquals(OtherHostIdActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
