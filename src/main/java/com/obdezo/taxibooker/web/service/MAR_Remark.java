/*
 * Adds a text "Note" to the integer Id of MAR_Id32.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;

import java.util.Map;

public class MAR_Remark extends MAR_Id32 {
	public MAR_Remark() {
		super();
	}

	public MAR_Remark(Map<?, ?> jsonObject) {
		super(jsonObject);
	}

	public void setNote(String val) {
		try {
			put("Note", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	/**
	 * Returns "" rather than null when Note is absent.
	 */
	public String note() {
		return optString("Note", "");
	}
}
