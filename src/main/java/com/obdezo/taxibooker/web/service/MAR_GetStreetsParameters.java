/*
 * Builds the filter for a street lookup. Suburb, street number, name fragment and post code are
 * added only when they are set, and IsInterstate is always sent.
 */
package com.obdezo.taxibooker.web.service;

import android.text.TextUtils;

import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_GetStreetsParameters extends JSONObjectEx {
	public MAR_GetStreetsParameters() {
		super();
	}

	public MAR_GetStreetsParameters(Map<?, ?> map) {
		super(map);
	}

	public void configureFrom(Suburb suburb, int streetNumber, String streetName, String postCode, boolean isInterstate) {
		if (suburb != null && suburb.id() != 0) {
			// create the Id/Name object to store it in
			MAR_IdAndName suburbMar = new MAR_IdAndName(new JSONObjectEx().getMap());
			suburbMar.setId(suburb.id());
			suburbMar.setName(suburb.name());
			try {
				put("Suburb", suburbMar);
			} catch (JSONExceptionEx e) {
			}
		}
		
		// A street number of 0 counts as unset. For example, a null suburb, number 0, name "Mar"
		// and post code "" produce only NamePortion "Mar" and IsInterstate.
		if (streetNumber != 0)
			try {
				put("StreetNumber", streetNumber);
			} catch (JSONExceptionEx e) {			
			}
		
		if (streetName != null && !TextUtils.isEmpty(streetName))
			try {
				put("NamePortion", streetName);
			} catch (JSONExceptionEx e) {
			}
		
		if (postCode != null && !TextUtils.isEmpty(postCode))
			try {
				put("PostCode", postCode);
			} catch (JSONExceptionEx e) {
			}
		
		try {
			put("IsInterstate", isInterstate);
		} catch (JSONExceptionEx e) {
		}
	}
}
