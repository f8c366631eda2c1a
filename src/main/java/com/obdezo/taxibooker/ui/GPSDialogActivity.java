/*
 * Hosts nothing but one dialog. Yes opens the system location settings, no simply closes the
 * dialog, and every way the dialog can go away finishes the activity through its dismiss listener.
 */
package com.obdezo.taxibooker.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obdezo.taxibooker.R;

/**
 * Shown while GPS is off: asks whether to enable it, opens the location settings on yes, and
 * closes itself once the dialog goes away.
 */
public class GPSDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CustomDialog Dialog = new CustomDialog.Builder(this)
				.setMessage(R.string.your_gps_is_disabled_would_you_like_to_enable_it_)
				.setOkButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Settings open first; the dismiss that follows then finishes this
						// activity behind them.
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						dialog.dismiss();
					}
				})
				.setSecondOtherButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only dismisses; finishing is left to the dismiss listener.
						dialog.dismiss();
					}
				})
				.create();
		// Back, a button or an outside tap all end here, so the screen never stays empty.
		Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		Dialog.show();
	}
}
