/*
 * Builds the JSON body for a booking-creation request from a Booking, plus device, customer and
 * settings data read from the TaxiBookerModel singleton. configureFrom is the entry point. It
 * writes the flat fields directly and builds each nested section (trip, time, fleet, car type,
 * coordinate, account, tip) by taking a fresh object from a factory method, filling it, and
 * storing it under its key. Every setter swallows JSONExceptionEx, so a put that fails leaves its
 * key out without any error reaching the caller.
 */
package com.obdezo.taxibooker.web.service;

import android.text.TextUtils;

import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.service.authentication.MAR_PromoCodeParameters;

import java.util.Map;

public class MAR_CreateBookingParameters extends JSONObjectEx {
	public MAR_CreateBookingParameters() {
		super();
	}

	public MAR_CreateBookingParameters(Map<?, ?> map) {
		super(map);
	}
	
	/**
	 * A null booking writes nothing, so the object stays empty. Otherwise the booking's fleet,
	 * vehicle type, created coordinate, when, account and tip info are all dereferenced and must
	 * be non-null.
	 */
	public void configureFrom(Booking booking) {
		if (booking != null) {
			setCreatedDeviceIdentifier(TaxiBookerModel.instance().deviceId());
			setCreatedDeviceType("Android");
		
			// PromoCode is written only for a non-empty code, so a booking without one sends no
			// PromoCode key rather than an empty string.
			if (!TextUtils.isEmpty(booking.promoCode()))
				setPromoCode(booking.promoCode());
		
			// Each nested section follows the same steps: create an empty object, configure it
			// from the booking, then store it with the matching setter.
			MAR_Trip trip = trip();
			trip.configureFrom(booking);
			setTrip(trip);
			
			MAR_When when = when();
			when.configureFrom(booking.when());
			setWhen(when);
			
			MAR_Id32 fleet = fleet();
			fleet.setId(booking.fleet().id());
			setFleet(fleet);
			
			MAR_Id32 carType = carType();
			carType.setId(booking.vehicleType().id());
			setCarType(carType);
			
			MAR_Coordinate createdCoordinate = createdCoordinates();
			createdCoordinate.setLatitude(booking.createdCoordinate().latitude());
			createdCoordinate.setLongitude(booking.createdCoordinate().longitude());
			setCreatedCoordinate(createdCoordinate);
			
			MAR_Account account = account();
			account.configureFrom(booking.account());
			setAccount(account);
			
			MAR_TipInfo tipInfo = tipInfo();
			tipInfo.configureFrom(booking.tipInfo());
			setTipInfo(tipInfo);
			
			setEmailOnApproach(booking.emailOnApproach());
			setPayByCreditCard(booking.payByCreditCard());
			setPayByAccount(booking.getPayByAccount());
			setCallOnApproachNumber(booking.callOnApproachNumber());
			// The value returned by utcOffset for the booking time is divided by 1000 with integer
			// division, so 36000000 becomes 36000 and any remainder below 1000 is dropped.
			setDeviceUTCOffset(TaxiBookerModel.instance().utcOffset(booking.when().time())/1000);
			// The enum's ordinal is sent, so reordering or inserting BookingCreationMethod
			// constants changes the number the receiver sees.
			setBookingCreationMethod(booking.bookingCreationMethod());
			// A registered card id is sent only when all three hold: the payment method is Card,
			// the customer has a non-empty registered card id, and the remote payment gateway
			// setting is enabled. For example, a Card booking with gateway disabled sends "". The
			// key is written on both paths.
			if (booking.paymentMethod().equals(BookingPaymentMethod.Card) && 
				!TextUtils.isEmpty(TaxiBookerModel.instance().customer().registeredCreditCardId()) && 
				TaxiBookerModel.instance().remoteSettings().paymentGatewayEnabled()) {
				setRegisteredCreditCardId(TaxiBookerModel.instance().customer().registeredCreditCardId());
			} else {
				setRegisteredCreditCardId("");
			}
		}
	}
	
	private MAR_PromoCodeParameters promoCode() {
		return new MAR_PromoCodeParameters(new JSONObjectEx().getMap());
	}
	
	/**
	 * Each call returns a new, empty MAR_Trip on its own map; when(), fleet(), carType(),
	 * account(), tipInfo() and createdCoordinates() work the same way.
	 */
	public MAR_Trip trip() {
		return new MAR_Trip(new JSONObjectEx().getMap());
	}
	
	/**
	 * Like every setter here, a JSONExceptionEx from put is caught and ignored, so the key is
	 * simply not written.
	 */
	private void setPromoCode(String val) {
		try {
			put("PromoCode", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setTrip(MAR_Trip trip) {
		try {
			put("Trip", trip);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_When when() {
		return new MAR_When(new JSONObjectEx().getMap());
	}
	
	public void setWhen(MAR_When when) {
		try {
			put("When", when);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_Id32 fleet() {
		return new MAR_Id32(new JSONObjectEx().getMap());
	}
	
	public void setFleet(MAR_Id32 fleet) {
		try {
			put("Fleet", fleet);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_Id32 carType() {
		return new MAR_Id32(new JSONObjectEx().getMap());
	}
	
	public void setCarType(MAR_Id32 carType) {
		try {
			put("CarType", carType);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_Account account() {
		return new MAR_Account(new JSONObjectEx().getMap());
	}
	
	public void setAccount(MAR_Account account) {
		try {
			put("Account", account);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_TipInfo tipInfo() {
		return new MAR_TipInfo(new JSONObjectEx().getMap());
	}
	
	public void setTipInfo(MAR_TipInfo tipInfo) {
		try {
			put("TipInfo", tipInfo);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setEmailOnApproach(boolean emailOnApproach) {
		try {
			put("EOA", emailOnApproach);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setPayByCreditCard(boolean val) {
		try {
			put("PayByCreditCard", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	private void setPayByAccount(boolean val) {
		try {
			put("PayByAccount", val);
		} catch (JSONExceptionEx e) {
		}
	}

	public void setCreatedDeviceType(String type) {
		try {
			put("CreatedDeviceType", type);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setCreatedDeviceIdentifier(String val) {
		try {
			put("CreatedDeviceIdentifier", val);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public MAR_Coordinate createdCoordinates() {
		return new MAR_Coordinate(new JSONObjectEx().getMap());
	}
	
	public void setCreatedCoordinate(MAR_Coordinate coordinate) {
		try {
			put("CreatedCoordinate", coordinate);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setBookingCreationMethod(BookingCreationMethod val) {
		try {
			put("CreationMethod", val.ordinal());
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setCallOnApproachNumber(String number) {
		try {
			put("CallOnApproachNumber", number);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setDeviceUTCOffset(int offset) {
		try {
			put("DeviceUTCOffset", offset);
		} catch (JSONExceptionEx e) {
		}
	}
	
	public void setRegisteredCreditCardId(String val) {
		try {
			put("RegisteredCreditCardId", val);
		} catch (JSONExceptionEx e) {
		}
	}
}
