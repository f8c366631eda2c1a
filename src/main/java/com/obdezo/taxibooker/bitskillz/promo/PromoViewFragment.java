/*
 * Shows an arrival-time figure and a promotion bar, and keeps the bar current by polling the
 * campaign service. onViewCreated writes the configured default time, then starts the first
 * request; every reply, good or failed, posts the next request on reloadHandler, so one request
 * chain runs per view. viewGeneration is the shared guard: each request captures it, and
 * onDestroyView bumps it and drops pending posts, so replies that arrive after the view is gone
 * end the chain without touching views.
 */
package com.obdezo.taxibooker.bitskillz.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.AppConstants;
import com.obdezo.taxibooker.bitskillz.maps.NearbyTaxisOverlay;
import com.obdezo.taxibooker.bitskillz.rest.CustomerService;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.model.TaxiBookerModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.fragment.RoboFragment;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContextSingleton
public class PromoViewFragment extends RoboFragment implements NearbyTaxisOverlay.EtaListener {

    /**
     * Filled by tag from the inflated layout during super.onViewCreated, so they are null before
     * that call and the promotion_bar layout must carry these tags.
     */
    @InjectView(tag="etaText") TextView etaText;
    @InjectView(tag="promotionSection") View promotionSection;
    @InjectView(tag="promoHeading") TextView promoHeading;
    @InjectView(tag="promoDetails") TextView promoText;
    @InjectView(tag="promoBrowserBtn") ImageButton promoButton;

    @Inject TaxiBookerModel taxiBookerModel;
    @Inject CustomerService customerService;
    @Inject TaxiRestAPI taxiBookerApi;

    /**
     * Holds the delayed reload posts; removeCallbacksAndMessages(null) in onDestroyView clears
     * every pending one.
     */
    private final android.os.Handler reloadHandler = new android.os.Handler();
    /**
     * Counts destroyed views. Example: a request sent at generation 0 whose reply lands after the
     * view is destroyed sees generation 1, returns early and schedules nothing, which ends that
     * polling chain.
     */
    private int viewGeneration;

    public PromoViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View promoView = inflater.inflate(R.layout.promotion_bar, null);
        return promoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first, because view injection happens here and the next lines write to etaText.
        super.onViewCreated(view, savedInstanceState);

        // Shows the settings' default arrival time, formatted like any later ETA update, until an
        // update replaces it.
        int defaultEtaMins = taxiBookerModel.remoteSettings().defaultNearestCarEstimatedArrivalTime();
        onEtaUpdate(defaultEtaMins);
        loadPromoAdvert();
    }

    @Override
    public void onDestroyView() {
        viewGeneration++;
        reloadHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Loads the heading, body text, and URL from the server. */
    private void loadPromoAdvert() {

        // Each response, success or failure, schedules the next request, so after the first call
        // this keeps polling for as long as the view exists.
        final int generation = viewGeneration;
        // Retrofit delivers these asynchronous callbacks on the Android main thread by default,
        // which lets them change views directly and run in order with onDestroyView.
        customerService.getCampaignDetails(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), new Callback<CustomerService.CampaignDetailsResponse>() {
            @Override
            public void success(CustomerService.CampaignDetailsResponse campaignDetailsResponse, Response response) {
                if (generation != viewGeneration) {
                    return;
                }
                Log.d("TaxiBooker", "got promo response");
                updateEstimatedTaxiTimeFromReponse(campaignDetailsResponse);
                // INVISIBLE hides the bar but keeps its space in the layout; a later reply with
                // ads enabled shows it again.
                if (campaignDetailsResponse.getPromotion().adsEnabled) {
                    initialisePromotionSection(campaignDetailsResponse);
                } else {
                    promotionSection.setVisibility(View.INVISIBLE);
                }
                // schedule reollection
                reloadWithDelay(AppConstants.Promo.CAMPAIGN_RELOAD_INTERVAL);
            }

            @Override
            public void failure(RetrofitError error) {
                if (generation != viewGeneration) {
                    return;
                }
                Log.w("TaxiBooker", "failed to load campaign", error);
                // schedule reollection
                reloadWithDelay(AppConstants.Promo.CAMPAIGN_FAILED_RELOAD_INTERVAL);
            }
        });
    }

    private void initialisePromotionSection(CustomerService.CampaignDetailsResponse campaignDetailsResponse) {
        promotionSection.setVisibility(View.VISIBLE);
        promoHeading.setText(campaignDetailsResponse.getPromotion().heading);
        promoText.setText(campaignDetailsResponse.getPromotion().body);
        String promotionUrl = campaignDetailsResponse.getPromotion().url;
        // An empty or null URL hides the button, so a click listener left from an earlier campaign
        // can't be reached.
        if (!TextUtils.isEmpty(promotionUrl)) {
            showPromoBrowserButton(promotionUrl);
        } else {
            promoButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showPromoBrowserButton(final String promotionUrl) {
        promoButton.setVisibility(View.VISIBLE);

        promoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // make sure the URL starts correctly
                String url = promotionUrl;
                if (!promotionUrl.startsWith("http://") && !promotionUrl.startsWith("https://")) {
                    url = "http://" + url;
                }
                // open it in a web browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * The interval is in milliseconds. The Handler binds to the looper of the thread that creates
     * the fragment, which is the main thread.
     */
    private void reloadWithDelay(long interval) {
        // schedule another refresh
        reloadHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        loadPromoAdvert();
                    }
                }, interval);
    }

    private void updateEstimatedTaxiTimeFromReponse(CustomerService.CampaignDetailsResponse campaignDetailsResponse) {
    }


    @Override
    public void onEtaUpdate(int etaInMins) {
        // Pads to two digits: 5 gives "05", 12 stays "12", and 123 prints all three digits.
        String timeString = String.format("%02d", etaInMins);
        etaText.setText(timeString);
    }
}
