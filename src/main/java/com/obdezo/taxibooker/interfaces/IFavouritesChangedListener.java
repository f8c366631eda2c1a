/*
 * Single-method listener receiving the updated GetFavouritesResponse when favourites change.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

public interface IFavouritesChangedListener {
    void onFavoutitesChange(GetFavouritesResponse data);
}
