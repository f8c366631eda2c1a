/*
 * Holds a full card record as five strings (card number, expiry month, expiry year, name on card
 * and security code) and exposes them to the SOAP serialization layer by index: 0 PAN, 1
 * ExpiryMonth, 2 ExpiryYear, 3 NameOnCard, 4 CVV2. getPropertyCount, getProperty, setProperty and
 * getPropertyInfo share this numbering, so a field that is added or moved must change in all four
 * together. Every field starts null until a setter or setProperty fills it.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

/**
 * Payment credit card details
 *
 */
public final class FullCreditCardDetails extends SoapObject {

    /**
     * Card number, read and written at property index 0.
     */
    private String PAN;

    private String expiryMonth;

    private String expiryYear;

    private String nameOnCard;

    /**
     * Security code, the last property at index 4.
     */
    private String CVV2;

    public FullCreditCardDetails() {
        super("", "");
    }

    public void setPAN(String value) {
        this.PAN = value;
    }

    public String getPAN(String value) {
        return this.PAN;
    }

    public void setExpiryMonth(String value) {
        this.expiryMonth = value;
    }

    public String getExpiryMonth(String value) {
        return this.expiryMonth;
    }

    public void setExpiryYear(String value) {
        this.expiryYear = value;
    }

    public String getExpiryYear(String value) {
        return this.expiryYear;
    }

    public void setNameOnCard(String value) {
        this.nameOnCard = value;
    }

    public String getNameOnCard(String value) {
        return this.nameOnCard;
    }

    public void setCVV2(String value) {
        this.CVV2 = value;
    }

    public String getCVV2(String value) {
        return this.CVV2;
    }

    @Override
    public int getPropertyCount() {
        // One more than the highest index handled by the switches below, so 5 covers indices 0 to
        // 4.
        return 5;
    }

    @Override
    public Object getProperty(int index) {

        Object o;

        switch (index) {
            case 0:
                o = this.PAN;
                break;
            case 1:
                o = this.expiryMonth;
                break;
            case 2:
                o = this.expiryYear;
                break;
            case 3:
                o = this.nameOnCard;
                break;
            case 4:
                o = this.CVV2;
                break;
            default:
                // Any index outside 0 to 4 yields null rather than an exception.
                o = null;
        }

        return o;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // String.valueOf turns a null argument into the four-letter text "null", not a
                // null field. Any other object is stored as its toString text.
                this.PAN = String.valueOf(value);
                break;
            case 1:
                this.expiryMonth = String.valueOf(value);
                break;
            case 2:
                this.expiryYear = String.valueOf(value);
                break;
            case 3:
                this.nameOnCard = String.valueOf(value);
                break;
            case 4:
                this.CVV2 = String.valueOf(value);
                break;
            default:
                // Unknown indices are ignored without error.
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                // The name set here is the element name used for this index. An out-of-range index
                // leaves info unchanged.
                info.name = "PAN";
                info.type = String.class;
                break;
            case 1:
                info.name = "ExpiryMonth";
                info.type = String.class;
                break;
            case 2:
                info.name = "ExpiryYear";
                info.type = String.class;
                break;
            case 3:
                info.name = "NameOnCard";
                info.type = String.class;
                break;
            case 4:
                info.name = "CVV2";
                info.type = String.class;
                break;
            default:
                break;
        }
    }

}
