/*
 * The two unit systems the app can use: metric or US.
 */
package com.obdezo.taxibooker.model;

public enum MeasurementUnits {
	Metric,
	US
}
