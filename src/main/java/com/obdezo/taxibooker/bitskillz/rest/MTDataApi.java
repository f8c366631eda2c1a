/*
 * Builds the stamped request bodies that several service calls send, pairing a data stamp with the
 * current session token. RoboGuice keeps one instance per Context and injects the token source.
 */
package com.obdezo.taxibooker.bitskillz.rest;

import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class MTDataApi implements TaxiRestAPI {


    @Inject
    public SessionTokenProvider tokenProvider;


    public static class StampedRequest {
        public String dataStamp;
        public String SToken;
    }

    public interface SessionTokenProvider {
        String sessionToken();
    }


    @Override
    public  StampedRequest stampedRequestWith(String dataStamp) {
        StampedRequest req = new StampedRequest();
        req.dataStamp = dataStamp;
        // The token is read on each call, so every request carries whatever token is current at
        // that moment.
        req.SToken = tokenProvider.sessionToken();
        return req;
    }

    @Override
    public  StampedRequest emptyStampedRequest () {
        // Delegates with an empty data stamp, so the token is still attached.
        return stampedRequestWith("");
    }
}
