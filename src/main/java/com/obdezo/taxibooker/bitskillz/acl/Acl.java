/*
 * Declares the boolean switches that booking screens query to decide which features apply. They
 * cover booking options such as account, credit card, destination and address lookups, contact
 * with the driver, approach and accept notifications, and customer account, login and payment
 * settings. Each method only reports whether its feature is on.
 */
package com.obdezo.taxibooker.bitskillz.acl;

/**
 * expected behaviour of the ACL
 */
public interface Acl {
	boolean accountBookingsEnabled();
	boolean bookingDestinationOptional();
	boolean fullDestinationRequired();
	boolean hasRegisteredCreditCard();
	boolean creditCardBookingsEnabled();	
	boolean estimateFareEnabled();
	boolean houseNameEnabled();
	boolean interStateHighwayLookupEnabled();
	boolean placeLookupsEnabled();
	boolean postCodesEnabled();
	boolean promotionCodesEnabled();
	boolean streetLookupsEnabled();
	boolean iHailEnabled();
	
	boolean callDriverEnabled();
	boolean textDriverEnabled();
	boolean emailOnApproachEnabled();
	boolean smsOnApproachEnabled();
	boolean callOnApprocahEnabled();
	boolean soundOnApproachEnabled();
	boolean soundOnAcceptEnabled();
	
	boolean customerAccountAvailable();
	boolean tipEnabled();
	boolean isFacebookLoginEnabled();
	boolean preAuthoriseCreditCard();
	boolean paymentGatewayEnabled();
}
