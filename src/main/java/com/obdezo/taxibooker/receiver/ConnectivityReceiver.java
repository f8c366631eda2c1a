/*
 * Forwards every broadcast it receives to the shared TaxiBookerModel, which re-reads network
 * connectivity using the given context.
 */
package com.obdezo.taxibooker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdezo.taxibooker.model.TaxiBookerModel;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		TaxiBookerModel Model = TaxiBookerModel.instance();
		Model.updateNetworkConnectivity(context);
    }
}
