/*
 * Request for the CustomerWebService DeleteFavourite method; the favourite to remove is passed
 * through the inherited setFavourite, as for edits.
 */
package com.obdezo.taxibooker.web.service.customer;

public class DeleteFavouriteRequest extends EditFavouriteRequest {
//********************************************************************
// Constructor
//********************************************************************
	public DeleteFavouriteRequest() {
		super("CustomerWebService", "DeleteFavourite");
	}
}
