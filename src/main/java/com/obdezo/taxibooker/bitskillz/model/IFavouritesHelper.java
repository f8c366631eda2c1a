/*
 * Declares the favourites operations that FavouritesHelper implements; each takes the favourites
 * response the caller currently holds, whose data stamp goes with the request, plus a session
 * token and a callback for the updated list.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

public interface IFavouritesHelper {

    void addFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, MonadCallback<GetFavouritesResponse> callback);

    /**
     * Retrieval needs no favourite, only the held response.
     */
    void retrieveFavourites(GetFavouritesResponse favouritesResponse, String sessionToken, MonadCallback<GetFavouritesResponse> callback);

    void editFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, MonadCallback<GetFavouritesResponse> callback);

    void deleteFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, MonadCallback<GetFavouritesResponse> callback);

}
