/*
 * Holds server-supplied configuration for the booking app, read once from a JSON object and then
 * served through getters. The constructor reads most keys with a fallback value. encode writes the
 * same keys back, so a stored copy can be rebuilt through the constructor. addToRemoteSettingsDict
 * does each of those writes and logs any that fail. Most getters return a field as stored. The two
 * status interval getters raise a too-low value to a floor and keep it. A few getters combine
 * fields or ask the TaxiBookerModel singleton for GPS or background state.
 */
package com.obdezo.taxibooker.model;

import android.util.Log;

import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;

public class RemoteSettings
{
    /**
     * Log tag used when a write in encode fails.
     */
    public static final String TAG = RemoteSettings.class.getSimpleName();

    /**
     * Floors, in the same unit as the interval fields, enforced by backgroundStatusUpdateInterval
     * and foregroundStatusUpdateInterval; the constructor defaults of 300 and 30 already sit above
     * them.
     */
    private static final int BACKGROUND_MINIMUM_STATUS_UPDATE_INTERVAL = 30;
    private static final int FOREGROUND_MINIMUM_STATUS_UPDATE_INTERVAL = 15;

    private int _BackgroundStatusUpdateInterval;
    private boolean _BookingDestinationOptional;
    private boolean _CallDriverEnabled;
    private boolean _CallOnApproachEnabled;
    private boolean _PaymentGatewayEnabled;
    private double _CityCentreLatitude;
    private double _CityCentreLongitude;
    /**
     * Windows in seconds, each read with a default of 3600; this class only stores and returns
     * them.
     */
    private long _ConsiderAsFutureBookingSeconds;
    private long _ConsiderAsPastBookingSeconds;
    private int _DefaultNearestCarEstimatedArrivalTime;
    private boolean _EmailOnApproachEnabled;
    private boolean _EstimateFareEnabled;
    private int _ForegroundStatusUpdateInterval;
    private boolean _HouseNameEnabled;
    /**
     * Accuracy thresholds for the iHail feature, with defaults of 20 and 200; a required accuracy
     * of zero or less turns iHailEnabled off.
     */
    private float _IHailIdealAccuracy;
    private float _IHailRequiredAccuracy;
    private boolean _InterStateHighwayLookupEnabled;
    private boolean _FullDestinationRequired;
    /**
     * Pickup-distance thresholds in metres, with defaults of 100 and 200;
     * metersFromPickupToBeEligibleForAutoCancel falls back from the second to the first when the
     * second is 0.
     */
    private float _MetresMovedFromPickupBeforePromptCancel;
    private float _MetresMovedFromPickupBeforeAutoCancel;
    private float _MetresToShowOnApproach;
    private boolean _PreAuthoriseCreditCard;
    private boolean _PromotionCodesEnabled;
    private boolean _CreditCardBookingsEnabled;
    private boolean _PostCodesEnabled;
    private boolean _AccountBookingsEnabled;
    private boolean _PlaceLookupenabled;
    private boolean _StreetLookupsEnabled;
    private boolean _TipEnabled;
    private boolean _SMSOnApproachEnabled;
    private int _StatusToastShowTime;
    private boolean _TextDriverEnabled;
    private String _CardIOAppToken;
    private boolean _FacebookSharingEnabled;
    private int _NearestVehiclesUpdateInterval;

    /**
     * Distance with a default of 500, paired with nearestVehiclesUpdateInterval; this class only
     * stores and returns it.
     */
    private float _MeterMovedFromLastNearestVehiclesSearchBeforeUpdate;

    /**
     * Expects a non-null initDict, and the second argument of each opt call is the value used when
     * the key is absent. Several keys differ from their field names (the Show keys,
     * CCPaymentGatewayEnabled and the iHail keys), so any key change must be made here and in
     * encode together.
     */
    public RemoteSettings(JSONObjectEx initDict)
    {
        // Read as a double and truncated to int, so 45.9 becomes 45; the floor is applied only
        // later, in the getter.
        _BackgroundStatusUpdateInterval = (int)initDict.optDouble("BackgroundStatusUpdateInterval", 300);
        _BookingDestinationOptional = initDict.optBoolean("BookingDestinationOptional", false);
        _CallDriverEnabled = initDict.optBoolean("CallDriverEnabled", false);
        _CallOnApproachEnabled = initDict.optBoolean("CallOnApproachEnabled", false);
        _PaymentGatewayEnabled = initDict.optBoolean("CCPaymentGatewayEnabled", false);
        // No fallback is passed for the city centre coordinates or for CardIOAppToken, so what
        // they hold when the key is missing depends on JSONObjectEx.
        _CityCentreLatitude = initDict.optDouble("CityCentreLatitude");
        _CityCentreLongitude = initDict.optDouble("CityCentreLongitude");
        _ConsiderAsFutureBookingSeconds = initDict.optLong("ConsiderAsFutureBookingSeconds", 3600);
        _ConsiderAsPastBookingSeconds = initDict.optLong("ConsiderAsPastBookingSeconds", 3600);
        _DefaultNearestCarEstimatedArrivalTime = initDict.optInt("DefaultNearestCarEstimatedArrivalTime", 0);
        _EmailOnApproachEnabled = initDict.optBoolean("EmailOnApproachEnabled", true);
        _EstimateFareEnabled = initDict.optBoolean("EstimateFareEnabled", true);
        // Truncated the same way as the background interval; the default of 30 is already above
        // the foreground floor of 15.
        _ForegroundStatusUpdateInterval = (int)initDict.optDouble("ForegroundStatusUpdateInterval", 30);
        _HouseNameEnabled = initDict.optBoolean("HouseNameEnabled", false);
        _IHailIdealAccuracy = (float)initDict.optDouble("iHailIdealAccuracy", 20);
        _IHailRequiredAccuracy = (float)initDict.optDouble("iHailRequiredAccuracy", 200);
        _InterStateHighwayLookupEnabled = initDict.optBoolean("InterStateHighwayLookupEnabled", false);
        _MetresMovedFromPickupBeforePromptCancel = (float)initDict.optDouble("MetresMovedFromPickupBeforePromptCancel", 100);
        _MetresMovedFromPickupBeforeAutoCancel = (float)initDict.optDouble("MetresMovedFromPickupBeforeAutoCancel", 200);
        _MetresToShowOnApproach = (float)initDict.optDouble("MetresToShowOnApproach", 500);
        _PreAuthoriseCreditCard = initDict.optBoolean("PreAuthoriseCreditCard", false);
        _PromotionCodesEnabled = initDict.optBoolean("PromotionCodesEnabled", false);

        // These six flags come from keys starting with Show and land in fields named as enabled
        // flags; encode writes them back under the same Show keys.
        _CreditCardBookingsEnabled = initDict.optBoolean("ShowCreditCardCondition", false);
        _PostCodesEnabled = initDict.optBoolean("ShowPostCode", false);
        _AccountBookingsEnabled = initDict.optBoolean("ShowAccountBookingOption", false);
        _PlaceLookupenabled = initDict.optBoolean("ShowPlaceLookupOption", false);
        _StreetLookupsEnabled = initDict.optBoolean("ShowStreetLookupOption", false);
        _TipEnabled = initDict.optBoolean("ShowTipOption", false);

        _SMSOnApproachEnabled = initDict.optBoolean("SMSOnApproachEnabled", false);
        _StatusToastShowTime = initDict.optInt("StatusToastShowTime", 10);
        _TextDriverEnabled = initDict.optBoolean("TextDriverEnabled", false);
        _CardIOAppToken = initDict.optString("CardIOAppToken");
        _FullDestinationRequired = initDict.optBoolean("FullDestinationRequired", false);
        _FacebookSharingEnabled = initDict.optBoolean("FacebookSharingEnabled", true);
        // Float fields are read as doubles and narrowed, so a very precise server value can lose
        // digits once it is stored and re-encoded.
        _MeterMovedFromLastNearestVehiclesSearchBeforeUpdate = (float)initDict.optDouble("MeterMovedFromLastNearestVehiclesSearchBeforeUpdate", 500.0);
        _NearestVehiclesUpdateInterval = initDict.optInt("NearestVehiclesUpdateInterval", 15);
    }

    /**
     * Builds a fresh object with one entry per field, under the keys the constructor reads, so new
     * RemoteSettings(encode()) restores the current values. Primitives are boxed on their way into
     * addToRemoteSettingsDict. The interval fields go out as currently stored, which is the
     * floored value once the clamping getters have run.
     */
    public JSONObjectEx encode()
    {
        JSONObjectEx RemoteSettingDict = new JSONObjectEx();
        addToRemoteSettingsDict("BackgroundStatusUpdateInterval", _BackgroundStatusUpdateInterval, RemoteSettingDict);
        addToRemoteSettingsDict("BookingDestinationOptional", _BookingDestinationOptional, RemoteSettingDict);
        addToRemoteSettingsDict("CallDriverEnabled", _CallDriverEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("CallOnApproachEnabled", _CallOnApproachEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("CCPaymentGatewayEnabled", _PaymentGatewayEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("CityCentreLatitude", _CityCentreLatitude, RemoteSettingDict);
        addToRemoteSettingsDict("CityCentreLongitude", _CityCentreLongitude, RemoteSettingDict);
        addToRemoteSettingsDict("ConsiderAsFutureBookingSeconds", _ConsiderAsFutureBookingSeconds, RemoteSettingDict);
        addToRemoteSettingsDict("ConsiderAsPastBookingSeconds", _ConsiderAsPastBookingSeconds, RemoteSettingDict);
        addToRemoteSettingsDict("DefaultNearestCarEstimatedArrivalTime", _DefaultNearestCarEstimatedArrivalTime, RemoteSettingDict);
        addToRemoteSettingsDict("EmailOnApproachEnabled", _EmailOnApproachEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("EstimateFareEnabled", _EstimateFareEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ForegroundStatusUpdateInterval", _ForegroundStatusUpdateInterval, RemoteSettingDict);
        addToRemoteSettingsDict("HouseNameEnabled", _HouseNameEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("iHailIdealAccuracy", _IHailIdealAccuracy, RemoteSettingDict);
        addToRemoteSettingsDict("iHailRequiredAccuracy", _IHailRequiredAccuracy, RemoteSettingDict);
        addToRemoteSettingsDict("InterStateHighwayLookupEnabled", _InterStateHighwayLookupEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("MetresMovedFromPickupBeforePromptCancel", _MetresMovedFromPickupBeforePromptCancel, RemoteSettingDict);
        addToRemoteSettingsDict("MetresMovedFromPickupBeforeAutoCancel", _MetresMovedFromPickupBeforeAutoCancel, RemoteSettingDict);
        addToRemoteSettingsDict("MetresToShowOnApproach", _MetresToShowOnApproach, RemoteSettingDict);
        addToRemoteSettingsDict("PreAuthoriseCreditCard", _PreAuthoriseCreditCard, RemoteSettingDict);
        addToRemoteSettingsDict("PromotionCodesEnabled", _PromotionCodesEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowCreditCardCondition", _CreditCardBookingsEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowPostCode", _PostCodesEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowAccountBookingOption", _AccountBookingsEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowPlaceLookupOption", _PlaceLookupenabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowStreetLookupOption", _StreetLookupsEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("ShowTipOption", _TipEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("SMSOnApproachEnabled", _SMSOnApproachEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("StatusToastShowTime", _StatusToastShowTime, RemoteSettingDict);
        addToRemoteSettingsDict("TextDriverEnabled", _TextDriverEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("CardIOAppToken", _CardIOAppToken, RemoteSettingDict);
        addToRemoteSettingsDict("FullDestinationRequired", _FullDestinationRequired, RemoteSettingDict);
        addToRemoteSettingsDict("FacebookSharingEnabled", _FacebookSharingEnabled, RemoteSettingDict);
        addToRemoteSettingsDict("MeterMovedFromLastNearestVehiclesSearchBeforeUpdate", _MeterMovedFromLastNearestVehiclesSearchBeforeUpdate, RemoteSettingDict);
        addToRemoteSettingsDict("NearestVehiclesUpdateInterval", _NearestVehiclesUpdateInterval, RemoteSettingDict);

        return RemoteSettingDict;
    }


    /**
     * Puts one entry, and on JSONExceptionEx logs the failure and carries on. A bad value
     * therefore leaves only its own key out while the other keys are still written, so readers of
     * the result must not assume every key is present.
     */
    public void addToRemoteSettingsDict(String key, Object value, JSONObjectEx RemoteSettingDict)
    {
        try
        {
            RemoteSettingDict.put(key, value);
        }
        catch (JSONExceptionEx e)
        {
            Log.w(TAG, String.format("Error adding [%s] to RemoteSettingsDict.", key), e);
        }
    }

    /**
     * True only when the TaxiBookerModel singleton reports GpsEnabled and the required accuracy is
     * positive; a server value of 0 disables the feature even with GPS on.
     */
    public boolean iHailEnabled()
    {
        return ((TaxiBookerModel.instance().gpsState() == GpsState.GpsEnabled) && (_IHailRequiredAccuracy > 0));
    }

    /**
     * Raises a stored value below 30 to 30 and writes it back. A server value of 10 then returns
     * 30 on this call and every later one, and encode sends 30 from then on.
     */
    public int backgroundStatusUpdateInterval()
    {
        if (_BackgroundStatusUpdateInterval < BACKGROUND_MINIMUM_STATUS_UPDATE_INTERVAL)
        {
            _BackgroundStatusUpdateInterval = BACKGROUND_MINIMUM_STATUS_UPDATE_INTERVAL;
        }

        return _BackgroundStatusUpdateInterval;
    }

    public boolean bookingDestinationOptional()
    {
        return _BookingDestinationOptional;
    }

    public boolean emailOnApproachEnabled()
    {
        return _EmailOnApproachEnabled;
    }

    public boolean callOnApprocahEnabled()
    {
        return _CallOnApproachEnabled;
    }

    public boolean fullDestinationRequired()
    {
        return _FullDestinationRequired;
    }

    /**
     * Same clamp as the background getter, with a floor of 15: a stored 5 becomes 15 and stays
     * that way, while the default of 30 passes unchanged.
     */
    public int foregroundStatusUpdateInterval()
    {
        if (_ForegroundStatusUpdateInterval < FOREGROUND_MINIMUM_STATUS_UPDATE_INTERVAL)
        {
            _ForegroundStatusUpdateInterval = FOREGROUND_MINIMUM_STATUS_UPDATE_INTERVAL;
        }

        return _ForegroundStatusUpdateInterval;
    }

    public long getConsiderAsFutureBookingSeconds()
    {
        return _ConsiderAsFutureBookingSeconds;
    }

    public long getConsiderAsPastBookingSeconds()
    {
        return _ConsiderAsPastBookingSeconds;
    }

    public float iHailIdealAccuracy()
    {
        return _IHailIdealAccuracy;
    }

    public float iHailRequiredAccuracy()
    {
        return _IHailRequiredAccuracy;
    }

    public float metresMovedFromPickupBeforeAutoCancel()
    {
        return _MetresMovedFromPickupBeforeAutoCancel;
    }

    public float metresMovedFromPickupBeforePromptCancel()
    {
        return _MetresMovedFromPickupBeforePromptCancel;
    }

    /**
     * Prefers the auto-cancel distance and uses the prompt-cancel distance only when the former is
     * exactly 0. With the defaults this returns 200; with 0 and 100 from the server it returns
     * 100.
     */
    public float metersFromPickupToBeEligibleForAutoCancel()
    {
        return ((_MetresMovedFromPickupBeforeAutoCancel != 0) ? _MetresMovedFromPickupBeforeAutoCancel : _MetresMovedFromPickupBeforePromptCancel);
    }

    public float metresToShowOnApproach()
    {
        return _MetresToShowOnApproach;
    }

    public boolean creditCardBookingsEnabled()
    {
        return _CreditCardBookingsEnabled;
    }

    public boolean postCodesEnabled()
    {
        return _PostCodesEnabled;
    }

    public boolean accountBookingsEnabled()
    {
        return _AccountBookingsEnabled;
    }

    public boolean streetLookupsEnabled()
    {
        return _StreetLookupsEnabled;
    }

    public boolean placeLookupsEnabled()
    {
        return _PlaceLookupenabled;
    }

    public boolean tipEnabled()
    {
        return _TipEnabled;
    }

    public boolean estimateFareEnabled()
    {
        return _EstimateFareEnabled;
    }

    /**
     * Picks one of the two interval fields by asking the TaxiBookerModel singleton whether the app
     * is in the background. It reads the fields directly rather than through the clamping getters,
     * so a value below the floor comes back unchanged until the matching getter has run once.
     */
    public int statusUpdateInterval()
    {
        return (TaxiBookerModel.instance().isApplicationInBackground() ? _BackgroundStatusUpdateInterval : _ForegroundStatusUpdateInterval);
    }

    public int statusToastShowTime()
    {
        return _StatusToastShowTime;
    }

    public boolean interStateHighwayLookupEnabled()
    {
        return _InterStateHighwayLookupEnabled;
    }

    public boolean paymentGatewayEnabled()
    {
        return _PaymentGatewayEnabled;
    }

    public boolean houseNameEnabled()
    {
        return _HouseNameEnabled;
    }

    public boolean preAuthoriseCreditCard()
    {
        return _PreAuthoriseCreditCard;
    }

    public boolean promotionCodesEnabled()
    {
        return _PromotionCodesEnabled;
    }

    public boolean smsOnApproachEnabled()
    {
        return _SMSOnApproachEnabled;
    }

    public boolean callDriverEnabled()
    {
        return _CallDriverEnabled;
    }

    public boolean textDriverEnabled()
    {
        return _TextDriverEnabled;
    }

    /**
     * Comes from a key read without a fallback, so callers should check it before use.
     */
    public String cardIOAppToken()
    {
        return _CardIOAppToken;
    }

    public double getCityCentreLatitude()
    {
        return _CityCentreLatitude;
    }

    public double getCityCentreLongitude()
    {
        return _CityCentreLongitude;
    }

    public int defaultNearestCarEstimatedArrivalTime()
    {
        return _DefaultNearestCarEstimatedArrivalTime;
    }

    public boolean facebookSharingEnabled()
    {
        return _FacebookSharingEnabled;
    }

    public float meterMovedFromLastNearestVehiclesSearchBeforeUpdate()
    {
        return _MeterMovedFromLastNearestVehiclesSearchBeforeUpdate;
    }

    public int nearestVehiclesUpdateInterval()
    {
        return _NearestVehiclesUpdateInterval;
    }

}
