/*
 * Callback for validating an RCCI: a ValidateRCCIResponse on success, or an error message.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.payment.ValidateRCCIResponse;

public interface IValidateRCCIResult {
    void OnSuccess(ValidateRCCIResponse response);
    void OnError(String errorMessage);
}
