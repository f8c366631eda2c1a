/*
 * Wraps a SOAP reply by reading its "CreditCardStatus" and "TruncatedCreditCardDetails" child
 * objects into typed fields. It also exposes those fields by index, so generic SOAP serialization
 * code can walk them. getProperty, setProperty and getPropertyInfo all map index 0 to the card
 * status and index 1 to the truncated details. Changing the order in one switch means changing it
 * in all three.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.web.SoapResponse;

import java.util.Hashtable;

public final class ValidateRCCIResponse extends SoapResponse
{
    private CreditCardStatus creditCardStatus;
    private TruncatedCreditCardDetails truncatedCreditCardDetails;

    public ValidateRCCIResponse(SoapObject data)
    {
        // The base class receives the raw reply first, before the child objects are parsed.
        super(data);
        
        // Each child is parsed in its own try block. A missing, mistyped or unparsable child
        // leaves only that field null, and the other field is still read.
        try
        {
            SoapObject CreditCardStatusObject = (SoapObject)data.getProperty("CreditCardStatus");
            setCreditCardStatus( new CreditCardStatus(CreditCardStatusObject) );
        }
        catch (Exception exc)
        {
            // Nothing to do here...
        }

        try
        {
            SoapObject TruncatedCCDetailsObject = (SoapObject)data.getProperty("TruncatedCreditCardDetails");
            setTruncatedCreditCardDetails( new TruncatedCreditCardDetails(TruncatedCCDetailsObject) );
        }
        catch (Exception exc)
        {
            // Nothing to do here...
        }
        
    }

    public void setCreditCardStatus(CreditCardStatus value) { creditCardStatus = value; }
    public CreditCardStatus getCreditCardStatus(CreditCardStatus value) { return creditCardStatus; }

    public void setTruncatedCreditCardDetails(TruncatedCreditCardDetails value) { truncatedCreditCardDetails = value; }
    public TruncatedCreditCardDetails getTruncatedCreditCardDetails(TruncatedCreditCardDetails value) { return truncatedCreditCardDetails; }


    public int getPropertyCount()
    {
        return 3;
    }
    
    public Object getProperty(int index)
    {
        SoapObject Value;

        // Any index other than 0 or 1 yields null.
        switch(index)
        {
        case 0:
            Value = creditCardStatus;
            break;
        case 1:
            Value = truncatedCreditCardDetails;
            break;
        default:
            Value = null;
            break;
        }

        return Value;
    }
    
    /**
     * The value is cast to the field's type, so a value of the wrong type throws
     * ClassCastException; other indices are ignored.
     */
    public void setProperty(int index, Object value)
    {
        switch(index)
        {
        case 0:
            creditCardStatus = (CreditCardStatus)value;
            break;
        case 1:
            truncatedCreditCardDetails = (TruncatedCreditCardDetails) value;
            break;
        default:
            break;
        }
    }

    /**
     * The names written here are the same keys the constructor reads. Indices other than 0 or 1
     * leave info untouched.
     */
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
    {
        switch(index)
        {
        case 0:
            info.name = "CreditCardStatus";
            info.type = PropertyInfo.OBJECT_CLASS;
            break;
        case 1:
            info.name = "TruncatedCreditCardDetails";
            info.type = PropertyInfo.OBJECT_CLASS;
            break;
        default:
            break;
        }
    }
    
}
