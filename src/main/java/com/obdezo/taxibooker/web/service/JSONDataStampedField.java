/*
 * Wraps a JSON object parsed from text and reads its sync code, its "DataStamp" string and its
 * "Data" payload. A missing "InSync" counts as 0, the first InSyncCode constant, and a value
 * outside the enum's range throws ArrayIndexOutOfBoundsException.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONResponse;

public class JSONDataStampedField extends JSONObjectEx {

    public JSONDataStampedField(String data)throws JSONExceptionEx {
        super(data);
    }

    public JSONResponse.InSyncCode inSync()
    {
        return JSONResponse.InSyncCode.values()[optInt("InSync",0)];
    }

    public String dataStamp()
    {
        return optString("DataStamp");
    }

    public Object stampedData()
    {
        return opt("Data");
    }


}
