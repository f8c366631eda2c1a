package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

/**
 * Registered credit card payment identifier.
 */
public final class RCCI extends SoapObject {

    /**
     * The value. The registered credit card id.
     */
    private String value;

    /**
     * Constructs this object.
     */
    public RCCI() {
        // Empty namespace and name; the parent request supplies the element name.
        super("", "");

        // Takes the customer's registered card id at construction time.
        this.value = TaxiBookerModel.instance().customer().registeredCreditCardId();
    }

    /**
     * Constructs this object.
     *
     * @param  obj  The SoapObject to copy data from.
     */
    public RCCI(SoapObject obj) {
        super("", "");

        // Copies through setProperty, so only index 0 is kept and it is converted with
        // String.valueOf.
        int count = obj.getPropertyCount();

        for (int i=0; i<count; i++) {
            this.setProperty(i, obj.getProperty(i));
        }
    }

    /**
     * Sets the value.
     *
     * @param  value  The value.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value.
     *
     * @param  value  The value.
     *
     * @return  The value.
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
                // A null source value becomes the text "null", not null.
                this.value = String.valueOf(value);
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
                info.name = "Value";
                // Uses STRING_CLASS, where the other payment types use String.class.
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                break;
        }
    }

}
