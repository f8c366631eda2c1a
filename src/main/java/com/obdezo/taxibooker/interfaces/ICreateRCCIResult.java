/*
 * Callback for creating an RCCI: a CreateRCCIResponse on success, or an error message.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.web.service.payment.CreateRCCIResponse;

public interface ICreateRCCIResult {
    void OnSuccess(CreateRCCIResponse response);
    void OnError(String errorMessage);
}
