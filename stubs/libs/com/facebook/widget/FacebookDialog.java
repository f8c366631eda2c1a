// Stand-in for the Facebook SDK (com.facebook.widget.FacebookDialog): hands a share to the installed Facebook app as an ACTION_SEND intent.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);
		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	/** True when the Facebook app is installed. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			// The features argument is ignored and installation alone decides; the SDK also checks
			// whether the installed app's version supports each requested feature.
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/** Starts the Facebook app for a result; the returned call is matched in UiLifecycleHelper.onActivityResult. */
	public PendingCall present() {
		PendingCall call = new PendingCall(0xFACE);
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String caption;
		private String description;
		private String link;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setCaption(String caption) {
			this.caption = caption;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		/** The caption goes as the subject, the description and link as the text. */
		public FacebookDialog build() {
			Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(FACEBOOK_PACKAGE)
					.putExtra(Intent.EXTRA_SUBJECT, caption)
					.putExtra(Intent.EXTRA_TEXT, description == null ? link : description + "\n" + link);
			return new FacebookDialog(activity, intent);
		}
	}
}
