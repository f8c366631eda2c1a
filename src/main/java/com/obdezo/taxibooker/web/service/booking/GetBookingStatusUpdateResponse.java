/*
 * Reuses the booking history parsing unchanged, so list() holds one Booking for each returned
 * element.
 */
package com.obdezo.taxibooker.web.service.booking;

import com.obdezo.taxibooker.utils.JSONObjectEx;

public class GetBookingStatusUpdateResponse extends GetBookingHistoryResponse
{
	public GetBookingStatusUpdateResponse(final JSONObjectEx data)
    {
		super(data);
    }
}
