/*
 * Builds a request for the SOAP method ValidateRCCI with three nested properties in index order:
 * CustomerId, RCCI and GPSLocation. The constructor fills the first two through their no-argument
 * constructors, which read the current customer's ids from TaxiBookerModel. GPSLocation stays null
 * until setGPSLocation is called. The four indexed methods share the 0 to 2 numbering.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.web.SoapRequest;

import java.util.Hashtable;

/**
 * Validate registered credit card customer
 *
 */
public final class ValidateRCCIRequest extends SoapRequest {

    private CustomerId customerId;

    private RCCI RCCI;

    /**
     * The field has the same name as its type. In expressions such as GPSLocation.x the name
     * refers to this field, not to the class, and the RCCI field behaves the same way.
     */
    private GPSLocation GPSLocation;

    /**
     * Constructs this object.
     */
    public ValidateRCCIRequest() {
        super();

        this.setMethodName("ValidateRCCI");
        this.setImplicitTypes(true);

        // Both ids are read from the model once, here. A later change in the model is not picked
        // up unless setCustomerId or setRCCI is called.
        this.customerId = new CustomerId();
        this.RCCI = new RCCI();
    }

    public void setCustomerId(CustomerId value) {
        this.customerId = value;
    }

    public CustomerId getCustomerId(CustomerId value) {
        return this.customerId;
    }

    public void setRCCI(RCCI value) {
        this.RCCI = value;
    }

    public RCCI getRCCI(RCCI value) {
        return this.RCCI;
    }

    public GPSLocation getGPSLocation() {
        return this.GPSLocation;
    }

    public void setGPSLocation(GPSLocation location) {
        this.GPSLocation= location;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public Object getProperty(int index) {
        Object o;

        switch (index) {
            case 0:
                o = this.customerId;
                break;
            case 1:
                o = this.RCCI;
                break;
            case 2:
                // This is null when no location was set.
                o = this.GPSLocation;
                break;
            default:
                o = null;
        }

        return o;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // The casts require the matching type, so a raw SoapObject passed for index 0 or 1
                // throws ClassCastException.
                this.customerId = (CustomerId)value;
                break;
            case 1:
                this.RCCI = (RCCI)value;
                break;
            case 2:
                this.GPSLocation = (GPSLocation)value;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "CustomerId";
                info.type = null;
                break;
            case 1:
                info.name = "RCCI";
                info.type = null;
                break;
            case 2:
                info.name = "GPSLocation";
                info.type = PropertyInfo.OBJECT_CLASS;
                break;
            default:
                break;
        }
    }

}
