/*
 * Declares no methods; it is the type under which ModelHelperFactory hands out its booking helper.
 */
package com.obdezo.taxibooker.bitskillz.model;

public interface IBookingHelper {
}
