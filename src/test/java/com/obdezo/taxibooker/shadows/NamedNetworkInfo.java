/*
 * Gives every shadowed NetworkInfo a type name chosen by its type: Wi-Fi reports "WIFI", and every
 * other type, ethernet or Bluetooth included, reports "MOBILE".
 */
package com.obdezo.taxibooker.shadows;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Robolectric's network infos have no type name; a device's always have one. */
@Implements(NetworkInfo.class)
public class NamedNetworkInfo extends ShadowNetworkInfo {
	@RealObject
	private NetworkInfo real;

	@Implementation
	protected String getTypeName() {
		return real.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
