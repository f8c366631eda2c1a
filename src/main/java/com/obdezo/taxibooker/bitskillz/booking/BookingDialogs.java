/*
 * Shows booking alert dialogs through the AlertDialogs helpers, building the messages from a
 * booking's id, security code and promo code.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.gui.AlertDialogs;
import com.obdezo.taxibooker.bitskillz.misc.AppUtils;
import com.obdezo.taxibooker.model.Booking;

public class BookingDialogs extends AlertDialogs {

	public void showErrorDialog(String errorMsg) {
		showOKDialog("Booking", "Problem creating booking.\n\n" + errorMsg);
	}

	public void showBookingSuccess(Booking booking, DialogInterface.OnClickListener onOk) {
		StringBuffer msg = new StringBuffer();
		msg.append("Created booking #" + booking.bookingId());
		// Optional lines are added only when non-empty. For example, booking 42 with security code
		// X and no promo gives "Created booking #42" followed by "Security Code X".
		if (!AppUtils.StringUtils.isEmpty(booking.securityCode())) {
			msg.append("\nSecurity Code " + booking.securityCode());
		}
		if (!AppUtils.StringUtils.isEmpty(booking.promoCode())) {
			msg.append("\n" + booking.promoCode());
		}
		showOKDialog("Booking", msg.toString());
		// This dialog reports the OK press to onOk; it is built against the parent activity of
		// context.
		createAndShow(new AlertDialog.Builder(context.getParent())
			.setTitle("Booking")
			.setMessage(msg.toString())
			.setPositiveButton(context.getParent().getText(R.string.ok), onOk)
		);
	}

	public void showBookingCancelled(Booking booking) {
		showOKDialog("Booking", "Booking #" + booking.bookingId() + " cancelled.");
	}

}
