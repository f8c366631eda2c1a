package com.obdezo.taxibooker.web.service.payment;

import android.util.Log;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.MTDataEncryptionService;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Encryption data
 *
 */
public final class Encryption extends SoapObject {

    public static final String TAG = Encryption.class.getSimpleName();

    /**
     * The encryption method.
     */
    private int method;

    /**
     * Encryption key version (month number).
     */
    private int keyVersion;

    /**
     * Token.
     */
    private String token;

    /**
     * The MT data encryption service.
     */
    private MTDataEncryptionService encryptionService;

    /**
     * Constructs this object.
     */
    public Encryption() {
        super("", "");
        this.encryptionService = new MTDataEncryptionService();
        // Method defaults to 2; callers can change it through setMethod before sending.
        this.method = 2;

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January gives 1 and December gives 12.
        this.keyVersion = now.get(Calendar.MONTH) + 1;

        // The token is read from a string resource and passed through setToken, so it is stored
        // encrypted.
        String token = TaxiBookerModel.instance().app().getString(R.string.mobile_tracking_and_data);
        this.setToken(token);
    }

    /**
     * Sets the method.
     *
     * @param  value  The method.
     */
    public void setMethod(int value) {
        this.method = value;
    }

    /**
     * Gets the method.
     *
     * @param  value  The method.
     *
     * @return  The method.
     */
    public int getMethod(int value) {
        return this.method;
    }

    /**
     * Sets the key version.
     *
     * @param  value  The key version.
     */
    public void setKeyVersion(int value) {
        this.keyVersion = value;
    }

    /**
     * Gets the key version.
     *
     * @param  value  The key version.
     *
     * @return  The key version.
     */
    public int getKeyVersion(int value) {
        return this.keyVersion;
    }

    /**
     * Sets the token.
     *
     * @param  value  The value that is encrypted prior to assignment to token member.
     */
    public void setToken(String value) {
        try {
            // If encryption throws, the error is logged and token keeps its previous value, which
            // is null on first construction.
            this.token = this.encryptionService.encrypt(value);
        }
        catch (Exception e) {
            Log.e(TAG, "Failed to encrypt token.", e);
        }
    }

    /**
     * Gets the encrypted token string.
     *
     * @param  value  The token.
     *
     * @return  The token.
     */
    public String getToken(String value) {
        return this.token;
    }

    /**
     * Gets the number of properties.
     *
     * @return  The number of properties.
     */
    @Override
    public int getPropertyCount() {
        return 3;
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
                // Primitive ints are autoboxed to Integer here.
                o = this.method;
                break;
            case 1:
                o = this.keyVersion;
                break;
            case 2:
                o = this.token;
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
                // Parses via toString, so a null value throws NullPointerException and non-numeric
                // text throws NumberFormatException.
                this.method = Integer.valueOf(value.toString());
                break;
            case 1:
                this.keyVersion = Integer.valueOf(value.toString());
                break;
            case 2:
                // String.valueOf turns null into the text "null". This path stores the value
                // directly and does not encrypt it, unlike setToken.
                this.token = String.valueOf(value);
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
        // Indices and names must stay in the same order as getProperty and setProperty.
        switch (index) {
            case 0:
                info.name = "Method";
                info.type = Integer.class;
                break;
            case 1:
                info.name = "KeyVersion";
                info.type = Integer.class;
                break;
            case 2:
                info.name = "Token";
                info.type = String.class;
                break;
            default:
                break;
        }
    }

}
