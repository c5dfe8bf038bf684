/*
 * Tests Cmenu on a MessageActivity. The settings dialog's items, by position, open five screens,
 * and the log-off item, once confirmed, clears the saved password while keeping the username,
 * stops the push manager and finishes the screen.
 */
package com.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.activity.security.AddDeviceActivity;
import com.activity.security.CameraMangerActivity;
import com.activity.security.ContactActivity;
import com.activity.security.HostIdActivity;
import com.activity.security.LogActivity;
import com.cyretro.homeContrl.MessageActivity;
import com.cyretro.homeContrl.TestSupport;
import com.igexin.slavesdk.MessageManager;
import com.java.app.Capp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** B4: the settings helper opens the five entries' screens; its log-off clears the password. */
@RunWith(RobolectricTestRunner.class)
public class CmenuTest extends TestSupport {
	private Capp app;
	/**
	 * The activity Cmenu is built on; started activities and finishing are read from its shadow.
	 */
	private MessageActivity screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		app = TestSupport.signIn("zhangsan", "abc123", "H1001");
		screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	@Test
	public void settingsEntriesOpenTheirScreens() {
		// The array order matches the dialog's item positions 0 to 4.
		Class<?>[] screens = { AddDeviceActivity.class, ContactActivity.class, LogActivity.class, HostIdActivity.class,
				CameraMangerActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// A new dialog is shown for each entry, and getLatestAlertDialog picks up that one.
			new Cmenu(screen).showSysSetDialog();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void logOffClearsPasswordStopsPushAndExits() {
		// The push manager is started first, so log-off has something to stop; its private
		// "running" field is read back by reflection.
		MessageManager.getInstance().initialize(app);
		new Cmenu(screen).showCancel();
		// Item 1 is log-off, which opens a confirm dialog whose positive button must be pressed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs work the confirm posted before the preferences are checked.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sp = app.getSharedPreferences("SP", Context.MODE_PRIVATE);
		assertFalse(sp.contains("password"));
		assertEquals("zhangsan", sp.getString("username", ""));
		assertFalse((Boolean) ReflectionHelpers.getField(MessageManager.getInstance(), "running"));
		assertTrue(screen.isFinishing());
	}
}
