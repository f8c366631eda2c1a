/*
 * Declares the Retrofit calls for rating the app or a trip, listing active promo codes, reading
 * promotion campaign details and reading payback credit status, with the request and response
 * types they use. Each response is kept as a raw nested map whose payload sits under the key "d",
 * and each response type has a getter that digs the needed values out of that map. Those getters
 * catch parsing failures, log them and return objects that start from fixed defaults, so callers
 * always get a value back. Three of the getters walk the map with a private cursor that each
 * getter resets before it starts.
 */
package com.obdezo.taxibooker.bitskillz.rest;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Each call puts basePath into the first path segment and returns void, so the result or failure
 * arrives only through the Retrofit Callback.
 */
public interface CustomerService {
    @POST("/{basePath}/CustomerWebService.asmx/CreateAppRatingTerse")
    void createAppRating(@Path("basePath")String basePath, @Body()CreateAppRatingRequest payload, Callback<CreateAppRatingResponse> callback);
    @POST("/{basePath}/BookingWebService.asmx/CreateTripRatingTerse")
    void createTripRating(@Path("basePath")String basePath, @Body()CreateTripRatingRequest request, Callback<CreateTripRatingResponse> callback);
    @POST("/{basePath}/CustomerWebService.asmx/GetActivePromocodesTerse")
    void getActivePromoCodes(@Path("basePath")String basePath, @Body()MTDataApi.StampedRequest request, Callback<GetActivePromoCodesResponse> callback);
    @POST("/{basePath}/CustomerWebService.asmx/GetPromotionCampaignDetailsTerse")
    void getCampaignDetails(@Path("basePath") String basePath, @Body()MTDataApi.StampedRequest request, Callback<CampaignDetailsResponse> callback);
    @POST("/{basePath}/CustomerWebService.asmx/GetPaybackCreditStatusTerse")
    void getPaybackCreditStatus(@Path("basePath")String basePath, @Body()MTDataApi.StampedRequest request, Callback<GetPaybackCreditStatusResponse> callback);

    static class CreateAppRatingRequest {
        public String SToken;
        /**
         * AppRating is a non-static inner class, so it needs an enclosing instance. This
         * initializer supplies one, which lets callers set Comments and Rating straight away.
         */
        public AppRating parameters = new AppRating();

        public class AppRating {
            public String Comments;
            public int Rating;

        }
    }

    static class CreateAppRatingResponse extends HashMap<String, Object> {
        public RatingResult getRatingResult() {
            RatingResult ratingResult = new RatingResult();
            try {
                // Every line looks up "d" again. If "d" is missing, this first line throws, so all
                // defaults stay. If instead Data is not a Boolean, Rslt and ErrMsg are already set
                // and only Data keeps false.
                ratingResult.Rslt = ((Map<String, Object>) this.get("d")).get("Rslt");
                ratingResult.ErrMsg = (String) ((Map<String, Object>) this.get("d")).get("ErrMsg");
                ratingResult.Data = (Boolean) ((Map<String, Object>) this.get("d")).get("Data");
            } catch (Exception e) {
                Log.d("TaxiBooker", "unable to parse app rating response", e);
            }
            return ratingResult;
        }
    }

    /**
     * These defaults are what callers see for any field the getters could not read.
     */
    static class RatingResult {
        public Object Rslt = -1;
        public String ErrMsg = "";
        public Boolean Data = false;
    }

    static class CreateTripRatingRequest {
        public String SToken;
        public TripRating parameters = new TripRating();

        public class TripRating {
            public int BookingId;
            public String Comments;
            public int Rating;
        }
    }

    static class CreateTripRatingResponse extends HashMap<String, Object> {
        public RatingResult getRatingResult() {
            RatingResult ratingResult = new RatingResult();
            try {
                ratingResult.Rslt = ((Map<String, Object>) this.get("d")).get("Rslt");
                ratingResult.ErrMsg = (String) ((Map<String, Object>) this.get("d")).get("ErrMsg");
                ratingResult.Data = (Boolean) ((Map<String, Object>) this.get("d")).get("Data");
            } catch (Exception e) {
                Log.d("TaxiBooker", "unable to parse trip rating response", e);
            }
            return ratingResult;
        }
    }

    /**
     * Promo codes are read as a list from d -> Data -> Data.
     */
    static class GetActivePromoCodesResponse extends HashMap<String, Object> {
        /**
         * For example, d = {Data: {Data: [item1, item2]}} yields two PromoCode objects in list
         * order.
         */
        public ArrayList<PromoCode> getPromoCodes() {
            ArrayList<PromoCode> codes = new ArrayList<PromoCode>();
            try {
                // The cursor must start at the root map on every call, because the previous walk
                // left it pointing deep in the tree.
                currentNode = this;
                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) loadChild("d").loadChild("Data").currentNode.get("Data");
                for (Map<String, Object> item : data) {
                    PromoCode promoCode = new PromoCode();
                    promoCode.PromotionCode = (String) item.get("PromotionCode");
                    promoCode.ExpiryDate = (String) item.get("ExpiryDate");
                    // Both numeric fields must be stored as Double. Any other numeric type throws
                    // ClassCastException.
                    promoCode.ExpiryDateCityUTCOffset = (Double) item.get("ExpiryDateCityUTCOffset");
                    promoCode.ID = (Double) item.get("ID");

                    codes.add(promoCode);
                }
            } catch (Exception e) {
                Log.d("TaxiBooker", "unable to parse promo codes response", e);
            }
            return codes;
        }

        /**
         * This cursor is shared across calls. It is reset at the start of each getter and moved by
         * loadChild.
         */
        private Map<String, Object> currentNode;

        /**
         * Steps the cursor one level down and returns this, so lookups can be chained. A missing
         * key leaves the cursor null, and the next step throws NullPointerException.
         */
        private GetActivePromoCodesResponse loadChild(String key) {
            currentNode = (Map<String, Object>) currentNode.get(key);
            return this;
        }
    }

    static class PromoCode {
        public String PromotionCode;
        public String ExpiryDate;
        public Double ExpiryDateCityUTCOffset;
        public Double ID;
    }

    /**
     * The promotion is read from d -> Data -> Data.
     */
    static class CampaignDetailsResponse extends HashMap<String, Object> {
        public Promotion getPromotion() {
            Promotion promotion = new Promotion();
            try {
                currentNode = this;
                // Unlike the promo code walk, this descends all three levels with loadChild. A
                // missing final "Data" key therefore gives null rather than an exception.
                Map<String, Object> json = this.loadChild("d").loadChild("Data").loadChild("Data").currentNode;
                if (json != null) {
                    Boolean adsEnabled = (Boolean) json.get("PromotionAdsEnabled");
                    if (adsEnabled != null) {
                        promotion.adsEnabled = adsEnabled;
                    }
                    // Heading, body and url are read only when ads are enabled. Otherwise they
                    // keep the constructor's empty strings.
                    if (promotion.adsEnabled) {
                        promotion.heading = (String) json.get("PromotionCampaignHeading");
                        promotion.body = (String) json.get("PromotionCampaignBody");
                        promotion.url = (String) json.get("PromotionCampaignURL");
                    }
                }
            } catch (NullPointerException e) {
                Log.d("TaxiBooker", "unable to parse promo response", e);
            } catch (ClassCastException e) {
                Log.d("TaxiBooker", "unable to parse promo response", e);
            }
            return promotion;
        }
        private Map<String, Object> currentNode;

        private CampaignDetailsResponse loadChild(String key) {
            currentNode = (Map<String, Object>) currentNode.get(key);
            return this;
        }

    }

    static class Promotion {

        public String heading;
        public String body;
        public Boolean adsEnabled;
        public String url;

        public Promotion() {
            // mandatory fields, ensure no nulls please
            this.heading = "";
            this.body = "";
            this.adsEnabled = false;
            this.url = "";
        }
    }

    /**
     * The credit status is read from d -> Data -> CreditStatus -> Data.
     */
    static class GetPaybackCreditStatusResponse extends HashMap<String, Object> {
        public String getCreditStatus() {
            String status = "";
            try {
                currentNode = this;
                // Walks d -> Data -> CreditStatus and reads "Data" as a String. Any failure along
                // the way leaves the "" set above.
                status = (String) loadChild("d").loadChild("Data").loadChild("CreditStatus").currentNode.get("Data");
            } catch (Exception e) {
                Log.d("TaxiBooker", "unable to parse credit status response", e);
            }
            return status;
        }

        private Map<String, Object> currentNode;

        private GetPaybackCreditStatusResponse loadChild(String key) {
            currentNode = (Map<String, Object>) currentNode.get(key);
            return this;
        }
    }
}
