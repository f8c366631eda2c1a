/*
 * Contract for a view that lists recent and quick addresses: supplies both lists, fills in headers
 * and receives clicked rows.
 */
package com.obdezo.taxibooker.bitskillz.booking.address;

import android.view.View;
import android.widget.TextView;

import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.RecentLocations;

import java.util.ArrayList;

public interface RecentQuickAddressView {
	void onAddressClicked(View view);
	void setHeader(TextView header, String text);
	RecentLocations recentLocations();
	ArrayList<BookingQuickLocation> quickLocations();
}
