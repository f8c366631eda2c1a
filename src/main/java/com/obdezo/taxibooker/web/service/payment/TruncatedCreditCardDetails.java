package com.obdezo.taxibooker.web.service.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;

import java.util.Hashtable;

/**
 * Truncated credit card with details from a registered customer
 *
 */
public final class TruncatedCreditCardDetails extends SoapObject implements Parcelable {

    /**
     * Interface that must be implemented and provided as a public CREATOR field that generates instances of your Parcelable class from a Parcel.
     */
    public static final Creator<TruncatedCreditCardDetails> CREATOR = new Creator<TruncatedCreditCardDetails>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by Parcelable.writeToParcel().
         *
         * @param  source  The Parcel to read the object's data from.
         *
         * @return  A new instance of the Parcelable class.
         */
        @Override
        public TruncatedCreditCardDetails createFromParcel(Parcel source) {
            // Reads in the order set by writeToParcel.
            return new TruncatedCreditCardDetails(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param  size  Size of the array.
         * @return  An array of the Parcelable class, with every entry initialized to null.
         */
        @Override
        public TruncatedCreditCardDetails[] newArray(int size) {
            return new TruncatedCreditCardDetails[size];
        }

    };

    private String truncatedPAN;

    private String expiryMonth;

    private String expiryYear;

    private String cardType;

    /**
     * Fills fields by index from a response object; extra source properties are ignored.
     */
    public TruncatedCreditCardDetails(SoapObject obj) {
        super("", "");

        int count = obj.getPropertyCount();

        for (int i=0; i<count; i++) {
            this.setProperty(i, obj.getProperty(i));
        }
    }

    /**
     * Uses the no-argument SoapObject constructor, unlike the SOAP constructor above. The read
     * order must match writeToParcel exactly: truncated PAN, expiry month, expiry year, card type.
     */
    public TruncatedCreditCardDetails(Parcel in) {
        this.truncatedPAN = in.readString();
        this.expiryMonth = in.readString();
        this.expiryYear = in.readString();
        this.cardType = in.readString();
    }

    public void setTruncatedPAN(String value) {
        this.truncatedPAN = value;
    }

    /**
     * The argument is ignored; the stored value is returned.
     */
    public String getTruncatedPAN(String value) {
        return this.truncatedPAN;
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

    public void setCardType(String value) {
        this.cardType = value;
    }

    public String getCardType(String value) {
        return this.cardType;
    }

    @Override
    public int getPropertyCount() {
        return 4;
    }

    @Override
    public Object getProperty(int index) {
        Object o;

        switch (index) {
            case 0: o = this.truncatedPAN;
                break;
            case 1: o = this.expiryMonth;
                break;
            case 2: o = this.expiryYear;
                break;
            case 3: o = this.cardType;
                break;
            default: o = null;
                break;
        }

        return o;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            // String.valueOf stores the text "null" for a null source value, and that text is then
            // written into any parcel.
            case 0: this.truncatedPAN = String.valueOf(value);
                break;
            case 1: this.expiryMonth = String.valueOf(value);
                break;
            case 2: this.expiryYear = String.valueOf(value);
                break;
            case 3: this.cardType = String.valueOf(value);
                break;
            default: break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "TruncatedPAN";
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
                info.name = "CardType";
                info.type = String.class;
                break;
            default:
                break;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors in the contents, so 0.
        return 0;
    }

    /**
     * Same field order as writeToParcel and the Parcel constructor; changing one means changing
     * all three.
     */
    public void readFromParcel(Parcel source) {
        this.truncatedPAN = source.readString();
        this.expiryMonth = source.readString();
        this.expiryYear = source.readString();
        this.cardType = source.readString();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param  dest  The Parcel in which the object should be written.
     *
     * @param  flags  Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the four card fields; nothing from the SoapObject base is stored.
        dest.writeString(this.truncatedPAN);
        dest.writeString(this.expiryMonth);
        dest.writeString(this.expiryYear);
        dest.writeString(this.cardType);
    }

}
