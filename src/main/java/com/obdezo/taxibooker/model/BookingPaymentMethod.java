/*
 * Payment methods a booking can carry, including a None value.
 */
package com.obdezo.taxibooker.model;

public enum BookingPaymentMethod {
	None, Cash, Account, Card
}
