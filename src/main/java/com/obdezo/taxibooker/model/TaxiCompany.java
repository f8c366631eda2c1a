/*
 * Holds a taxi company's name and contact number, read from JSON with "" for missing keys and
 * written back under the same keys by encode().
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class TaxiCompany
{
	private String _CompanyName;
	private String _TelopContactNumber;

	public TaxiCompany(JSONObjectEx initDict)
	{
		_CompanyName = initDict.optString("CompanyName", "");
		_TelopContactNumber = initDict.optString("TelopContactNumber", "");
	}

	/**
	 * Each put has its own try, so a failure on one key still lets the other be written. Failures
	 * are ignored.
	 */
	public JSONObjectEx encode()
	{
		JSONObjectEx TaxiCompanyDict = new JSONObjectEx();

        try
        {
            TaxiCompanyDict.put("CompanyName", _CompanyName);
        }
        catch (JSONExceptionEx Exception) {}

        try
        {
            TaxiCompanyDict.put("TelopContactNumber", _TelopContactNumber);
        }
        catch (JSONExceptionEx Exception) {}

        return TaxiCompanyDict;
	}

	public String getCompanyName()
    {
		return _CompanyName;
	}

	public String getTelopContactNumber()
    {
		return _TelopContactNumber;
	}
}
