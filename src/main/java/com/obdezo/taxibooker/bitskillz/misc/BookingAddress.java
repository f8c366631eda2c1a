/*
 * Address record that can be passed around as an IAddressDetails and sent between Android
 * components as a Parcelable. Its public fields are reachable directly, through the interface
 * accessors for title through coordinate, and through bean getters and setters, all of which share
 * the same values. BookingAddressBuilder fills it through the setters. writeToParcel and the
 * private Parcel constructor copy the fields out and back in one fixed order.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.Coordinate;

public class BookingAddress implements IAddressDetails, Parcelable {
    /**
     * Every field starts null and nothing here checks or fills them, so any of them may be null
     * when read.
     */
    public String title = null;
    public String subtitle = null;
    public String name = null;
    public String fullAddress = null;
    public String addressLine1 = null;
    public String addressLine2 = null;
    public String locationId = null;
    /**
     * The two nested objects are written with writeParcelable, so Coordinate and
     * BookingDirectoryAddress must themselves be Parcelable.
     */
    public Coordinate coordinate = null;    
    public BookingDirectoryAddress directoryAddress = null;

    public BookingAddress() {
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String subtitle() {
        return subtitle;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String fullAddress() {
        return fullAddress;
    }

    @Override
    public String addressLine1() {
        return addressLine1;
    }

    @Override
    public String addressLine2() {
        return addressLine2;
    }

    @Override
    public String locationId() {
        return locationId;
    }

    @Override
    public Coordinate coordinate() {
        return coordinate;
    }

    @Override
    public BookingDirectoryAddress directoryAddress() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean isValidAddress() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean isValidSuburb() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean isEqualToLocation(IAddressDetails value) {
        throw new RuntimeException("not implemented");
    }
    
    

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}

	public BookingDirectoryAddress getDirectoryAddress() {
		return directoryAddress;
	}

	public void setDirectoryAddress(BookingDirectoryAddress directoryAddress) {
		this.directoryAddress = directoryAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // This write order is the read order in the Parcel constructor. Adding or moving a field
        // on one side only shifts every later value into the wrong field.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(name);
        dest.writeString(fullAddress);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(locationId);
        // Null nested objects are allowed: writeParcelable writes a null marker and readParcelable
        // returns null for it.
        dest.writeParcelable(coordinate, flags);
        dest.writeParcelable(directoryAddress, flags);
    }

    /**
     * Android locates this field by name to rebuild instances from a Parcel; createFromParcel
     * delegates to the private constructor.
     */
    public static Parcelable.Creator<BookingAddress> CREATOR = new Parcelable.Creator<BookingAddress>() {
        public BookingAddress createFromParcel(Parcel source) {
            return new BookingAddress(source);
        }

        public BookingAddress[] newArray(int size) {
            return new BookingAddress[size];
        }
    };

    /**
     * Private, so rebuilding from a Parcel happens only through CREATOR.
     */
    private BookingAddress(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        name = in.readString();
        fullAddress = in.readString();
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        locationId = in.readString();
        // Each nested type's class loader is passed so the parcel can instantiate that class while
        // unmarshalling.
        coordinate = in.readParcelable(Coordinate.class.getClassLoader());
        directoryAddress = in.readParcelable(BookingDirectoryAddress.class.getClassLoader());
    }

}
