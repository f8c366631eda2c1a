/*
 * Tells RateActivity whether the app or the last trip is being rated.
 */
package com.obdezo.taxibooker.bitskillz.social;

public enum RatingType {

APP, TRIP
}
