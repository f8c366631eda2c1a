/*
 * Turns booking values into display text using string resources from the injected Application. A
 * pickup Calendar becomes either the localised "now" label or a day, month and time string. A
 * payment method becomes its localised name.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.app.Application;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingPaymentMethod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Formatter {
    @Inject
    Application application;

    public String formatPickupDate(Calendar calendar) {
        // A Calendar whose HOUR_OF_DAY field has not been set is treated as an immediate booking
        // and shown with the booking_time_now string; calendar must be non-null.
        if (!calendar.isSet(Calendar.HOUR_OF_DAY)) {
            return application.getString(R.string.booking_time_now);
        } else {
            return dateAndTimeFormat().format(calendar.getTime());
        }
    }

    /**
     * Returns a new SimpleDateFormat on every call, so no formatter instance is shared between
     * callers.
     */
    public static DateFormat dateAndTimeFormat() {
        return new SimpleDateFormat("d MMM H:mm a");
    }

    public String formatPaymentType(BookingPaymentMethod paymentType) {
        String result;
        // A null paymentType throws NullPointerException at the switch; constants other than Cash,
        // Account and Card give an empty string.
        switch (paymentType) {
            case Cash:
                result = application.getString(R.string.payment_type_cash);
                break;
            case Account:
                result = application.getString(R.string.payment_type_account);
                break;
            case Card:
                result = application.getString(R.string.payment_type_card);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }
}
