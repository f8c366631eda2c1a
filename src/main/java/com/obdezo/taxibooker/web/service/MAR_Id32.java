/*
 * A JSON object that holds a single integer "Id".
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Id32 extends JSONObjectEx {
	public MAR_Id32() {
		super();
	}

	public MAR_Id32(Map<?, ?> jsonObject) {
		super(jsonObject);
	}

	public void setId(int id) {
		try {
			put("Id", id);
		} catch (JSONExceptionEx e) {
		}
	}
	
	/**
	 * Reads Id with the single-argument optInt, with no explicit default as MAR_TipInfo.id passes.
	 */
	public int id() {
		return optInt("Id");
	}
}
