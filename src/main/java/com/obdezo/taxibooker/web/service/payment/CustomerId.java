package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

/**
 * Card payment customer id.
 */
public final class CustomerId extends SoapObject {

    /**
     * The value.
     */
    private String value;

    /**
     * Constructs this object.
     */
    public CustomerId() {
        // Namespace and name are empty strings, so the element name comes from the enclosing
        // request's property info.
        super("", "");

        // Reads the stored card customer id when constructed, so later changes to the customer are
        // not picked up.
        this.value = TaxiBookerModel.instance().customer().creditCardCustomerId();
    }

    /**
     * Constructs this object.
     *
     * @param  obj  The SoapObject to copy data from.
     */
    public CustomerId(SoapObject obj) {
        super("", "");

        // Copying goes through setProperty, so only index 0 is kept and a non-String value at
        // index 0 fails the cast.
        int count = obj.getPropertyCount();

        for (int i=0; i<count; i++) {
            this.setProperty(i, obj.getProperty(i));
        }
    }

    /**
     * Sets the customer id.
     *
     * @param  value  The customer id.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the customer id.
     *
     * @param  value  The customer id.
     *
     * @return  The customer id.
     */
    public String getValue(String value) {
        // The argument is ignored; the stored value is returned.
        return this.value;
    }

    /**
     * Gets the number of properties.
     *
     * @return  The number of properties.
     */
    @Override
    public int getPropertyCount() {
        return 1;
    }

    /**
     * Gets a property value at specified index.
     *
     * @param  index  The property index.
     *
     * @return  The property value.
     */
    @Override
    public Object getProperty(int index) {
        Object o;

        switch (index) {
            case 0:
                o = this.value;
                break;
            default:
                o = null;
        }

        return o;
    }

    /**
     * Sets a property.
     *
     * @param  index  The property index.
     *
     * @param  value  The property value.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                // A plain cast, unlike String.valueOf elsewhere, so null stays null and a
                // non-String value throws ClassCastException.
                this.value = (String)value;
                break;
            default:
                break;
        }
    }

    /**
     * Gets descriptor of a property on a specified index.
     *
     * @param  index  The property index.
     *
     * @param  properties  Hashtable of extended property information.
     *
     * @param  info  The property information.
     */
    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                // Index 0 is the only serialized property; the name "Value" must match what the
                // service expects.
                info.name = "Value";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                break;
        }
    }

}
