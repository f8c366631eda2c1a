/*
 * Adds a string "Name" to the integer Id of MAR_Id32.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;

import java.util.Map;

public class MAR_IdAndName extends MAR_Id32 {
	public MAR_IdAndName() {
		super();
	}

	public MAR_IdAndName(Map<?, ?> jsonObject) {
		super(jsonObject);
	}

	public void setName(String val) {
		try {
			put("Name", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	/**
	 * Returns "" rather than null when Name is absent.
	 */
	public String name() {
		return optString("Name", "");
	}
}
