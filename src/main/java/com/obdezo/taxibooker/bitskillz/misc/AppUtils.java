/*
 * Static helpers shared across screens: null-aware string checks, an error-level log block that is
 * easy to spot, hiding child views by id, and converting an Android Location into a Maps LatLng.
 * The helpers hold no state.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obdezo.taxibooker.utils.Validate;

public class AppUtils {

	public static class StringUtils {
		public static boolean isEmpty(CharSequence str) {
			// Treats null and zero-length text alike; whitespace-only text such as " " is not
			// empty.
			if (str == null || str.length() == 0)
				return true;
			else
				return false;
		}

		/**
		 * Returns the object as a String when it is one and null otherwise, so an Integer 5 gives
		 * null rather than "5".
		 */
		public static String castStringObjectAsString(Object property) {
			String data = null;
			if (property != null && property instanceof String) {
				data = (String) property;
			}
			return data;
		}

        public static boolean validEmailInput(String enterEmail) {
            // The null and length checks run first, so Validate.validateEmail only ever receives a
            // non-empty string.
            return enterEmail != null && enterEmail.length() > 0 && Validate.validateEmail(enterEmail);
        }

	}

	/**
	 * Logs at error level so the block shows under any log filter: a dashed rule, the message, ten
	 * empty lines, then another rule.
	 */
	public static void LogObvious(String message) {
		Log.e(AppConstants.TAG,
				"------------------------------------------------------------");
		Log.e(AppConstants.TAG, message);
		for (int j = 0; j < 10; j++) {
			Log.e(AppConstants.TAG, "");
		}
		Log.e(AppConstants.TAG,
				"------------------------------------------------------------");
	}

	public static class ViewUtils {

		/**
		 * Ids not found under parentView are skipped, so a layout lacking some of them causes no
		 * error.
		 */
		public static void hideChildViews(View parentView, int[] viewIds) {
			View childView = null;
			for (int i : viewIds) {
				childView = parentView.findViewById(i);
				if (childView != null) {
					childView.setVisibility(View.GONE);
				}
			}
		}

		public static void hideEmptyChildTextView(View parentView, int viewId) {
			View childView = parentView.findViewById(viewId);
			if (childView != null) {
				// The view found must be a TextView; any other view type makes this cast throw
				// ClassCastException.
				if (StringUtils.isEmpty(((TextView) childView).getText())) {
					childView.setVisibility(View.GONE);
				} else {
					childView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * location must be non-null; only latitude and longitude are copied.
	 */
	public static LatLng getLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

}
