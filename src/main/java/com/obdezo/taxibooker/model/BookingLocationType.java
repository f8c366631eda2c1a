/*
 * Location kinds, stored by ordinal in JSON and parcels, so order matters.
 */
package com.obdezo.taxibooker.model;

public enum BookingLocationType {
	UNKNOWN,
	PICKUP,
	DESTINATION;
}
