/*
 * Assembles a Booking step by step. createBookingWith binds the model, and the with methods record
 * parts and return the same builder so calls can be chained. build asks the model to create a
 * booking from the address wrapped as a BookingLocation, then sets creation method, fleet, vehicle
 * type and payment method on it. withDefaultsFromCustomer fills the last three from the model's
 * current customer.
 */
package com.obdezo.taxibooker.bitskillz.booking;

import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Customer;
import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.model.TaxiBookerModel;

public class BookingBuilder {
	private IAddressDetails address;
	private BookingCreationMethod methodOfCreation;
	private Fleet fleet;
	private CarType vehicleType;
	private BookingPaymentMethod paymentMethod;
	private TaxiBookerModel taxiBookerModel;

	/**
	 * Builders made here carry the model that build and withDefaultsFromCustomer depend on.
	 */
	public static BookingBuilder createBookingWith(TaxiBookerModel taxiBookerModel) {
		BookingBuilder b = new BookingBuilder();
		b.taxiBookerModel = taxiBookerModel;
		return b;
	}

	public BookingBuilder withAddress(IAddressDetails address) {
		this.address = address;
		return this;
	}

	public BookingBuilder withMethodOfCreation(BookingCreationMethod methodOfCreation) {
		this.methodOfCreation = methodOfCreation;
		return this;
	}

	public BookingBuilder withFleet(Fleet fleet) {
		this.fleet = fleet;
		return this;
	}

	public BookingBuilder withVehicleType(CarType vehicleType) {
		this.vehicleType = vehicleType;
		return this;
	}

	public BookingBuilder withPaymentMethod(BookingPaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
		return this;
	}

	/**
	 * Any part never set is passed on as null.
	 */
	public Booking build() {
		Booking booking = taxiBookerModel.createBookingFromLocation(new BookingLocation(address));
		booking.setBookingCreationMethod(methodOfCreation);
		booking.setFleet(fleet);
		booking.setVehicleType(vehicleType);
		booking.setPaymentMethod(paymentMethod);
		return booking;
	}

	/**
	 * Each with call overwrites, so order decides what wins.
	 * withDefaultsFromCustomer().withFleet(f) keeps f, while
	 * withFleet(f).withDefaultsFromCustomer() replaces it with the customer's fleet.
	 */
	public BookingBuilder withDefaultsFromCustomer() {
		Customer customer = taxiBookerModel.customer();
		withFleet(customer.fleet);
		withVehicleType(customer.getVehicleType());
		withPaymentMethod(customer.paymentMethod);
		return this;
	}
}
