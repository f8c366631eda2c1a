/*
 * Hosts the booking tab as an activity group. onCreate stores itself in static fields and starts
 * HailActivity as the first child, with the booking-creation title. showBookingReview then pushes
 * BookingReviewActivity onto the same group, passing the booking details and the name of a finish
 * handler as intent extras.
 */
package com.obdezo.taxibooker.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.booking.BookingReviewActivity;
import com.obdezo.taxibooker.bitskillz.hail.HailActivity;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.ui.ActivityGroupEx;

public class Home extends ActivityGroupEx {

	public static Home instance;
	public static ActivityGroupEx group;

	/**
	 * Used both to start the first child and as its id, so the ids that showBookingReview passes
	 * name that same child.
	 */
	private final Class<? extends Activity> activityClazz = HailActivity.class;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 
		// Save this instance for later use
		//
		group = this;
		instance = this;

		//
		// Start the first child activity of the group
		//
		Intent NextActivityIntent = new Intent(getParent(), activityClazz);
		startChildActivity(activityClazz.getSimpleName(), getString(R.string.title_activity_create_booking), NextActivityIntent);
	}

	public void showBookingReview(final BookingRequestInfo bookingRequestInfo){
		Intent nextActivity = new Intent(getParent(), BookingReviewActivity.class);
		// name of the handler method to call when the review is finished
		nextActivity.putExtra("FinishHandler", "bookingReviewActivityDone");
		// BookingRequestInfo travels as an intent extra, so it must be one of the Parcelable or
		// Serializable types that putExtra accepts.
		nextActivity.putExtra("BookingRequestInfo", bookingRequestInfo);
		
		String previousActivity = activityClazz.getSimpleName();
		// HailActivity's id serves as both the callback target and the previous activity.
		String callbackActivity = previousActivity;

		String activityId = BookingReviewActivity.class.getSimpleName();
		String title = getString(R.string.review);
		
		startChildActivity(activityId, title, nextActivity, callbackActivity, previousActivity);
	}

}
