/*
 * Lets callers build stamped requests without depending on MTDataApi itself.
 */
package com.obdezo.taxibooker.bitskillz.rest;

public interface TaxiRestAPI {
    MTDataApi.StampedRequest stampedRequestWith(String dataStamp);
    MTDataApi.StampedRequest emptyStampedRequest ();
}
