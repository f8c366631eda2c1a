/*
 * Result callback delivering a GetFavouritesResponse; same shape as IFavouritesChangedListener.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

public interface IFavouritesResult {
    void onFavouritesChange(GetFavouritesResponse data);
}
