package com.obdezo.taxibooker.bitskillz.booking.address;

import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IAddressDetails;

public class AddressLocationHelper {
	public static String getLine1(IAddressDetails address){
			return !TextUtils.isEmpty(address.name()) ? address.name() : address.addressLine1() ;
	}
	public static String getLine2(IAddressDetails address){
		if(!TextUtils.isEmpty(address.name())){
			String Line1 = address.name();
			// For the name "Town Hall" and the full address "Town Hall 12 Main St", this gives "12
			// Main St".
			return address.fullAddress().startsWith(Line1) ? address.fullAddress().substring(Line1.length()).trim() : address.fullAddress();
		}
		else
			return address.addressLine2();
	}
}
