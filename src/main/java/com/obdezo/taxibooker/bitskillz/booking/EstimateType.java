/*
 * Lists the two pricing kinds: QUOTE and ESTIMATE.
 */
package com.obdezo.taxibooker.bitskillz.booking;

public enum EstimateType {
	QUOTE, 
	ESTIMATE
}
