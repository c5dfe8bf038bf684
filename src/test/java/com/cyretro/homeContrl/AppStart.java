package com.cyretro.homeContrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric, lets the splash pass, and prints the screen that
 * is up and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		stub.StubServer.start();
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(splash);
		Intent[] next = new Intent[1];
		TestSupport.await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		print(Robolectric.buildActivity(screen, next[0]).setup().get());
	}

	private static void print(Activity a) {
		System.out.println("== screen up: " + a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView());
	}

	private static void texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
			if (!s.isEmpty())
				System.out.println("   " + v.getClass().getSimpleName() + ": " + s);
		} else if (v.getContentDescription() != null) {
			System.out.println("   " + v.getClass().getSimpleName() + ": " + v.getContentDescription());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
		}
	}
}
