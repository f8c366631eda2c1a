/*
 * Shows the customer's active promo codes, which are fetched from the server each time the screen
 * resumes. It works in one of two modes, set by the SelectPromoCode extra. In viewing mode the
 * text box and Done button are hidden, "None" entries are dropped, and the finish handler is
 * called with no arguments. In selecting mode the text box is shown, and tapping a code copies it
 * into the box and submits it. Done then reports (true, code) and Cancel reports (false, ""). When
 * no codes remain to show, a share-the-app message takes the list's place.
 */
package com.obdezo.taxibooker.bitskillz.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.rest.CustomerService;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class PromoCodesActivity extends ChildTemplateActivity {

    /**
     * In selecting mode Done reads its text as the chosen code, whether the user typed it or a
     * list tap filled it.
     */
    @InjectView(tag = "newPromoCode") TextView newPromoCode;

    @InjectView(tag = "listPromoCodes") ListView promoCodeListView;
    @InjectView(tag = "promoShareAppMsg") TextView promoShareAppMsg;

    @InjectView(tag = "titleBarDone") View titleBarDone;

    @Inject CustomerService customerService;
    @Inject TaxiRestAPI taxiBookerApi;
    @Inject TaxiBookerModel taxiBookerModel;

    /**
     * Stays false unless the intent sets it. It decides view visibility, "None" filtering, the
     * item click listener and the finish handler's signature.
     */
    private boolean selectingPromoCode;
    /**
     * Backs the list adapter, so a tapped row's position indexes straight into it. Each successful
     * load replaces it with a new list.
     */
    private ArrayList<String> pcs = new ArrayList<String>();
    private String promoCode;

    @Override protected int getContentView() {
        return R.layout.activity_promo_codes;
    }

    @Override protected void initialiseUsingIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing key gives false, so callers that pass no flag get viewing mode.
            selectingPromoCode = extras.getBoolean("SelectPromoCode", false);
        }
    }

    @Override protected void doOnCreate() {
        // Both stay hidden until a response decides whether the list or the share message appears.
        promoCodeListView.setVisibility(View.GONE);
        promoShareAppMsg.setVisibility(View.GONE);
        if (!selectingPromoCode) {
            newPromoCode.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the Done button's space in the title bar while
            // hiding it.
            titleBarDone.setVisibility(View.INVISIBLE);
        } else {
            newPromoCode.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // If either injected service is missing, no request is made and both views stay hidden.
        if ((customerService != null) && (taxiBookerApi != null)) {
            // This runs on every resume, so coming back to the screen refreshes the codes.
            customerService.getActivePromoCodes(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), new Callback<CustomerService.GetActivePromoCodesResponse>() {
                @Override public void success(CustomerService.GetActivePromoCodesResponse promoCodesResponse, Response response) {
                    populateListWithPromoCodes(promoCodesResponse);
                }

                @Override public void failure(RetrofitError retrofitError) {
                    // A failed refresh hides the list only when no codes are held from an earlier
                    // load. Otherwise the previous list stays on screen.
                    if ((pcs == null) || pcs.isEmpty()) {
                        promoCodeListView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException {
        // The signature must match the caller's finish method: (boolean, String) when selecting,
        // no parameters when only viewing.
        if (selectingPromoCode) {
            return activityCallback.getClass().getMethod(handlerName, boolean.class, String.class);
        } else {
            return activityCallback.getClass().getMethod(handlerName);
        }
    }

    @Override protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        if (selectingPromoCode) {
            // The text box is sent; a list tap puts the tapped code in it first.
            this.promoCode = newPromoCode.getText().toString();
            onFinishHandler.invoke(activityCallback, true, this.promoCode);
        } else {
            onFinishHandler.invoke(activityCallback);
        }
    }

    @Override protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        if (selectingPromoCode) {
            // Cancel still calls the handler, with false and an empty code, so the caller can tell
            // it apart from a Done.
            onFinishHandler.invoke(activityCallback, false, "");
        } else {
            onFinishHandler.invoke(activityCallback);
        }
    }

    private void populateListWithPromoCodes(CustomerService.GetActivePromoCodesResponse promoCodesResponse) {
        // For example, codes ["None", "ABC"] in viewing mode leave pcs as ["ABC"] and show the
        // list. ["None"] alone leaves pcs empty, so the share message shows instead.
        ArrayList<CustomerService.PromoCode> promoCodes = promoCodesResponse.getPromoCodes();
        pcs = new ArrayList<String>(promoCodes.size());
        populateListWithPromocodes(promoCodes);
        if (pcs.size() < 1) {
            promoCodeListView.setVisibility(View.GONE);
            promoShareAppMsg.setVisibility(View.VISIBLE);
        } else {
            promoShareAppMsg.setVisibility(View.GONE);
            promoCodeListView.setVisibility(View.VISIBLE);
            if (selectingPromoCode) {
                // Rows only react to taps in selecting mode. In viewing mode the list is display
                // only.
                promoCodeListView.setOnItemClickListener(onPromoCodeClicked());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_cell, R.id.title, pcs);
            promoCodeListView.setAdapter(adapter);
        }
    }

    private void populateListWithPromocodes(ArrayList<CustomerService.PromoCode> promoCodes) {
        for (int i = 0; i < promoCodes.size(); i++) {
            String promoCode = promoCodes.get(i).PromotionCode;
            // Selecting mode keeps every code, including "None". Viewing mode drops exact "None"
            // matches.
            if (selectingPromoCode || !promoCode.equals("None")) {
                pcs.add(promoCode);
            }
        }
    }

    private AdapterView.OnItemClickListener onPromoCodeClicked() {
        return new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i indexes pcs directly, because the adapter was built from that
                // same list.
                promoCode = pcs.get(i);
                newPromoCode.setText(promoCode);
                // A tap submits at once. The code goes into the text box before doneClicked runs,
                // because Done reads the box.
                doneClicked(view);
            }
        };
    }
}
