// Stand-in for HockeyApp (net.hockeyapp.android.CrashManager): a crash-report service; the stand-in sends nothing.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
	public static void register(Context context, String appIdentifier) {
	}
}
