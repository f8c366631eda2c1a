/*
 * Shows one booking as a table row: its id, time, pickup and drop-off lines, status text, car
 * number and distance, a map accessory and a progress spinner. The cell inflates its layout into
 * itself, caches the child views in loadViews, and then updateUI fills them from the held Booking.
 * The constructor that takes a booking registers the cell as a remote-task listener on that
 * booking's taxi and status objects. containsBooking moves those registrations when a different
 * object with the same id replaces the held one. The status and taxi callbacks update the held
 * booking and tell the update listener whether the booking has become inactive; they never call
 * updateUI themselves.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IBookingStatusChange;
import com.obdezo.taxibooker.interfaces.IHistoryCellUpdateListsner;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.BookingStatusEnum;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

public class HistoryTableCell extends RelativeLayout implements IBookingStatusChange, IRemoteTask {

	/*
	 * INSTANCE VARIABLES
	 */
	private Booking _Booking;
	private TextView _StatusLabel;
	private TextView _CarLabel;
	private TextView _CarDistanceLabel;
	private TextView _BookingIdLabel;
	private TextView _BookingWhenLabel;
	private TextView _PickupLine1Label;
	private TextView _PickupLine2Label;
	private TextView _DropOffLine1Label;
	private TextView _DropOffLine2Label;
	private ImageView _CarLocationMap;
	private ProgressBar _ActivityIndicator;
	/**
	 * Stays null when the context-only constructor is used, so each callback checks it before
	 * notifying.
	 */
	private IHistoryCellUpdateListsner _UpdateListener;

	/*
	 * CONSTRUCTOR
	 */
	public HistoryTableCell(Context context) {
		// This constructor sets neither a booking nor a listener and skips updateUI, so the labels
		// keep the values defined in the layout.
		super(context);
		setClickable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated views as children, which loadViews needs
		// before its findViewById lookups can succeed.
		inflater.inflate(R.layout.history_table_cell, this);
		loadViews();
	}

	public HistoryTableCell(Context context, Booking booking, IHistoryCellUpdateListsner updateListner) {
		super(context);
		setClickable(true);
		_Booking = booking;
		_UpdateListener = updateListner;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.history_table_cell, this);
		loadViews();
		updateUI();
		// Registration happens only here and in containsBooking, so the held booking's taxi and
		// status are the objects whose task changes reach OnRemoteTask.
		booking.taxi().addRemoteTaskListener(this);
		booking.status().addRemoteTaskListener(this);
	}

	public boolean containsBooking(Booking booking) {
		boolean result = false;
		// Matching uses the booking id, not object identity. A matching but distinct object
		// becomes the tracked booking, and the listener registration moves from the old taxi and
		// status to the new ones.
		if (booking.bookingId() == _Booking.bookingId()) {
			// remember if the objects are different
			if (booking != _Booking) {
				// attach ourselfs to an event
				booking.taxi().addRemoteTaskListener(this);
				booking.status().addRemoteTaskListener(this);
				// release the pointer to the old one
				_Booking.taxi().removeRemoteTaskListener(this);
				_Booking.status().removeRemoteTaskListener(this);
				_Booking = booking;
			}
			// True for any id match, whether or not the held object was swapped.
			result = true;
		}
		return result;
	}

	public Booking booking() {
		return _Booking;
	}

	/*
	 * PRIVATE METHODS
	 */
	private void loadViews() {
		_StatusLabel = (TextView) findViewById(R.id.statusLabel);
		_CarLabel = (TextView) findViewById(R.id.car);
		_CarDistanceLabel = (TextView) findViewById(R.id.distance);
		_BookingIdLabel = (TextView) findViewById(R.id.booking_id);
		_BookingWhenLabel = (TextView) findViewById(R.id.booking_time);
		_PickupLine1Label = (TextView) findViewById(R.id.pickup_addr_line1);
		_PickupLine2Label = (TextView) findViewById(R.id.pickup_addr_line2);
		_DropOffLine1Label = (TextView) findViewById(R.id.dropoff_addr_line1);
		_DropOffLine2Label = (TextView) findViewById(R.id.dropoff_addr_line2);
		_CarLocationMap = (ImageView) findViewById(R.id.accessory);
		_ActivityIndicator = (ProgressBar) findViewById(R.id.activityIndicator);
	}

	private String getLine1(IAddressDetails details) {
		String result;
		if (!TextUtils.isEmpty(details.name())) {
			result = details.name();
		} else {
			result = details.addressLine1();
		}
		return result;
	}

	/**
	 * Second display line, worked so it does not repeat line 1. With no name, full address "12
	 * High St, Perth" and line 1 "12 High St" give "Perth": one extra character, the separator, is
	 * skipped and the rest trimmed. A full address equal to line 1 gives an empty string, and one
	 * that does not start with line 1 is given whole.
	 */
	public static String getLine2(IAddressDetails details) {
		String result;
		if (!TextUtils.isEmpty(details.name())) {
			result = details.fullAddress();
		} else {
			String AddressLine1 = details.addressLine1();
			if (AddressLine1 != null && details.fullAddress().startsWith(AddressLine1)) {
				if (details.fullAddress().length() == AddressLine1.length()) {
					result = "";
				} else {
					result = details.fullAddress().substring(AddressLine1.length() + 1).trim();
				}
			} else {
				result = details.fullAddress();
			}
		}
		return result;
	}

	/*
	 * PUBLIC METHODS
	 */
	public void updateUI() {
		// Rewrites every label from _Booking, so it must be called again after the booking or its
		// status changes.
		_BookingIdLabel.setText(Long.toString(_Booking.bookingId()));
		_BookingWhenLabel.setText(_Booking.when().toString());
		BookingLocation bookingPickup = _Booking.pickup();
		// A null pickup or destination leaves that pair of labels holding whatever text they had
		// before.
		if (bookingPickup != null) {
			setPickupAddressLine1(getLine1(bookingPickup));
			setPickupAddressLine2(getLine2(bookingPickup));
		}
		BookingLocation destination = _Booking.destination();
		if (destination != null) {
			setDropoffAddressLine1(getLine1(destination));
			setDropoffAddressLine2(getLine2(destination));
		}
		// get the status
		if (_Booking.isActive() && _Booking.isInFuture()) {
			_StatusLabel.setText(getResources().getString(R.string.future));
		} else {
			_StatusLabel.setText(_Booking.status().description());
		}
		// set the taxi details
		if (_Booking.taxi() != null && _Booking.taxi().isValid()) {
			_CarLabel.setText(_Booking.taxi().carNumber());
			// Distance is shown only while the status is Accepted and a pickup exists. The taxi's
			// distance to the pickup coordinate is formatted by the model.
			if (bookingPickup != null && _Booking.status().status().equals(BookingStatusEnum.Accepted)) {
				_CarDistanceLabel.setText(TaxiBookerModel.instance().friendlyDistance(
						_Booking.taxi().distanceToBooking(bookingPickup.coordinate())));
			} else {
				_CarDistanceLabel.setText("");
			}
		} else {
			_CarLabel.setText("");
			_CarDistanceLabel.setText("");
		}
		// The break for Pending, Accepted and PickedUp sits inside the if. So an invalid pickup
		// coordinate, a missing pickup or a future booking falls through to default, which hides
		// the map and clears its tag.
		switch (_Booking.status().status()) {
		case Pending:
		case Accepted:
		case PickedUp:
			if (bookingPickup != null && bookingPickup.coordinate().isValidCoords() && !_Booking.isInFuture()) {
				// The tag carries the booking to whatever code reads the accessory view.
				_CarLocationMap.setTag(_Booking);
				_CarLocationMap.setVisibility(View.VISIBLE);
				break;
			}
		default:
			_CarLocationMap.setTag(null);
			_CarLocationMap.setVisibility(View.GONE);
			break;
		}
		// Make sure the progress spinner is correct
		switch (_Booking.status().remoteTaskState()) {
		case Errored:
		case Finished:
		case Reset:
			_StatusLabel.setVisibility(View.VISIBLE);
			_ActivityIndicator.setVisibility(View.GONE);
			break;
		case Started:
			_StatusLabel.setVisibility(View.GONE);
			_ActivityIndicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void setPickupAddressLine1(String value) {
		_PickupLine1Label.setText(value);
	}

	private void setPickupAddressLine2(String value) {
		_PickupLine2Label.setText(value);
		// An empty value hides the label, but a later non-empty value does not make it visible
		// again.
		if (TextUtils.isEmpty(value)) {
			_PickupLine2Label.setVisibility(View.GONE);
		}
	}

	private void setDropoffAddressLine1(String value) {
		_DropOffLine1Label.setText(value);
	}

	private void setDropoffAddressLine2(String value) {
		_DropOffLine2Label.setText(value);
		if (TextUtils.isEmpty(value)) {
			_DropOffLine2Label.setVisibility(View.GONE);
		}
	}

	/*
	 * IBookingStatusChange Methods
	 */
	@Override
	public void OnStatusChange(Booking booking, BookingStatus newStatus) {
		// The status is copied even when the taxi has not changed, but the listener hears only
		// when updateFrom reports a taxi change. It gets true once the new status is inactive.
		_Booking.status().setStatus(newStatus.status());
		if (_Booking.taxi().updateFrom(booking.taxi())) {
			_Booking.taxi().updateCarNumber(booking.taxi().carNumber());
			_Booking.taxi().updateCoordinate(booking.taxi().coordinate());
			// fire the delegate to say that we have updated the taxi
			if (_UpdateListener != null) {
				_UpdateListener.onUpdate(this, !newStatus.isActive());
			}
		}
	}

	@Override
	public void OnTaxiChange(Booking booking, BookingTaxi newTaxi) {
		// The car number and coordinate are copied only when updateFrom returns true, and only
		// then is the listener told, always with false.
		if (_Booking.taxi().updateFrom(newTaxi)) {
			_Booking.taxi().updateCarNumber(newTaxi.carNumber());
			_Booking.taxi().updateCoordinate(newTaxi.coordinate());
			// fire the delegate to say that we have updated the taxi
			if (_UpdateListener != null) {
				_UpdateListener.onUpdate(this, false);
			}
		}
	}

	/*
	 * IRemoteTask Method
	 */
	@Override
	public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState state) {
		if (remoteTask instanceof BookingStatus) {
			// A status task replaces the booking's status object with the task itself, then
			// reports whether that status is inactive. A taxi task only notifies, with false.
			_Booking.setStatus((BookingStatus) remoteTask);
			if (_UpdateListener != null) {
				_UpdateListener.onUpdate(this, !((BookingStatus) remoteTask).isActive());
			}
		} else if (remoteTask instanceof BookingTaxi) {
			if (_UpdateListener != null) {
				_UpdateListener.onUpdate(this, false);
			}
		}
	}
}
