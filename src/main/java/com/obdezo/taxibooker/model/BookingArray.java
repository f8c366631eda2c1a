/*
 * Extends an ArrayList of Booking with linear searches by booking id or pickup location. Its
 * inserts skip a booking whose id, or optionally whose pickup or destination location, already
 * appears. Each method scans from the start of the list, so its cost grows with the list's size.
 * Location matching relies on isEqualToLocation of the address details.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.interfaces.IAddressDetails;

import java.util.ArrayList;
import java.util.Iterator;

public class BookingArray extends ArrayList<Booking>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns false at the first booking with the same id and leaves the list unchanged; otherwise
	 * it appends at the end and returns true.
	 */
	public boolean insertBookingOnce(Booking booking)
    {
		boolean inserted;
    	
        Iterator<Booking> BookingsIterator = iterator();
        while(BookingsIterator.hasNext())
        {
        	Booking CurBooking = BookingsIterator.next();
            if (CurBooking.bookingId() == booking.bookingId()) 
            {
        		inserted = false; 
        		return inserted;
            }
        }
        
        add(booking);
		inserted = true;
		return inserted;
    }

	public boolean insertBookingOnceWithSameLocation(Booking booking, boolean isPickup)
    {
		boolean inserted = false;
    	
        Iterator<Booking> BookingsIterator = iterator();
        while(BookingsIterator.hasNext())
        {
        	Booking CurBooking = BookingsIterator.next();
            // isPickup selects which end is compared: true compares pickup locations, false
            // compares destinations. A matching booking id blocks insertion either way.
            if (CurBooking.bookingId() == booking.bookingId() ||
            		(isPickup && CurBooking.pickup().details().isEqualToLocation(booking.pickup().details())) ||
            		(!isPickup && CurBooking.destination().details().isEqualToLocation(booking.destination().details())))
            {
        		return inserted;
            }
        }
        
        add(booking);
		inserted = true;
		return inserted;
    }

	public boolean removeBookingById(long bookingId)
    {
        int index = 0;
        Iterator<Booking> BookingsIterator = iterator();
        while(BookingsIterator.hasNext())
        {
        	Booking CurBooking = BookingsIterator.next();
            if (CurBooking.bookingId() == bookingId)
            {
            	// Removes only the first match, and breaking out at once keeps the iterator from
            	// being used after the list has changed.
            	remove(index);
            	break;
            }
            index++;
        }
        return false;
    }

	public Booking findBookingById(long bookingId)
    {
        Iterator<Booking> BookingsIterator = iterator();
        while(BookingsIterator.hasNext())
        {
        	Booking booking = BookingsIterator.next();
            // Returns the first booking with this id in list order, or null when none matches.
            if (booking.bookingId() == bookingId) 
            	return booking;
        }
        return null;
    }

	public Booking findBookingByLocation(IAddressDetails bookingLocation)
	{
        Iterator<Booking> BookingsIterator = iterator();
        while(BookingsIterator.hasNext())
        {
        	Booking booking = BookingsIterator.next();
            // Only pickup locations are compared; the first match in list order is returned, or
            // null when none matches.
            if (booking.pickup().details().isEqualToLocation(bookingLocation)) 
            	return booking;
        }
        return null;
	}
}
