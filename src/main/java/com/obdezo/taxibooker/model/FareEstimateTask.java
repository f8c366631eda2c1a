/*
 * Keeps the booking it was built with. remoteTaskRequest marks the task started first, then hands
 * that booking to the model singleton to fetch its estimate.
 */
package com.obdezo.taxibooker.model;

/**
 * Fetches the fare estimate of its booking; the model finishes the task with the
 * GetFareEstimateResponse, or fails it with the error.
 */
public class FareEstimateTask extends RemoteTask
{
	private Booking _Booking;

	public FareEstimateTask(Booking booking)
	{
		super();

		_Booking = booking;
	}

	public void remoteTaskRequest()
	{
		remoteTaskStart();

		TaxiBookerModel.instance().retriveFareEstimateForBooking(_Booking);
	}
}
