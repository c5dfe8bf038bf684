/*
 * One Robolectric test of the update screen: it is started with the "downloadUrl" the stub holds
 * for the user, and the test waits until it starts the installer. The test then checks the
 * installer intent (view action, package MIME type, file URI of update.apk in the app's files
 * directory) and checks that the saved bytes equal the stub's file for the URL's path. The
 * progress bar in the dialog must read 100 and the dialog must be closed.
 */
package com.activity.service;

import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyretro.homeContrl.R;
import com.cyretro.homeContrl.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewUpdateActivityTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** I1: the update screen downloads the file at "downloadUrl" with its progress into the app's storage, then opens the installer. */
	@Test
	public void downloadsUpdateWithProgressThenOpensInstaller() throws Exception {
		String url = StubServer.data.getJSONObject("person").getString("downloadUrl");
		NewUpdateActivity a = Robolectric.buildActivity(NewUpdateActivity.class,
				new Intent().putExtra("downloadUrl", url)).setup().get();
		assertEquals("如果取消下载请返回", ((TextView) a.findViewById(R.id.updateMsg)).getText().toString());
		// The progress bar lives in the latest alert dialog, not in the activity layout.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) d.findViewById(R.id.progress);
		// Peeking leaves the intent in place for the getNextStartedActivity call that follows.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(a.getFilesDir(), "update.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		// The stub keys its files by URL path only.
		assertArrayEquals(StubServer.files.get(Uri.parse(url).getPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(100, progress.getProgress());
		assertFalse(d.isShowing());
	}
}
