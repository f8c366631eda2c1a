/*
 * Parses a GetPlacesByName reply into a list of BookingPlace, one per entry of dataArray(). list()
 * stays null when there is no raw data or the call did not succeed.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

import java.util.ArrayList;

public class GetPlacesByNameResponse extends JSONResponse
{
	private ArrayList<BookingPlace> _Places;
	
	public GetPlacesByNameResponse(JSONObjectEx data)
	{
		super(data);
		if(rawData()!=null)
			init();
	}
	
	public boolean init()
	{
		if(success())
		{
			// The list is created before the array is read, so a successful reply with no data
			// array still gives an empty, non-null list.
			_Places = new ArrayList<BookingPlace>(0);
			
			JSONArrayEx places = dataArray();
			if(places!=null)
			{
				for(int i=0;i<places.length();i++)
				{
					_Places.add(new BookingPlace(places.optJSONObject(i)));
				}
			}
		}
		return true;
	}
	
	public ArrayList<BookingPlace> list()
	{
		return _Places;
	}
}
