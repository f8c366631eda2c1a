/*
 * Parses a data-stamped GetSuburbs reply into Suburb objects. The list is built only when the call
 * succeeded and inSync() reports No; any other outcome leaves list() null.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.JSONDataStampedResponse;

import java.util.ArrayList;

public class GetSuburbsResponse extends JSONDataStampedResponse
{
	private ArrayList<Suburb> _Suburbs = null;
	
	public GetSuburbsResponse(JSONObjectEx data)
	{
		super(data);
		if(rawData()!=null)
			init();
	}
	
	@Override
	public boolean init()
	{
		if(success())
		{
			// Every InSyncCode other than No skips parsing, so callers must tell a null list from
			// an empty one.
			if(inSync() == JSONResponse.InSyncCode.No)
			{
				_Suburbs = new ArrayList<Suburb>(0);
				JSONArrayEx suburbs = stampedDataList();
				if(suburbs != null)
				{
					int subCount = suburbs.length();
					// With a null array or zero entries, a fresh empty list is still returned.
					if(subCount > 0)
					{
						for(int i = 0;i<subCount;i++)
						{
							Suburb suburb = new Suburb(suburbs.optJSONObject(i));
							_Suburbs.add(suburb);
						}
					}
				}
			}
		}
		return true;
	}
	
	public ArrayList<Suburb> list()
	{
		return _Suburbs;
	}
}
