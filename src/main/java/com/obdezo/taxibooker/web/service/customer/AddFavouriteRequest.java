/*
 * Request for the CustomerWebService AddFavourite method; it inherits setFavourite, so the new
 * favourite is attached the same way as for an edit.
 */
package com.obdezo.taxibooker.web.service.customer;

public class AddFavouriteRequest extends EditFavouriteRequest {
//********************************************************************
// Constructor
//********************************************************************
	public AddFavouriteRequest() {
		super("CustomerWebService", "AddFavourite");
	}
}
