package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.model.PaymentGateway;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.Hashtable;

/**
 * Payment gateway merchant group id.
 */
public final class MGID extends SoapObject {

    /**
     * The value. The merchant group id.
     */
    private String value;

    /**
     * Constructs this object.
     */
    public MGID() {
        // Empty namespace and name, as in the other payment value types.
        super("", "");

        // The model's gateway object is cast to JSONObjectEx, so construction throws
        // ClassCastException if it is another type, and it is read once at construction.
        PaymentGateway paymentGateway = new PaymentGateway((JSONObjectEx)TaxiBookerModel.instance().paymentGateway());
        this.value = paymentGateway.merchantGroupId();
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
                // String.valueOf stores the text "null" when value is null.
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
                // The only serialized property, named "Value".
                info.name = "Value";
                info.type = String.class;
                break;
            default:
                break;
        }
    }

}
