/*
 * Adds a car type's "Desc" and "NMsg" strings to the MAR_Id32 fields, returning "" when either key
 * is missing.
 */
package com.obdezo.taxibooker.web.service;

import java.util.Map;

public class MAR_CarType extends MAR_Id32
{

    public MAR_CarType()
    {
        super();
    }

    public MAR_CarType(Map dictionary)
    {
        super(dictionary);
    }

    public String desctiption()
    {
        return optString("Desc", "");
    }

    public String notification()
    {
        return optString("NMsg", "");
    }

}
