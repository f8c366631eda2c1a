/*
 * Lists the booking states in server order and maps each one to a string resource for display.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.R;

/**
 * Status of a booking. The server's "Status" is read by ordinal, so the order must match the
 * server's. New, Creating and Cancelling are also set locally while a request is in flight.
 */
public enum BookingStatusEnum
{
	New(R.string.new_booking),
	Creating(R.string.creating),
	Pending(R.string.pending),
	Accepted(R.string.accepted),
	PickedUp(R.string.picked_up),
	Completed(R.string.completed),
	Cancelling(R.string.cancelling),
	Cancelled(R.string.cancelled),
	NoPickup(R.string.no_pickup);

	private final int _DescriptionId;

	BookingStatusEnum(int descriptionId)
	{
		_DescriptionId = descriptionId;
	}

	/**
	 * The localised status text shown to the customer.
	 */
	public String description()
	{
		// The model must already exist, which it does once TaxiBookerApplication has built it in
		// onCreate; the text follows the locale of the model's resources.
		return TaxiBookerModel.instance().resources().getString(_DescriptionId);
	}
}
