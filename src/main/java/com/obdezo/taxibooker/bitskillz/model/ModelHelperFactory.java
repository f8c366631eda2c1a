/*
 * Hands out shared instances of the application's model helpers through a lazily created
 * singleton. Each getter builds its helper on its first call and returns the same object
 * afterwards, typed by its interface. Callers therefore share any state a helper keeps, such as
 * the caches and listener lists in LocationsHelper.
 */
package com.obdezo.taxibooker.bitskillz.model;

public class ModelHelperFactory {

    // singleton
    private static ModelHelperFactory factory;

    private IFavouritesHelper favouritesHelper;
    private IAccountHelper accountHelper;
    private IBookingHelper bookingHelper;
    private ICreditCardHelper creditCardHelper;
    private IPasswordHelper passwordHelper;
    private IConfigurationHelper configurationHelper;
    private ILocationsHelper locationsHelper;

    /**
     * Gets the singleton instance of the ModelHelperFactory.
     * @return ModelHelperFactory The singlton instance of this class.
     */
    public static ModelHelperFactory getInstance() {
        if(factory == null) {
            factory = new ModelHelperFactory();
        }
        return factory;
    }

    public IFavouritesHelper getFavouritesHelper() {
        // The first call creates the helper; later calls return that same object.
        if(favouritesHelper == null) {
            favouritesHelper = new FavouritesHelper();
        }
        return favouritesHelper;
    }

    public IAccountHelper getAccountHelper() {
        if(accountHelper == null) {
            // The account helper is an AccountBookingHelper.
            accountHelper = new AccountBookingHelper();
        }
        return accountHelper;
    }

    public ICreditCardHelper getCreditCardHelper() {
        if(creditCardHelper == null) {
            creditCardHelper = new CreditCardHelper();
        }
        return creditCardHelper;
    }

    public IBookingHelper getBookingHelper() {
        if(bookingHelper == null) {
            bookingHelper = new BookingHelper();
        }
        return bookingHelper;
    }

    public IPasswordHelper getPasswordHelper() {
        if(passwordHelper == null) {
            passwordHelper = new PasswordHelper();
        }
        return passwordHelper;
    }

    public IConfigurationHelper getConfigurationHelper() {
        if(configurationHelper == null) {
            configurationHelper = new ConfigurationHelper();
        }
        return configurationHelper;
    }

    public ILocationsHelper getLocationsHelper() {
        // Because one LocationsHelper is shared, listeners registered in one place hear about
        // retrievals started from another.
        if(locationsHelper == null) {
            locationsHelper = new LocationsHelper();
        }
        return locationsHelper;
    }

}
