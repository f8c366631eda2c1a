/*
 * Keeps a customer's booking history in device storage. An index archive lists every booking id
 * and the active ones, and each booking is archived in its own file keyed by customer id and
 * booking id. The constructor reads the index and loads each active booking. Other bookings are
 * loaded lazily by bookingsWithCount and locationWithCount, which walk the id list newest first.
 * updateBookings merges incoming bookings into the in-memory lists, writes changed booking files,
 * and rewrites the index when the id set or the active set changed; writing the index also trims
 * history to the newest 100 ids.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.Archiver;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class BookingHistory {

	private int _CustomerId;
	private BookingArray _LoadedBookings;
    /**
     * Caches filled by locationWithCount from booking files, kept apart from _LoadedBookings;
     * deleteBookingIdPermanently removes a booking from both caches and from _LoadedBookings.
     */
    private BookingArray _RecentBookingsWithUniquePickups;
    private BookingArray _RecentBookingsWithUniqueDestinations;
	/**
	 * Every known booking id, kept sorted highest first, so index 0 is the newest and trimming
	 * removes ids from the tail.
	 */
	private ArrayList<Long> _AllBookingIds;
	private BookingArray _ActiveBookings;
	/**
	 * Cap applied in saveBookingIndex: with 103 ids the three lowest are dropped and their booking
	 * files deleted.
	 */
	private final int MAX_BOOKINGS_HISTORY_LENGTH = 100;
	
	/**
	 * Orders bookings by descending id, the same order as _AllBookingIds; sortBookings sorts every
	 * list with it.
	 */
	public static final Comparator<Booking> BOOKING_ORDER = new Comparator<Booking>() {
		@Override
		public int compare(Booking lhs, Booking rhs) {
			return (int) (rhs.bookingId() - lhs.bookingId());
		}
	};
	
	public BookingHistory(int customerId) {
		_CustomerId = customerId;
		_LoadedBookings = new BookingArray();
        _RecentBookingsWithUniquePickups = new BookingArray();
        _RecentBookingsWithUniqueDestinations = new BookingArray();
		
		// Can leave both lists null when no index archive exists, hence the fallbacks below.
		loadBookingIndex();
		
		if (_AllBookingIds == null) {
			_AllBookingIds = new ArrayList<Long>(0);
		}
		if (_ActiveBookings == null) {
			_ActiveBookings = new BookingArray();
		}
	}
	
	public void deleteBookingIdPermanently(long bookingId)
	{
		// Deletes the booking's file under the app files directory and drops it from the cached
		// lists; it does not touch _AllBookingIds or _ActiveBookings, so saveBookingIndex removes
		// the id itself before calling this.
		File InternalStorageDir = TaxiBookerModel.instance().app().getFilesDir();
		final String FileName=String.format("Bookings_%d.%d",_CustomerId,bookingId);
		File BookingFile = new File(InternalStorageDir,FileName);
		BookingFile.delete();
		
		_LoadedBookings.removeBookingById(bookingId);
        _RecentBookingsWithUniquePickups.removeBookingById(bookingId);
        _RecentBookingsWithUniqueDestinations.removeBookingById(bookingId);
	}
	
	public void loadBookingIndex()
	{
		// The index archive holds two arrays, allBookingsId and activeBookingsId; either can be
		// absent because saveBookingIndex omits empty ones.
		JSONObjectEx Data=Archiver.unfreezeFrom(TaxiBookerModel.instance().app().getApplicationContext(), String.format("BookingIndex.%d.archiver", _CustomerId));
		if (Data!=null)
		{
			JSONArrayEx AllBookingsIdDict = Data.optJSONArray("allBookingsId");
			if (AllBookingsIdDict!=null)
				_AllBookingIds=bookingList(AllBookingsIdDict);
			else
				_AllBookingIds=new ArrayList<Long>(0);
			{
				// This block runs whenever the archive exists. Active bookings are rebuilt from
				// their own files, and loadBookingById also adds each one to _LoadedBookings.
				_ActiveBookings=new BookingArray();
				AllBookingsIdDict=Data.optJSONArray("activeBookingsId");
				if (AllBookingsIdDict!=null)
				{
					ArrayList<Long> ActiveBookingsId= bookingList(AllBookingsIdDict);
					for (int i = 0; i < ActiveBookingsId.size(); i++) {
						loadBookingById(ActiveBookingsId.get(i));
					}
				}
			}
		}
	}

	/**
	 * Reads each entry with optLong and returns the ids sorted highest first, the order the rest
	 * of the class relies on.
	 */
	private ArrayList<Long> bookingList(JSONArrayEx bookingIds) {
		ArrayList<Long> BookingList=new ArrayList<Long>(bookingIds.length());
		for (int i = 0; i < bookingIds.length(); i++) {
			BookingList.add(bookingIds.optLong(i));
		}
		Comparator<Long> ReverseComparator = Collections.reverseOrder();
		Collections.sort(BookingList,ReverseComparator);
		return BookingList;
	}
	
	public void sortBookings()
	{
		Collections.sort(_LoadedBookings, BOOKING_ORDER);
		Collections.sort(_ActiveBookings, BOOKING_ORDER);
        Collections.sort(_RecentBookingsWithUniquePickups, BOOKING_ORDER);
        Collections.sort(_RecentBookingsWithUniqueDestinations, BOOKING_ORDER);
	}
	
	private void saveBookingIndex() {
		
		// Sorting first means activeBookingsId is also written highest first.
		sortBookings();
		
		Comparator<Long> ReverseComparator = Collections.reverseOrder();
		Collections.sort(_AllBookingIds,ReverseComparator);
		
		if (_AllBookingIds.size()>MAX_BOOKINGS_HISTORY_LENGTH) {
			// Walks from the tail, which holds the lowest ids, so removals never shift indices
			// still to be visited.
			for (int i=_AllBookingIds.size()-1;i>=MAX_BOOKINGS_HISTORY_LENGTH;i--)
			{
				final long BookingToRemove=_AllBookingIds.get(i);
				_AllBookingIds.remove(i);
				deleteBookingIdPermanently(BookingToRemove);
			}
		}
		
		JSONObjectEx BookingIdsDict=new JSONObjectEx();
		{
			JSONArrayEx AllBookingsIdDict=new JSONArrayEx();
			for (int i = 0; i < _AllBookingIds.size(); i++) {
				AllBookingsIdDict.put(_AllBookingIds.get(i));
			}
			
			JSONArrayEx ActiveBookingsIdDict=new JSONArrayEx();
			for (int i = 0; i < _ActiveBookings.size(); i++) {
				ActiveBookingsIdDict.put(_ActiveBookings.get(i).bookingId());
			}
			
			// Empty arrays are left out; loadBookingIndex then reads a missing key as an empty
			// list.
			if (AllBookingsIdDict.length()>0)
			{
				try
				{
					BookingIdsDict.put("allBookingsId", AllBookingsIdDict);
				}
				catch (JSONExceptionEx ex)
				{
				}
			}
			
			if (ActiveBookingsIdDict.length()>0)
			{
				try
				{
					BookingIdsDict.put("activeBookingsId", ActiveBookingsIdDict);
				}
				catch (JSONExceptionEx ex)
				{
				}
			}
		}
		Archiver.freezeTo(TaxiBookerModel.instance().app().getApplicationContext(), String.format("BookingIndex.%d.archiver", _CustomerId), BookingIdsDict);
	}
	
	public void loadBookingById(Long bookingId) {

		// Reads the file that saveBooking wrote; a missing archive or a booking that fails to
		// decode adds nothing.
		JSONObjectEx Data=Archiver.unfreezeFrom(TaxiBookerModel.instance().app().getApplicationContext(), String.format("Bookings_%d.%d", _CustomerId,bookingId));
		if (Data!=null)
		{
			Booking CurBooking = new Booking().decode(Data.optJSONObject("booking"));
			if (CurBooking !=null)
			{
				_LoadedBookings.insertBookingOnce(CurBooking);
				// The stored status decides whether the booking is in the active list, so a
				// booking listed as active whose status is no longer active is removed here.
				if (CurBooking.status().isActive())
				{
					_ActiveBookings.insertBookingOnce(CurBooking);
				}
				else
				{
					_ActiveBookings.removeBookingById(CurBooking.bookingId());
				}
			}
		}
	}

    /**
     * Feeds the unique-location caches. A destination needs a decoded booking with destination
     * details, while a pickup needs only a decoded booking.
     */
    public void recentBookingById(Long bookingId, boolean isPickup) {

        JSONObjectEx Data=Archiver.unfreezeFrom(TaxiBookerModel.instance().app().getApplicationContext(), String.format("Bookings_%d.%d", _CustomerId,bookingId));
        if (Data!=null) {
            Booking CurBooking = new Booking().decode(Data.optJSONObject("booking"));
            if (isPickup) {
                if (CurBooking !=null) {
                    _RecentBookingsWithUniquePickups.insertBookingOnceWithSameLocation(CurBooking, true);
                }
            }
            else {
                if (CurBooking != null && CurBooking.destination() != null && CurBooking.destination().details() != null) {
                    _RecentBookingsWithUniqueDestinations.insertBookingOnceWithSameLocation(CurBooking, false);
                }
            }
        }
    }
	
	public BookingArray bookingsWithCount(int count)
	{
		// The count is capped at the number of known ids, so asking for 10 with 4 ids on record
		// only tries to reach 4 loaded bookings.
		if (count>_AllBookingIds.size()) count=_AllBookingIds.size();
		if (count>_LoadedBookings.size()) {
			// Visits ids newest first, loads any not yet in memory and stops once enough are
			// loaded. A file that fails to load leaves the list short, and the whole loaded list
			// is returned, so it can hold more than count.
			for (int i=0;i<_AllBookingIds.size();i++) {
				final Long BookingId=_AllBookingIds.get(i);
				if (_LoadedBookings.findBookingById(BookingId)==null) {
					loadBookingById(BookingId);
				}
				if (_LoadedBookings.size()>=count) {
					break;
				}
			}
		}
		return _LoadedBookings;
	}

    public BookingArray locationWithCount(int count, boolean isPickup)
    {
        // Same lazy fill as bookingsWithCount, but into the pickup or destination cache chosen by
        // isPickup; the loop stops when that cache reaches count or the ids run out.
        if (count>_AllBookingIds.size()) count=_AllBookingIds.size();
        if (isPickup) {
            if (count>_RecentBookingsWithUniquePickups.size()) {
                for (int i=0;i<_AllBookingIds.size();i++) {
                    final Long BookingId = _AllBookingIds.get(i);
                    if (_RecentBookingsWithUniquePickups.findBookingById(BookingId) == null) {
                        recentBookingById(BookingId, true);
                    }
                    if (_RecentBookingsWithUniquePickups.size() >= count) {
                        break;
                    }
                }
            }

            return _RecentBookingsWithUniquePickups;
        }
        else {
            if (count>_RecentBookingsWithUniqueDestinations.size()) {
                for (int i=0;i<_AllBookingIds.size();i++) {
                    final Long BookingId=_AllBookingIds.get(i);
                    if (_RecentBookingsWithUniqueDestinations.findBookingById(BookingId)==null) {
                        recentBookingById(BookingId, false);
                    }
                    if (_RecentBookingsWithUniqueDestinations.size()>=count) {
                        break;
                    }
                }
            }

            return _RecentBookingsWithUniqueDestinations;
        }
    }
	
	public void saveBooking(Booking booking) {
		// Writes one booking as a "booking" entry in its per-booking archive, which
		// loadBookingById and recentBookingById read; a JSONExceptionEx skips the write without
		// notice.
		JSONObjectEx BookingDict=new JSONObjectEx();
		try {
			BookingDict.put("booking", booking.encode());
			Archiver.freezeTo(TaxiBookerModel.instance().app().getApplicationContext(), String.format("Bookings_%d.%d", _CustomerId,booking.bookingId()), BookingDict);
		} catch (JSONExceptionEx e) {}
	}
	
	/**
	 * A known booking is updated in place and saved only if updateFrom reports a change; a new
	 * booking joins _LoadedBookings only if it is active. Returns true when the active set or the
	 * id list changed, and in that case rewrites the index; otherwise it only re-sorts the lists.
	 */
	public boolean updateBookings(BookingArray bookings) {
		boolean AllBookingsChanged=false;
		for (Booking NewBooking : bookings) {
			boolean BookingRequiredSave=false;
			Booking LoadedBooking=_LoadedBookings.findBookingById(NewBooking.bookingId());
			if (LoadedBooking !=null) {
				BookingRequiredSave=LoadedBooking.updateFrom(NewBooking);
			}
            else {
				if (NewBooking.status().isActive())
					_LoadedBookings.add(NewBooking);
				LoadedBooking = NewBooking;
			}
			
			if (LoadedBooking.status().isActive())
				AllBookingsChanged|=_ActiveBookings.insertBookingOnce(LoadedBooking);
			else
				AllBookingsChanged|=_ActiveBookings.removeBookingById(LoadedBooking.bookingId());
			
			// An id not seen before forces both the booking file and the index to be written, even
			// for an inactive booking that was not added to _LoadedBookings.
			if (!_AllBookingIds.contains(NewBooking.bookingId()))
			{
				AllBookingsChanged=true;
				_AllBookingIds.add(NewBooking.bookingId());
				Comparator<Long> ReverseComparator = Collections.reverseOrder();
				Collections.sort(_AllBookingIds,ReverseComparator);
				BookingRequiredSave=true;
			}
			
			if (BookingRequiredSave)
				saveBooking(LoadedBooking);
		}
		if (AllBookingsChanged)
			saveBookingIndex();
		else
			sortBookings();
		return AllBookingsChanged;
	}
	
	/**
	 * Single-booking form of the method above, with the same steps and return value.
	 */
	public boolean updateBookings(Booking booking) {
		boolean AllBookingsChanged=false;
		Booking NewBooking=booking;
		boolean BookingRequiredSave=false;
		Booking LoadedBooking=_LoadedBookings.findBookingById(NewBooking.bookingId());
		if (LoadedBooking !=null) {
			BookingRequiredSave=LoadedBooking.updateFrom(NewBooking);
		}
        else {
			if (NewBooking.status().isActive())
				_LoadedBookings.add(NewBooking);
			LoadedBooking = NewBooking;
		}
		
		if (LoadedBooking.status().isActive())
			AllBookingsChanged|=_ActiveBookings.insertBookingOnce(LoadedBooking);
		else
			AllBookingsChanged|=_ActiveBookings.removeBookingById(LoadedBooking.bookingId());
		if (!_AllBookingIds.contains(NewBooking.bookingId()))
		{
			AllBookingsChanged=true;
			_AllBookingIds.add(NewBooking.bookingId());
			Comparator<Long> ReverseComparator = Collections.reverseOrder();
			Collections.sort(_AllBookingIds,ReverseComparator);
			BookingRequiredSave=true;
		}
		if (BookingRequiredSave)
			saveBooking(LoadedBooking);
		
		if (AllBookingsChanged)
			saveBookingIndex();
		else
			sortBookings();
		return AllBookingsChanged;
	}

	public long lastBookingId() {
		if (_AllBookingIds == null || _AllBookingIds.size() == 0)
			return 0;
		// Ids are sorted highest first, so this is the largest id; 0 means no history.
		return _AllBookingIds.get(0);
	}

	public ArrayList<Long> allBookingsId() {
		// Returns the live list, so a caller that modifies it changes this history's index.
		return _AllBookingIds;
	}
	
	public int iHailBookingCount() {
		// Counts the active bookings whose shouldCheckToAutoCancel returns true.
		int iHailBookingCount=0;
		for (Booking booking : _ActiveBookings) {
			if (booking.shouldCheckToAutoCancel())
				iHailBookingCount++;
		}
		return iHailBookingCount;
	}
	
	public BookingArray activeBookings() {
		return _ActiveBookings;
	}
	
	public BookingArray loadedBookings() {
		return _LoadedBookings;
	}
}
