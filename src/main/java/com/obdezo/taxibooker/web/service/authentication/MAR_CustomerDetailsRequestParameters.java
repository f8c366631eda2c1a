/*
 * Holds the customer-details parameters sent with a details change: name, email and contact number
 * from CustomerDetails, plus a device type and identifier. configureFrom fills all six keys
 * through the individual setters, and each setter swallows put failures, so a failed key is simply
 * absent.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.model.CustomerDetails;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_CustomerDetailsRequestParameters extends JSONObjectEx {

	public MAR_CustomerDetailsRequestParameters() {
	}

	public MAR_CustomerDetailsRequestParameters(Map map) {
		super(map);
	}

	public void configureFrom(CustomerDetails details) {
		setFirstName(details.firstName());
		setLastName(details.lastName());
		setEmail(details.email());
		setContactNumber(details.contactNumber());
		// The device type is a fixed literal and the identifier comes from the shared
		// TaxiBookerModel, so both are set whatever the details object holds.
		setDeviceType("Andrdoid");
		setDeviceIdentifier(TaxiBookerModel.instance().deviceId());
	}
	
	public void setFirstName(String firstName) {
		try{put("FirstName", firstName);}catch(JSONExceptionEx ex){}
	}		
	
	public void setLastName(String lastName) {
		try{put("LastName", lastName);}catch(JSONExceptionEx ex){}
	}		
	
	public void setEmail(String email) {
		try{put("Email", email);}catch(JSONExceptionEx ex){}
	}		
	
	public void setContactNumber(String contactNumber) {
		try{put("ContactNumber", contactNumber);}catch(JSONExceptionEx ex){}
	}		
	
	public void setDeviceType(String deviceType) {
		try{put("DeviceType", deviceType);}catch(JSONExceptionEx ex){}
	}		
	
	public void setDeviceIdentifier(String deviceIdentifier) {
		try{put("DeviceIdentifier", deviceIdentifier);}catch(JSONExceptionEx ex){}
	}		
}
