/*
 * Holds a payment status as two string properties: index 0 Code and index 1 ErrorDescription. The
 * copy constructor walks another SoapObject's properties in index order and feeds each one to
 * setProperty. The source's first property therefore becomes code and its second becomes
 * errorDescription. Any further source properties fall into the default branch and are dropped.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

/**
 * Payment result status
 *
 */
public final class ResultStatus extends SoapObject {

    private String code;

    private String errorDescription;

    public ResultStatus() {
        super("", "");
    }

    /**
     * Constructs this object.
     *
     * @param  obj  The SoapObject to copy data from.
     */
    public ResultStatus(SoapObject obj) {
        super("", "");

        // The loop count comes from the source, not from this class. A source with one property
        // leaves errorDescription null, and a source with three ignores the third.
        int count = obj.getPropertyCount();

        for (int i=0; i<count; i++) {
            this.setProperty(i, obj.getProperty(i));
        }
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getCode(String value) {
        return this.code;
    }

    public void setErrorDescription(String value) {
        this.errorDescription = value;
    }

    public String getErrorDescription(String value) {
        return this.errorDescription;
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public Object getProperty(int index) {

        Object o;

        switch (index) {
            case 0:
                o = this.code;
                break;
            case 1:
                o = this.errorDescription;
                break;
            default:
                // Any index other than 0 or 1 yields null.
                o = null;
        }

        return o;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // A null value is stored as the text "null" because of String.valueOf.
                this.code = String.valueOf(value);
                break;
            case 1:
                this.errorDescription = String.valueOf(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Code";
                info.type = String.class;
                break;
            case 1:
                info.name = "ErrorDescription";
                info.type = String.class;
                break;
            default:
                break;
        }
    }

}
