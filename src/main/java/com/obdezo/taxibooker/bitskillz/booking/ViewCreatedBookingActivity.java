/*
 * Shows one existing booking, taken from the launching intent, and lets the user view it on a map,
 * cancel it, duplicate it or save its pickup as a favourite. initialiseUsingIntent reads the
 * booking and registers this activity for its status changes, then doOnCreate fills the panels and
 * title from it and subscribes to booking-history changes, which onDestroy unsubscribes. Actions
 * come from a title-bar context menu opened by handleDoneClicked. Cancelling runs through the
 * model's asynchronous callback and posts its result to the UI thread. A later status change that
 * isn't active closes screens via the group.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.settings.AddFavouriteActivity;
import com.obdezo.taxibooker.bitskillz.gui.PanelButton;
import com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IBookingHistoryChangedListener;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.IBookingStatusChange;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingHistory;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.BookingStatusEnum;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.HistoryTableCell;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public class ViewCreatedBookingActivity extends ChildTemplateActivity implements IBookingStatusChange
{
    @InjectView(tag = "whenPanel")
    PanelButton whenPanel;

    @InjectView(tag = "bookingPanelMapCaret")
    ImageView bookingPanelMapCaret;

    @InjectView(tag = "bookingIdPanel")
    LinearLayout bookingIdPanel;

    @Inject
    TaxiBookerModel taxiBookerModel;

    private Booking viewedBooking;
    private IBookingHistoryChangedListener bookingHistoryChangedListener;

    @InjectView(tag = "titleBarDone")
    Button rightNavButton;

    @InjectView(tag="actionBtn")
    ImageButton actionBtn;

    @InjectView(tag = "navBarTitle")
    TextView navBarTitle;


    @InjectView(tag = "pickupPanel")
    PanelButton pickupPanel;

    @InjectView(tag = "destinationPanel")
    PanelButton destinationPanel;

    @InjectView(tag = "bookingIdText")
    TextView bookingIdText;

    @InjectView(tag="bookingStatusText")
    TextView bookingStatusText;

    @InjectView(tag="paymentPanel")
    PanelButton paymentPanel;


    @InjectView(tag="deleteBookingBtn")
    Button deleteBookingBtn;


    @InjectView(tag="vehiclePanel")
    PanelButton vehiclePanel;

    @Override
    protected void initialiseUsingIntent(Intent intent)
    {
        // The rest of the activity reads viewedBooking without null checks, so the "Booking" extra
        // must be present.
        viewedBooking = (Booking)intent.getExtras().get("Booking");

        if (viewedBooking != null)
        {
            // Registers for OnStatusChange, so an outside status change to an inactive state can
            // close this screen's siblings.
            viewedBooking.addBookingStatusChangeListener(this);
        }

    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_view_created_booking;
    }

    @Override
    protected void doOnCreate()
    {
        hideDoneButton();

        BookingStatus bookingStatus = viewedBooking.status();

        setBookingStatusAsTitle(bookingStatus);

        // Only an active booking that isn't in the future can be opened on the map; otherwise the
        // caret is hidden so the panel doesn't look tappable.
        if (bookingStatus.isActive() && (!viewedBooking.isInFuture()))
        {
            bookingIdPanel.setOnClickListener(onBookingClicked());
        }
        else
        {
            bookingPanelMapCaret.setVisibility(View.INVISIBLE);
        }

        customiseTitleBar();
        setPanelText();
        // The delete button only shows for active bookings; it is also the view passed to
        // cancelClicked after a successful cancel.
        if (bookingStatus.isActive())
        {
            deleteBookingBtn.setVisibility(View.VISIBLE);

        }
        else
        {
            deleteBookingBtn.setVisibility(View.GONE);
        }


        // Lets the title bar open the context menu built in onCreateContextMenu.
        registerForContextDialog();


        // The listener may be called off the UI thread, so the title update is posted to it. The
        // listener is added on every create and removed at destroy.
        bookingHistoryChangedListener = new IBookingHistoryChangedListener()
        {
            @Override
            public void onChange(BookingHistory bookingHistory, boolean overrideChange)
            {
                Log.w("TaxiBooker", "booking history changed");
                ViewCreatedBookingActivity.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        setScreenTitle();
                    }
                });
            }
        };
        taxiBookerModel.addBookingHistoryChangeListener(bookingHistoryChangedListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the listener added in doOnCreate so the model stops calling into this finished
        // activity.
        taxiBookerModel.removeBookingHistoryChangeListener(bookingHistoryChangedListener);
    }

    /**
     * A future booking shows the "future" text whatever its status; unlike setPanelText, there is
     * no exception here for cancelled or completed bookings.
     */
    private void setScreenTitle()
    {
        BookingStatus bookingStatus = viewedBooking.status();

        if (viewedBooking.isInFuture())
        {
            navBarTitle.setText(getString(R.string.future));
        }
        else
        {
            navBarTitle.setText(bookingStatus.description());
        }
    }
    private void customiseTitleBar()
    {
        rightNavButton.setVisibility(View.GONE);
        actionBtn.setVisibility(View.VISIBLE);

        // setScreenTitle writes navBarTitle, while setBookingStatusAsTitle earlier wrote the title
        // bar text from the enum name.
        setScreenTitle();
    }


    private View.OnClickListener onBookingClicked()
    {
        return new View.OnClickListener()
        {
            public void onClick(View v)
            {
                viewBookingOnMap();
            }
        };
    }

    /**
     * Opens the map child in watching mode for this booking. "FinishHandler" names mapFinish, so
     * that string and the method name must stay in step.
     */
    private void viewBookingOnMap()
    {
        Intent nextActivity = new Intent(parentGroup(),ViewBookingOnMapActivity.class);
        nextActivity.putExtra("ParentTab",parentTab().ordinal());
        nextActivity.putExtra("WatchBooking", viewedBooking);
        nextActivity.putExtra("IsWatching",true);
        nextActivity.putExtra("FinishHandler","mapFinish");
        String callbackActivityId = this.activityId();
        // The previous id is read from the group before the child starts, so it still refers to
        // the screen the map returns to.
        String previousActivityId= group().getCurrentActivityId();
        String nextActivityTitle = viewedBooking.status().description();
        nextActivity.putExtra("CallbackActivityId",callbackActivityId);

        group().startChildActivity("ViewBookingOnMapActivity", nextActivityTitle,nextActivity, callbackActivityId,previousActivityId);
    }

    /**
     * The View is not used, so onContextItemSelected can call this with null.
     */
    public void cancelBooking(View v)
    {
        showCancelBookingProgressDialog();

        final TaxiBookerModel model = TaxiBookerModel.instance();
        model.cancelBooking(viewedBooking, new IBookingResult()
        {
            @Override
            public void onCreate(CreateBookingResponse bookingResponse)
            {
                // A create result is not expected for a cancel, so it only closes the progress
                // dialog.
                cancelProgressDialog();
            }

            @Override
            public void onCancel(final CancelBookingResponse response)
            {
                // The result may arrive off the UI thread, so dialogs and status updates are
                // posted to it.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cancelProgressDialog();
                        if (response != null)
                        {
                            if (response.success())
                            {
                                // Tells the model first, then updates the booking held by this
                                // screen.
                                model.notifyBookingCancelled();

                                // mark the booking cancelled without notifying this listener of the change
                                viewedBooking.remeoveBookingStatusChangeListener(ViewCreatedBookingActivity.this);
                                // Removing the listener first keeps OnStatusChange from reacting
                                // to this change. For a status that isn't active, that handler
                                // would ask the group to finish screens before the confirmation
                                // dialog below appears.
                                viewedBooking.status().setStatus(BookingStatusEnum.Cancelled);
                                viewedBooking.addBookingStatusChangeListener(ViewCreatedBookingActivity.this);

                                showCancelBookingDialog();
                            }
                            else
                            {
                                // A failed response shows the server's own error message.
                                showCancelBookingErrorDialog(response.errorMessage());
                            }
                        }
                        else
                        {
                            // With no response at all, a fixed "cannot cancel" message is shown
                            // instead.
                            showCancelBookingErrorDialog(getString(R.string.cannot_cancel_booking));
                        }
                    }
                });
            }
        });
    }


    private void showCancelBookingProgressDialog()
    {
        // Closes any dialog still held in _ProgressDialog so the new one doesn't leave an older
        // one orphaned.
        cancelProgressDialog();
        _ProgressDialog = ProgressDialog.show(currentContext(this), null, getString(R.string.cancel_booking_pd));

    }

    private void showCancelBookingErrorDialog(String error)
    {
        // A no-op callback so the error dialog only dismisses.
        GenericCallback doNothing = new GenericCallback()
        {
            public void execute() {}
        };
        showCustomDialog(getString(R.string.cancel_booking), error, doNothing);
    }

    /**
     * Confirms the cancel with the booking id filled into the string's format.
     */
    private void showCancelBookingDialog()
    {
        String bookingId = String.format(getString(R.string.booking_d_cancelled),viewedBooking.bookingId());
        String title =  getString(R.string.cancelled_booking);

        GenericCallback handleDone = new GenericCallback()
        {
            public void execute()
            {
                // Goes through the cancel path; handleCancelClicked here finishes every child
                // activity except the root.
                cancelClicked( deleteBookingBtn );
            }
        };

        showCustomDialog(title,bookingId,handleDone);
    }


    /**
     * Fills every detail panel from viewedBooking; called once from doOnCreate, so later changes
     * to the booking are not redrawn here.
     */
    private void setPanelText()
    {
        String bookingId = String.valueOf(viewedBooking.bookingId());
        BookingStatusEnum bookingStatus = viewedBooking.status().status();
        bookingIdText.setText(bookingId);

        String statusText = bookingStatus.description();

        // The "future" text replaces the status only for bookings that are not cancelled,
        // completed or cancelling. A cancelled booking timed in the future still reads as
        // cancelled.
        if ((BookingStatusEnum.Cancelled != bookingStatus) && (BookingStatusEnum.Completed != bookingStatus) && (BookingStatusEnum.Cancelling != bookingStatus))
        {
            if (viewedBooking.isInFuture())
            {
                statusText = getString(R.string.future);
            }
        }

        bookingStatusText.setText(statusText);


        displayPickupLocation();

        String paymentMethodText;

        // The security code is appended only when it is non-empty and the booking is active. A
        // method named "Card" with code "4821" shows "Card - Security code 4821"; otherwise only
        // "Card".
        if (!TextUtils.isEmpty(viewedBooking.securityCode()) && viewedBooking.isActive())
        {
            paymentMethodText = String.format("%s - Security code %s", viewedBooking.paymentMethod().name(), viewedBooking.securityCode());
        }
        else
        {
            paymentMethodText = String.format("%s", viewedBooking.paymentMethod().name());
        }

        paymentPanel.setMinorMiddleText(paymentMethodText);
        whenPanel.setMinorMiddleText(viewedBooking.when().toStringEx());

        displayDestinationLocation();

        vehiclePanel.setMinorMiddleText(viewedBooking.vehicleType().name());
    }

    /**
     * Chooses one of four layouts by the runtime type of the destination's details. Two-line text
     * is used for directory addresses, and one centred line for places and any other type.
     */
    private void displayDestinationLocation()
    {
        BookingLocation destinationLocation = viewedBooking.destination();

           if (destinationLocation != null)
           {
               IAddressDetails destinationAddressDetails = destinationLocation.details();


               if (destinationAddressDetails == null)
               {
                   destinationPanel.setMinorTopText("");
                   destinationPanel.setMinorBottomText("");
               }
               else if (destinationAddressDetails instanceof BookingDirectoryAddress)
               {
                   // Reads the directory address through the interface accessor rather than by
                   // casting.
                   BookingDirectoryAddress bookingDirectoryAddress = destinationAddressDetails.directoryAddress();
                   Place place = bookingDirectoryAddress.place();

                   String destinationName;

                   // Prefers the place name and falls back to the suburb name when there is no
                   // place or its name is empty.
                   if ((place != null) && !TextUtils.isEmpty(place.name()))
                   {
                       destinationName = place.name();
                   }
                   else
                   {
                       destinationName = bookingDirectoryAddress.suburb().name();
                   }

                   String addressLine1 = destinationLocation.addressLine1();

                   if ((addressLine1 != null) && !TextUtils.isEmpty(addressLine1) &&  !addressLine1.equals(destinationName))
                   {
                       destinationPanel.setMinorTopText(addressLine1);
                   }

                   destinationPanel.setMinorBottomText(destinationName);
               }
               else if (destinationAddressDetails instanceof BookingPlace)
               {// place in one line
                   // Hides the two-line headings so the centred single line stands alone.
                   destinationPanel.findViewById(R.id.minorHeadings).setVisibility(View.INVISIBLE);
                   TextView destName = (TextView)destinationPanel.findViewById(R.id.minorHeadingCentered);
                   destName.setText(destinationAddressDetails.name());
                   destName.setVisibility(View.VISIBLE);
               }
               else
               {
                   // any other address details: show the title in one line
                   destinationPanel.findViewById(R.id.minorHeadings).setVisibility(View.INVISIBLE);
                   TextView destName = (TextView)destinationPanel.findViewById(R.id.minorHeadingCentered);
                   destName.setText( destinationAddressDetails.title());
                   destName.setVisibility(View.VISIBLE);
               }
           }
           else
           {
              // With no destination, the panel is hidden only when the account's access rules make
              // a destination optional; otherwise it keeps its layout defaults.
              if (taxiBookerModel.getAcl().bookingDestinationOptional())
              {
                  destinationPanel.setVisibility(View.GONE);
              }
           }
    }

    private void displayPickupLocation()
    {
        BookingLocation pickupLocation = viewedBooking.pickup();

        if (pickupLocation != null)
        {
            if (!TextUtils.isEmpty(pickupLocation.name()))
            {
                pickupPanel.setMinorTopText(pickupLocation.name());
                pickupPanel.setMinorBottomText(pickupLocation.fullAddress());
            }
            else
            {

                pickupPanel.setMinorTopText(pickupLocation.addressLine1());
                // The second line is worked out as the History list's cell does it.
                pickupPanel.setMinorBottomText(HistoryTableCell.getLine2(pickupLocation));
            }
            // Size and colour are applied in both branches, after the text is set.
            pickupPanel.setMinorTopTextSize(13.0f);
            pickupPanel.setMinorTopTextColor(getResources().getColor(R.color.setting_text));
        }
    }


    /**
     * The title bar's action opens the booking's context menu rather than finishing the screen.
     */
    @Override
    protected void handleDoneClicked(View v, Method onFinishHandler,Activity activityCallback) throws Exception
    {
        openContextDialog();
    }

    /**
     * Cancel leaves the whole flow, back to the group's root activity.
     */
    @Override
    protected void handleCancelClicked(View v, Method onFinishHandler,Activity activityCallback) throws Exception
    {
        group().finishAllExceptRoot();
    }

    /**
     * Compares by reference, so only this exact Booking instance is acted on, not an equal copy.
     */
    @Override
    public void OnStatusChange(Booking changedBooking, final BookingStatus newStatus)
    {
        // just make sure its this view's booking
        if (changedBooking == viewedBooking)
        {
            Runnable statusChangeRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Active statuses are ignored; any other status asks the group to finish every
                    // activity except this one.
                    if (!newStatus.isActive())
                    {
                        group().finishExcept(activityId());
                    }

                }
            };

            this.runOnUiThread(statusChangeRunnable);
        }
    }

    /**
     * Taxi updates are not shown on this screen.
     */
    @Override
    public void OnTaxiChange(Booking booking, BookingTaxi taxi)
    {

    }


    /**
     * Uses the enum constant's name, not its description. A null status or empty name leaves the
     * title bar text as it was.
     */
    private void setBookingStatusAsTitle(BookingStatus bookingStatus )
    {
        if (bookingStatus != null)
        {
            String title = bookingStatus.status().name();
            if (!TextUtils.isEmpty(title))
            {
                setTitleBarText(title);
            }
        }
    }



    /**
     * Named by the map child's "FinishHandler" extra; finishes the group's current child to come
     * back here.
     */
    public void mapFinish()
    {
        group().finishCurrent();
    }

    /**
     * Named by the add-favourite child's "FinishHandler" extra, and works the same way as
     * mapFinish.
     */
    public void addFavouriteDone()
    {
        group().finishCurrent();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only the title bar gets this menu; it is cleared first so entries don't pile up on
        // repeated openings.
        if (contextViewIsTitleBar(v))
        {
            menu.clear();
            MenuInflater menuInflater = getMenuInflater();

            // Active bookings get the add-favourite menu and others the completed menu; the item
            // ids handled below come from these two menus.
            if (viewedBooking.status().isActive())
            {
                menuInflater.inflate(R.menu.active_booking_add_favourite_menu, menu);
            }
            else
            {
                menuInflater.inflate(R.menu.completed_booking_menu, menu);
            }
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;

        // Unknown ids return false so other handlers can still take them.
        if (item.getItemId() == R.id.duplicate_booking)
        {
            taxiBookerModel.duplicate(viewedBooking);
        }
        else if (item.getItemId() == R.id.pickup_as_favourite)
        {
            showAddFavouriteScreen();
        }
        else if (item.getItemId() == R.id.cancel_booking)
        {
            cancelBooking(null);
        }
        else
        {
            handled = false;
        }
        return handled;
    }


    /**
     * Opens the add-favourite child, prefilled from the pickup's directory address when there is a
     * pickup. Without one, no "Favourite" extra is sent.
     */
    private void showAddFavouriteScreen()
    {
        Intent nextActivity = new Intent(parentGroup(),AddFavouriteActivity.class);
        nextActivity.putExtra("ParentTab",parentTab().ordinal());
        nextActivity.putExtra("FinishHandler","addFavouriteDone");
        BookingLocation pickupLocation = viewedBooking.pickup();
        if (pickupLocation != null)
        {
            BookingFavourite favourite = new BookingFavourite(pickupLocation.directoryAddress());
            nextActivity.putExtra("Favourite", favourite);
        }


        group().startChildActivity("AddFavouriteActivity", getString(R.string.new_favourite),nextActivity,activityId(),group().getCurrentActivityId());
    }

}
