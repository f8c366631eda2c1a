/*
 * Builds a GeocodeWebService AddressToLatLongEx call whose "address" parameter holds a MAR_DirAddr
 * filled from a BookingDirectoryAddress.
 */
package com.obdezo.taxibooker.web.service.geocode;

import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.MAR_DirAddr;

public class AddressToLatLongRequestEx extends JSONRequest
{
	public AddressToLatLongRequestEx()
	{
		super("GeocodeWebService","AddressToLatLongEx");
	}
	public void setAddress(BookingDirectoryAddress value)
	{
		// Each call wraps a fresh empty map that configureFrom fills. If put throws
		// JSONExceptionEx, the error is swallowed silently.
		MAR_DirAddr address = new MAR_DirAddr(new JSONObjectEx().getMap());
		address.configureFrom(value);
		try {
			parameters().put("address", address);
		} catch (JSONExceptionEx e) {
		}
	}
}
