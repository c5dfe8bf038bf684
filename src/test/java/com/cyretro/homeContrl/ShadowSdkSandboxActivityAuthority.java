/*
 * Robolectric shadow for the platform class SdkSandboxActivityAuthority, which is not in the
 * public SDK (isInAndroidSdk is false); its one check is replaced.
 */
package com.cyretro.homeContrl;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host-side fix: lets LocalActivityManager start activities on SDK 35 under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Returning false treats every intent as an ordinary activity start.
		return false;
	}
}
