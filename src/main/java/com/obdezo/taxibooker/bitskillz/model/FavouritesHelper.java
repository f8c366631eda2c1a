/*
 * Sends add, fetch, edit and delete requests for a customer's booking favourites to the web
 * service and hands the server's reply back through a callback. Each method builds its request
 * through prepareRequest with the session token, attaches the data stamp of the favourites
 * response the caller already holds, registers a completion listener and then executes the
 * request. The callback fires only when the reply reports success and an InSyncCode of No, so a
 * reply marked in sync produces no call at all. The class keeps no state of its own; the caller
 * owns the current GetFavouritesResponse and passes it back in on each call.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.service.customer.AddFavouriteRequest;
import com.obdezo.taxibooker.web.service.customer.AddFavouriteResponse;
import com.obdezo.taxibooker.web.service.customer.DeleteFavouriteRequest;
import com.obdezo.taxibooker.web.service.customer.DeleteFavouriteResponse;
import com.obdezo.taxibooker.web.service.customer.EditFavouriteRequest;
import com.obdezo.taxibooker.web.service.customer.EditFavouriteResponse;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesRequest;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

public class FavouritesHelper extends AbstractModelHelper implements IFavouritesHelper {

    /**
     * Adds one favourite and passes the server's reply on to the callback as the updated
     * favourites list.
     */
    @Override
    public void addFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, final MonadCallback<GetFavouritesResponse> callback) {
        // prepareRequest comes from AbstractModelHelper, and its return value, not the bare new
        // object, is the request configured below.
        AddFavouriteRequest Request = prepareRequest(new AddFavouriteRequest(), sessionToken);

        // With no earlier response the stamp sent is an empty string; otherwise it is the
        // dataStamp of the list the caller holds.
        Request.setDataStump(favouritesResponse != null ? favouritesResponse.dataStamp() : "");
        Request.setFavourite(favourite);

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                AddFavouriteResponse Response = (AddFavouriteResponse) responseObject;

                // Both tests must pass: a failed reply, or one whose inSync is anything other than
                // No, ends here without calling back, so the caller keeps its old list.
                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    callback.execute(Response);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Only addFavourites calls back on a transport error, and it does so with null, so
                // its callers must handle a null response.
                callback.execute((GetFavouritesResponse) null);
            }

            // A session error produces no callback in any of the four methods.
            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

    /**
     * Fetches the list; no favourite is sent, only the stamp of the held response.
     */
    @Override
    public void retrieveFavourites(GetFavouritesResponse favouritesResponse, String sessionToken, final MonadCallback<GetFavouritesResponse> callback) {
        GetFavouritesRequest Request = prepareRequest(new GetFavouritesRequest(), sessionToken);

        Request.setDataStump(favouritesResponse != null ? favouritesResponse.dataStamp() : "");

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                GetFavouritesResponse Response = (GetFavouritesResponse) responseObject;

                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    callback.execute(Response);
                }
            }

            // In retrieve, edit and delete, an error ends the request without any callback.
            @Override
            public void onError(String errorMessage) {
                // ignore
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

    /**
     * Builds its request like addFavourites, but on error it makes no callback.
     */
    @Override
    public void editFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, final MonadCallback<GetFavouritesResponse> callback) {
        EditFavouriteRequest Request = prepareRequest(new EditFavouriteRequest(), sessionToken);

        Request.setDataStump(favouritesResponse != null ? favouritesResponse.dataStamp() : "");
        Request.setFavourite(favourite);

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                EditFavouriteResponse Response = (EditFavouriteResponse) responseObject;

                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    callback.execute(Response);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // ignore
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }

    /**
     * Same request shape as edit, with the favourite to remove.
     */
    @Override
    public void deleteFavourites(BookingFavourite favourite, GetFavouritesResponse favouritesResponse, String sessionToken, final MonadCallback<GetFavouritesResponse> callback) {
        DeleteFavouriteRequest Request = prepareRequest(new DeleteFavouriteRequest(), sessionToken);

        Request.setDataStump(favouritesResponse != null ? favouritesResponse.dataStamp() : "");
        Request.setFavourite(favourite);

        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                DeleteFavouriteResponse Response = (DeleteFavouriteResponse) responseObject;

                if (Response.success() && Response.inSync() == JSONResponse.InSyncCode.No) {
                    callback.execute(Response);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // ignore
            }

            @Override
            public void onSessionError() {
            }
        });

        Request.execute();
    }
}
