/*
 * Fragment that lists recent locations as tappable two-line cells under a "Recent" header, drawing
 * its data, header text and click handling from a RecentQuickAddressView. When the system
 * re-creates it through the no-argument constructor, onViewCreated makes the host activity that
 * view. Each resume reloads the list and rebuilds the table, and hides the header and table when
 * the list is null or empty.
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
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.model.RecentLocations;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;

import java.util.ListIterator;

import roboguice.fragment.RoboFragment;

public class RecentFragment extends RoboFragment{
    /**
     * Pickup or destination, as given to the factory; it is null after the no-argument
     * constructor.
     */
    private RecentType recentType;
    private RecentQuickAddressView recentQuickAddressView;
    private TextView recentHeader;
    private LinearLayoutEx recentTable;

    /**
     * The kind of recent list the fragment is created for.
     */
    public enum RecentType {PICKUP, DESTINATION};

    /**
     * Like QuickFragment, the system re-creates this fragment through the no-argument
     * constructor, and the host activity is then the view.
     */
    public RecentFragment() {
    }

    public RecentFragment(RecentType recentType, RecentQuickAddressView recentQuickAddressView){
        this.recentType = recentType;
        this.recentQuickAddressView = recentQuickAddressView;
    }

    public static RecentFragment getInstance(RecentType recentType, RecentQuickAddressView recentQuickAddressView) {
        return new RecentFragment(recentType, recentQuickAddressView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recent_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        if (recentQuickAddressView == null) {
            // Fails with ClassCastException if the host activity does not implement
            // RecentQuickAddressView.
            recentQuickAddressView = (RecentQuickAddressView) getActivity();
        }
        recentTable = (LinearLayoutEx)view.findViewById(R.id.recentTable);
        recentHeader =  (TextView)view.findViewById(R.id.recentHeader);

        // Header template; PickupBookingActivity turns it into "Recent " followed by its pickups
        // string.
        recentQuickAddressView.setHeader(recentHeader, "Recent %s");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloaded on every resume so that new recent entries appear.
        updateRecentLocations();
    }

    private void updateRecentLocations() {
        RecentLocations recentLocations = recentQuickAddressView.recentLocations();
        // A null holder, a null list and an empty list all hide the section.
        if (noRecentLocations(recentLocations)){
            hideRecentLocationsView();
        }
        else {
            showRecentLocationsView();
            // Cleared first so that repeated resumes do not stack duplicate cells.
            recentTable.removeAllViews();
            ListIterator<IAddressDetails> locationItr = recentLocations.list().listIterator();
            while (locationItr.hasNext()) {
                IAddressDetails CurrentRecentDestination = locationItr.next();
                TwoLineTableCell RecentDestinationCell = new TwoLineTableCell(getActivity());
                RecentDestinationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
                RecentDestinationCell.setTitle(AddressLocationHelper.getLine1(CurrentRecentDestination));
                RecentDestinationCell.setDesc(AddressLocationHelper.getLine2(CurrentRecentDestination));
                RecentDestinationCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands over the cell, and onAddressClicked reads its tag as
                        // IAddressDetails.
                        recentQuickAddressView.onAddressClicked(view);
                    }
                });
                RecentDestinationCell.setTag(CurrentRecentDestination);
                recentTable.addView(RecentDestinationCell);
            }
            // Called once, after the loop has added every cell.
            recentTable.updateTable();
        }
    }

    private void showRecentLocationsView() {
        recentHeader.setVisibility(View.VISIBLE);
        recentTable.setVisibility(View.VISIBLE);
    }

    private void hideRecentLocationsView() {
        recentHeader.setVisibility(View.GONE);
        recentTable.setVisibility(View.GONE);
    }

    /**
     * Checked in this order so that list() is never called on a null holder and isEmpty is never
     * called on a null list.
     */
    private boolean noRecentLocations(RecentLocations recentDestinations) {
        return recentDestinations == null || recentDestinations.list() == null ||
               recentDestinations.list().isEmpty();
    }
}
