/*
 * Marks an address as the pickup or the destination.
 */
package com.obdezo.taxibooker.bitskillz.booking.address;

public enum AddressType {
	PICKUP,DESTINATION;
}
