/*
 * Robolectric test that builds MnActivity, clicks its startbutton1 view, checks that the recorded
 * intent names StartActivity, then starts StartActivity from that same intent and checks that its
 * start_root view exists.
 */
package com.velribex.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyretro.homeContrl.R;

import com.cyretro.homeContrl.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** B5: the demo screen's button opens StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class MnActivityTest extends TestSupport {
	@Test
	public void startButtonOpensStartScreen() {
		MnActivity mn = Robolectric.buildActivity(MnActivity.class).setup().get();
		mn.findViewById(R.id.startbutton1).performClick();
		// Robolectric records started intents instead of launching them; this gives null when the
		// click started nothing, so the next line would then fail with a NullPointerException
		// rather than an assertion.
		Intent next = shadowOf(mn).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent passes StartActivity any extras the click put on it.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
		assertNotNull(start.findViewById(R.id.start_root));
	}
}
