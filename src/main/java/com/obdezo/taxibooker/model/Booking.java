/*
 * Represents a taxi booking built from server JSON, with several ways to save and restore it. Most
 * fields are derived by unfreeze from two raw JSON objects: the booking record and its latest
 * status update. encode/decode store only those two objects plus three UI flags. Android parcels
 * carry the derived fields instead, in a fixed order. updateFrom merges a newer server copy into
 * this instance and notifies registered listeners when the status or status detail changes.
 * Defaults, device location, fleets, settings and the session token all come from the
 * TaxiBookerModel singleton.
 */
package com.obdezo.taxibooker.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.interfaces.IBookingStatusChange;
import com.obdezo.taxibooker.utils.JSONArrayEx;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Booking implements Comparable<Object>, Parcelable
{
	/**
	 * Builds the cancel request body from the model's current session token and the given booking
	 * id. It does not need a Booking instance.
	 */
	public static JSONObjectEx toJSONCancelBookingRequest(int bkId) throws JSONExceptionEx
	{
		JSONObjectEx RequestObj = new JSONObjectEx();
		RequestObj.put("SToken", TaxiBookerModel.instance().sessionToken());
    	RequestObj.put("bookingId", bkId);
    	return RequestObj;
	}
	
	private long                    _BookingId;
	private BookingAccount          _Account;
	private boolean                 _PayByAccount;
	private Date                    _CreatedDate;
	private Coordinate      		_CreatedCoordinate;
	private BookingCreationMethod   _BookingCreationMethod;
	private BookingPaymentMethod    _PaymentMethod;
	private BookingStatus           _Status;
	/**
	 * Raw booking JSON; unfreeze derives id, dates, fleet, car type, locations, account, tip and
	 * codes from it.
	 */
	private JSONObjectEx            _FrozenBooking;
	/**
	 * Raw status JSON; status, taxi, status detail and driver contact number are read from it. The
	 * (JSONObjectEx) constructor points this and _FrozenBooking at the same object.
	 */
	private JSONObjectEx            _FrozenStatusUpdate;
	private boolean                 _EmailOnApproach;
	private boolean                 _PayByCreditCard;
	private Fleet    			    _Fleet;
	private CarType 			    _VehicleType;
	private BookingLocation         _Pickup;
	private BookingLocation         _Destination;
	private BookingWhen             _When;
	private BookingTaxi			    _Taxi;
	private boolean                 _PromptToCancelAsked;
	private boolean                 _AutoCancelled;
	private boolean                 _CheckingForAutoCancelStatus;
	private boolean					_OnApproachShown;
	private boolean					_OnAcceptPlayed;
	private String			        _CallOnApproachNumber;
	private FareEstimateTask        _FareEstimate;
	private TipInfo                 _TipInfo;
	/**
	 * Both offsets are read from the booking JSON. The schedule offset is multiplied by 1000 in
	 * getCurrentTimeWithUtcOffset, so it is held in seconds.
	 */
	private int                     _BookingTimeCityUTCOffset;
	private int                     _ScheduleTimeCityUTCOffset;
	private String                  _StatusDetail;
	private String                  _SecurityCode;
	private String                  _PromoCode;
	private String                  _DriverContactNumber;	
	/**
	 * Created on the first add. While null, updateFrom notifies no one.
	 */
	private ArrayList<IBookingStatusChange> _BookingStatusChangeListener = null;

	/**
	 * Restores only the two raw JSON objects and three UI flags, then rebuilds every other field
	 * with unfreeze. The dict must hold both frozenBooking and frozenStatusUpdate, because
	 * unfreeze reads from both without null checks. unfreeze keeps any pickup the instance already
	 * has, so decode into a fresh instance.
	 */
	public Booking decode(JSONObjectEx dict)
	{
    	_FrozenBooking      = dict.optJSONObject("frozenBooking");
    	_FrozenStatusUpdate = dict.optJSONObject("frozenStatusUpdate");
    	_PromptToCancelAsked = dict.optBoolean("promptToCancelAsked", false);
    	_OnApproachShown = dict.optBoolean("onApproachShown", false);
    	_OnAcceptPlayed = dict.optBoolean("onAcceptPlayed", false);
    	unfreeze();
    	return this;
	}
	
	/**
	 * Each put has its own try, so one failing key does not drop the rest. Edits made through
	 * setters are not saved, because only the raw JSON and three flags are written, and decode
	 * rebuilds the other fields from that JSON.
	 */
	public JSONObjectEx encode()
	{
		JSONObjectEx BookingDict = new JSONObjectEx();
		try{ BookingDict.put("frozenBooking", _FrozenBooking); } catch (JSONExceptionEx ex) {}
		try { BookingDict.put("frozenStatusUpdate", _FrozenStatusUpdate); } catch (JSONExceptionEx ex) {}
		try { BookingDict.put("promptToCancelAsked", _PromptToCancelAsked); } catch (JSONExceptionEx ex) {}
		try { BookingDict.put("onApproachShown", _OnApproachShown); } catch (JSONExceptionEx ex) {}
		try { BookingDict.put("onAcceptPlayed", _OnAcceptPlayed); } catch (JSONExceptionEx ex) {}		
		return BookingDict;
	}
	
	/**
	 * Sets defaults from the model: status New, created now, fleet, vehicle type and
	 * email-on-approach. When the call-on-approach remote setting is off, _CallOnApproachNumber
	 * stays null and callOnApproachNumber() returns "". _PaymentMethod is left unset.
	 */
	public Booking() 
	{        
		TaxiBookerModel Model = TaxiBookerModel.instance();
	
		_Status = new BookingStatus(BookingStatusEnum.New);
		Calendar Cal = Calendar.getInstance();
		_CreatedDate = new Date(Cal.getTimeInMillis());
		_When = new BookingWhen();
		_EmailOnApproach = Model.customer().emailOnApproach();
		_PayByCreditCard = false;
		_Fleet = Model.defaultFleet();
		// The model's anyCarType takes priority; the fleet's default vehicle type is used only
		// when it is null.
		if (Model.anyCarType() != null)
			_VehicleType = Model.anyCarType();
		else
			_VehicleType = _Fleet.defaultVehicleType();
		_FareEstimate = new FareEstimateTask(this);
        _TipInfo = new TipInfo();
				
		if (Model.remoteSettings().callOnApprocahEnabled())
			_CallOnApproachNumber = new String(Model.customer().contactNumber());
	}
	
	public Booking (JSONObjectEx bookingDict)
	{
		// Runs the no-argument constructor first, so any key that unfreeze does not override keeps
		// the model default.
		this();
        _FrozenBooking = bookingDict;
        _FrozenStatusUpdate = bookingDict;
        unfreeze();
	}
			
	/**
	 * Replaces the derived fields from the frozen JSON. Keys that are missing fall back to the
	 * opt* defaults shown here.
	 */
	private void unfreeze()
    {
    	// A booking without a BookingId gets -1.
    	_BookingId = _FrozenBooking.optLong("BookingId", -1);
    	_CreatedDate = _FrozenBooking.optDate("Created");
    	JSONObjectEx CoordDict = _FrozenBooking.optJSONObject("CreatedCoordinate");
    	if (CoordDict != null)
    	{
    		
    		// A missing Lat or Lng becomes 1000, the same value markSubmitting writes when no
    		// device location is known.
    		createdCoordinate().setLatitude(CoordDict.optDouble("Lat", 1000));
    		createdCoordinate().setLongitude(CoordDict.optDouble("Lng", 1000));
    	}
    	else
    		createdCoordinate().makeInavid();
    	
    	_BookingTimeCityUTCOffset = _FrozenBooking.optInt("BookingTimeCityUTCOffset");
    	_ScheduleTimeCityUTCOffset = _FrozenBooking.optInt("ScheduleTimeCityUTCOffset");
    	// The schedule offset is read first because BookingWhen is built from both the scheduled
    	// date and that offset.
    	_When = new BookingWhen(_FrozenBooking.optDate("Scheduled"), _ScheduleTimeCityUTCOffset);
    	_EmailOnApproach = _FrozenBooking.optBoolean("EOA", false);
    	_PayByCreditCard = _FrozenBooking.optBoolean("PayByCreditCard", false);
        JSONObjectEx FleetDict = _FrozenBooking.optJSONObject("Fleet");
        // The fleet is matched by id against the model's fleet list, so the booking shares the
        // model's Fleet object rather than the parsed copy. If the key is absent, the fleet from
        // the constructor stays. If the id is not found, the default fleet is used.
        if (FleetDict != null)
        {
        	Fleet InitFleet = new Fleet(FleetDict);
        	_Fleet = TaxiBookerModel.instance().fleets().findFleetById(InitFleet.id());
        }

        if (_Fleet == null)
        	_Fleet = TaxiBookerModel.instance().defaultFleet();
        
        // With no CarType key, the same choice as in the constructor applies. Otherwise the parsed
        // id is matched in this order: the model's anyCarType, then nominatedCarType, then the
        // fleet's own list. For example, if the stored id equals anyCarType's id, the shared
        // anyCarType object is used. The fleet lookup result is kept as is.
        JSONObjectEx CarTypeDict = _FrozenBooking.optJSONObject("CarType");
        if (CarTypeDict == null)
        {
        	if (TaxiBookerModel.instance().anyCarType() != null)
        		_VehicleType = TaxiBookerModel.instance().anyCarType();
        	else
        		_VehicleType = _Fleet.defaultVehicleType();
        }
        else
        {
        	CarType InitVehicleType = new CarType(CarTypeDict);
        	if (TaxiBookerModel.instance().anyCarType() != null && TaxiBookerModel.instance().anyCarType().id() == InitVehicleType.id())
        		_VehicleType = TaxiBookerModel.instance().anyCarType();
        	else if (TaxiBookerModel.instance().nominatedCarType() != null && TaxiBookerModel.instance().nominatedCarType().id() == InitVehicleType.id())
        		_VehicleType = TaxiBookerModel.instance().nominatedCarType();        	
        	else
        		_VehicleType = _Fleet.findCarTypeById(InitVehicleType.id());
        }

        // Assigns locations by their type. The first PICKUP is kept and each later DESTINATION
        // replaces the earlier one. For example, [PICKUP A, DESTINATION B, PICKUP C, DESTINATION
        // D] gives pickup A and destination D.
        JSONArrayEx LocationsDict = _FrozenBooking.optJSONArray("Locations");
        if (LocationsDict != null)
        {
            for (int I = 0; I < LocationsDict.length(); I++)
            {
            	BookingLocation BkLoc = new BookingLocation(LocationsDict.optJSONObject(I));
            	if (_Pickup == null && BkLoc.locationType() == BookingLocationType.PICKUP)
            		_Pickup = BkLoc;
            	else if (BkLoc.locationType() == BookingLocationType.DESTINATION)
            		_Destination = BkLoc;
            }
        }
    
        _Account = new BookingAccount(_FrozenBooking.optJSONObject("Account"));
        
        // Status is stored as an ordinal of BookingStatusEnum; a missing value becomes ordinal 0.
        _Status = new BookingStatus(BookingStatusEnum.values()[_FrozenStatusUpdate.optInt("Status", 0)]);
        
        _Taxi = new BookingTaxi(_FrozenStatusUpdate.optJSONObject("Taxi"));

        _TipInfo = new TipInfo(_FrozenBooking.optJSONObject("TipInfo"));
        
        _CallOnApproachNumber = _FrozenBooking.optString("CallOnApproachNumber");

        
        _DriverContactNumber = _FrozenStatusUpdate.optString("DriverContactNumber", "");

        // PaymentType is an ordinal into BookingPaymentMethod and defaults to 1. This assignment
        // does not go through setPaymentMethod, so the two pay-by flags are not updated.
        _PaymentMethod = BookingPaymentMethod.values()[_FrozenBooking.optInt("PaymentType", 1)];
        _StatusDetail = _FrozenStatusUpdate.optString("StatusDetail");
        _SecurityCode = _FrozenBooking.optString("SecurityCode");
        _PromoCode = _FrozenBooking.optString("PromoCode");
    }

	/**
	 * Adding a listener that is already registered does nothing, so each listener is called at
	 * most once per change.
	 */
	public void addBookingStatusChangeListener(IBookingStatusChange listener) 
	{
		if (_BookingStatusChangeListener == null)
			_BookingStatusChangeListener = new ArrayList<IBookingStatusChange>(0);
		if (!_BookingStatusChangeListener.contains(listener))
			_BookingStatusChangeListener.add(listener);
	}
	
	public void remeoveBookingStatusChangeListener(IBookingStatusChange listener) 
	{
		if (_BookingStatusChangeListener != null && _BookingStatusChangeListener.contains(listener))
			_BookingStatusChangeListener.remove(listener);
	}

	public BookingAccount account() 
	{
		return _Account;
	}
	
	public void setAccount(BookingAccount account) 
	{
		_Account = account;
	}
	
	/**
	 * Moves the status to Creating and records where the device is at submission.
	 * distanceToCreated and shouldCheckToAutoCancel later use this coordinate. If there is no last
	 * location, 1000/1000 is written.
	 */
	public void markSubmitting()
    {
		status().setStatus(BookingStatusEnum.Creating);
		TaxiBookerModel Model = TaxiBookerModel.instance();
		if (Model.lastLocation() != null)
		{
			createdCoordinate().setLatitude(TaxiBookerModel.instance().lastLocation().getLatitude());
			createdCoordinate().setLongitude(TaxiBookerModel.instance().lastLocation().getLongitude());
		}
		else
		{
			createdCoordinate().setLatitude(1000);
			createdCoordinate().setLongitude(1000);			
		}
    }
	
	/**
	 * Copies the pickup, destination, fleet and vehicle type through their copy constructors. It
	 * then resets identity and state: id 0, no account, status New, created now, and a fresh When.
	 * Detail, security and promo codes are cleared. Payment method, email-on-approach, tip, the
	 * call-on-approach number and the frozen JSON keep this instance's values.
	 */
	public void duplicateFrom(Booking from)
    {
    	if (from._Pickup != null)
    		_Pickup = new BookingLocation(from._Pickup);
    	if (from._Destination != null)
    		_Destination = new BookingLocation(from._Destination);
    	_BookingId = 0;
    	_Account = null;
    	_Fleet = new Fleet(from._Fleet);
    	_VehicleType = new CarType(from._VehicleType);
    	_Status = new BookingStatus(BookingStatusEnum.New);
		Calendar Cal = Calendar.getInstance();
		_CreatedDate = new Date(Cal.getTimeInMillis());
    	_When = new BookingWhen();
    	_StatusDetail = "";
		_SecurityCode = "";
		_PromoCode = "";
    }

    /**
     * Merges a newer server copy into this instance. The status is compared by enum value and the
     * detail case-insensitively; "Driver en route" and "driver en route" count as unchanged. On a
     * change, the newer status JSON is adopted. _Status is kept and updated through
     * setRemoteTaskResult rather than replaced.
     */
    public boolean updateFrom(Booking newBooking) 
    {
    	boolean Changed = false;
    	
    	if (!_Status.status().equals(newBooking.status().status()))
    	{
    		_FrozenStatusUpdate = newBooking._FrozenStatusUpdate;
    		Changed = true;
    	}
    	
    	if (statusDetails().compareToIgnoreCase(newBooking.statusDetails()) != 0)    	
    	{
    		_FrozenStatusUpdate = newBooking._FrozenStatusUpdate;
    		Changed = true;
    	}
    	
    	_StatusDetail = newBooking._StatusDetail;
    	_Status.setRemoteTaskResult(newBooking.status());
    	
        // Listeners receive the new booking's status. They are called before the taxi merge, so
        // they still see the old taxi data.
        if (_BookingStatusChangeListener != null && Changed == true)
        {
    	    for (int I = 0; I < _BookingStatusChangeListener.size(); I++)
    	    {
    	    	(_BookingStatusChangeListener.get(I)).OnStatusChange(this, newBooking.status());
    	    }
        }

        
        boolean TaxiChanged = false;
        // The taxi merge runs only when this booking already has a taxi object. A taxi change
        // alone also adopts the newer status JSON and makes the method return true.
        if (_Taxi != null)        	
        	if (_Taxi.updateFrom(newBooking._Taxi))
        	{
        		_FrozenStatusUpdate = newBooking._FrozenStatusUpdate;
        		TaxiChanged = true;
        	}
        
        return Changed || TaxiChanged;
    }

	public JSONObjectEx frozenBooking() 
	{
		return _FrozenBooking;
	}

	public JSONObjectEx frozenStatusUpdate()
	{
		return _FrozenStatusUpdate;
	}

	public BookingCreationMethod bookingCreationMethod()
	{
		return _BookingCreationMethod;
	}
	
	public void setBookingCreationMethod(BookingCreationMethod value)
	{
		_BookingCreationMethod = value;
	}	
	
	public BookingPaymentMethod paymentMethod()
	{
		return _PaymentMethod;
	}
	
	/**
	 * Keeps the two pay-by flags in step with the method. Account sets only _PayByAccount and Card
	 * sets only _PayByCreditCard; any other value clears both.
	 */
	public void setPaymentMethod(BookingPaymentMethod value)
	{
		_PaymentMethod = value;
		_PayByAccount = BookingPaymentMethod.Account.equals(value);
		_PayByCreditCard = BookingPaymentMethod.Card.equals(value);
	}
	    
	/**
	 * Created on first use, so unfreeze and markSubmitting can write latitude and longitude into
	 * it directly.
	 */
	public Coordinate createdCoordinate()
	{
		if (_CreatedCoordinate == null)
			_CreatedCoordinate = new Coordinate();
		return _CreatedCoordinate;
	}

	public boolean isNew()
	{
	    return _Status.status() == BookingStatusEnum.New;
	}

	/**
	 * A New booking is never cancellable, whatever BookingStatus.canCancel reports.
	 */
	public boolean canCancel()
	{
	    return isNew() == false && _Status.canCancel();
	}
	
	/**
	 * Requires a new booking with a pickup that reports a valid address. A destination is also
	 * required unless the model's Acl marks it as optional.
	 */
	public boolean canBook()
	{
		Acl acl = TaxiBookerModel.instance().getAcl();
	    return (isNew() && _Pickup != null && _Pickup.isValidAddress() && (_Destination != null || acl.bookingDestinationOptional()));
	}
	
	public boolean canDuplicate()
	{
	    // Allows duplication only once the booking can no longer be cancelled, is not New, and is
	    // not in the middle of Cancelling.
	    return (canCancel() == false && isNew() == false && _Status.status() != BookingStatusEnum.Cancelling);
	}	
	
	public long bookingId()
	{
	    return _BookingId;
	}
	
	public Date creationDate()
	{
		return _CreatedDate;
	}
	
	public BookingStatus status()
	{
	    return _Status;
	}
	public void setStatus(BookingStatus value)
	{
	    _Status = value;
	}

	public BookingWhen when()
	{
	    return _When;
	}
	
	public void setWhen(BookingWhen val)
	{
	    _When = val;
	}
	
	public BookingLocation pickup()
	{
	    return _Pickup;
	}
	/**
	 * The value must not be null, unlike setDestination. The type is overwritten so that
	 * type-based matching, as in unfreeze, treats it as the pickup.
	 */
	public void setPickup(BookingLocation value)
	{
	    _Pickup = value;
	    _Pickup.setLocationType(BookingLocationType.PICKUP);
	}
	
	public BookingLocation destination()
	{
	    return _Destination;
	}
	
	public void setDestination(BookingLocation value)
	{
	    _Destination = value;
	    if (_Destination != null)
	    	_Destination.setLocationType(BookingLocationType.DESTINATION);
	}
	
	public boolean emailOnApproach()
	{
	    return _EmailOnApproach;
	}
	
	public void setEmailOnApproach(boolean value)
	{
	    _EmailOnApproach = value;
	}
	
	public boolean payByCreditCard()
	{
	    return _PayByCreditCard;
	}
	
	public Fleet fleet()
	{
	    return _Fleet;
	}
	
	public void setFleet(Fleet val)
	{
	    _Fleet = val;
	}
	
	public CarType vehicleType()
	{
	    return _VehicleType;
	}
	
	public void setVehicleType(CarType val)
	{
	    _VehicleType = val;
	}
	
	public BookingTaxi taxi()
	{
	    return _Taxi;
	}
	
	public void setTaxi(BookingTaxi val)
	{
	    _Taxi = val;
	}	
	
	public FareEstimateTask fareEstimate()
	{
	    return _FareEstimate;
	}
	
	public boolean promptToCancelAsked()
	{
	    return _PromptToCancelAsked;
	}
	
	public void setPromptToCancelAsked(boolean value)
	{
	    _PromptToCancelAsked = value;
	}
	
	public boolean autoCancelled()			
	{
	    return _AutoCancelled;
	}

	public void setAutoCancelled(boolean value)
	{
	    _AutoCancelled = value;
	}
	
	public boolean onApproachShown()			
	{
	    return _OnApproachShown;
	}	
	
	public void setOnApproachShown(boolean value)
	{
	    _OnApproachShown = value;
	}
	
	public boolean onAcceptPlayed()
	{
		return _OnAcceptPlayed;
	}
	
	public void setOnAcceptPlayed(boolean value)
	{
		_OnAcceptPlayed = value;
	}

	public boolean checkingForAutoCancelStatus()
	{
		return _CheckingForAutoCancelStatus;
	}

	public void setCheckingForAutoCancelStatus(boolean value)
	{
		_CheckingForAutoCancelStatus = value;
	}

	public TipInfo tipInfo()
	{
		return _TipInfo;
	}
	
	public void setTipInfo(TipInfo value)
	{
		_TipInfo = value;
	}
	    
	public String callOnApproachNumber()
	{
	    // A null number, for example when call-on-approach is disabled, is returned as "".
	    return _CallOnApproachNumber == null ? "" : _CallOnApproachNumber;
	}
	
	public void setCallOnApproachNumber(String value)
	{
	    _CallOnApproachNumber = value;
	}	
	    
	/**
	 * Null and empty both become "", so the compareToIgnoreCase in updateFrom always has a
	 * non-null receiver.
	 */
	public String statusDetails()
	{
	    return TextUtils.isEmpty(_StatusDetail)  ? "" : _StatusDetail;
	}
	
    public String securityCode()
    {
        return TextUtils.isEmpty(_SecurityCode)  ? "" : _SecurityCode;
    }
    
    public String promoCode()
    {
        return TextUtils.isEmpty(_PromoCode)  ? "" : _PromoCode;
    }
    
    public int bookingTimeCityUTCOffset()
    {
    	return _BookingTimeCityUTCOffset;
    	
    }
    
    public int scheduleTimeCityUTCOffset()
    {
    	return _ScheduleTimeCityUTCOffset;
    }
    
	public void resetFareEstimate()
	{
		_FareEstimate.remoteTaskReset();
	}
	
	/**
	 * Orders bookings by descending id. For example, with this id 5 and the other id 9, the result
	 * is 4, which is positive, so this booking sorts after the other.
	 */
	@Override
	public int compareTo(Object anotherBooking) throws ClassCastException 
	{
		if (!(anotherBooking instanceof Booking))
			throw new ClassCastException("A Booking object expected.");
		
	    long AnotherBookingId = ((Booking) anotherBooking).bookingId();
	    return (int)(AnotherBookingId - bookingId());
	}
	
	/**
	 * Returns the distance in metres from the device's last known location to the coordinate
	 * recorded at submission. It is 0 when that coordinate is not valid or no device location is
	 * known.
	 */
	public float distanceToCreated()
	{
		float distance = 0;
		if (createdCoordinate().isValidCoords())
		{
			Location CurLoc = TaxiBookerModel.instance().lastLocation();
			if (CurLoc != null)
			{
				Location BookingLocation = new Location("TaxiBooker");
				BookingLocation.setLatitude(createdCoordinate().latitude());
				BookingLocation.setLongitude(createdCoordinate().longitude());
				distance = CurLoc.distanceTo(BookingLocation);
			}
		}
		
		return distance;
	}

	/**
	 * Returns true only when all of these hold: the booking can be cancelled, the scheduled time
	 * has passed on the device clock, the created coordinate is valid, and the booking was created
	 * within the remote threshold of the pickup. For example, with a 200 m threshold, a creation
	 * point 150 m away gives true and one 250 m away gives false. _Pickup must be set once these
	 * checks pass.
	 */
	public boolean shouldCheckToAutoCancel()
	{
		boolean result = false;
		if (canCancel())
		{
			Calendar Cal = Calendar.getInstance();
			Date CurTime = new Date(Cal.getTimeInMillis());
			if (CurTime.compareTo(_When.time()) >= 0)
			{
				if (createdCoordinate().isValidCoords())
				{
					Location CreatedLocation = new Location("CreatedLocation");
					CreatedLocation.setLatitude(createdCoordinate().latitude());
					CreatedLocation.setLongitude(createdCoordinate().longitude());					
					
					Location PickupLocation = new Location("PickupLocation");
					PickupLocation.setLatitude(_Pickup.coordinate().latitude());
					PickupLocation.setLongitude(_Pickup.coordinate().longitude());

					float distanceFromPickupWhenCreated = CreatedLocation.distanceTo(PickupLocation);
					if (distanceFromPickupWhenCreated > TaxiBookerModel.instance().remoteSettings().metersFromPickupToBeEligibleForAutoCancel())
						result = false;
					else
						result = true;
				}
			}
		}
		
		return result;	
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; any change must be made in
	 * writeToParcel, here and in readFromParcel. this() is not called, so no model defaults apply.
	 * The raw JSON and the listeners are not parcelled and start as null. The fare estimate task
	 * is created fresh.
	 */
	public Booking(Parcel source)
	{		
		_BookingId             = source.readLong();
		_BookingCreationMethod = creationMethodFromOrdinal(source.readInt());
		_FareEstimate          = new FareEstimateTask(this);
		_PaymentMethod         = BookingPaymentMethod.values()[source.readInt()];
		_CreatedDate           = new Date(source.readLong());
		_CreatedCoordinate     = source.readParcelable(Coordinate.class.getClassLoader());
		_When                  = source.readParcelable(BookingWhen.class.getClassLoader());
		_EmailOnApproach       = (source.readInt() == 1);
		_PayByCreditCard       = (source.readInt() == 1);
		_Fleet                 = source.readParcelable(Fleet.class.getClassLoader());
		_VehicleType           = source.readParcelable(CarType.class.getClassLoader());
		_Pickup                = source.readParcelable(BookingLocation.class.getClassLoader());
		_Destination           = source.readParcelable(BookingLocation.class.getClassLoader());
		_Account               = source.readParcelable(BookingAccount.class.getClassLoader());
		_PayByAccount          = (source.readInt() == 1);
		_Status                = source.readParcelable(BookingStatus.class.getClassLoader());
		_Taxi                  = source.readParcelable(BookingTaxi.class.getClassLoader());
		_TipInfo               = source.readParcelable(TipInfo.class.getClassLoader());
		_CheckingForAutoCancelStatus = (source.readInt() == 1);
		_PromptToCancelAsked = (source.readInt() == 1);
		_AutoCancelled = (source.readInt() == 1);
		_OnApproachShown = (source.readInt() == 1);
		_OnAcceptPlayed         = (source.readInt() == 1);
		_CallOnApproachNumber = source.readString();
		_BookingTimeCityUTCOffset = source.readInt();
		_ScheduleTimeCityUTCOffset = source.readInt();
		_StatusDetail = source.readString();
		_SecurityCode = source.readString();
		_PromoCode = source.readString();
		_DriverContactNumber = source.readString();
	}	
	
	/**
	 * Reads the same order as the parcel constructor but keeps the existing _FareEstimate, because
	 * that field is not part of the parcel.
	 */
	public void readFromParcel(Parcel source) 
	{
		_BookingId             = source.readLong();
		_BookingCreationMethod = creationMethodFromOrdinal(source.readInt());
		_PaymentMethod         = BookingPaymentMethod.values()[source.readInt()];
		_CreatedDate           = new Date(source.readLong());
		_CreatedCoordinate     = source.readParcelable(Coordinate.class.getClassLoader());
		_When                  = source.readParcelable(BookingWhen.class.getClassLoader());
		_EmailOnApproach       = (source.readInt() == 1);
		_PayByCreditCard       = (source.readInt() == 1);
		_Fleet                 = source.readParcelable(Fleet.class.getClassLoader());
		_VehicleType           = source.readParcelable(CarType.class.getClassLoader());
		_Pickup                = source.readParcelable(BookingLocation.class.getClassLoader());
		_Destination           = source.readParcelable(BookingLocation.class.getClassLoader());
		_Account               = source.readParcelable(BookingAccount.class.getClassLoader());
		_PayByAccount          = (source.readInt() == 1);
		_Status                = source.readParcelable(BookingStatus.class.getClassLoader());
		_Taxi                  = source.readParcelable(BookingTaxi.class.getClassLoader());
		_TipInfo               = source.readParcelable(TipInfo.class.getClassLoader());
		_CheckingForAutoCancelStatus = (source.readInt() == 1);
		_PromptToCancelAsked = (source.readInt() == 1);
		_AutoCancelled = (source.readInt() == 1);
		_OnApproachShown = (source.readInt() == 1);
		_OnAcceptPlayed         = (source.readInt() == 1);
		_CallOnApproachNumber  = source.readString();
		_BookingTimeCityUTCOffset = source.readInt();
		_ScheduleTimeCityUTCOffset = source.readInt();
		_StatusDetail = source.readString();
		_SecurityCode = source.readString();
		_PromoCode = source.readString();
		_DriverContactNumber = source.readString();
	}	
	
	/**
	 * The frozen JSON objects and the listener list are not written; a booking rebuilt from a
	 * parcel depends on these derived fields alone.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeLong(_BookingId);
		// ordinal() throws NullPointerException if the payment method was never set. An unset
		// creation method, as on a booking built from JSON, is written as -1.
		dest.writeInt(_BookingCreationMethod == null ? -1 : _BookingCreationMethod.ordinal());
		dest.writeInt(_PaymentMethod.ordinal());
		dest.writeLong(_CreatedDate.getTime());
		dest.writeParcelable(_CreatedCoordinate, flags);
		dest.writeParcelable(_When, flags);
		dest.writeInt(_EmailOnApproach ? 1 : 0);
		dest.writeInt(_PayByCreditCard ? 1 : 0);
		dest.writeParcelable(_Fleet, flags);
		dest.writeParcelable(_VehicleType, flags);
		dest.writeParcelable(_Pickup, flags);
		dest.writeParcelable(_Destination, flags);
		dest.writeParcelable(_Account, flags);
		dest.writeInt(_PayByAccount == true ? 1 : 0);
		dest.writeParcelable(_Status, flags);
		dest.writeParcelable(_Taxi, flags);
		dest.writeParcelable(_TipInfo, flags);
		dest.writeInt(_CheckingForAutoCancelStatus ? 1 : 0);
		dest.writeInt(_PromptToCancelAsked ? 1 : 0);
		dest.writeInt(_AutoCancelled ? 1 : 0);
		dest.writeInt(_OnApproachShown ? 1 : 0);
		dest.writeInt(_OnAcceptPlayed ? 1 : 0);
		dest.writeString(_CallOnApproachNumber);
		dest.writeInt(_BookingTimeCityUTCOffset);
		dest.writeInt(_ScheduleTimeCityUTCOffset);
		dest.writeString(_StatusDetail);
		dest.writeString(_SecurityCode);
		dest.writeString(_PromoCode);
		dest.writeString(_DriverContactNumber);
	}
	
    /**
     * Reverses the -1 written for an unset creation method; any other value is an ordinal.
     */
    private static BookingCreationMethod creationMethodFromOrdinal(int ordinal)
    {
    	return ordinal < 0 ? null : BookingCreationMethod.values()[ordinal];
    }

    /**
     * The Android framework uses this to rebuild bookings through the parcel constructor.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>()
    {
       public Booking createFromParcel(Parcel in) 
       {
           return new Booking(in);
       }

       public Booking[] newArray(int size)
       {
           return new Booking[size];
       }
    };
    
    /**
     * Returns true when the pickup time is more than the remote threshold away from the shifted
     * current time, in either direction. For example, with 900 s and a pickup 20 minutes ahead,
     * 1,200,000 ms is greater than 900,000 ms, giving true. It returns false when there are no
     * remote settings.
     */
    public boolean isInFuture()
    {
    	boolean result = false;
		final RemoteSettings remoteSettings = TaxiBookerModel.instance().remoteSettings();
		if (remoteSettings != null)
    	{    			
    		final long futureSeconds = remoteSettings.getConsiderAsFutureBookingSeconds();
			final long pickupTime = when().time().getTime();
	    	final long now = getCurrentTimeWithUtcOffset();
	    	final long timeDifference = now - pickupTime;
			if( Math.abs( timeDifference ) > 1000l * futureSeconds )
		    {
				result = true;
		    }
    	}

		return result;
    }
    
    /**
     * Unlike isInFuture, the difference is signed, so only pickups lying more than the threshold
     * before the shifted current time count.
     */
    public boolean isInPast()
    {
    	boolean result = false;
		final TaxiBookerModel taxiBookerModel = TaxiBookerModel.instance();
		final RemoteSettings remoteSettings = taxiBookerModel.remoteSettings();
		if (remoteSettings != null)
    	{    			
    		final long pastInSeconds = remoteSettings.getConsiderAsPastBookingSeconds();
			final long pickupTime = when().time().getTime();
	    	final long now = getCurrentTimeWithUtcOffset();
	    	final long timeDifference = now - pickupTime;
			if(  timeDifference > 1000l * pastInSeconds )
		    {
				result = true;
		    }
    	}
    	
    	return result;
    }

    // Current time shifted from the device's UTC offset to the schedule city's UTC offset
    private long getCurrentTimeWithUtcOffset()
    {    	
    	final TimeZone currentTimezone = TimeZone.getDefault();
    	final Date now = new Date();
		final int DeviceUTCOffset = currentTimezone.getOffset( now.getTime() );
		// For example, if the device is at UTC+1 (3,600,000 ms) and the schedule offset is 7200 s,
		// then 7,200,000 − 3,600,000 = 3,600,000 ms is added.
		final int OffsetInterval = _ScheduleTimeCityUTCOffset * 1000 - DeviceUTCOffset;
		Calendar Cal = Calendar.getInstance();
		Cal.setTime( now );
		Cal.add(Calendar.MILLISECOND, OffsetInterval);
		return (Cal.getTimeInMillis());
    }
    
    /**
     * When the field is empty, it is filled from the status JSON and kept for later calls. A
     * booking from a parcel has no status JSON and returns its parcelled value.
     */
    public String getDriverContactNumber()
    {
    	if( TextUtils.isEmpty(_DriverContactNumber) && _FrozenStatusUpdate != null )
    	{
    		_DriverContactNumber = _FrozenStatusUpdate.optString("DriverContactNumber", "");
    	}
    	return _DriverContactNumber;
    }

    public String getTaxiCarNumber()
    {
    	String _CarNumber = "";
    	// An empty car number from the taxi is returned as "".
    	if( !TextUtils.isEmpty(_Taxi.carNumber()) )
		{
			_CarNumber = _Taxi.carNumber();
		}

		return _CarNumber;
    }    
        
    public String getTaxiLastContactTime()
    {
    	String _TaxiLastContactTime = "";
		// Returns the taxi subtitle only when there is a taxi, it has a last contact time, and the
		// subtitle is non-empty; otherwise "".
		if( _Taxi != null && _Taxi.lastContactTime() !=null && !TextUtils.isEmpty(_Taxi.subtitle()) )
		{
			_TaxiLastContactTime =  _Taxi.subtitle() ;
		}
    	return _TaxiLastContactTime;
    }
    
    /**
     * Equality depends on the booking id alone. Two unsubmitted duplicates, both with id 0, are
     * therefore equal. hashCode below uses the same field to stay consistent.
     */
    public boolean equals(Object o)
    {
    	boolean result = false;

    	if( o != null && o instanceof  Booking )
    	{
    		Booking that = (Booking)o;
    		if( this._BookingId == that._BookingId )
    		{
    			result = true;
    		}
    	}
    	
    	return result;
    }
    
    public int hashCode()
    {
    	HashCodeBuilder hcb = new HashCodeBuilder(3, 17);
    	hcb.append(_BookingId);
    	return hcb.toHashCode();
    }

    
    public void setPromoCode(String promoCode)
    {
    	_PromoCode = promoCode;
    }    
    
    public boolean isActive()
    {
    	// A booking with no status counts as inactive.
    	return _Status == null ? false : _Status.isActive();
    }
    
    public boolean getPayByAccount()
    {
    	return _PayByAccount;
    }
}
