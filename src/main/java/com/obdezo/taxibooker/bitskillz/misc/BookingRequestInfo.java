/*
 * Collects the data for a taxi booking request and carries it between Android components as a
 * Parcelable. The getters and setters store values without checks. writeToParcel and the private
 * Parcel constructor must process the fields in the same order. Enums travel as ordinals and the
 * pickup time as epoch milliseconds. getBlankPreBookingInfo supplies a starting request with an
 * empty nested pickup address, cash payment and address entry as the creation method.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Street;
import com.obdezo.taxibooker.model.Suburb;

import java.util.Calendar;
import java.util.Date;

public class BookingRequestInfo implements Parcelable {
    private IAddressDetails pickupAddress;
    private IAddressDetails destinationAddress;
    private Suburb destinationSuburb;
    private BookingPaymentMethod paymentMethod;
    private Calendar pickupTime;
    private String remark;
    private CarType vehicleType;
    private String promoCode;
    /**
     * Defaults to EnterAddress, so a request made with the public constructor has a creation
     * method even if none is set.
     */
    private BookingCreationMethod bookingCreationMethod = BookingCreationMethod.EnterAddress;

    public BookingRequestInfo() {
    }

    public IAddressDetails getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(IAddressDetails pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public IAddressDetails getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(IAddressDetails destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public BookingPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(BookingPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Calendar getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Suburb getDestinationSuburb() {
        return destinationSuburb;
    }

    public void setDestinationSuburb(Suburb destinationSuburb) {
        this.destinationSuburb = destinationSuburb;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public CarType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(CarType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a Calendar in the default time zone and locale from a Date; used only when reading
     * the pickup time back from a Parcel.
     */
    private Calendar getCalender(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects are written with flags 0, whatever flags were passed in.
        dest.writeParcelable(pickupAddress, 0);
        dest.writeParcelable(destinationAddress, 0);
        dest.writeParcelable(destinationSuburb, 0);
        // Enums are stored as ordinals, so reordering the constants of BookingPaymentMethod or
        // BookingCreationMethod changes how a parcel decodes.
        dest.writeInt(paymentMethod == null ? 0 : paymentMethod.ordinal());
        // The time is stored as epoch milliseconds, with 0 meaning no pickup time. Only the
        // instant survives, not the Calendar's time zone.
        dest.writeLong(pickupTime == null ? 0 : pickupTime.getTime().getTime());
        dest.writeString(remark);
        dest.writeParcelable(vehicleType, 0);
        dest.writeString(promoCode);
        // -1 marks a null creation method, which the reader turns back into null; any other value
        // is the ordinal.
        dest.writeInt(bookingCreationMethod == null ? -1 : bookingCreationMethod.ordinal());
    }

    public static Parcelable.Creator<BookingRequestInfo> CREATOR = new Parcelable.Creator<BookingRequestInfo>() {
        public BookingRequestInfo createFromParcel(Parcel source) {
            return new BookingRequestInfo(source);
        }

        public BookingRequestInfo[] newArray(int size) {
            return new BookingRequestInfo[size];
        }
    };

    private BookingRequestInfo(Parcel in) {
        pickupAddress = (IAddressDetails) in.readParcelable(IAddressDetails.class.getClassLoader());
        destinationAddress = (IAddressDetails) in.readParcelable(IAddressDetails.class.getClassLoader());
        destinationSuburb = in.readParcelable(Suburb.class.getClassLoader());
        // Indexes the enum by the stored ordinal, so a stored 0 yields the first
        // BookingPaymentMethod constant.
        paymentMethod = BookingPaymentMethod.values()[in.readInt()];
        long pickupMillis = in.readLong();
        // A stored 0 becomes a null pickup time, mirroring the write side.
        pickupTime = pickupMillis == 0 ? null : getCalender(new Date(pickupMillis));
        remark = in.readString();
        vehicleType = in.readParcelable(CarType.class.getClassLoader());
        promoCode = in.readString();
        int creationMethod = in.readInt();
        bookingCreationMethod = creationMethod < 0 ? null : BookingCreationMethod.values()[creationMethod];
    }

    /**
     * Returns a new request on every call, so changes by one caller never reach another.
     * Destination, time, remark, vehicle and promo code stay null.
     */
    public static BookingRequestInfo getBlankPreBookingInfo() {
        BookingRequestInfo requestInfo = new BookingRequestInfo();
        BookingDirectoryAddress data = new BookingDirectoryAddress();
        requestInfo.setPickupAddress(data);
        data.setDirectoryAddress(new BookingDirectoryAddress());
        // data is repointed at the inner directory address, so the empty Street is set on the
        // inner address, not on the outer one used as pickup.
        data = data.directoryAddress();
        data.setStreet(new Street());
        requestInfo.setPaymentMethod(BookingPaymentMethod.Cash);
        requestInfo.setBookingCreationMethod(BookingCreationMethod.EnterAddress);
        return requestInfo;
    }

    public BookingCreationMethod getBookingCreationMethod() {
        return bookingCreationMethod;
    }

    public void setBookingCreationMethod(BookingCreationMethod bookingCreationMethod) {
        this.bookingCreationMethod = bookingCreationMethod;
    }
}
