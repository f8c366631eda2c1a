/*
 * Holds one bookable address as text parts (business name, unit and street numbers, house name,
 * post code), place, street and suburb objects, a coordinate and an optional granularity, and
 * turns them into display strings and validity checks for IAddressDetails. Instances are built
 * blank, copied from another address, read from a JSON dictionary, or restored from a Parcel.
 * Setters for parts that locate the address mark the coordinate invalid and reset the forward
 * geocode task, so a fresh lookup is needed after an edit. Display lines depend on whether the
 * place has a positive id.
 */
package com.obdezo.taxibooker.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.utils.StringEx;

public class BookingDirectoryAddress implements IAddressDetails {
    protected String _BusinessName;
    protected String _UnitNumber;
    protected String _StreetNumber;
    protected String _HouseName;
    protected String _PostCode;
    protected Place _Place;
    protected Street _Street;
    protected Suburb _Suburb;
    /**
     * Never null after the no-argument constructor; setters call makeInavid on it whenever a
     * locating part changes.
     */
    protected Coordinate _Coord;

    /**
     * Stays null unless set from JSON, a parcel carrying the flag, or setGranularity.
     */
    private Granularity _Granularity;

    /**
     * Created in the no-argument constructor with this instance as its argument; null on
     * parcel-built instances, which is why every reset call is null-checked.
     */
    private ForwardGeocodeTask _ForwardGeoCode;
    private ReverseGeocodeTask _ReverseGeoCode;

    /**
     * Every constructor except the Parcel one calls this first, so they can write into _Coord
     * without a null check.
     */
    public BookingDirectoryAddress() {
        _Coord = new Coordinate();
        _ForwardGeoCode = new ForwardGeocodeTask(this);
        _ReverseGeoCode = new ReverseGeocodeTask(this);
    }

    /**
     * Deep-copies val: strings and the place, street and suburb are rebuilt, and the coordinate is
     * copied by value into this instance's own Coordinate, so later edits to either address do not
     * affect the other.
     */
    public BookingDirectoryAddress(BookingDirectoryAddress val) {
        this();

        _BusinessName = new String(val.name());
        _UnitNumber = new String(val.unitNumber());
        _StreetNumber = new String(val.streetNumber());
        _HouseName = new String(val.houseName());
        _PostCode = new String(val.postCode());
        _Place = new Place(val.place());
        _Street = new Street(val.street());
        _Suburb = new Suburb(val.suburb());
        _Coord.setLatitude(val.coordinate().latitude());
        _Coord.setLongitude(val.coordinate().longitude());
    }

    /**
     * Missing string keys become "", while missing Street, Place or Suburb dictionaries leave
     * those fields null.
     */
    public BookingDirectoryAddress(JSONObjectEx initDict) {
        this();

        _BusinessName = initDict.optString("BusinessName", "");
        _UnitNumber = initDict.optString("UnitNo", "");
        _StreetNumber = initDict.optString("StreetNo", "");
        _HouseName = initDict.optString("HouseName", "");
        _PostCode = initDict.optString("PostCode", "");

        JSONObjectEx StreetDict = initDict.optJSONObject("Street");
        if (StreetDict != null) {
            // The designation is read from the top-level dictionary, not from inside the Street
            // dictionary.
            JSONObjectEx DesigDict = initDict.optJSONObject("Designation");
            _Street = new Street(StreetDict, DesigDict);
        }
        JSONObjectEx PlaceDict = initDict.optJSONObject("Place");
        if (PlaceDict != null)
            _Place = new Place(PlaceDict);

        JSONObjectEx SuburDict = initDict.optJSONObject("Suburb");
        if (SuburDict != null)
            _Suburb = new Suburb(SuburDict);

        // The stored int is used directly as an index into Granularity.values(), so it must match
        // the enum's declaration order; a missing key gives the first constant.
        _Granularity = Granularity.values()[initDict.optInt("Granularity", 0)];

        JSONObjectEx CoordDict = initDict.optJSONObject("Coord");
        if (CoordDict != null) {
            // Each missing Lat or Lng key falls back to 1000.0, while a missing Coord dictionary
            // calls makeInavid instead.
            _Coord.setLatitude(CoordDict.optDouble("Lat", 1000.0));
            _Coord.setLongitude(CoordDict.optDouble("Lng", 1000.0));
        } else
            _Coord.makeInavid();
    }

    /**
     * Same parsing as the JSON constructor, except the place is always built from placeId and
     * placeName and any Place key in the dictionary is ignored.
     */
    public BookingDirectoryAddress(JSONObjectEx initDict, int placeId, String placeName) {
        this();

        _BusinessName = initDict.optString("BusinessName", "");
        _UnitNumber = initDict.optString("UnitNo", "");
        _StreetNumber = initDict.optString("StreetNo", "");
        _HouseName = initDict.optString("HouseName", "");
        _PostCode = initDict.optString("PostCode", "");

        JSONObjectEx StreetDict = initDict.optJSONObject("Street");
        if (StreetDict != null) {
            JSONObjectEx DesigDict = initDict.optJSONObject("Designation");
            _Street = new Street(StreetDict, DesigDict);
        }
        _Place = new Place(placeId, placeName);

        JSONObjectEx SuburDict = initDict.optJSONObject("Suburb");
        if (SuburDict != null)
            _Suburb = new Suburb(SuburDict);

        _Granularity = Granularity.values()[initDict.optInt("Granularity", 0)];

        JSONObjectEx CoordDict = initDict.optJSONObject("Coord");
        if (CoordDict != null) {
            _Coord.setLatitude(CoordDict.optDouble("Lat", 1000.0));
            _Coord.setLongitude(CoordDict.optDouble("Lng", 1000.0));
        } else
            _Coord.makeInavid();
    }

    /**
     * Lets Android rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<BookingDirectoryAddress> CREATOR
            = new Parcelable.Creator<BookingDirectoryAddress>() {
        @Override
        public BookingDirectoryAddress createFromParcel(Parcel source) {
            return new BookingDirectoryAddress(source);
        }

        @Override
        public BookingDirectoryAddress[] newArray(int size) {
            return new BookingDirectoryAddress[size];
        }
    };

    /**
     * Parcel constructor. It does not call this(), so both geocode tasks stay null. The setters
     * skip the forward geocode task reset on such an instance. Read order
     * must match writeToParcel exactly.
     */
    public BookingDirectoryAddress(Parcel source) {
        _BusinessName = source.readString();

        _UnitNumber = source.readString();
        _StreetNumber = source.readString();
        _HouseName = source.readString();
        _PostCode = source.readString();

        _Place = source.readParcelable(Place.class.getClassLoader());
        _Street = source.readParcelable(Street.class.getClassLoader());
        _Suburb = source.readParcelable(Suburb.class.getClassLoader());
        _Coord = source.readParcelable(Coordinate.class.getClassLoader());

        if (source.readInt() == 1)
            _Granularity = Granularity.values()[source.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order as writeToParcel but keeps this instance's existing geocode tasks;
     * when the flag int is 0 the current _Granularity is left unchanged rather than cleared.
     */
    public void readFromParcel(Parcel source) {
        _BusinessName = source.readString();

        _UnitNumber = source.readString();
        _StreetNumber = source.readString();
        _HouseName = source.readString();
        _PostCode = source.readString();

        _Place = source.readParcelable(Place.class.getClassLoader());
        _Street = source.readParcelable(Street.class.getClassLoader());
        _Suburb = source.readParcelable(Suburb.class.getClassLoader());
        _Coord = source.readParcelable(Coordinate.class.getClassLoader());

        if (source.readInt() == 1)
            _Granularity = Granularity.values()[source.readInt()];
    }

    /**
     * The geocode tasks are not written, so a restored instance has none unless it is read with
     * readFromParcel into an existing one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_BusinessName);

        dest.writeString(_UnitNumber);
        dest.writeString(_StreetNumber);
        dest.writeString(_HouseName);
        dest.writeString(_PostCode);

        dest.writeParcelable(_Place, flags);
        dest.writeParcelable(_Street, flags);
        dest.writeParcelable(_Suburb, flags);
        dest.writeParcelable(_Coord, flags);

        // A leading 1 flags that the granularity ordinal follows
        if (_Granularity != null) {
            dest.writeInt(1);
            dest.writeInt(_Granularity.ordinal());
        } else
            dest.writeInt(0);
    }

    public ForwardGeocodeTask forwardGeoCode() {
        return _ForwardGeoCode;
    }

    public ReverseGeocodeTask reverseGeoCode() {
        return _ReverseGeoCode;
    }

    public String businessName() {
        return name();
    }

    /**
     * Unlike the other text setters, this does not invalidate the coordinate.
     */
    public void setBusinessName(String val) {
        _BusinessName = val;
    }

    /**
     * Stores the given object itself, so the caller and this address share it.
     */
    public void setCoord(Coordinate coord) {
        _Coord = coord;
    }

    public Granularity getGranularity() {
        return _Granularity;
    }

    public void setGranularity(Granularity granularity) {
        this._Granularity = granularity;
    }

    public String unitNumber() {
        return _UnitNumber == null ? "" : _UnitNumber;
    }

    public void setUnitNumber(String value) {
        // A null value or null current value always counts as a change; "3" replaced by "3" does
        // nothing.
        if (value == null || _UnitNumber == null || _UnitNumber.compareTo(value) != 0) {
            _UnitNumber = value;
            // The coordinate is invalidated only for a place with a nonzero id. The geocode task
            // reset is skipped when there is no task.
            if (_Place != null && _Place.id() != 0) {
                _Coord.makeInavid();
                if (_ForwardGeoCode != null) _ForwardGeoCode.remoteTaskReset();
            }
        }
    }

    public String streetNumber() {
        return _StreetNumber == null ? "" : _StreetNumber;
    }

    public void setStreetNumber(String value) {
        if (value == null || _StreetNumber == null || _StreetNumber.compareTo(value) != 0) {
            _StreetNumber = value;
            // Any street number change invalidates the coordinate, whatever the place.
            _Coord.makeInavid();
            if (_ForwardGeoCode != null) _ForwardGeoCode.remoteTaskReset();
        }
    }

    public String houseName() {
        return _HouseName == null ? "" : _HouseName;
    }

    public void setHouseName(String value) {
        // Both null and "" are stored as "", and the coordinate is left alone.
        _HouseName = TextUtils.isEmpty(value) ? "" : value;
    }

    public String postCode() {
        return _PostCode == null ? "" : _PostCode;
    }

    public void setPostCode(String value) {
        if (value == null || _PostCode == null || _PostCode.compareTo(value) != 0) {
            _PostCode = value;
            _Coord.makeInavid();
            if (_ForwardGeoCode != null) _ForwardGeoCode.remoteTaskReset();
        }
    }

    public Street street() {
        return _Street;
    }

    public void setStreet(Street value) {
        // Equality goes through Street.equals; when no street is set, even a null value counts as
        // a change and invalidates the coordinate.
        if (_Street == null || !_Street.equals(value)) {
            _Street = value;
            _Coord.makeInavid();
            if (_ForwardGeoCode != null) _ForwardGeoCode.remoteTaskReset();
        }
    }

    public Place place() {
        return _Place;
    }

    public void setPlace(Place value) {
        // Changing the place never touches the coordinate or the geocode task.
        if (_Place == null || !_Place.equals(value)) {
            _Place = value;
        }
    }

    public Suburb suburb() {
        return _Suburb;
    }

    public void setSuburb(Suburb value) {
        if (_Suburb == null || !_Suburb.equals(value)) {
            _Suburb = value;
            _Coord.makeInavid();
            if (_ForwardGeoCode != null) _ForwardGeoCode.remoteTaskReset();
        }
    }

    public String streetAddress() {
        // With the remote house-name setting on and a house name present, the house name is added
        // between the street number and street description; otherwise only unit, number and street
        // are formatted. The unit-to-number separator is "/" when a unit exists, else a space.
        // With no street the result is "" regardless of the numbers.
        return TaxiBookerModel.instance().remoteSettings().houseNameEnabled() && !TextUtils.isEmpty(_HouseName) ?
                _Street == null ? "" :
                        StringEx.stringsByAddressFormat(4, "", _UnitNumber, TextUtils.isEmpty(_UnitNumber) ? " " : "/",
                                _StreetNumber, ",", _HouseName, " ", _Street.description()) :
                _Street == null ? "" :
                        StringEx.stringsByAddressFormat(3, "", _UnitNumber, TextUtils.isEmpty(_UnitNumber) ? " " : "/",
                                _StreetNumber, " ", _Street.description());
    }

    @Override
    public String title() {
        return fullAddress();
    }

    @Override
    public String subtitle() {
        return "";
    }

    @Override
    public String name() {
        // Maps both null and "" to "", so callers such as the copy constructor can rely on a
        // non-null result.
        return _BusinessName == null || TextUtils.isEmpty(_BusinessName) ? "" : _BusinessName;
    }

    @Override
    public String fullAddress() {
        // Passes every part, with null for a missing place, street or suburb, so the result feeds
        // title, locationId and isEqualToLocation alike.
        return StringEx.stringsByAddressFormat(6, "", _Place != null ? _Place.name() : null, " ", _UnitNumber, " ", _StreetNumber, " ",
                _Street != null ? _Street.description() : null, ", ", _Suburb != null ? _Suburb.description() : null, " ", _PostCode);
    }

    @Override
    public String addressLine1() {
        String Line;
        // A place with a positive id shows its name; otherwise the street address is used, and the
        // suburb description only when that is empty.
        if (_Place != null && _Place.id() > 0)
            Line = _Place.name();
        else {
            Line = streetAddress();
            if (TextUtils.isEmpty(Line) && _Suburb != null)
                Line = _Suburb.description();
        }
        return Line;
    }

    @Override
    public String addressLine2() {
        // The suburb is used whenever the street address and post code paths reach it; a null
        // suburb contributes nothing there.
        String StAddress = streetAddress();
        // For a place with a positive id: post code alone if there is no street address, else
        // street address, suburb name and post code, or just the suburb name without a post code.
        // Otherwise: post code alone if there is no street address, else suburb name and post
        // code, or the suburb description without a post code.
        return _Place != null && _Place.id() > 0 ?
                TextUtils.isEmpty(StAddress) ? (_PostCode != null && !TextUtils.isEmpty(_PostCode) ? _PostCode : "") :
                        _PostCode != null && !TextUtils.isEmpty(_PostCode) ? StringEx.stringsByAddressFormat(3, "", StAddress, " ", _Suburb != null ? _Suburb.name() : null, " ", _PostCode) :
                                (_Suburb != null ? _Suburb.name() : "") :
                TextUtils.isEmpty(StAddress) ? (_PostCode != null && !TextUtils.isEmpty(_PostCode) ? _PostCode : "") :
                        _PostCode != null && !TextUtils.isEmpty(_PostCode) ? StringEx.stringsByAddressFormat(2, "", _Suburb != null ? _Suburb.name() : null, " ", _PostCode) :
                                (_Suburb != null ? _Suburb.description() : "");
    }

    @Override
    public String locationId() {
        return fullAddress();
    }

    @Override
    public Coordinate coordinate() {
        // A null coordinate yields a new Coordinate that is not stored, so changes made to it are
        // lost.
        return _Coord == null ? new Coordinate() : _Coord;
    }

    @Override
    public BookingDirectoryAddress directoryAddress() {
        return this;
    }

    /**
     * Copies references, not values, so place, street, suburb, coordinate and both geocode tasks
     * are shared with value afterwards; _HouseName and _Granularity keep their current values.
     */
    public void setDirectoryAddress(BookingDirectoryAddress value) {
        _BusinessName = value.name();
        _UnitNumber = value.unitNumber();
        _StreetNumber = value.streetNumber();
        _PostCode = value.postCode();
        _Place = value.place();
        _Street = value.street();
        _Suburb = value.suburb();
        _Coord = value.coordinate();

        _ForwardGeoCode = value._ForwardGeoCode;
        _ReverseGeoCode = value._ReverseGeoCode;
    }

    /**
     * Clears the text parts except the house name and replaces place, street and suburb with blank
     * objects, then writes lat and lng into the existing coordinate without resetting any geocode
     * task.
     */
    public void resetCoordinates(Double lat, Double lng) {
        _BusinessName = "";
        _UnitNumber = "";
        _StreetNumber = "";
        _PostCode = "";
        _Place = new Place((Place) null);
        _Street = new Street();
        _Suburb = new Suburb((Suburb) null);
        _Coord.setLatitude(lat);
        _Coord.setLongitude(lng);
    }

    @Override
    public boolean isValidAddress() {
        // Valid when the place has a name, or a business name has valid coordinates, or suburb and
        // street have nonzero ids and a street number or house name is present; suburb 5, street
        // 9, no number but house name "Rose Cottage" passes.
        return isValidPlace() || isValidBusiness() ||
                _Suburb != null && _Suburb.id() != 0 &&
                        _Street != null && _Street.id() != 0 &&
                        !(TextUtils.isEmpty(_StreetNumber) && (TextUtils.isEmpty(_HouseName)));
    }

    private boolean isValidBusiness() {
        return !TextUtils.isEmpty(_BusinessName) && _Coord.isValidCoords();
    }

    private boolean isValidPlace() {
        return _Place != null && !TextUtils.isEmpty(_Place.name());
    }

    @Override
    public boolean isValidSuburb() {
        return (_Suburb != null && _Suburb.id() != 0);
    }

    @Override
    public boolean isEqualToLocation(IAddressDetails value) {
        // Only another BookingDirectoryAddress can match, and the full address strings are
        // compared ignoring case.
        return value instanceof BookingDirectoryAddress && fullAddress().compareToIgnoreCase(value.fullAddress()) == 0;
    }
}
