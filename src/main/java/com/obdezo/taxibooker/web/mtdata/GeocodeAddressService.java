/*
 * Converts a coordinate to an address, and an address to a coordinate, by building the matching
 * geocode JSONRequest with the model's current session token and executing it. Each request's
 * completion handler casts the reply to its typed response and passes either the result or an
 * error message to the listener registered for that direction. Set the matching listener before
 * the reply arrives, because the handlers call it without a null check. Session errors are
 * ignored, and a null response object produces no callback at all.
 */
package com.obdezo.taxibooker.web.mtdata;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IForwardGeocodeResult;
import com.obdezo.taxibooker.interfaces.IReverseGeocodeResult;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.Coordinate;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.service.geocode.AddressToLatLongRequestEx;
import com.obdezo.taxibooker.web.service.geocode.AddressToLatLongResponseEx;
import com.obdezo.taxibooker.web.service.geocode.LatLongToAddressRequest;
import com.obdezo.taxibooker.web.service.geocode.LatLongToAddressResponse;

/**
 * Class used to Forward Geocode an Address into a coordinate and
 * Reverse Geocode a coordinate into an Address.
 *
 */
public class GeocodeAddressService
{
    private IReverseGeocodeResult _ReverseGeocodeResultListener;
    private IForwardGeocodeResult _ForwardGeocodeResultListener;

    /**
     * The session token is read once, when the request is built, and the coordinate must be
     * non-null.
     */
    public void reverseGeocodeFromCoordinate(Coordinate coordinate)
    {
        LatLongToAddressRequest Request = new LatLongToAddressRequest();
        TaxiBookerModel Model = TaxiBookerModel.instance();
        Request.setSessionToken(Model.sessionToken());
        Request.setLatitude(coordinate.latitude());
        Request.setLongitude(coordinate.longitude());
        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                if(responseObject != null)
                {
                    LatLongToAddressResponse Response = (LatLongToAddressResponse)responseObject;

                    // A reply with success false is passed on as a failure carrying the server's
                    // error message.
                    if (Response.success())
                    {
                        _ReverseGeocodeResultListener.OnSuccess(Response.address());
                    } else
                    {
                        _ReverseGeocodeResultListener.OnFail(Response.errorMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMessage)
            {
                // A null error message is replaced with the app's localized not_found string.
                _ReverseGeocodeResultListener.OnFail(errorMessage==null ? TaxiBookerModel.instance().app().getString(R.string.not_found) : errorMessage);
            }

            @Override
            public void onSessionError()
            {

            }
        });
        // The result arrives later through the completion handler, not as a return value.
        Request.execute();
    }

    public void forwardGeocodeFromAddress(BookingDirectoryAddress address)
    {
        AddressToLatLongRequestEx Request = new AddressToLatLongRequestEx();
        TaxiBookerModel Model = TaxiBookerModel.instance();
        Request.setSessionToken(Model.sessionToken());
        // The address is placed on the request exactly as given.
        Request.setAddress(address);
        Request.setOnRequestCompleteListener(new JSONRequest.OnJSONRequestCompleteListener()
        {
            @Override
            public void onSuccess(Object responseObject)
            {
                if(responseObject != null)
                {
                    AddressToLatLongResponseEx Response = (AddressToLatLongResponseEx)responseObject;

                    if (Response.success())
                    {
                        _ForwardGeocodeResultListener.OnSuccess(Response.address());
                    } else
                    {
                        _ForwardGeocodeResultListener.OnFail(Response.errorMessage());
                    }
                }
            }

            @Override
            public void onError(String errorMessage)
            {
                // Unlike the reverse lookup, a null message is passed on as null.
                _ForwardGeocodeResultListener.OnFail(errorMessage);
            }

            @Override
            public void onSessionError()
            {

            }
        });
        Request.execute();
    }

    public void setReverseGeocodeResultListener(IReverseGeocodeResult value)
    {
        this._ReverseGeocodeResultListener = value;
    }

    public void setForwardGeocodeResultListener(IForwardGeocodeResult value)
    {
        this._ForwardGeocodeResultListener = value;
    }

}
