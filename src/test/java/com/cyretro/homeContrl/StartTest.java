/*
 * Tests the app start. With a user signed in, the splash screen must store a push client id in the
 * "SP" preferences, the same id must reach that user's clientID field on StubServer, and the
 * splash must finish after starting LoginActivity.
 */
package com.cyretro.homeContrl;

import static com.cyretro.homeContrl.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		TestSupport.signIn("zhangsan", "abc123", "H1001");
	}

	/** A1: the splash starts push, the client id reaches the receiver and the server, then login opens. */
	@Test
	public void splashHandsOnClientIdAndOpensLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		// The client id arrives asynchronously, so the test waits until it is non-empty before
		// reading it.
		await(() -> !app.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("clientid", "").isEmpty());
		String cid = app.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("clientid", "");
		// The id the server stored must equal the one kept locally, so it was passed on unchanged.
		assertEquals(cid, StubServer.find("users", "username", "zhangsan").getString("clientID"));
		// The splash finishes only after its delay, so this waits on isFinishing, then reads the
		// intent it started.
		await(welcome::isFinishing);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
