// Stand-in for card.io (io.card.payment.CardIOActivity): instead of scanning with the camera, a plain screen where the card is typed in; Done returns a CreditCard under EXTRA_SCAN_RESULT.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CardIOActivity extends Activity {
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
	public static final String EXTRA_APP_TOKEN = "io.card.payment.appToken";
	public static final String EXTRA_GUIDE_COLOR = "io.card.payment.guideColor";
	public static final String EXTRA_USE_CARDIO_LOGO = "io.card.payment.useCardIOLogo";
	public static final String EXTRA_SUPPRESS_CONFIRMATION = "io.card.payment.suppressConfirmation";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";

	private EditText number, month, year, cvv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera options (token, guide colour, logo, confirmation, manual entry) have no use
		// here; expiry and CVV fields are shown only when the caller requires them.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		number = field(layout, "Card number", 19);
		if (getIntent().getBooleanExtra(EXTRA_REQUIRE_EXPIRY, false)) {
			month = field(layout, "Expiry month (MM)", 2);
			year = field(layout, "Expiry year (YYYY)", 4);
		}
		if (getIntent().getBooleanExtra(EXTRA_REQUIRE_CVV, false)) {
			cvv = field(layout, "CVV", 4);
		}
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any input is accepted, even an empty number; card.io's manual entry checks the
				// number and expiry before it returns.
				CreditCard card = new CreditCard(number.getText().toString(), toInt(month), toInt(year),
						cvv == null ? null : cvv.getText().toString());
				// RESULT_OK here; card.io reports a card with its own RESULT_CARD_INFO code.
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, card));
				finish();
			}
		});
		layout.addView(done);
		setContentView(layout);
	}

	private EditText field(LinearLayout layout, String hint, int maxDigits) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxDigits) });
		layout.addView(field);
		return field;
	}

	/** 0, an invalid month or year, for a field that is absent or empty. */
	private static int toInt(EditText field) {
		return field == null || field.length() == 0 ? 0 : Integer.parseInt(field.getText().toString());
	}
}
