/*
 * Wraps a promo code as the single "PromoCode" key; configureFrom just forwards to setPromoCode,
 * which drops any put failure.
 */
package com.obdezo.taxibooker.web.service.authentication;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_PromoCodeParameters extends JSONObjectEx {

	public MAR_PromoCodeParameters() {
	}

	public MAR_PromoCodeParameters(Map map) {
		super(map);
	}

	public void configureFrom(String promocode) {
		setPromoCode(promocode);
	}
	public void setPromoCode(String promocode) {
		try{put("PromoCode", promocode);}catch(JSONExceptionEx ex){}
	}		
}
