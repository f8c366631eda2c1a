/*
 * Reads a stamped reply from the response's data object: the sync code by ordinal (0 when absent),
 * the lowercase "dataStamp" string ("" when absent), and the "Data" payload through whichever of
 * the object or array accessors matches its shape.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class JSONDataStampedResponse extends JSONResponse
{
    public JSONDataStampedResponse(JSONObjectEx data)
    {
        super(data);
    }

    public JSONResponse.InSyncCode inSync()
    {
        return InSyncCode.values()[data().optInt("InSync",0)];
    }

    public String dataStamp()
    {
        return data().optString("dataStamp","");
    }

    public JSONObjectEx stampedData()
    {
        return data().optJSONObject("Data");
    }

    public JSONArrayEx stampedDataList()
    {
        return data().optJSONArray("Data");
    }

}
