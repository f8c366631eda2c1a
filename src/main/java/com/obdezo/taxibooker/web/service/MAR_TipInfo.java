/*
 * Serialises tip information as an Id and a decimal Amount.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.model.TipInfo;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_TipInfo extends JSONObjectEx {
	public MAR_TipInfo() {
		super();
	}

	public MAR_TipInfo(Map<?, ?> map) {
		super(map);
	}
	
	public void configureFrom(TipInfo tipInfo) {
		// Nothing is written for a null tip or an amount of 0. For example, amount 0.0 leaves the
		// object empty, and the readers then report 0 and 0.0.
		if (tipInfo != null && tipInfo.amount() != 0) {
			setId(tipInfo.id());
			setAmount(tipInfo.amount());
		}
	}
	
	public int id() {
		return optInt("Id", 0);
	}
	
	public void setId(int val) {
		try {
			put("Id", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public double amount() {
		return optDouble("Amount", 0.0);
	}
	
	public void setAmount(double val) {
		try {
			put("Amount", val);
		} catch (JSONExceptionEx e) {
		}
	}
}
