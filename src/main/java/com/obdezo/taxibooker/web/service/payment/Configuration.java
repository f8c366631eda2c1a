package com.obdezo.taxibooker.web.service.payment;

import android.text.TextUtils;

import com.obdezo.taxibooker.model.PaymentGateway;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.utils.JSONObjectEx;

/**
 * Holds the payment web service URL, read lazily from the model's payment gateway.
 */
@Deprecated
public final class Configuration {
	
	/**
	 * Store Web Service URL
	 */
	private static String wsUrl = null;
	
	/**
	 * Hide Configuration constructor
	 */
	private Configuration() {}

	/**
	 * Set Web Service configuration
	 */
	public static void setConfiguration() {
		final PaymentGateway paymentGateway = new PaymentGateway((JSONObjectEx)TaxiBookerModel.instance().paymentGateway());
		wsUrl = paymentGateway.url();
	}

	/**
	 * @return Web Service URL
	 */
	public static String getWsUrl() {
		// An empty or null URL triggers a reload from the model on each call, so it is filled
		// again once the gateway is configured.
		if(TextUtils.isEmpty(wsUrl)) {
			setConfiguration();
		}
		return wsUrl;
	}
}
