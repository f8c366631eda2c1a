/*
 * Shadows a framework class outside the public SDK, named by string, so that every intent counts
 * as not being an SDK sandbox activity intent, whatever the context and intent.
 */
package com.obdezo.taxibooker.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No intent of this app is an SDK sandbox activity; the real check fails under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSandboxActivities {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
		return false;
	}
}
