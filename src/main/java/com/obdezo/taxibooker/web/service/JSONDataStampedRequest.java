/*
 * A JSONRequest whose parameters carry a "dataStamp" entry, so a caller can send the stamp it last
 * held; dataStamp returns "" when none is set.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;

public class JSONDataStampedRequest extends JSONRequest
{
    public JSONDataStampedRequest(String serviceName,String methodName)
    {
        super(serviceName, methodName);
    }

    public String dataStamp()
    {
        JSONObjectEx params = parameters();
        return params.optString("dataStamp","");
    }

    public void setDataStump(String dataStamp)
    {
        try
        {
            JSONObjectEx params = parameters();
            // A JSONExceptionEx from put is swallowed, which leaves any earlier stamp in place.
            params.put("dataStamp", dataStamp);
        }
        catch(JSONExceptionEx ex)
        {

        }
    }
}
