/*
 * Shows the customer's bookings inside a tab group, split into current, future and past sections.
 * Every resume, model change notification or "show more" click takes the first shownCount bookings
 * from the model's history and rebuilds all three sections from that one list. Cells are kept in
 * _HistoryBookingCells and moved between containers rather than recreated. Callbacks from the
 * model and from cells are posted to the UI thread before they touch views. Every navigation goes
 * through the group's startChildActivity and passes a FinishHandler naming one of this class's
 * public methods, such as mapFinish or rateTripActivityDoneWithCode.
 */
package com.obdezo.taxibooker.activities.loggedin.history;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.booking.ViewCreatedBookingActivity;
import com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.bitskillz.rest.CustomerService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.bitskillz.social.RateActivity;
import com.obdezo.taxibooker.bitskillz.social.RatingType;
import com.obdezo.taxibooker.interfaces.IBookingHistoryChangedListener;
import com.obdezo.taxibooker.interfaces.IHistoryCellUpdateListsner;
import com.obdezo.taxibooker.interfaces.IShowActiveBookingListsner;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingArray;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingHistory;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.HistoryTableCell;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

/**
 * Implements three listener interfaces. The model notifies it of history changes and
 * active-booking map requests, and the cells it creates report updates, rating requests and
 * duplicate requests through the same object.
 */
public class HistoryActivity extends ChildTemplateActivity implements
        IBookingHistoryChangedListener, IHistoryCellUpdateListsner,
        IShowActiveBookingListsner {

    /**
     * Page size used for the first load, for each "show more" step, and as the cap on the unshown
     * count in loadBookingHistory.
     */
    private static final int BOOKINGS_PER_PAGE = 5;

    @Inject
    TaxiBookerModel taxiBookerModel;

    @Inject
    IAppPreferences appPreferences;

    @InjectView(tag = "pastBookingsListView")
    LinearLayoutEx pastBookingsListView;

    @InjectView(tag = "currentBookingsSection")
    View currentBookingsSection;

    @InjectView(tag = "pastBookingSection")
    LinearLayout pastBookingSection;

    @InjectView(tag = "futureBookingsSection")
    View futureBookingsSection;

    @InjectView(tag = "currentBookingsContainer")
    ViewGroup currentBookingsContainer;

    @InjectView(tag = "futureBookingsContainer")
    ViewGroup futureBookingsContainer;

    @InjectView(tag = "newFiveBookingsBtn")
    TwoLineTableCell newFiveBookingsBtn;

    @Inject
    CustomerService customerService;

    @Inject
    MTDataApi.SessionTokenProvider provider;

    /**
     * Number of bookings asked from the history. doOnCreate sets it to BOOKINGS_PER_PAGE and only
     * showMoreBookingsClicked raises it. It is never reset, so later resumes keep the larger page.
     */
    private int shownCount;

    /**
     * List from the last load that the section builders iterate. It stays null until a load finds
     * a non-null history, and bookingsExist treats null as empty.
     */
    private BookingArray shownBookings;

    /**
     * Every cell created for any section, looked up by booking through bookingCell. A booking that
     * moves from active to past keeps its view. This class only adds entries and never removes
     * them.
     */
    private ArrayList<HistoryTableCell> _HistoryBookingCells = new ArrayList<HistoryTableCell>();

    /**
     * Single listener shared by all cells. It opens the detail screen for the booking the clicked
     * cell holds, and it ignores views that are not HistoryTableCell.
     */
    private View.OnClickListener _EditBooking = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view instanceof HistoryTableCell) {
                Booking selectedbooking = ((HistoryTableCell) view).booking();
                HistoryActivity.this.moveToViewBookingScreen(selectedbooking);
            }

        }
    };

    @Override
    protected ActivityTabType getParentTab(Intent intent) {
        return ActivityTabType.History;
    }

    @Override
    protected void initialiseUsingIntent(Intent intent) {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_history;
    }

    @Override
    protected void doOnCreate() {
        // Both buttons are hidden, so the empty done and cancel handlers below are not expected to
        // run.
        this.hideDoneButton();
        this.hideCancelButton();
        // Registered here and undone in onDestroy, so the model stops calling into this activity
        // once it is destroyed.
        this.taxiBookerModel.addBookingHistoryChangeListener(this);
        this.taxiBookerModel.setShowActiveBookingListener(this);
        // The first load shows one page. The load itself happens in onResume, which runs after
        // creation.
        this.shownCount = BOOKINGS_PER_PAGE;
    }

    @Override
    protected void handleDoneClicked(View view, Method onFinishHandler,
            Activity activityCallback) throws Exception {
        // Should never call this as no done button

    }

    @Override
    protected void handleCancelClicked(View view, Method onFinishHandler,
            Activity activityCallback) throws Exception {
        // Should never call this

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made while another child screen was on
        // top show up here.
        loadBookingHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.taxiBookerModel.removeBookingHistoryChangeListener(this);
        this.taxiBookerModel.setShowActiveBookingListener(null);
    }

    @Override
    public void onBackPressed() {
        // On this tab's root screen, Back asks the model to close the app instead of going back.
        this.taxiBookerModel.closeApp(this.appPreferences);
    }

    /**
     * Public with a View argument, the shape used for handlers named in layout XML. The view's tag
     * must hold a Booking, or the cast throws.
     */
    public void carClicked(View view) {
        Booking viewedBooking = (Booking) view.getTag();
        this.viewBookingOnMap(viewedBooking);
    }

    /**
     * Opens the map in watching mode for the given booking and titles it with the booking status
     * description. It records this activity as the callback and the group's current activity as
     * the previous one, and names mapFinish as the finish handler.
     */
    private void viewBookingOnMap(Booking viewedBooking) {

        Intent nextActivity = new Intent(this.parentGroup(),
                ViewBookingOnMapActivity.class);
        nextActivity.putExtra("ParentTab",
                this.parentTab().ordinal());
        nextActivity.putExtra("WatchBooking", viewedBooking);
        nextActivity.putExtra("IsWatching", true);
        nextActivity.putExtra("FinishHandler", "mapFinish");

        String callbackActivityId = this.activityId();
        String previousActivityId = this.group().getCurrentActivityId();
        String nextActivityTitle = viewedBooking.status().description();

        nextActivity.putExtra("CallbackActivityId",
                callbackActivityId);

        this.group().startChildActivity(ViewBookingOnMapActivity.class.getSimpleName(),
                nextActivityTitle,
                nextActivity, callbackActivityId, previousActivityId);
    }

    /**
     * Opens the booking detail screen with bookingFinished as its finish handler, which does
     * nothing, so closing that screen is left to the group.
     */
    private void moveToViewBookingScreen(Booking selectedBooking) {
        Intent nextActivity = new Intent(this.parentGroup(),
                ViewCreatedBookingActivity.class);
        nextActivity.putExtra("ParentTab",
                this.parentTab().ordinal());
        nextActivity.putExtra("Booking", selectedBooking);

        nextActivity.putExtra("FinishHandler", "bookingFinished");

        this.group().startChildActivity(ViewCreatedBookingActivity.class.getSimpleName(),
                this.getString(R.string.booking),
                nextActivity, this.activityId(), this.group()
                .getCurrentActivityId());

    }

    /**
     * Linear search of the cell cache that returns the first cell whose containsBooking matches,
     * or null when none does.
     */
    private HistoryTableCell bookingCell(Booking booking) {
        ListIterator<HistoryTableCell> HistoryBookingsCellIterator = this._HistoryBookingCells
                .listIterator();
        HistoryTableCell cell = null;
        while (HistoryBookingsCellIterator.hasNext()) {
            cell = HistoryBookingsCellIterator.next();
            if (cell.containsBooking(booking)) {
                break;
            }

            // Without this reset, a search that finds nothing would return the last cell it
            // checked instead of null. For example, cells [A, B] and booking C would return B.
            cell = null;
        }

        return cell;

    }

    // Loads all bookings and filters them in smaller lists, each list
    // representing a part of the screen
    private void loadBookingHistory() {
        // A null history leaves every section and the more-button as they were.
        BookingHistory bookingHistory = this.taxiBookerModel.bookingHistory();
        if (bookingHistory != null) {

            // shownCount starts at BOOKINGS_PER_PAGE and only grows, so each reload asks the
            // history for the first shownCount bookings and rebuilds every section from that one
            // list, under the lock that the model's updates of that list take.
            synchronized (bookingHistory) {
                // The current/future pass runs before the past pass. Each pass clears its own
                // containers first, so every cell ends up in at most one section.
                this.shownBookings = bookingHistory
                        .bookingsWithCount(this.shownCount);

                this.updateCurrentBookings();
                this.updatePastBookings();
            }

            // With 12 ids in allBookingsId and 5 shown bookings, the count is 7 and is capped to
            // 5. The count is only compared with zero, so the cap never changes whether the button
            // shows. This part runs outside the lock.
            int UnShownCount = 0;

            // A null or empty id list leaves the count at 0, which hides the button.
            if (bookingHistory.allBookingsId() != null
                    && bookingHistory.allBookingsId().size() > 0) {

                UnShownCount = bookingHistory.allBookingsId().size()
                        - this.shownBookings.size();

                if (UnShownCount > BOOKINGS_PER_PAGE) {
                    UnShownCount = BOOKINGS_PER_PAGE;
                }

            }

            if (UnShownCount > 0) {
                this.newFiveBookingsBtn.setVisibility(View.VISIBLE);
            } else {
                this.newFiveBookingsBtn.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Sorts active bookings by time: those not in the past and not in the future go to current,
     * and those in the future go to future. Inactive bookings are left to updatePastBookings. An
     * active booking that isInPast reports as past appears in neither method's output.
     */
    private void updateCurrentBookings() {

        // Both the current and future containers are cleared here before they are rebuilt.
        this.currentBookingsContainer.removeAllViews();
        // Clearing detaches the cached cells, so when addToCurrentBookingSection or
        // addToFutureBookingsSection re-adds one, its parent is normally already null.
        this.futureBookingsContainer.removeAllViews();

        boolean currentBookingsAvailable = false;

        boolean futureBookingsAvailable = false;
        // The current section is made visible up front and hidden again at the end if no booking
        // qualified.
        if (this.bookingsExist()) {

            this.currentBookingsSection.setVisibility(View.VISIBLE);
            ListIterator<Booking> ShownBookingsIterator = this.shownBookings
                    .listIterator();

            Booking currentBooking;

            // Iterate through all shown bookings and build up current and future
            // booking sections
            while (ShownBookingsIterator.hasNext()) {

                currentBooking = ShownBookingsIterator.next();

                if (currentBooking.status().isActive()) {

                    if ((!currentBooking.isInPast())) {

                        if (!currentBooking.isInFuture()) {

                            // Current bookings, ride time already passed
                            currentBookingsAvailable = true;
                            this.addToCurrentBookingSection(currentBooking);

                        } else if (currentBooking.isInFuture()) {
                            // Future bookings, ride time yet to come
                            futureBookingsAvailable = true;
                            this.addToFutureBookingsSection(currentBooking);
                        }

                    }
                }

            }

        }

        // A section with no qualifying booking is hidden. Otherwise updateTable runs only when the
        // container is actually a LinearLayoutEx.
        if (!currentBookingsAvailable) {

            this.currentBookingsSection.setVisibility(View.GONE);

        } else {

            if (this.currentBookingsContainer instanceof LinearLayoutEx) {
                ((LinearLayoutEx) this.currentBookingsContainer).updateTable();
            }

        }

        if (!futureBookingsAvailable) {

            this.futureBookingsSection.setVisibility(View.GONE);

        } else {

            if (this.futureBookingsContainer instanceof LinearLayoutEx) {
                ((LinearLayoutEx) this.futureBookingsContainer).updateTable();
                this.futureBookingsSection.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Rebuilds the past list from inactive bookings in shown order, reusing cached cells where
     * possible. The section is hidden when the shown list is null, empty, or has no inactive
     * booking.
     */
    private void updatePastBookings() {
        this.pastBookingsListView.removeAllViews();
        boolean PastBookingsAvailable = false;
        if (this.shownBookings != null && this.shownBookings.size() != 0) {
            this.pastBookingSection.setVisibility(View.VISIBLE);
            ListIterator<Booking> ShownBookingsIterator = this.shownBookings
                    .listIterator();

            Booking CurShownBooking;

            while (ShownBookingsIterator.hasNext()) {
                // Set up past bookings cells and add them to their section

                CurShownBooking = ShownBookingsIterator.next();

                if (!CurShownBooking.status().isActive()) {

                    PastBookingsAvailable = true;

                    HistoryTableCell CurPastBookingCell = this
                            .bookingCell(CurShownBooking);
                    // A miss means this booking has never had a cell, so one is created, cached
                    // and given the shared click listener.
                    if (CurPastBookingCell == null) {

                        HistoryTableCell HistoryCell = new HistoryTableCell(
                                this,
                                CurShownBooking, this);

                        this._HistoryBookingCells.add(HistoryCell);

                        HistoryCell.setOnClickListener(this._EditBooking);

                        this.pastBookingsListView.addView(HistoryCell);

                    } else {

                        // An Android View can have only one parent, and addView throws if the
                        // child is still attached. The reused cell is therefore detached from
                        // wherever it sits before it is added here.
                        ViewGroup CurPastBookingCellParent = (ViewGroup) CurPastBookingCell
                                .getParent();

                        if (CurPastBookingCellParent != null) {
                            CurPastBookingCellParent
                                    .removeView(CurPastBookingCell);
                        }

                        // Looks the cell up again, which yields the same cell found above.
                        this.pastBookingsListView.addView(this
                                .bookingCell(CurShownBooking));

                    }

                }

            }

        }

        if (!PastBookingsAvailable) {
            this.pastBookingSection.setVisibility(View.GONE);

        } else {

            if (this.pastBookingsListView instanceof LinearLayoutEx) {
                this.pastBookingsListView.updateTable();
            }

        }

    }

    /**
     * True only when a list was loaded and it has at least one booking.
     */
    private boolean bookingsExist() {
        if (this.shownBookings == null || this.shownBookings.size() <= 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Puts the booking's cell into the future container. A cached cell is detached from any parent
     * and re-added. Otherwise a new cell is created with this activity as both context and third
     * argument, cached, and given the shared click listener.
     */
    private void addToFutureBookingsSection(Booking futureBooking) {

        HistoryTableCell CurHistoryCell = this.bookingCell(futureBooking);

        if (CurHistoryCell != null) {

            ViewGroup CurHistoryCellParent = (ViewGroup) CurHistoryCell
                    .getParent();

            if (CurHistoryCellParent != null) {
                CurHistoryCellParent.removeView(CurHistoryCell);
            }

            HistoryTableCell newHistoryCell = this.bookingCell(futureBooking);

            this.futureBookingsContainer.addView(newHistoryCell);

        } else {

            HistoryTableCell historyCell = new HistoryTableCell(this,
                    futureBooking, this);

            this._HistoryBookingCells.add(historyCell);

            historyCell.setOnClickListener(this._EditBooking);

            this.futureBookingsContainer.addView(historyCell);

        }

    }

    /**
     * Same reuse-or-create steps as addToFutureBookingsSection, targeting the current container.
     */
    private void addToCurrentBookingSection(Booking currentBooking) {

        HistoryTableCell curHistoryCell = this.bookingCell(currentBooking);

        if (curHistoryCell != null) {

            ViewGroup curHistoryCellParent = (ViewGroup) curHistoryCell
                    .getParent();

            if (curHistoryCellParent != null) {
                curHistoryCellParent.removeView(curHistoryCell);
            }

            HistoryTableCell newHistoryCell = this.bookingCell(currentBooking);

            this.currentBookingsContainer.addView(newHistoryCell);

        } else {

            HistoryTableCell historyCell = new HistoryTableCell(this,
                    currentBooking, this);

            this._HistoryBookingCells.add(historyCell);

            historyCell.setOnClickListener(this._EditBooking);

            this.currentBookingsContainer.addView(historyCell);

        }

    }

    /**
     * Posts a full reload through runOnUiThread so views are touched on the UI thread, whatever
     * thread the model notifies from. overrideChange is not read.
     */
    @Override
    public void onChange(BookingHistory bookingHistory, boolean overrideChange) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HistoryActivity.this.loadBookingHistory();

            }
        });

    }

    /**
     * Always refreshes the given cell. When updateAllCells is true it also reloads the whole
     * history afterwards, which can move the cell to another section.
     */
    @Override
    public void onUpdate(HistoryTableCell cell, boolean updateAllCells) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (updateAllCells) {
                    cell.updateUI();
                    HistoryActivity.this.loadBookingHistory();
                } else {
                    cell.updateUI();
                }
            }
        });

    }

    /**
     * Requests for bookings still in the future are dropped without feedback. Other bookings open
     * the map on the UI thread.
     */
    @Override
    public void showMap(final Booking booking) {

        if (!booking.isInFuture()) {
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    HistoryActivity.this.moveToViewBookingOnMap(booking);
                }
            });
        }

    }

    /**
     * Builds the same map intent as viewBookingOnMap, but reads the activity ids inline.
     */
    private void moveToViewBookingOnMap(Booking booking) {
        Intent nextActivity = new Intent(this.parentGroup(),
                ViewBookingOnMapActivity.class);
        nextActivity.putExtra("ParentTab",
                this.parentTab().ordinal());
        nextActivity.putExtra("WatchBooking", booking);
        nextActivity.putExtra("IsWatching", true);
        nextActivity.putExtra("FinishHandler", "mapFinish");

        nextActivity.putExtra("CallbackActivityId",
                this.activityId());
        this.group().startChildActivity(ViewBookingOnMapActivity.class.getSimpleName(),
                booking.status().description(),
                nextActivity, this.activityId(), this.group()
                .getCurrentActivityId());
    }

    /**
     * No booking is passed, so the rating screen starts with only the trip rating type and a
     * finish handler.
     */
    @Override
    public void rateThisTrip() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HistoryActivity.this.moveToRateThisTrip();
            }
        });

    }

    @Override
    public void duplicateBookingForReview(final Booking booking) {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HistoryActivity.this.moveToBookingReview(booking);
            }
        });

    }

    /**
     * Pre-fills a new booking from an old one and opens the review screen. Unlike the other
     * navigations, it passes this class's simple name as the previous activity id, not the group's
     * current id.
     */
    private void moveToBookingReview(Booking booking) {
        BookingRequestInfo bookingRequestInfo = this.transformBooking(booking);

        Intent nextActivity = new Intent(this.parentGroup(),
                BookingReviewActivity.class);
        nextActivity.putExtra("ParentTab",
                this.parentTab().ordinal());
        nextActivity.putExtra("FinishHandler",
                "bookingReviewActivityDone");
        nextActivity.putExtra("BookingRequestInfo",
                bookingRequestInfo);
        nextActivity.putExtra("BackButtonText", "Bookings");

        String nextActivityId = BookingReviewActivity.class.getSimpleName();
        String callbackActivityId = this.activityId();
        String prevActivityId = HistoryActivity.class.getSimpleName();

        this.group().startChildActivity(nextActivityId,
                this.getString(R.string.review),
                nextActivity, callbackActivityId, prevActivityId);
    }

    /**
     * Copies the pickup details, destination, payment method and vehicle type. A missing creation
     * method becomes EnterAddress. A null pickup would throw here, because details() is called on
     * it directly.
     */
    private BookingRequestInfo transformBooking(Booking booking) {

        BookingRequestInfo bri = new BookingRequestInfo();
        BookingLocation bookingPickup = booking.pickup();
        bri.setPickupAddress(bookingPickup.details());
        bri.setDestinationAddress(booking.destination());
        bri.setPaymentMethod(booking.paymentMethod());
        bri.setVehicleType(booking.vehicleType());
        BookingCreationMethod bookingCreationMethod = booking
                .bookingCreationMethod();
        if (bookingCreationMethod == null) {
            bookingCreationMethod = BookingCreationMethod.EnterAddress;
        }
        bri.setBookingCreationMethod(bookingCreationMethod);

        return bri;
    }

    private void moveToRateThisTrip() {
        Intent nextActivity = new Intent(this.parentGroup(),
                RateActivity.class);
        nextActivity.putExtra("ParentTab",
                this.parentTab().ordinal());
        nextActivity.putExtra("FinishHandler",
                "rateTripActivityDoneWithCode");
        nextActivity.putExtra("RatingType", RatingType.TRIP);
        this.group().startChildActivity(RateActivity.class.getSimpleName(),
                this.getString(R.string.btn_rate_this_trip),
                nextActivity, this.activityId(), this.group()
                .getCurrentActivityId());
    }

    /**
     * Each click adds one page and reloads: 5 becomes 10, then 15. Whether the button stays
     * visible depends on the recomputed unshown count.
     */
    public void showMoreBookingsClicked(View view) {
        this.shownCount += BOOKINGS_PER_PAGE;

        this.loadBookingHistory();
    }

    public void rateTripActivityDoneWithCode(boolean isDone, int rating,
            String comment) {

        // The rating screen is closed before the request is sent; the dialog then shows over this
        // screen. Cancel sends no rating.
        this.group().finishCurrent();
        if (!isDone) {
            return;
        }

        // The request carries the provider's session token and the user's rating and comment.
        CustomerService.CreateTripRatingRequest request = new CustomerService.CreateTripRatingRequest();

        request.SToken = this.provider.sessionToken();
        request.parameters.BookingId = -1;
        request.parameters.Rating = rating;
        request.parameters.Comments = comment;

        // The result comes back through the Retrofit callback. Success shows a thank-you dialog
        // and failure shows the error message, and dismissing either dialog finishes every child
        // screen except this one.
        this.customerService.createTripRating(
                this.taxiBookerModel.mobileAppPath(), request,
                new Callback<CustomerService.CreateTripRatingResponse>() {

                    @Override
                    public void success(
                            CustomerService.CreateTripRatingResponse createTripRatingResponse,
                            Response response) {
                        HistoryActivity.this.showCustomDialog(null,
                                "Thank you for your feedback",
                                new GenericCallback() {

                                    @Override
                                    public void execute() {
                                        HistoryActivity.this.group()
                                                .finishExcept(
                                                        HistoryActivity.this
                                                                .activityId());
                                    }
                                });

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        HistoryActivity.this.showCustomDialog(null, retrofitError.getMessage(),
                                new GenericCallback() {

                                    @Override
                                    public void execute() {
                                        HistoryActivity.this.group()
                                                .finishExcept(
                                                        HistoryActivity.this
                                                                .activityId());
                                    }
                                });
                    }
                });

    }

    /**
     * Closes only the top child, which is the review screen this handler was named for.
     */
    public void bookingReviewActivityDone() {
        this.group().finishCurrent();
    }

    /**
     * Named as the detail screen's finish handler, but it does nothing, so no child is closed
     * here.
     */
    public void bookingFinished() {

    }

    /**
     * Closes every child started from here, keeping only this activity, so the history list is
     * shown again.
     */
    public void mapFinish() {
        this.group().finishExcept(this.activityId());
    }

}
