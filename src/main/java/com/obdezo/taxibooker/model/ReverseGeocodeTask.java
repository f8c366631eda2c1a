/*
 * Reverse-geocodes the coordinate of one BookingDirectoryAddress and writes the returned fields
 * into that same object. remoteTaskRequest marks the task started, registers a callback with the
 * geocode service held by the TaxiBookerModel singleton, and then asks for the lookup. The
 * callback ends the task either as finished, with the updated address, or as errored, with the
 * message.
 */
package com.obdezo.taxibooker.model;

import com.obdezo.taxibooker.interfaces.IReverseGeocodeResult;
import com.obdezo.taxibooker.web.mtdata.GeocodeAddressService;

public class ReverseGeocodeTask extends RemoteTask
{
    /**
     * The caller's object: on success it is changed in place and also handed back as the task
     * result.
     */
    BookingDirectoryAddress _Address;

    public ReverseGeocodeTask(BookingDirectoryAddress value)
    {
        super();

        _Address = value;
    }

    public void remoteTaskRequest()
    {
        remoteTaskStart();

        GeocodeAddressService GeoService = TaxiBookerModel.instance().geocodeService();
        // The callback must be registered before the lookup is requested, so that a reply arriving
        // early still reaches this task.
        GeoService.setReverseGeocodeResultListener(new IReverseGeocodeResult()
        {
            @Override
            public void OnSuccess(BookingDirectoryAddress address)
            {
                _Address.setBusinessName(address.businessName());
                _Address.setUnitNumber(address.unitNumber());
                _Address.setStreetNumber(address.streetNumber());
                _Address.setStreet(address.street());
                _Address.setSuburb(address.suburb());

                // Without a place in the result, the address gets an empty
                // place unless its current place already has id 0.
                if (address.place() != null)
                {
                    _Address.setPlace(address.place());
                }
                else if (_Address.place() != null)
                {
                    if (_Address.place().id() != 0)
                    {
                        _Address.setPlace(new Place((Place) null));
                    }
                }
                else
                {
                    _Address.setPlace(new Place((Place) null));
                }
                _Address.setPostCode(address.postCode());
                // The coordinate is replaced too, so afterwards the address holds the point the
                // service returned rather than the one that was sent.
                _Address.setCoord(address.coordinate());
                setRemoteTaskResult(_Address);
            }

            @Override
            public void OnFail(String errorMessage)
            {
                setRemoteTaskError(errorMessage);
            }
        });
        GeoService.reverseGeocodeFromCoordinate(_Address.coordinate());
    }
}
