/*
 * A result-code record with ten index-addressed properties: 0 value, 1 a raw HashMap table, 2 to 5
 * four strings named success, invalidRCCI, invalidCreditCard and error, and 6 to 9 four nested
 * ResultCode objects. Because of the nested fields, an instance can hold further ResultCode
 * instances, each with its own ten properties. The named setters and the indexed methods write the
 * same fields, so setRCError(x) and setProperty(9, x) have the same effect. The property names
 * given to the serializer are the field names exactly, such as "value" and "table". Every field
 * starts null.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.HashMap;
import java.util.Hashtable;

public final class ResultCode extends SoapObject {

    /**
     * Raw-typed map exposed as property 1 and declared as HashMap.class.
     */
    public HashMap table;

    public String success;
    public String invalidRCCI;
    public String invalidCreditCard;
    public String error;

    /**
     * Nested codes at properties 6 to 9. Each is itself a ResultCode, so the structure can be many
     * levels deep.
     */
    public ResultCode RCSuccess;
    public ResultCode RCInvalidRCCI;
    public ResultCode RCInvalidCreditCard;
    public ResultCode RCError;
    /**
     * Only this field is private. The others are public and can be assigned directly with the same
     * result as their setters.
     */
    private String value;

    public ResultCode() {
        super("", "");
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue(String value) {
        return this.value;
    }

    public void setTable(HashMap table) {
        this.table = table;
    }

    public HashMap getTable(HashMap table) {
        return this.table;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSuccess(String success) {
        return this.success;
    }

    public void setInvalidRCCI(String invalidRCCI) {
        this.invalidRCCI = invalidRCCI;
    }

    public String getInvalidRCCI(String invalidRCCI) {
        return this.invalidRCCI;
    }

    public void setInvalidCreditCard(String invalidCreditCard) {
        this.invalidCreditCard = invalidCreditCard;
    }

    public String getInvalidCreditCard(String invalidCard) {
        return this.invalidCreditCard;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError(String Error) {
        return this.error;
    }

    public void setRCSuccess(ResultCode value) {
        this.RCSuccess = value;
    }

    public ResultCode getRCSuccess(ResultCode value) {
        return this.RCSuccess;
    }

    public void setRCInvalidRCCI(ResultCode value) {
        this.RCInvalidRCCI = value;
    }

    public ResultCode getRCInvalidRCCI(ResultCode value) {
        return this.RCInvalidRCCI;
    }

    public void setRCInvalidCreditCard(ResultCode value) {
        this.RCInvalidCreditCard = value;
    }

    public ResultCode getRCInvalidCreditCard(ResultCode value) {
        return this.RCInvalidCreditCard;
    }

    public void setRCError(ResultCode value) {
        this.RCError = value;
    }

    public ResultCode getRCError(ResultCode Error) {
        return this.RCError;
    }

    @Override
    public int getPropertyCount() {
        // Reports all 10 properties, indices 0 through 9.
        return 10;
    }

    @Override
    public Object getProperty(int index) {
        Object value;

        switch (index) {
            // Index order here must match setProperty and getPropertyInfo: 0 value, 1 table, 2 to
            // 5 strings, 6 to 9 nested codes.
            case 0: value = this.value;
                break;
            case 1: value = this.table;
                break;
            case 2: value = this.success;
                break;
            case 3: value = this.invalidRCCI;
                break;
            case 4: value = this.invalidCreditCard;
                break;
            case 5: value = this.error;
                break;
            case 6: value = this.RCSuccess;
                break;
            case 7: value = this.RCInvalidRCCI;
                break;
            case 8: value = this.RCInvalidCreditCard;
                break;
            case 9: value = this.RCError;
                break;
            // Indices outside 0 to 9 yield null.
            default: value = null;
                break;
        }

        return value;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            // These are plain casts, not String.valueOf conversions. A null stays null, and a
            // value of another type throws ClassCastException. For example, a SoapObject that is
            // not a ResultCode fails when passed for index 6.
            case 0: this.value = (String)value;
                break;
            // Only a HashMap or a subclass of it is accepted. A Hashtable would throw
            // ClassCastException.
            case 1: this.table = (HashMap)value;
                break;
            case 2: this.success = (String)value;
                break;
            case 3: this.invalidRCCI = (String)value;
                break;
            case 4: this.invalidCreditCard = (String)value;
                break;
            case 5: this.error = (String)value;
                break;
            case 6: this.RCSuccess = (ResultCode)value;
                break;
            case 7: this.RCInvalidRCCI = (ResultCode)value;
                break;
            case 8: this.RCInvalidCreditCard = (ResultCode)value;
                break;
            case 9: this.RCError = (ResultCode)value;
                break;
            default: break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            // The names are lowercase and match the field names.
            case 0: info.name = "value";
                info.type = String.class;
                break;
            case 1: info.name = "table";
                info.type = HashMap.class;
                break;
            case 2: info.name = "success";
                info.type = String.class;
                break;
            case 3: info.name = "invalidRCCI";
                info.type = String.class;
                break;
            case 4: info.name = "invalidCreditCard";
                info.type = String.class;
                break;
            case 5: info.name = "error";
                info.type = String.class;
                break;
            case 6: info.name = "RCSuccess";
                // The nested entries declare ResultCode.class, the same class as the enclosing
                // object.
                info.type = ResultCode.class;
                break;
            case 7: info.name = "RCInvalidRCCI";
                info.type = ResultCode.class;
                break;
            case 8: info.name = "RCInvalidCreditCard";
                info.type = ResultCode.class;
                break;
            case 9: info.name = "RCError";
                info.type = ResultCode.class;
                break;
            // An unknown index leaves info unchanged.
            default: break;
        }
    }

}
