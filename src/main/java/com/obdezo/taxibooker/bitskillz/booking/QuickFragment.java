/*
 * Fragment that lists quick locations as tappable two-line cells under a "Quick" header. Its data,
 * header text and click handling come from a RecentQuickAddressView, which is passed to the
 * constructor or, after the system re-creates the fragment, taken from the host activity in
 * onViewCreated. On every resume it fetches the list again and rebuilds the table, or hides the
 * header and table when the list is empty.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.booking.address.AddressLocationHelper;
import com.obdezo.taxibooker.bitskillz.booking.address.RecentQuickAddressView;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityGroupEx;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;

import java.util.ArrayList;
import java.util.ListIterator;

import roboguice.fragment.RoboFragment;

public class QuickFragment extends RoboFragment {
    /**
     * Group, activity id and tab are kept from the constructor; the no-argument constructor leaves
     * all of them null.
     */
    private final ActivityGroupEx group;
    private final String activityId;
    private final ActivityTabType parentTab;
    /**
     * Not final, because onViewCreated fills it from the host activity when it is null.
     */
    private RecentQuickAddressView recentQuickAddressView;

    private TextView quickHeader;
    private LinearLayoutEx quickTable;

    /**
     * The system re-creates this fragment from saved state through the no-argument constructor;
     * the host activity is then the view. The referenced activity is also held directly.
     */
    public QuickFragment() {
        this(null, null, null, null);
    }

    public QuickFragment(ActivityGroupEx group, String activityId,
                         ActivityTabType parentTab,
                         RecentQuickAddressView pickupBookingActivity) {
        this.group = group;
        this.activityId = activityId;
        this.parentTab = parentTab;
        this.recentQuickAddressView = pickupBookingActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quick_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (recentQuickAddressView == null) {
            // The cast fails with ClassCastException if the host activity does not implement
            // RecentQuickAddressView.
            recentQuickAddressView = (RecentQuickAddressView) getActivity();
        }
        quickHeader = (TextView) view.findViewById(R.id.quickHeader);
        quickTable = (LinearLayoutEx) view.findViewById(R.id.quickTable);

        // The view formats "Quick %s"; PickupBookingActivity inserts its pickups string.
        recentQuickAddressView.setHeader(quickHeader, "Quick %s");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing here picks up list changes made while the fragment was paused.
        updateQuickLocations();
    }

    private void updateQuickLocations() {
        ArrayList<BookingQuickLocation> quickDestinations = recentQuickAddressView.quickLocations();
        // quickLocations must not return null; PickupBookingActivity returns an empty list when
        // the response is missing.
        if (quickDestinations.isEmpty()){
            hideQuickLocationsView();
        }
        else {
            showQuickLocationsView();
            // Old cells are removed first because this runs on every resume.
            quickTable.removeAllViews();
            ListIterator<BookingQuickLocation> QuickDestinationIterator = quickDestinations.listIterator();
            while (QuickDestinationIterator.hasNext()) {
                BookingQuickLocation CurrentQuickLocation = QuickDestinationIterator.next();

                TwoLineTableCell quickDestinationCell = new TwoLineTableCell(getActivity());
                quickDestinationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
                // The title and description come from AddressLocationHelper's first and second
                // lines for the location.
                quickDestinationCell.setTitle(AddressLocationHelper.getLine1(CurrentQuickLocation));
                quickDestinationCell.setDesc(AddressLocationHelper.getLine2(CurrentQuickLocation));
                quickDestinationCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the clicked cell itself, and the receiver reads the location from
                        // its tag.
                        recentQuickAddressView.onAddressClicked(v);
                    }
                });
                // PickupBookingActivity casts this tag to IAddressDetails, so each quick location
                // must be usable as one.
                quickDestinationCell.setTag(CurrentQuickLocation);
                quickTable.addView(quickDestinationCell);
            }

            quickTable.updateTable();
        }
    }

    private void showQuickLocationsView() {
        quickHeader.setVisibility(View.VISIBLE);
        quickTable.setVisibility(View.VISIBLE);
    }

    private void hideQuickLocationsView() {
        quickHeader.setVisibility(View.GONE);
        quickTable.setVisibility(View.GONE);
    }

    /**
     * Factory used by PickupBookingActivity; it does the same as the four-argument constructor.
     */
    public static QuickFragment getInstance(ActivityGroupEx group, String activityId,
                                            ActivityTabType parentTab,
                                            RecentQuickAddressView pickupBookingActivity) {
        return new QuickFragment(group, activityId, parentTab, pickupBookingActivity);
    }
}
