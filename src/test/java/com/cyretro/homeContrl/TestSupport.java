package com.cyretro.homeContrl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.java.CjsonHandler;
import com.java.app.Capp;
import com.java.thread.CHandleUrlForSmartCommunityThread;
import com.java.thread.CHandleUrlForSmartMangerThread;
import com.java.thread.CHandleUrlThread;
import com.java.thread.UploadUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Shared test steps: the stand-in server, a signed-in user, and waiting on request threads. The
 * tests extend it so that each test's requests are answered within that test.
 */
public class TestSupport {
	/**
	 * Lets the requests a test started finish and their replies reach their screens, so that no
	 * reply lands in the next test. The pollers (CListen...Thread) run on and are left alone.
	 */
	@After
	public void settle() throws InterruptedException {
		for (int round = 0; round < 10; round++) {
			boolean waited = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof CHandleUrlThread || t instanceof CHandleUrlForSmartCommunityThread
						|| t instanceof CHandleUrlForSmartMangerThread || t instanceof UploadUtil
						|| t.getClass().getEnclosingClass() == AsynImageLoader.class) {
					t.join(10000);
					waited = true;
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!waited)
				return;
		}
	}

	/** Starts the stand-in server once per JVM and puts its state back to the seed. */
	public static void server() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/** As LoginActivity leaves things after a good login, with the user's default host chosen. */
	public static Capp signIn(String username, String password, String hostId) {
		Capp app = (Capp) RuntimeEnvironment.getApplication();
		app.setUsername(username);
		app.setPassword(password);
		app.getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putString("username", username)
				.putString("password", password).putString("HostID", hostId).commit();
		new CjsonHandler().setHostId(hostId);
		return app;
	}

	/** Types text into one of the screen's EditTexts. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text a view below root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The first view under root whose text is t, or null. */
	public static TextView withText(View root, String t) {
		if (root instanceof TextView && t.equals(((TextView) root).getText().toString()))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView v = withText(((ViewGroup) root).getChildAt(i), t);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast with this text, plain or the app's own (ChandleException's custom view). */
	public static void awaitToast(String text) {
		await(() -> {
			if (ShadowToast.showedToast(text))
				return true;
			for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				if (t.getView() != null && text.equals(((TextView) t.getView().findViewById(R.id.toastll)).getText().toString()))
					return true;
			}
			return false;
		});
	}
}
