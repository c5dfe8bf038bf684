package com.cyretro.homeContrl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.java.CjsonHandler;
import com.java.app.Capp;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Shared test steps: the stand-in server, a signed-in user, and waiting on request threads. */
public class TestSupport {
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
