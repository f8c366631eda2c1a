/*
 * Writes a coordinate as a JSON object with "Lat" and "Lng" number fields. A failed put is ignored
 * and leaves that field unchanged.
 */
package com.obdezo.taxibooker.web.service;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Coordinate extends JSONObjectEx
{
    public MAR_Coordinate()
    {
        super();
    }

    public MAR_Coordinate(Map object)
    {
        super(object);
    }

    public void setLatitude(double value)
    {
        try
        {
            put("Lat", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public void setLongitude(double value)
    {
        try
        {
            put("Lng", value);
        } catch (JSONExceptionEx e)
        {

        }
    }
}
