/*
 * Ordinals run from 0 to 3. Only appending new values keeps the existing ordinals matching.
 */
package com.obdezo.taxibooker.model;

/**
 * Kind of details a booking location holds. Sent and read as "AddrType" by ordinal, so the order
 * must match the server's.
 */
public enum LocationAddressType
{
	FavouriteLocation,
	QuickLocation,
	Address,
	Place
}
