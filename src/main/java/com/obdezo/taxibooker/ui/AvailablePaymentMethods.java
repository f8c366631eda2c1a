/*
 * Declares three constants naming sets of payment methods that may be offered.
 */
package com.obdezo.taxibooker.ui;

public enum AvailablePaymentMethods {
	ALL,
	CASHACCOUNT,
	CASHCARD,
	}
