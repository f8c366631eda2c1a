/*
 * Declares the registered-card operations: creating and verifying an RCCI and changing the
 * registered credit card.
 */
package com.obdezo.taxibooker.bitskillz.model;

import android.location.Location;

import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.interfaces.IChangeRegisteredCreditCardResult;
import com.obdezo.taxibooker.interfaces.ICreateRCCIResult;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.model.CreditCardDetails;
import com.obdezo.taxibooker.web.service.authentication.ChangeRegisteredCreditCardResponse;

public interface ICreditCardHelper {

    void createRCCI(CreditCardDetails cardDetails, Location defaultLocation, ICreateRCCIResult onResult);

    void verifyRCCI(IValidateRCCIResult onResult);

    /**
     * Reports both through the IChangeRegisteredCreditCardResult listener and through a callback
     * carrying the ChangeRegisteredCreditCardResponse; unlike the RCCI methods, it takes a session
     * token.
     */
    void changeRegisteredCard(String transactionReference, Boolean registeringOutstandingCard, IChangeRegisteredCreditCardResult onResult, String sessionToken, MonadCallback<ChangeRegisteredCreditCardResponse> callback);

}
