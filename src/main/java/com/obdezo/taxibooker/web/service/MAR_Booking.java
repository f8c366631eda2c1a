/*
 * Reads a booking record from JSON. A missing booking id or status gives -1, a missing
 * notification flag gives false, and a missing price gives 0.0; the created and scheduled times
 * come from optDate. Several flags use short keys: CCO, COA, MOA, EOA, EOP and EOD.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Date;

public class MAR_Booking extends JSONObjectEx
{
    public Date createdTime()
    {
        return optDate("Created");
    }

    public int bookingId()
    {
        return optInt("BookingId", -1);
    }

    public int status()
    {
        return optInt("Status", -1);
    }

    public MAR_CarType carType()
    {
        return new MAR_CarType(new JSONObjectEx().getMap());
    }

    public boolean customerCallOut()
    {
        return optBoolean("CCO", false);
    }

    public boolean callOnApproach()
    {
        return optBoolean("COA", false);
    }

    public boolean messageOnApproach()
    {
        return optBoolean("MOA", false);
    }

    public boolean emailBookingDetails()
    {
        return optBoolean("EmailBookingsDetails", false);
    }

    public boolean emailOnApproach()
    {
        return optBoolean("EOA", false);
    }

    public boolean emailOnPickup()
    {
        return optBoolean("EOP", false);
    }

    public boolean emailOnDropoff()
    {
        return optBoolean("EOD", false);
    }

    public double price()
    {
        return optDouble("Price", 0.0);
    }

    public Date scheduledTime()
    {
        return optDate("Scheduled");
    }

}
