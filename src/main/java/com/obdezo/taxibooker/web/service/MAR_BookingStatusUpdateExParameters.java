/*
 * Builds the parameters for the BookingStatusUpdateEx method, which carry the booking ids as a
 * JSON array under "BookingIds".
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parameters object for the BookingStatusUpdateEx method.
 *
 */
public class MAR_BookingStatusUpdateExParameters extends JSONObjectEx
{
	public MAR_BookingStatusUpdateExParameters()
    {
        super();
    }

    public MAR_BookingStatusUpdateExParameters(Map values)
    {
        super(values);
    }

    /**
     * Copies the ids in list order into a new array that replaces any earlier "BookingIds" entry.
     * An empty list gives an empty array, a null list throws NullPointerException, and a failed
     * put is ignored.
     */
    public void setBookingIds(List<Long> value)
    {
        JSONArrayEx BookingArray = new JSONArrayEx();

        for(Iterator<Long> IdsIterator = value.iterator(); IdsIterator.hasNext();)
        {
            BookingArray.put(IdsIterator.next());
        }

        try
        {
            put("BookingIds", BookingArray);
        }
        catch (JSONExceptionEx e)
        {

        }
    }
}
