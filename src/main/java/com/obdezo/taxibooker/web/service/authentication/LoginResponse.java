/*
 * Turns a successful Login reply into Customer, TaxiCompany, RemoteSettings and ShareAppDetails
 * model objects, parsed once from the constructor when raw data exists.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.RemoteSettings;
import com.obdezo.taxibooker.model.ShareAppDetails;
import com.obdezo.taxibooker.model.TaxiCompany;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class LoginResponse extends JSONResponse {

	private TaxiCompany _TaxiCompany;
	private Customer _Customer;
	private RemoteSettings _RemoteSettings;
	private ShareAppDetails _ShareAppDetails;
	
	public LoginResponse(JSONObjectEx data) {
		super(data);
		if(rawData()!=null) {
			init();
		}
	}

	@Override
	public boolean init() {
		// On a failed reply all four fields stay null, so callers must check success() before
		// using the getters.
		if(success()) {
			// optJSONObject is used instead of getJSONObject so a missing key does not throw, and
			// each model constructor receives whatever optJSONObject returns.
			_Customer = new Customer(data().optJSONObject("Customer"));
			_TaxiCompany = new TaxiCompany(data().optJSONObject("TaxiCompany"));
			_RemoteSettings = new RemoteSettings(data().optJSONObject("RemoteSettings"));
			_ShareAppDetails = new ShareAppDetails(data().optJSONObject("ShareAppDetails"));
		}
		return true;
	}
	public Customer customer() {
		return _Customer;
	}
	public TaxiCompany taxiCompany() {
		return _TaxiCompany;
	}
	public RemoteSettings remoteSettings(){return _RemoteSettings;}
	public ShareAppDetails shareAppDetails(){ return _ShareAppDetails;}
}
