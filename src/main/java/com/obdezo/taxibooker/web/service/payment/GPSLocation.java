/*
 * Carries a latitude, a longitude and a horizontal accuracy in metres as three doubles, exposed as
 * properties 0, 1 and 2 under the names Latitude, Longitude and HorizontalAccuracyMeters.
 * ValidateRCCIRequest nests an instance as its third property. Each field reads 0.0 until it is
 * set.
 */
package com.obdezo.taxibooker.web.service.payment;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.web.SoapRequest;

import java.util.Hashtable;

public class GPSLocation extends SoapRequest {

    /**
     * Package-private primitives, so they are never null. An unset location reports 0.0 for each
     * coordinate.
     */
    double Latitude;
    double Longitude;
    double HorizontalAccuracyMeters;

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public Object getProperty(int index) {

        Object obj;

        switch (index) {
            case 0:
                // The double is autoboxed, so callers receive a Double.
                obj = this.Latitude;
                break;
            case 1:
                obj = this.Longitude;
                break;
            case 2:
                obj = this.HorizontalAccuracyMeters;
                break;
            default:
                obj = null;
                break;
        }

        return obj;
    }

    @Override
    public void setProperty(int index, Object object) {
        switch (index) {
            case 0:
                // The value must be a Double. Null fails with a NullPointerException on unboxing,
                // and an Integer or String fails with a ClassCastException.
                this.Latitude = (Double) object;
                break;
            case 1:
                this.Longitude = (Double) object;
                break;
            case 2:
                this.HorizontalAccuracyMeters = (Double) object;
                break;
            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch (index) {
            case 0:
                info.name = "Latitude";
                // Double.class matches the boxed type that getProperty returns.
                info.type = Double.class;
                break;
            case 1:
                info.name = "Longitude";
                info.type = Double.class;
                break;
            case 2:
                info.name = "HorizontalAccuracyMeters";
                info.type = Double.class;
                break;
            default:
                break;
        }
    }

    /**
     * @param horizontalAccuracyMeters
     *            the horizontalAccuracyMeters to set
     */
    public void setHorizontalAccuracyMeters(double horizontalAccuracyMeters) {
        HorizontalAccuracyMeters = horizontalAccuracyMeters;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    /**
     * @param longitude
     *            the Longitude to set
     */
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return this.Latitude;
    }

    public double getLongitude() {
        return this.Longitude;
    }

    public double getHorizontalAccuracyMeters() {
        return this.HorizontalAccuracyMeters;
    }

}
