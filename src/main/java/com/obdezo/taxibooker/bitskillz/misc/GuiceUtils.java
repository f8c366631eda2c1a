/*
 * Sets up dependency injection for the app through RoboGuice. configure installs a base
 * application injector built from RoboGuice's default module and TaxiBookerModule.
 * TaxiBookerModule maps interfaces to implementations, serves TaxiBookerModel from its shared
 * instance and builds Retrofit REST clients for the remote services. configure must run before
 * anything is injected, since later injections resolve through that injector.
 */
package com.obdezo.taxibooker.bitskillz.misc;

import android.app.Application;
import android.util.Log;

import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.async.GeocodeProvider;
import com.obdezo.taxibooker.bitskillz.async.MTDataGeoServiceProvider;
import com.obdezo.taxibooker.bitskillz.booking.BookingValidator;
import com.obdezo.taxibooker.bitskillz.booking.SimpleBookingValidator;
import com.obdezo.taxibooker.bitskillz.rest.AuthenticationService;
import com.obdezo.taxibooker.bitskillz.rest.CustomerService;
import com.obdezo.taxibooker.bitskillz.rest.GeocodeWebService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import retrofit.RestAdapter;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

public class GuiceUtils {
    public static void configure(Application app) {
        // Both modules go into one injector, so a binding in TaxiBookerModule cannot repeat one
        // from the default Robo module without Guice rejecting it.
        RoboGuice.setBaseApplicationInjector(app, RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(app), new TaxiBookerModule());
    }

    public static class TaxiBookerModule implements Module {
        @Override
        public void configure(Binder binder) {
            binder.bind(IAppPreferences.class).to(AppPreferences.class);
            binder.bind(TaxiBookerModel.class).toProvider(new TaxiBookerModelProvider());
            // SessionTokenProvider requests resolve through the TaxiBookerModel binding, so they
            // receive the same TaxiBookerModel.instance() object as direct TaxiBookerModel
            // requests.
            binder.bind(MTDataApi.SessionTokenProvider.class).to(TaxiBookerModel.class);
            binder.bind(TaxiRestAPI.class).to(MTDataApi.class);
            binder.bind(GeocodeProvider.class).to(MTDataGeoServiceProvider.class);
            binder.bind(BookingValidator.class).to(SimpleBookingValidator.class);

            // Each service interface gets its own provider instance. Guice injects that instance's
            // Application field when the injector is created, before get() is first called.
            binder.bind(AuthenticationService.class).toProvider(new AndroidServiceProvider<AuthenticationService>(AuthenticationService.class));
            binder.bind(CustomerService.class).toProvider(new AndroidServiceProvider<CustomerService>(CustomerService.class));
            binder.bind(GeocodeWebService.class).toProvider(new AndroidServiceProvider<GeocodeWebService>(GeocodeWebService.class));
        }
    }

    /**
     * Hands out TaxiBookerModel.instance() on every request instead of letting Guice construct the
     * model.
     */
    public static class TaxiBookerModelProvider implements Provider<TaxiBookerModel> {

        @Override
        public TaxiBookerModel get() {
            return TaxiBookerModel.instance();
        }

    }

    @ContextSingleton
    private static class AndroidServiceProvider<T> implements Provider<T> {
        private final Class<T> tClass;

        @Inject
        Application application;

        private AndroidServiceProvider(Class<T> tClass) {
            this.tClass = tClass;
        }

        @Override
        public T get() {
            Log.d(AppConstants.TAG, "creating android service of type " + tClass);
            String remoteHost = "http://" + application.getString(R.string.host_dns) + ":" + application.getString(R.string.host_dns_port);
            Log.d(AppConstants.TAG, "configuring with host " + remoteHost);

            RestAdapter adapter = new RestAdapter.Builder().setServer(remoteHost).build();
            // Retrofit returns a dynamic implementation of the interface tClass whose annotated
            // methods become HTTP calls against remoteHost.
            return adapter.create(tClass);
        }
    }

}
