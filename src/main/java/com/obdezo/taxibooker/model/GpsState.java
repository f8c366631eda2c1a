/*
 * Three values: enabled, disabled, and GpsUnKnown when neither is established.
 */
package com.obdezo.taxibooker.model;

/**
 * Last known state of the GPS provider, as the model reports it to its location listeners.
 */
public enum GpsState
{
	GpsUnKnown,
	GpsEnabled,
	GpsDisabled
}
