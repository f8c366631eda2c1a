/*
 * Declares access to the configuration response and the values read from it: disclaimer and terms
 * acceptance, the payment gateway and whether Facebook login is enabled.
 */
package com.obdezo.taxibooker.bitskillz.model;

import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IConfigurationChangeListener;
import com.obdezo.taxibooker.web.service.authentication.GetConfigurationResponse;

public interface IConfigurationHelper {

    GetConfigurationResponse getConfiguration();

    /**
     * Takes the configuration already held, with separate callbacks for success and for error.
     */
    void retrieveConfiguration(GetConfigurationResponse configuration, GenericCallback successCallback, GenericCallback errorCallback);

    void updateConfigurationWith(GetConfigurationResponse configurationResponse);

    /**
     * Only a single listener is passed here, and the remove method below takes no argument.
     */
    void setConfigurationChangeListener(IConfigurationChangeListener listener);

    void removeConfigurationChangeListener();

    // disclaimer

    boolean disclaimerTimeStamped();

    boolean isDisclaimerAccepted();

    void setDisclaimerAccepted(boolean accepted);

    String getDisclaimer();

    // terms and conditions

    boolean termsAndConditionsTimeStamped();

    boolean areTermsAndConditionsAccepted();

    void setTermsAndConditionsAccepted(boolean accepted);

    String getTermsAndConditons();

    // payment

    Object getPaymentGateway();

    String getPaymentGatewayUrl();

    // facebook

    boolean isFacebookLoginEnabled();

}
