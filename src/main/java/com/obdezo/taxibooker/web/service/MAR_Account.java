/*
 * Holds a booking account's payment fields as a JSON object under the server's key names, with the
 * PIN under "Password" and the user PIN under "UserPassword". configureFrom copies a
 * BookingAccount into it. Each setter writes one key and swallows JSONExceptionEx, and each getter
 * reads its key with optString.
 */
package com.obdezo.taxibooker.web.service;

import android.text.TextUtils;

import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Map;

public class MAR_Account extends JSONObjectEx
{
    public MAR_Account()
    {
        super();
    }

    /**
     * Builds the object from an existing map of key names to values.
     */
    public MAR_Account(Map values)
    {
        super(values);
    }

    /**
     * Copies only non-empty text fields, so earlier values for empty ones are left untouched. Cost
     * centre is always written, with -1 and "" meaning none; an account's named cost centre is
     * written even when no cost centre is marked required (the saved account of GetAccountDetails).
     */
    public void configureFrom(BookingAccount value)
    {
        if(value != null)
        {
            if(value.accountNumber() != null && !TextUtils.isEmpty(value.accountNumber())) setAccountNumber(value.accountNumber());
            if(value.accountPin() != null && !TextUtils.isEmpty(value.accountPin())) setPin(value.accountPin());
            if(value.userName() != null && !TextUtils.isEmpty(value.userName())) setUserName(value.userName());
            if(value.userPin() != null && !TextUtils.isEmpty(value.userPin())) setUserPin(value.userPin());
            if(value.orderNumber() != null && !TextUtils.isEmpty(value.orderNumber())) setOrderNumber(value.orderNumber());

            // costCentre() is dereferenced whichever way this test goes, so it must be non-null
            // even when no cost centre is required. Example: not required, name "Sales", id 7
            // writes 7 and "Sales"; not required with an empty name writes -1 and "".
            if(value.costCentreRequired() || !TextUtils.isEmpty(value.costCentre().name()))
            {
                setCostCentreId(value.costCentre().id());
                setCostCentreName(value.costCentre().name());
            }
            else
            {
                setCostCentreId(-1);
                setCostCentreName("");
            }
        }
    }

    public String accountNumber()
    {
        return optString("AccountNumber");
    }

    public void setAccountNumber(String value)
    {
        try
        {
            // If put fails, the key keeps its earlier value or stays absent; the setters below
            // behave the same way.
            put("AccountNumber", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public String pin()
    {
        return optString("Password");
    }

    public void setPin(String value)
    {
        try
        {
            put("Password", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public String userName()
    {
        return optString("UserName");
    }

    public void setUserName(String value)
    {
        try
        {
            put("UserName", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public String userPin()
    {
        return optString("UserPassword");
    }

    public void setUserPin(String value)
    {
        try
        {
            put("UserPassword", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public String orderNumber()
    {
        return optString("OrderNumber");
    }

    public void setOrderNumber(String value)
    {
        try
        {
            put("OrderNumber", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    /**
     * The id is written as an int but read back through optString, so an id of 7 comes back as
     * "7".
     */
    public String costCentreId()
    {
        return optString("CostCentreId");
    }

    public void setCostCentreId(int value)
    {
        try
        {
            put("CostCentreId", value);
        } catch (JSONExceptionEx e)
        {

        }
    }

    public String costCentreName()
    {
        return optString("CostCentreName");
    }

    public void setCostCentreName(String value)
    {
        try
        {
            put("CostCentreName", value);
        } catch (JSONExceptionEx e)
        {

        }
    }
}
