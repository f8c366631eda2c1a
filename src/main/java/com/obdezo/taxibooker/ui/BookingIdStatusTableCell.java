/*
 * A clickable row showing a booking's id and status, which registers itself as a remote task
 * listener on the booking's status object. When that task reports, OnRemoteTask stores the status
 * back on the booking and passes the cell to the update listener, while updateUI redraws the id,
 * status text, accessory and progress spinner from the booking. setBooking moves the registration
 * from the old booking to the new one. The attribute constructor sets no booking, so setBooking
 * must be called before updateUI on such a cell.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IBookingIdStatusCellUpdateListener;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;

public class BookingIdStatusTableCell extends RelativeLayout implements
		IRemoteTask {
	private Booking _Booking;
	private IBookingIdStatusCellUpdateListener _UpdateListener;
	private ImageView _Accessary;
	private TextView _BookingId;
	private TextView _BookingStatus;
	private ProgressBar _ActivityIndicator;

	public BookingIdStatusTableCell(Context context, Booking booking,
			IBookingIdStatusCellUpdateListener updateListener) {
		super(context);

		setClickable(true);
		_Booking = booking;
		_UpdateListener = updateListener;
		LayoutInflater Inflater = LayoutInflater.from(context);
		Inflater.inflate(R.layout.booking_id_status_table_cell, this);
		loadViews();
		updateUI();
		booking.status().addRemoteTaskListener(this);
	}

	public BookingIdStatusTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		LayoutInflater Inflater = LayoutInflater.from(context);
		Inflater.inflate(R.layout.booking_id_status_table_cell, this);
		loadViews();
		TypedArray TArray = context.obtainStyledAttributes(attrs,
				R.styleable.BookingIdStatusTableCell);
		int IdxCount = TArray.getIndexCount();
		for (int I = 0; I < IdxCount; ++I) {
			int Attr = TArray.getIndex(I);
			switch (Attr) {
			// Styleable index 0 toggles the accessory, which loadViews has already hidden.
			case 0:
				enableAccessary(TArray.getBoolean(Attr, false));
				break;
			}
		}
	}

	public Booking booking() {
		return _Booking;
	}

	public void setBooking(Booking booking,
			IBookingIdStatusCellUpdateListener updateListener) {
		// Unregistering first stops events from the previous booking's status reaching this cell;
		// the new booking must be non-null.
		if (_Booking != null) {
			_Booking.status().removeRemoteTaskListener(this);
		}
		_Booking = booking;
		_UpdateListener = updateListener;
		_Booking.status().addRemoteTaskListener(this);
		updateUI();
	}

	private void loadViews() {
		if (!isInEditMode()) {
			_BookingId = (TextView) findViewById(R.id.booking_id);
			_BookingStatus = (TextView) findViewById(R.id.booking_status);
			_Accessary = (ImageView) findViewById(R.id.accessory);
			_ActivityIndicator = (ProgressBar) findViewById(R.id.activityIndicator);
			enableAccessary(false);
		}
	}

	public void updateUI() {
		// A booking that is still new shows a label instead of an id, with no status text, spinner
		// or accessory.
		if (_Booking.isNew()) {
			_BookingId.setText(getResources().getText(R.string.new_booking));
			_BookingStatus.setText("");
			_ActivityIndicator.setVisibility(View.GONE);
			enableAccessary(false);
		} else {
			_BookingId.setText(Long.toString(_Booking.bookingId()));
			_BookingStatus.setText(_Booking.status().description());

			// Cancelled, Completed and NoPickup hide the accessory; Pending, Accepted and PickedUp
			// show it; any other status hides it.
			switch (_Booking.status().status()) {
			case Cancelled:
			case Completed:
			case NoPickup:
				enableAccessary(false);
				break;
			case Pending:
			case Accepted:
			case PickedUp:
				if ((_Booking.taxi() == null)
						|| (!_Booking.taxi().coordinate().isValidCoords())) {
					// no details - so show disclosure
					enableAccessary(true);
				} else {
					enableAccessary(true);
				}
				break;
			default:
				enableAccessary(false);
			}
			// Started puts the spinner in place of the status text; Errored, Finished and Reset
			// show the text and hide the spinner.
			switch (_Booking.status().remoteTaskState()) {
			case Errored:
			case Finished:
			case Reset:
				_BookingStatus.setVisibility(View.VISIBLE);
				_ActivityIndicator.setVisibility(View.GONE);
				break;
			case Started:
				_BookingStatus.setVisibility(View.GONE);
				_ActivityIndicator.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	private void enableAccessary(boolean enabled) {
		_Accessary.setVisibility((enabled) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState result) {
		// Only BookingStatus tasks are copied onto the booking, but any task still notifies the
		// update listener.
		if (remoteTask instanceof BookingStatus) {
			_Booking.setStatus((BookingStatus) remoteTask);
		}
		// A null listener, as left by the attribute constructor, means the notification is
		// dropped.
		if (_UpdateListener != null)
			_UpdateListener.onUpdate(this);
	}
}
