/*
 * Request for the CustomerWebService method named "GetTipsInfo", started with an empty data stump;
 * GetTipInfoResponse decodes its reply into TipInfo entries.
 */
package com.obdezo.taxibooker.web.service.customer;

import com.obdezo.taxibooker.web.service.JSONDataStampedRequest;

public class GetTipInfoRequest extends JSONDataStampedRequest {
	//********************************************************************
	// Constructor
	//********************************************************************
		public GetTipInfoRequest() {
			super("CustomerWebService", "GetTipsInfo");

			// Start with a blank data stump
			setDataStump("");
		}

}
