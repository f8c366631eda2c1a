/*
 * Names seven ways a booking can come to be created.
 */
package com.obdezo.taxibooker.model;

public enum BookingCreationMethod
{
	Unknown,
	IHail,
	IHailDragged,
	Favourite,
	EnterAddress,
	QuickLocation,
	Place
}
