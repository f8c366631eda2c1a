/*
 * Geocodes one address through the model's shared geocode service. The request marks the task
 * started, registers a listener, then starts the lookup. On success only the coordinate is copied
 * into the held address, which is then reported; on failure the message is reported.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.interfaces.IForwardGeocodeResult;
import com.obdezo.taxibooker.web.mtdata.GeocodeAddressService;

/**
 * The mirror of ReverseGeocodeTask: geocodes the given address and sets its coordinate in place,
 * then finishes with that same address as the result.
 */
public class ForwardGeocodeTask extends RemoteTask
{
    BookingDirectoryAddress _Address;

    public ForwardGeocodeTask(BookingDirectoryAddress value)
    {
        super();

        _Address = value;
    }

    public void remoteTaskRequest()
    {
        remoteTaskStart();

        GeocodeAddressService GeoService = TaxiBookerModel.instance().geocodeService();
        // Sets the listener on the shared geocode service, replacing any listener set before it.
        GeoService.setForwardGeocodeResultListener(new IForwardGeocodeResult()
        {
            @Override
            public void OnSuccess(BookingDirectoryAddress address)
            {
                // The service's address is used only for its coordinate, so the caller's object
                // keeps all its other details and receives the result in place.
                _Address.setCoord(address.coordinate());
                setRemoteTaskResult(_Address);
            }

            @Override
            public void OnFail(String errorMessage)
            {
                setRemoteTaskError(errorMessage);
            }
        });
        GeoService.forwardGeocodeFromAddress(_Address);
    }
}
