/*
 * Parses a GetStreets reply into StreetEx objects, one per entry of dataArray(). list() is null
 * when there is no raw data or no success.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

import java.util.ArrayList;

public class GetStreetsResponse extends JSONResponse
{
	private ArrayList<StreetEx> _Streets;
	
	public GetStreetsResponse(JSONObjectEx data)
	{
		super(data);
		if(rawData()!=null)
			init();
	}
	
	public boolean init()
	{
		if(success())
		{
			// Created before reading, so a successful reply with no array yields an empty,
			// non-null list.
			_Streets = new ArrayList<StreetEx>(0);
			
			JSONArrayEx streets = dataArray();
			if(streets!=null)
			{
				for(int i=0;i<streets.length();i++)
				{
					_Streets.add(new StreetEx(streets.optJSONObject(i)));
				}
			}
		}
		return true;
	}
	
	public ArrayList<StreetEx> list()
	{
		return _Streets;
	}
}
