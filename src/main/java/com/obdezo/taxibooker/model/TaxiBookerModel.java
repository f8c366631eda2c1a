/*
 * Keeps one shared model of the taxi-booking session and exposes it through instance(). The
 * constructor registers that instance, subscribes to GPS location and status callbacks, builds the
 * notification listeners used in background mode, and restores state from archive files,
 * revalidating any saved session token. Switching to LoggedIn starts the polling Runnable,
 * persists state, fetches remarks, fleets, quick locations and destinations, favourites and tip
 * info, and creates the booking history and recent-location lists. Each server call is a
 * JSONRequest stamped with the session token; its callback updates a cached response, writes it
 * back through Archiver, and notifies the registered listeners. Location updates and the timed
 * poll then drive status merges, on-accept and on-approach alerts, and the auto-cancel and
 * prompt-to-cancel checks.
 */
package com.obdezo.taxibooker.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.TaxiBookerApplication;
import com.obdezo.taxibooker.activities.loggedin.common.TaxiBookerTabActivity;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.bitskillz.misc.MonadCallback;
import com.obdezo.taxibooker.bitskillz.model.IConfigurationHelper;
import com.obdezo.taxibooker.bitskillz.model.ILocationsHelper;
import com.obdezo.taxibooker.bitskillz.model.ModelHelperFactory;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.interfaces.IAuthenticateAccountResultListener;
import com.obdezo.taxibooker.interfaces.IAuthenticateResult;
import com.obdezo.taxibooker.interfaces.IAutoCancelledBookingListener;
import com.obdezo.taxibooker.interfaces.IBookingHistoryChangedListener;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.ICaptureCreditCardDetailsListener;
import com.obdezo.taxibooker.interfaces.IChangeDetailsResult;
import com.obdezo.taxibooker.interfaces.IChangePasswordResult;
import com.obdezo.taxibooker.interfaces.IChangeRegisteredCreditCardResult;
import com.obdezo.taxibooker.interfaces.ICloseAppListener;
import com.obdezo.taxibooker.interfaces.IConfigurationChangeListener;
import com.obdezo.taxibooker.interfaces.ICreateRCCIResult;
import com.obdezo.taxibooker.interfaces.IFavouritesChangedListener;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.interfaces.IGetCostCentreForAccountResultListener;
import com.obdezo.taxibooker.interfaces.IGetPlacesByNameResultListener;
import com.obdezo.taxibooker.interfaces.IGetStreetsResultListener;
import com.obdezo.taxibooker.interfaces.IGetSuburbsResultListener;
import com.obdezo.taxibooker.interfaces.ILocationListener;
import com.obdezo.taxibooker.interfaces.ILoginStateChange;
import com.obdezo.taxibooker.interfaces.ILoginStateChangeListener;
import com.obdezo.taxibooker.interfaces.IOnAcceptListener;
import com.obdezo.taxibooker.interfaces.IOnApproachListener;
import com.obdezo.taxibooker.interfaces.IOnCompleteListener;
import com.obdezo.taxibooker.interfaces.IOnDuplicateBookingListener;
import com.obdezo.taxibooker.interfaces.IOnHailEditBookingDoneListener;
import com.obdezo.taxibooker.interfaces.IPromptToCancelBookingListener;
import com.obdezo.taxibooker.interfaces.IQuickDestinationsChangedListener;
import com.obdezo.taxibooker.interfaces.IQuickLocationsChangedListener;
import com.obdezo.taxibooker.interfaces.IRanksChangedListener;
import com.obdezo.taxibooker.interfaces.IRecentDestinationsChangeListener;
import com.obdezo.taxibooker.interfaces.IRecentPickupsChangeListener;
import com.obdezo.taxibooker.interfaces.IRegisterResult;
import com.obdezo.taxibooker.interfaces.IShowActiveBookingListsner;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.utils.Archiver;
import com.obdezo.taxibooker.utils.JSONExceptionEx;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.obdezo.taxibooker.web.JSONRequest;
import com.obdezo.taxibooker.web.JSONRequest.OnJSONRequestCompleteListener;
import com.obdezo.taxibooker.web.JSONResponse;
import com.obdezo.taxibooker.web.mtdata.GeocodeAddressService;
import com.obdezo.taxibooker.web.service.authentication.ChangeCustomerDetailsRequest;
import com.obdezo.taxibooker.web.service.authentication.ChangeCustomerDetailsResponse;
import com.obdezo.taxibooker.web.service.authentication.ChangeRegisteredCreditCardResponse;
import com.obdezo.taxibooker.web.service.authentication.CheckSessionTokenRequest;
import com.obdezo.taxibooker.web.service.authentication.CheckSessionTokenResponse;
import com.obdezo.taxibooker.web.service.authentication.GetConfigurationResponse;
import com.obdezo.taxibooker.web.service.authentication.LoginRequest;
import com.obdezo.taxibooker.web.service.authentication.LoginResponse;
import com.obdezo.taxibooker.web.service.authentication.LogoutRequest;
import com.obdezo.taxibooker.web.service.authentication.RegisterCustomerRequest;
import com.obdezo.taxibooker.web.service.authentication.RegisterCustomerResponse;
import com.obdezo.taxibooker.web.service.booking.CancelBookingRequest;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingRequest;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;
import com.obdezo.taxibooker.web.service.booking.GetBookingHistoryRequest;
import com.obdezo.taxibooker.web.service.booking.GetBookingHistoryResponse;
import com.obdezo.taxibooker.web.service.booking.GetBookingStatusUpdateRequest;
import com.obdezo.taxibooker.web.service.booking.GetBookingStatusUpdateResponse;
import com.obdezo.taxibooker.web.service.booking.GetFareEstimateRequest;
import com.obdezo.taxibooker.web.service.booking.GetFareEstimateResponse;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;
import com.obdezo.taxibooker.web.service.customer.GetFleetsRequest;
import com.obdezo.taxibooker.web.service.customer.GetFleetsResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;
import com.obdezo.taxibooker.web.service.customer.GetQuickLocationsResponse;
import com.obdezo.taxibooker.web.service.customer.GetRanksResponse;
import com.obdezo.taxibooker.web.service.customer.GetRemarksRequest;
import com.obdezo.taxibooker.web.service.customer.GetRemarksResponse;
import com.obdezo.taxibooker.web.service.customer.GetTipInfoRequest;
import com.obdezo.taxibooker.web.service.customer.GetTipInfoResponse;
import com.obdezo.taxibooker.web.service.geocode.GetPlacesByNameRequest;
import com.obdezo.taxibooker.web.service.geocode.GetPlacesByNameResponse;
import com.obdezo.taxibooker.web.service.geocode.GetStreetsRequest;
import com.obdezo.taxibooker.web.service.geocode.GetStreetsResponse;
import com.obdezo.taxibooker.web.service.geocode.GetSuburbsRequest;
import com.obdezo.taxibooker.web.service.geocode.GetSuburbsResponse;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.UUID;

/*
 * This is the main data model class. This class behaves as singleton.The user only uses
 * public methods of this class to communicate with the server and receive data from
 * the server.
 */
public class TaxiBookerModel implements LocationListener,GpsStatus.Listener,MTDataApi.SessionTokenProvider
{
    // notification id offsets, added to the booking id
    private static final int CANCEL_ID = 1000;
    /**
     * With booking 42, the four offsets give notification ids 1042 (cancel), 2042 (prompt), 3042
     * (approach) and 4042 (accept), so each kind of event for a booking replaces only its own
     * earlier notification.
     */
    private static final int PROMPT_ID = 2000;
    private static final int ONAPPROACH_ID = 3000;
    private static final int ONACCEPT_ID = 4000;
    /**
     * Assigned in the constructor rather than created lazily, so instance() returns null until a
     * TaxiBookerModel has been constructed, and afterwards returns the most recently constructed
     * one.
     */
    private static TaxiBookerModel _TaxiBookerModel;
    private static final String TAG = TaxiBookerModel.class.getSimpleName();
    
    /**
     * Set by setApp; supplies system services, package info, string resources and the context that
     * every Archiver read and write uses.
     */
    private TaxiBookerApplication _App;
    private Resources _Res;
    private ModelHelperFactory modelHelperFactory;
    private LocalSettings _LocalSettings;
    private GeocodeAddressService _GoecodeService;
    /**
     * Filled from the UUID passed to the constructor; isEmulator() and deviceId() both test it for
     * emptiness.
     */
    private String _DeviceId;
    private boolean _IsAutoLogin;
    /**
     * Pattern is "date time" on one line; _FormatterEx below puts the time first and the date on a
     * second line. setApp builds both from the device's settings.
     */
    private DateFormat _Formatter;
    private DateFormat _FormatterEx;
    private boolean _Is24HrView;
    /**
     * Refreshed only by updateNetworkConnectivity, which setApp also calls; true when any Wi-Fi or
     * mobile network reports itself connected.
     */
    private boolean _IsNewworkAvailable;
    /**
     * Host, port and path are chosen together in setResources according to whether the package is
     * debuggable and whether the device id is empty.
     */
    private String _HostDNS;
    private int _HostDNSPort;
    private String _HostMobileAppPath;
    private Customer _Customer;
    private TaxiCompany _TaxiCompany;
    private RemoteSettings _RemoteSettings;
    private ShareAppDetails _ShareAppDetails;
    /**
     * Written only through setLoginState, which also starts the follow-up fetches and notifies
     * login listeners.
     */
    private LoginState _LoginState;
    private GpsState _GpsState;
    private LocationManager _LocationManager;
    private boolean _GPSAvailable;
    /**
     * Latest position from the GPS provider. The auto-cancel distance check reads it, and the
     * accept and approach checks do nothing while it is still null.
     */
    private Location _LastLocation;
    private CarType _NominatedCarType;
    private CarType _AnyCarType;
    /**
     * The cached server responses below stay null until an archive restore or a successful fetch
     * fills them; removeState sets most of them back to null on logout.
     */
    private GetRemarksResponse _Remarks = null;
    private GetFleetsResponse _Fleets = null;
    private GetFavouritesResponse _Favourites = null;
    private GetSuburbsResponse _Suburbs = null;
    private GetRanksResponse _Ranks = null;
    private GetTipInfoResponse _TipInfo = null;
    /**
     * Created lazily by freezeModelState, seeded from the encoded customer when one exists; also
     * restored from the archive by unfreezeModelState.
     */
    private SoundNotifications _SoundNotifications = null;
    private BookingHistory _BookingHistory;
    private RecentLocations _RecentPickups;
    private RecentLocations _RecentDestinations;
    /**
     * Chooses between foreground and background listeners for booking alerts and between the two
     * polling intervals in sendUpdates.
     */
    private boolean _InBackground;
    /**
     * An empty string means no session; prepareRequest copies whatever value is here into each
     * outgoing request.
     */
    private String _SessionToken;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the model, so the
     * constructor must run on a thread that has one; the polling Runnable runs on that same
     * thread.
     */
    private final Handler _Handler = new Handler();
    private ICloseAppListener _CloseAppListener;
    /**
     * Called by bookingCompleted when a poll reports a booking as Completed.
     */
    private IOnCompleteListener _OnCompleteListener;
    //used for showing bookings on booked frag or directly on mapview
    private boolean showBookingOnMap = true;
    /*
     * Applications needs to show notification on approach and when booking accetped by the dispatch system
     * in the background, so that user can bring the app to the front
     */
    private IOnApproachListener _ForeGroundOnApprachListener = null;
    /**
     * The background listeners are built once in the constructor and post system notifications;
     * the foreground ones are supplied by the UI through the setters and may stay null.
     */
    private IOnApproachListener _BackGroundOnApprachListener = null;
    private IOnAcceptListener _ForeGroundOnAcceptListener = null;
    private IOnAcceptListener _BackGroundOnAcceptListener = null;
    /*
     * Applications needs to show notification when booking is autocancelled in the foreground and in the backgroud
     */
    private IAutoCancelledBookingListener _ForeGroundAutoCancelledBookingListsner = null;
    private IAutoCancelledBookingListener _BackGroundAutoCancelledBookingListsner = null;
    /*
     * Applications needs to show notification when booking may be cancelled in the foreground and in the backgroud
     */
    private IPromptToCancelBookingListener _ForeGroundPromptToCancelBookingListsner = null;
    /**
     * Like the other background listeners, fires when a status recheck confirms a booking whose
     * pickup the user has moved away from.
     */
    private IPromptToCancelBookingListener _BackGroundPromptToCancelBookingListsner = null;
    
    //Listeners
    private IShowActiveBookingListsner _ShowActiveBookingListsner = null;
    private ICaptureCreditCardDetailsListener _CaptureCreditCardDetailsListener = null;
    /**
     * The listener lists are created on the first add and stay null until then, which is why every
     * notify loop checks for null before iterating.
     */
    private ArrayList<IBookingHistoryChangedListener> _BookingHistoryChangeListener = null;
    private ArrayList<ILoginStateChangeListener> _LoginStateChangeListener = null;
    private ArrayList<ILocationListener> _LocationListener = null;
    private ArrayList<IFavouritesChangedListener> _FavouritesResultListsner = null;
    /**
     * The recent pickups and destinations listeners are single slots rather than lists, so only
     * the last registered listener hears changes.
     */
    private IRecentPickupsChangeListener _RecentPickupsResultListsner = null;
    private IRecentDestinationsChangeListener _RecentDestinationsResultListsner = null;
    private ArrayList<IRanksChangedListener> _RanksChangedListsner = null;
    private ILoginStateChange _LoginStateChange = null;
    /**
     * Separate from _LastLocation: only setLastKnownLocation writes it, and GPS callbacks never
     * touch it.
     */
    private Location lastKnownLocation;

    public TaxiBookerModel(final TaxiBookerApplication app,UUID udid)
    {
        // Registered before any other work so that code reached from the constructor, such as the
        // prompt notification that calls instance(), finds the model.
        _TaxiBookerModel = this;
        modelHelperFactory = new ModelHelperFactory();
        // Must come before setResources further down, because setResources calls isDebugBuild,
        // which reads _App.
        setApp(app);
        _IsAutoLogin = true;
        
        app.getPackageManager();
        _LocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time of 0 ms and a minimum distance of 0 m deliver every GPS update to
        // onLocationChanged, which also runs the auto-cancel check for each active booking.
        _LocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // Routes GPS engine events to onGpsStatusChanged, which maps them to a GpsState.
        _LocationManager.addGpsStatusListener(this);
        
        //if application is in background, these notifications must be shown
        _BackGroundOnApprachListener = new IOnApproachListener()
        {
            // Used by checkOnApproachForBooking while the app is in background mode; posts a
            // system notification that reopens the tab activity.
            @Override
            public void onApproachDistance(Booking booking,String distanceToTaxi)
            {
                // The notification is built on the legacy constructor path: icon, ticker text and
                // the time it was posted.
                long When = 0L;

                // Set the icon, scrolling text and timestamp
                NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                int icon = R.drawable.ic_launcher;
                CharSequence tickerText = _Res.getString(R.string.taxi_on_approach);
                When = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText, When);
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Android reads the pattern as alternating off and on durations in milliseconds:
                // wait 0, vibrate 100, pause 200, vibrate 300, pause 200, vibrate 300.
                long[] vibrate = new long[] { 0L, 100L, 200L, 300L, 200L, 300L };
                notification.vibrate = vibrate;
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

                // Set the info for the views that show in the notification panel.
                Context context = app.getApplicationContext();

                CharSequence contentTitle = _Res.getString(R.string.app_name);
                // Arguments are the taxi title, the booking id and the distance text from
                // friendlyDistance, in the order the string resource expects; booking.taxi() is
                // non-null here because the caller checks it.
                CharSequence contentText = String.format(_Res.getString(R.string.your_taxi_is_m_away_notification),booking.taxi().title(),booking.bookingId(),distanceToTaxi);

                Intent notificationIntent = new Intent(context,TaxiBookerTabActivity.class);
                // Tapping the notification opens TaxiBookerTabActivity; this intent carries no
                // extras.
                PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);

                notification.setLatestEventInfo(context,contentTitle,contentText,contentIntent);

                // The id is 3000 plus the booking id, so a repeat for the same booking replaces
                // the earlier approach notification instead of adding another.
                notificationManager.notify((int) (ONAPPROACH_ID + booking.bookingId()),notification);
            }
        };
        
        _BackGroundOnAcceptListener = new IOnAcceptListener()
        {
            // Used by checkOnAcceptForBooking in background mode; builds the same kind of
            // notification as the approach listener but with accept-specific text and id.
            @Override
            public void onAccept(Booking booking,BookingTaxi taxi)
            {
                long When = 0L;

                // Set the icon, scrolling text and timestamp
                NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                int icon = R.drawable.ic_launcher;
                CharSequence tickerText = _Res.getString(R.string.taxi_on_approach);
                When = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText, When);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                long[] vibrate = new long[] { 0L, 100L, 200L, 300L, 200L, 300L };
                notification.vibrate = vibrate;
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

                // Set the info for the views that show in the notification panel.
                Context context = app.getApplicationContext();

                CharSequence contentTitle = _Res.getString(R.string.app_name);
                // Arguments are the booking id and then the taxi title passed in by the caller,
                // matching the order of the string resource.
                CharSequence contentText = String.format(_Res.getString(R.string.your_taxi_for_booking_is),booking.bookingId(),taxi.title());

                Intent notificationIntent = new Intent(context,TaxiBookerTabActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);

                notification.setLatestEventInfo(context,contentTitle,contentText,contentIntent);

                // Id is 4000 plus the booking id, separate from the approach id of the same
                // booking.
                notificationManager.notify((int) (ONACCEPT_ID + booking.bookingId()),notification);
            }
        };
        
        _BackGroundAutoCancelledBookingListsner = new IAutoCancelledBookingListener()
        {
            // Runs from the cancelBooking result inside checkToAutoCancelBooking when the app is
            // in background mode.
            @Override
            public void onAutoCancelledBooking(Booking booking)
            {
                long When = 0L;

                // Set the icon, scrolling text and timestamp
                NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                int icon = R.drawable.ic_launcher;
                CharSequence tickerText = _Res.getString(R.string.booking_cancelled);
                When = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText, When);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                long[] vibrate = new long[] { 0L, 100L, 200L, 300L, 200L, 300L };
                notification.vibrate = vibrate;
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

                // Set the info for the views that show in the notification panel.
                Context context = app.getApplicationContext();

                CharSequence contentTitle = _Res.getString(R.string.app_name);
                CharSequence contentText = String.format(_Res.getString(R.string.booking_d_autocancelled),booking.bookingId());

                Intent notificationIntent = new Intent(context,TaxiBookerTabActivity.class);
                // Adds the History tab's ordinal under "LaunchTab", so that opening the
                // notification can direct the user to the booking history rather than the default
                // tab.
                notificationIntent.putExtra("LaunchTab",ActivityTabType.History.ordinal());
                PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);

                notification.setLatestEventInfo(context,contentTitle,contentText,contentIntent);

                // Id is 1000 plus the booking id.
                notificationManager.notify((int) (CANCEL_ID + booking.bookingId()),notification);
            }
        };
        
        _BackGroundPromptToCancelBookingListsner = new IPromptToCancelBookingListener()
        {
            // Runs when the prompt threshold is crossed and the server confirms the booking, while
            // the app is in background mode.
            @Override
            public void onPromptToCancelBooking(Booking booking)
            {
                long When = 0L;
                // Set the icon, scrolling text and timestamp
                NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

                int icon = R.drawable.ic_launcher;
                CharSequence tickerText = _Res.getString(R.string.booking_alert);
                When = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText, When);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                long[] vibrate = new long[] { 0L, 100L, 200L, 300L, 200L, 300L };
                notification.vibrate = vibrate;
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

                Context context = app.getApplicationContext();

                CharSequence contentTitle = _Res.getString(R.string.app_name);
                // The second argument is the prompt distance threshold from the remote settings,
                // read through instance(); the settings must be loaded by the time this listener
                // fires.
                CharSequence contentText = String.format(_Res.getString(R.string.booking_alert_description),booking.bookingId(),instance().remoteSettings().metresMovedFromPickupBeforePromptCancel());

                Intent notificationIntent = new Intent(context,TaxiBookerTabActivity.class);
                notificationIntent.putExtra("LaunchTab",ActivityTabType.History.ordinal());
                PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,0);

                notification.setLatestEventInfo(context,contentTitle,contentText,contentIntent);

                // Id is 2000 plus the booking id.
                notificationManager.notify((int) (PROMPT_ID + booking.bookingId()),notification);
            }
        };
        
        // Starts with no session; unfreezeModelState below may find a saved token and check it
        // against the server.
        _SessionToken = "";
        // UUID.toString() always yields a 36-character string, so the device id is non-empty from
        // here on.
        _DeviceId = udid.toString();
        // Chooses the host, port and path; it needs _App, set earlier by setApp.
        setResources(app.getResources());
        _LocalSettings = new LocalSettings();
        _GoecodeService = new GeocodeAddressService();
        // Runs last because it may call checkSessionToken, which moves the login state to
        // LoggingIn and notifies listeners and relies on the resources and settings set above.
        unfreezeModelState();
    }

    /**
     * Returns the instance stored by the constructor; the lock covers only this read, not the
     * construction.
     */
    public static synchronized TaxiBookerModel instance()
    {
        return _TaxiBookerModel;
    }

    /**
     * Derives both formatters from the device settings. Example: TIME_12_24 set to "24" gives
     * "H:mm" and _Is24HrView true; an empty setting or any value containing "12" gives "h:mm a"
     * and false. A value matching neither keeps its raw text as the pattern and leaves _Is24HrView
     * as it was.
     */
    public void setApp(TaxiBookerApplication val)
    {
        _App = val;
        // get the user setting from the phone
        String dtFormatStr = Settings.System.getString(_App.getContentResolver(), Settings.System.DATE_FORMAT);
        String timeFormatStr = Settings.System.getString(_App.getContentResolver(), Settings.System.TIME_12_24);

        // An empty device date format falls back to the app's date_format string resource.
        if (TextUtils.isEmpty(dtFormatStr)) {
            dtFormatStr = val.getString(R.string.date_format);
        }
        if (TextUtils.isEmpty(timeFormatStr) || timeFormatStr.contains("12")) {
            timeFormatStr = "h:mm a";
            _Is24HrView = false;
        }
        else if (timeFormatStr.contains("24")) {
            timeFormatStr = "H:mm";
            _Is24HrView = true;
        }
        // SimpleDateFormat throws for an invalid pattern; in that case both formatters are rebuilt
        // from the resource date format with the 12-hour time pattern.
        try {

            _Formatter = new SimpleDateFormat(dtFormatStr + " " + timeFormatStr);
            // Example: with "h:mm a" and a date pattern D, this formatter uses "h:mm a", a
            // newline, then D, so the time shows on the first line and the date on the second.
            _FormatterEx = new SimpleDateFormat(timeFormatStr + "\n" + dtFormatStr);

        }
        catch (Exception ex) {

            // anything wrong and I will go back to default

            dtFormatStr = val.getString(R.string.date_format);
            timeFormatStr = "h:mm a";

            _Formatter = new SimpleDateFormat(dtFormatStr + " " + timeFormatStr);
            _FormatterEx = new SimpleDateFormat(timeFormatStr + "\n" + dtFormatStr);
        }

        // A null context makes updateNetworkConnectivity use _App, which was assigned at the top
        // of this method.
        updateNetworkConnectivity(null);
    }

    /**
     * Appends rather than replaces: every listener added here is called in order by setLoginState,
     * and adding the same one twice makes it hear each change twice.
     */
    public void setLoginStateChangeListener(ILoginStateChangeListener listener)
    {
        if (_LoginStateChangeListener == null) {
            _LoginStateChangeListener = new ArrayList<ILoginStateChangeListener>(0);
        }

        _LoginStateChangeListener.add(listener);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry.
     */
    public void removeLoginStateChangeListener(ILoginStateChangeListener listener)
    {
        if (_LoginStateChangeListener != null && _LoginStateChangeListener.size() > 0) {
            _LoginStateChangeListener.remove(listener);
        }
    }

    /**
     * Location listeners receive every location update from onLocationChanged and every GPS state
     * change.
     */
    public void addLocationListener(ILocationListener value)
    {
        if (_LocationListener == null) {
            _LocationListener = new ArrayList<ILocationListener>(0);
        }

        _LocationListener.add(value);
    }

    public void removeLocationListener(ILocationListener value)
    {
        if (_LocationListener != null) {
            _LocationListener.remove(value);
        }
    }

    public void addFavouritesChangeListener(IFavouritesChangedListener value)
    {
        if (_FavouritesResultListsner == null) {
            _FavouritesResultListsner = new ArrayList<IFavouritesChangedListener>(0);
        }

        _FavouritesResultListsner.add(value);
    }

    public void removeFavouritesChangeListener(IFavouritesChangedListener value)
    {
        if (_FavouritesResultListsner != null) {
            _FavouritesResultListsner.remove(value);
        }
    }

    /**
     * Quick locations and destinations and their listeners are held by the locations helper, not
     * by this class; these four methods only forward to it.
     */
    public void addQuickLocationsChangeListener(IQuickLocationsChangedListener value)
    {
        modelHelperFactory.getLocationsHelper().addQuickLocationsChangeListener(value);
    }

    public void removeQuickLocationsChangeListener(IQuickLocationsChangedListener value)
    {
        modelHelperFactory.getLocationsHelper().removeQuickLocationsChangeListener(value);
    }

    public void addQuickDestinationsChangeListener(IQuickDestinationsChangedListener value)
    {
        modelHelperFactory.getLocationsHelper().addQuickDestinationsChangeListener(value);
    }

    public void removeQuickDestinationsChangeListener(IQuickDestinationsChangedListener value)
    {
        modelHelperFactory.getLocationsHelper().removeQuickDestinationsChangeListener(value);
    }

    /**
     * Replaces any earlier listener; the matching remove clears the slot whatever listener is
     * passed.
     */
    public void addRecentPickupsChangeListener(IRecentPickupsChangeListener value)
    {
        _RecentPickupsResultListsner = value;
    }

    public void removeRecentPickupsChangeListener(IRecentPickupsChangeListener value)
    {
        _RecentPickupsResultListsner = null;
    }

    public void addRecentDestinationsChangeListener(IRecentDestinationsChangeListener value)
    {
        _RecentDestinationsResultListsner = value;
    }

    public void removeRecentDestinationsChangeListener(IRecentDestinationsChangeListener value)
    {
        _RecentDestinationsResultListsner = null;
    }

    /**
     * The foreground listener is used only while _InBackground is false; in background mode the
     * notification listener built in the constructor is used instead.
     */
    public void setOnApproachListener(IOnApproachListener listsner)
    {
        _ForeGroundOnApprachListener = listsner;
    }
    
    public void setOnAcceptListener(IOnAcceptListener listsner)
    {
        _ForeGroundOnAcceptListener = listsner;
    }

    /**
     * bookingCompleted calls this listener when a status poll reports a booking as Completed.
     */
    public void setOnCompleteListener(IOnCompleteListener onCompleteListener)
    {
        _OnCompleteListener = onCompleteListener;
    }

    public void setAutoCancelledBookingListener(IAutoCancelledBookingListener listener)
    {
        _ForeGroundAutoCancelledBookingListsner = listener;
    }

    public void setPromptToCancelBookingListener(IPromptToCancelBookingListener value)
    {
        _ForeGroundPromptToCancelBookingListsner = value;
    }

    public void addRanksChangeListsner(IRanksChangedListener value)
    {
        if (_RanksChangedListsner == null) {
            _RanksChangedListsner = new ArrayList<IRanksChangedListener>(0);
        }

        _RanksChangedListsner.add(value);
    }

    public void removeRanksChangeListsner(IRanksChangedListener value)
    {
        if (_RanksChangedListsner != null) {
            _RanksChangedListsner.remove(value);
        }
    }

    /**
     * Called by userLoggedOut; this is separate from the list of listeners that setLoginState
     * notifies.
     */
    public void setLoginStateChange(ILoginStateChange value)
    {
        _LoginStateChange  = value;
    }

    public void setCloseAppListener(ICloseAppListener value)
    {
        _CloseAppListener = value;
    }
    
    /**
     * Getter for the listener stored by setShowActiveBookingListener; nothing in this class calls
     * it.
     */
    public IShowActiveBookingListsner showActiveBookingListener()
    {
        return _ShowActiveBookingListsner;
    }
    
    public void setShowActiveBookingListener(IShowActiveBookingListsner value)
    {
        _ShowActiveBookingListsner = value;
    }

    /**
     * Stored only; captureCreditCardDetailsListener() hands it back to callers.
     */
    public void setCaptureCreditCardDetailsListener(ICaptureCreditCardDetailsListener listener)
    {
        _CaptureCreditCardDetailsListener = listener;
    }

    /**
     * History listeners are called with the whole BookingHistory and a flag; submitBooking passes
     * true, and polls and status merges pass false.
     */
    public void addBookingHistoryChangeListener(IBookingHistoryChangedListener listener)
    {
        if (_BookingHistoryChangeListener == null) {
            _BookingHistoryChangeListener = new ArrayList<IBookingHistoryChangedListener>(0);
        }
        
        _BookingHistoryChangeListener.add(listener);
    }
    
    public void removeBookingHistoryChangeListener(IBookingHistoryChangedListener listener)
    {
        if (_BookingHistoryChangeListener != null) {
            _BookingHistoryChangeListener.remove(listener);
        }
    }
    
    /**
     * Returns milliseconds, daylight saving included, for the given instant in the device's
     * default zone; for example a zone 10 hours ahead of UTC gives 36000000.
     */
    public int utcOffset(Date value)
    {
        TimeZone curTimeZone = TimeZone.getDefault();
        return curTimeZone.getOffset(value.getTime());
    }
    
    /**
     * Reads the FLAG_DEBUGGABLE bit of this package's ApplicationInfo; getPackageInfo can throw
     * NameNotFoundException, which reaches callers as Exception.
     */
    public boolean isDebugBuild() throws Exception
    {
        PackageManager pm = _App.getPackageManager();
        PackageInfo pi = pm.getPackageInfo(_App.getPackageName(),0);
        return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * True only when the device id is empty; setResources uses it to choose the simulator host in
     * debuggable builds.
     */
    public boolean isEmulator()
    {
        return TextUtils.isEmpty(_DeviceId);
    }

    public boolean is24HrView()
    {
        return _Is24HrView;
    }

    public boolean networkAvailable()
    {
        return _IsNewworkAvailable;
    }

    public void setNetworkAvailable(boolean value)
    {
        _IsNewworkAvailable = value;
    }

    public boolean autoLogin()
    {
        return _IsAutoLogin;
    }


    public void setAutoLogin(boolean value)
    {
        _IsAutoLogin = false;
    }

    /**
     * Scans every network the ConnectivityManager reports and sets the flag when any one whose
     * type name is WIFI or MOBILE (case ignored) is connected; other network types never count as
     * available.
     */
    public void updateNetworkConnectivity(Context context)
    {
        ConnectivityManager cm;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        else {
            cm = (ConnectivityManager) _App.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        boolean wifiConnected = false;
        boolean mobileConnected = false;
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    wifiConnected = true;
                }
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    mobileConnected = true;
                }
            }
        }

        setNetworkAvailable(wifiConnected || mobileConnected);
    }

    /**
     * Chooses units from the measurementunits resource, parsed as an index into MeasurementUnits;
     * a non-numeric value throws NumberFormatException. The input is in metres.
     */
    public String friendlyDistance(float value)
    {
        MeasurementUnits units = MeasurementUnits.values()[Integer.parseInt(app().getString(R.string.measurementunits))];
        String r;
        switch (units) {
            case US: {
                // Converts metres to feet. Example: 500 m gives about 1640.4 feet, which is under
                // 5280 and prints as "1640 feet"; 2000 m gives about 6561.7 feet, so 6561.7 / 5280
                // = 1.24 prints as "1.2 miles".
                float distance = (float) (value * 3.280839895D);
                if (distance < 5280f) {
                    DecimalFormat df = new DecimalFormat("#");
                    r = String.format("%s feet",df.format(distance));
                }
                else {
                    DecimalFormat df = new DecimalFormat("#.#");
                    r = String.format("%s miles",df.format(distance / 5280f));
                }
            }
                break;
            default: {
                // Metric case: 850.4 prints as "850 m", and 2345 divided by 1000 prints as "2.3
                // km" with the single-decimal pattern.
                if (value < 1000f) {
                    DecimalFormat df = new DecimalFormat("#");
                    r = String.format("%s m",df.format(value));
                }
                else {
                    DecimalFormat df = new DecimalFormat("#.#");
                    r = String.format("%s km",df.format(value / 1000f));
                }
            }
                break;
        }
        return r;
    }

    public Resources resources()
    {
        return _Res;
    }
    
    /**
     * Stores the resources and picks the server host, port and path from three resource sets:
     * release, debuggable on an emulator, and debuggable on a device. Any exception, such as a
     * non-numeric port string, is swallowed and leaves the host fields at their previous values.
     */
    public void setResources(Resources res)
    {
        _Res = res;
        try {
            if (isDebugBuild() == false) {
                _HostDNS = _Res.getString(R.string.host_dns);
                _HostDNSPort = Integer.parseInt(_Res.getString(R.string.host_dns_port));
                // The path is read through _App rather than _Res; both come from the same
                // application here.
                _HostMobileAppPath = _App.getString(R.string.host_mobile_app_path);
            }
            else {
                if (isEmulator() == true) {
                    _HostDNS = _Res.getString(R.string.simulator_host_dns);
                    _HostDNSPort = Integer.parseInt(_Res.getString(R.string.simulator_host_dns_port));
                    _HostMobileAppPath = _App.getString(R.string.simulator_host_mobile_app_path);
                }
                else
                {
                    _HostDNS = _Res.getString(R.string.debug_host_dns);
                    _HostDNSPort = Integer.parseInt(_Res.getString(R.string.debug_host_dns_port));
                    _HostMobileAppPath = _App.getString(R.string.debug_host_mobile_app_path);
                }
            }
            
        }
        catch (Exception ignore) {
        }
    }
    
    public String mobileAppPath()
    {
        return _HostMobileAppPath;
    }
    
    public TaxiBookerApplication app()
    {
        return _App;
    }

    public Customer customer()
    {
        return _Customer;
    }

    public LocalSettings localSettings()
    {
        return _LocalSettings;
    }

    /**
     * Never returns null; an empty or null device id becomes "".
     */
    public String deviceId()
    {
        return TextUtils.isEmpty(_DeviceId) ? "" : _DeviceId;
    }

    public GpsState gpsState()
    {
        return _GpsState;
    }

    public LocationManager locationManager()
    {
        return _LocationManager;
    }
    
    public String host()
    {
        return _HostDNS;
    }

    public int port()
    {
        return _HostDNSPort;
    }

    /**
     * Implements the session token provider interface, so API code can read the current token
     * without holding a request object.
     */
    @Override
    public String sessionToken()
    {
        return _SessionToken;
    }

    public void setSessionToken(String value)
    {
        _SessionToken = value;
    }

    public boolean gpsAvailable()
    {
        return _GPSAvailable;
    }

    public Location lastLocation()
    {
        return _LastLocation;
    }

    public void setLastLocation(Location value)
    {
        _LastLocation = value;
    }

    public CarType nominatedCarType()
    {
        return _NominatedCarType;
    }
    
    public void setNominatedCarType(CarType value)
    {
        _NominatedCarType = value;
    }

    public CarType anyCarType()
    {
        return _AnyCarType;
    }
    
    public void setAnyCarType(CarType value)
    {
        _AnyCarType = value;
    }
    
    public TaxiCompany taxiCompany()
    {
        return _TaxiCompany;
    }

    public void setConfigrationListsner(IConfigurationChangeListener listener)
    {
    	modelHelperFactory.getConfigurationHelper().setConfigurationChangeListener(listener);
    }
    
    public void removeConfigurationListener() {
    	modelHelperFactory.getConfigurationHelper().removeConfigurationChangeListener();
	}

	public RemoteSettings remoteSettings()
    {
        return _RemoteSettings;
    }

    public ShareAppDetails shareAppDetails()
    {
        return _ShareAppDetails;
    }

    public DateFormat dateFormat()
    {
        return _Formatter;
    }
    
    public DateFormat dateFormatEx()
    {
        return _FormatterEx;
    }

    public GeocodeAddressService geocodeService()
    {
        return _GoecodeService;
    }

    public GetFleetsResponse fleets()
    {
        return _Fleets;
    }

    public GetFavouritesResponse favourites()
    {
        return _Favourites;
    }

    public GetQuickLocationsResponse quickLocations()
    {
        return modelHelperFactory.getLocationsHelper().getQuickLocationsResponse();
    }

    public GetQuickDestinationsResponse quickDestinations()
    {
        return modelHelperFactory.getLocationsHelper().getQuickDestinationsResponse();
    }

    public RecentLocations recentPickups()
    {
        return _RecentPickups;
    }

    public RecentLocations recentDestinations()
    {
        return _RecentDestinations;
    }

    public GetRanksResponse ranks()
    {
        return _Ranks;
    }

    public GetTipInfoResponse tipInfo()
    {
        return _TipInfo;
    }

    public SoundNotifications soundNotifications()
    {
        return _SoundNotifications;
    }
    
    public GetRemarksResponse remarks()
    {
        return _Remarks;
    }

    public BookingHistory bookingHistory()
    {
        return _BookingHistory;
    }
    
    /**
     * Rescheduling at once lets the next poll pick the background interval instead of waiting out
     * the foreground one.
     */
    public void enteredInBackgroundMode()
    {
        _InBackground = true;
        scheduleNextUpdate();
    }

    public void enteredInForegroundMode()
    {
        _InBackground = false;
        scheduleNextUpdate();
    }
    
    /**
     * Copies the current token onto the request and returns the same object, which is why callers
     * can cast the result back to the request's concrete type.
     */
    public JSONRequest prepareRequest(JSONRequest request)
    {
        request.setSessionToken(_SessionToken);
        return request;
    }
    
    public boolean isApplicationInBackground()
    {
        return _InBackground;
    }

    /**
     * Returns the first fleet of the cached list, or null when fleets are not loaded or the list
     * is empty.
     */
    public Fleet defaultFleet()
    {
        Fleet fleet = null;
        if (this._Fleets != null && this._Fleets.list() != null && this._Fleets.list().size() != 0) {
            fleet = this._Fleets.list().get(0);
        }
        return fleet;
    }

    public LoginState loginState()
    {
        return _LoginState;
    }

    /**
     * On LoggedIn it starts polling, persists state, launches the background fetches, and builds
     * fresh history and recent-location lists from the customer's id, so _Customer must already be
     * set. On LoggedOut it drops the cached data. Every state, including LoggingIn and LogginOut,
     * is then passed to all login listeners.
     */
    public void setLoginState(LoginState val)
    {
        _LoginState = val;
        if (_LoginState == LoginState.LoggedIn) {
            scheduleNextUpdate();
            freezeModelState();
            retrieveRemarks();
            retrieveFleets();
            retrieveQuickLocations();
            retrieveQuickDestinations();
            retrieveFavourites();
            retrieveTipInfo();
            // The history is created before retrieveBookingHistory because that call reads
            // lastBookingId and activeBookings from it.
            _BookingHistory = new BookingHistory(_Customer.id());
            _RecentPickups = new RecentLocations();
            _RecentDestinations = new RecentLocations();
            retrieveBookingHistory(false);
        }
        else if (_LoginState == LoginState.LoggedOut) {
            removeState();
        }


        if (_LoginStateChangeListener != null && _LoginStateChangeListener.size() > 0) {
            for (int i = 0; i < _LoginStateChangeListener.size(); i++) {
                _LoginStateChangeListener.get(i).onLoginStateChange(_LoginState);
            }
        }
    }

    /**
     * Clears only in-memory caches. Quick locations and destinations live in the helper and are
     * left alone, as are _TipInfo, _Customer and the archive files on disk.
     */
    private void removeState()
    {
        _Remarks = null;
        _Favourites = null;
        _Fleets = null;
        _Suburbs = null;
        _Ranks = null;
        _BookingHistory = null;
        _RecentPickups = null;
        _RecentDestinations = null;
    }

    /**
     * Does nothing at all, not even the preferences call, unless a close listener has been
     * registered.
     */
    public void closeApp(IAppPreferences appPreferences)
    {
        if (_CloseAppListener != null) {
            appPreferences.closeApp();
            removeState();
            _CloseAppListener.onClose();
        }
    }

    public String disclaimer() {
        return modelHelperFactory.getConfigurationHelper().getDisclaimer();
    }

    public boolean disclaimerAccepted() {
        return modelHelperFactory.getConfigurationHelper().isDisclaimerAccepted();
    }

    /**
     * The new flag is written to the configuration archive immediately so it survives a restart.
     */
    public void setDisclaimerAccepted(boolean disclaimerAccepted) {
        modelHelperFactory.getConfigurationHelper().setDisclaimerAccepted(disclaimerAccepted);
        freezeConfiguration();
    }

    public String termsAndConditions() {
        return modelHelperFactory.getConfigurationHelper().getTermsAndConditons();
    }

    public boolean termsAndConditionsAccepted() {
        return modelHelperFactory.getConfigurationHelper().areTermsAndConditionsAccepted();
    }

    public Object paymentGateway() {
        return modelHelperFactory.getConfigurationHelper().getPaymentGateway();
    }

    public String paymentGatewayUrl() {
        return modelHelperFactory.getConfigurationHelper().getPaymentGatewayUrl();
    }

    public void setTermsAndConditionsAccepted(boolean termsAndConditionsAccepted) {
        modelHelperFactory.getConfigurationHelper().setTermsAndConditionsAccepted(termsAndConditionsAccepted);
        freezeConfiguration();
    }

    /**
     * Passes the current cache, which may still be null if neither the archive nor the server has
     * supplied favourites.
     */
    public void notifyFavouriteListeners()
    {
        if (_FavouritesResultListsner != null && _FavouritesResultListsner.size() > 0) {
            for (IFavouritesChangedListener listener : _FavouritesResultListsner) {
                listener.onFavoutitesChange(_Favourites);
            }
        }
        
    }
    
    /**
     * Seeds the cache from the archive when memory is empty, then asks the favourites helper to
     * refresh against that copy; the callback replaces the cache, rewrites the archive and
     * notifies listeners.
     */
    public void retrieveFavourites()
    {
        if (_Favourites == null) {
            unfreezeFavourites();
        }

        modelHelperFactory.getFavouritesHelper().retrieveFavourites(_Favourites, _SessionToken, new MonadCallback<GetFavouritesResponse>() {

            @Override
            public void execute(GetFavouritesResponse response) {
                _Favourites = response;
                freezeFavourites();
                notifyFavouriteListeners();
            }
        });
    }
    
    /**
     * A null response keeps the old cache and archive, but listeners are still notified so the UI
     * can refresh.
     */
    public void addFavourites(BookingFavourite favourites)
    {
        modelHelperFactory.getFavouritesHelper().addFavourites(favourites,_Favourites,_SessionToken, new MonadCallback<GetFavouritesResponse>() {

            @Override
            public void execute(GetFavouritesResponse response) {
                if (response != null) {
                    _Favourites = response;
                    freezeFavourites();
                }
                notifyFavouriteListeners();
            }
        });
    }
    
    public void editFavourites(BookingFavourite favourites)
    {
        modelHelperFactory.getFavouritesHelper().editFavourites(favourites,_Favourites,_SessionToken, new MonadCallback<GetFavouritesResponse>() {

            @Override
            public void execute(GetFavouritesResponse response) {
                _Favourites = response;
                freezeFavourites();
                notifyFavouriteListeners();
            }
        });
    }
    
    public void deleteFavourites(BookingFavourite favourites)
    {
        modelHelperFactory.getFavouritesHelper().deleteFavourites(favourites,_Favourites,_SessionToken, new MonadCallback<GetFavouritesResponse>() {

            @Override
            public void execute(GetFavouritesResponse response) {
                _Favourites = response;
                freezeFavourites();
                notifyFavouriteListeners();
            }
        });
    }

    /**
     * Restores the archived configuration into the helper when it holds none, then refreshes; the
     * caller's callback and the internal one that re-archives the result are both handed to the
     * helper.
     */
    public void retrieveConfiguration(final GenericCallback callback)
    {
        GetConfigurationResponse configuration = modelHelperFactory.getConfigurationHelper().getConfiguration();
        if (configuration == null) {
            unfreezeConfiguration();
            configuration = modelHelperFactory.getConfigurationHelper().getConfiguration();
        }

        modelHelperFactory.getConfigurationHelper().retrieveConfiguration(configuration, callback, new GenericCallback() {

            @Override
            public void execute() {
                freezeConfiguration();
            }
        });
    }

    /**
     * Sends the data stamp of the cached copy, or "" when there is none. Only a reply that
     * succeeds with InSyncCode.No replaces and re-archives the remarks; any other reply keeps the
     * existing copy.
     */
    public void retrieveRemarks()
    {
        if (_Remarks == null) {
            unfreezeRemarks();
        }
        
        GetRemarksRequest request = (GetRemarksRequest)prepareRequest(new GetRemarksRequest());
        request.setDataStump(_Remarks != null ? _Remarks.dataStamp() : "");
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                GetRemarksResponse response = (GetRemarksResponse)responseObject;
                if (response.success() == true && response.inSync() == JSONResponse.InSyncCode.No) {
                    _Remarks = response;
                    freezeRemarks();
                }
                
            }
            
            @Override
            public void onError(String errorMessage)
            {
                // do nothing we have the remarks from the freezer.                
            }

            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * Same stamp pattern as retrieveRemarks: the archived fleets are used until the server reports
     * newer data.
     */
    public void retrieveFleets()
    {

        if (_Fleets == null) {
            unfreezeFleets();
        }

        GetFleetsRequest request = (GetFleetsRequest)prepareRequest(new GetFleetsRequest());
        request.setDataStump(_Fleets != null ? _Fleets.dataStamp() : "");
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                GetFleetsResponse response = (GetFleetsResponse)responseObject;
                if (response.success() == true && response.inSync() == JSONResponse.InSyncCode.No) {
                    _Fleets = response;
                    freezeFleets();
                }

            }
            
            @Override
            public void onError(String errorMessage)
            {
                // do nothing we have the fleets from the freezer.  
            }

            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * Only the archive restore happens here; the locations helper performs the request and holds
     * the result, and the callback writes it back to the archive.
     */
    public void retrieveQuickLocations()
    {
        GetQuickLocationsResponse response = modelHelperFactory.getLocationsHelper().getQuickLocationsResponse();
        if (response == null) {
            unfreezeQuickLocations();
        }

        modelHelperFactory.getLocationsHelper().retrieveQuickLocations(_SessionToken, new GenericCallback() {

            @Override
            public void execute() {
                freezeQuickLocations();
            }
        });
    }

    public void retrieveQuickDestinations()
    {
        ILocationsHelper locationsHelper = modelHelperFactory.getLocationsHelper();
        GetQuickDestinationsResponse response = locationsHelper.getQuickDestinationsResponse();
        if (response == null) {
            unfreezeQuickDestinations();
        }

        locationsHelper.retrieveQuickDestinations(_SessionToken, new GenericCallback() {

            @Override
            public void execute()
            {
                freezeQuickDestinations();
            }
        });
    }
    
    /**
     * Same stamp pattern as remarks and fleets, applied to tip information.
     */
    public void retrieveTipInfo()
    {
        if (_TipInfo == null) {
            unfreezeTipInfo();
        }
        
        GetTipInfoRequest request = (GetTipInfoRequest)prepareRequest(new GetTipInfoRequest());
        request.setDataStump(_TipInfo != null ? _TipInfo.dataStamp() : "");
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                GetTipInfoResponse response = (GetTipInfoResponse)responseObject;
                if (response.success() == true && response.inSync() == JSONResponse.InSyncCode.No) {
                    _TipInfo = response;
                    freezeTipInfo();
                }
                
            }
            
            @Override
            public void onError(String errorMessage)
            {
                // do nothing we have the tipInfo from the freezer.                
            }

            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * Uses the stored customer's email, so this overload needs _Customer to be set.
     */
    public void sendForgottenPasswordEmail(final IAuthenticateResult onResult) {
        sendForgottenPasswordEmail(onResult,customer().email());
    }

    public void sendForgottenPasswordEmail(final IAuthenticateResult onResult,String email) {
        modelHelperFactory.getPasswordHelper().sendForgottenPasswordEmail(onResult,email);
    }
    
    /**
     * A null response leaves all four fields unchanged.
     */
    private void saveLoginResponse(LoginResponse response)
    {
        if (response != null) {
            _Customer = response.customer();
            _TaxiCompany = response.taxiCompany();
            _RemoteSettings = response.remoteSettings();
            _ShareAppDetails = response.shareAppDetails();
        }
    }

    /**
     * Notifies LoggingIn first. On success it stores the customer data, persists it, saves the
     * password in local settings, and only then moves to LoggedIn, which needs _Customer. On
     * failure or a transport error it moves to LoggedOut. onResult receives the state after the
     * change plus a message, which is null on success.
     */
    public void loginWithUserName(String userName,final String password,final IAuthenticateResult onResult)
    {
        
        setLoginState(LoginState.LoggingIn);

        LoginRequest request = new LoginRequest();
        request.setUserName(userName);
        request.setPassword(password);
        request.loginRequest();
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                String message = null;
                LoginResponse response = (LoginResponse) responseObject;
                if (response.success()) {
                    saveLoginResponse((LoginResponse) responseObject);
                    freezeModelState();
                    _LocalSettings.setPassword(password);
                    _LocalSettings.freeze();
                    setLoginState(LoginState.LoggedIn);
                } else {
                    // Default text, replaced by the server's result text when there is a response.
                    message = "Server Error";
                    if (response != null) {
                        message = response.resultText();
                    }
                    setLoginState(LoginState.LoggedOut);
                }
                if (onResult != null) {
                    onResult.onLogin(loginState(), message);
                }
            }

            @Override
            public void onError(String errorMessage) {
                setLoginState(LoginState.LoggedOut);
                if (onResult != null) {
                    onResult.onLogin(loginState(), errorMessage);
                }
            }

            @Override
            public void onSessionError()
            {
            }
        });

        request.execute();

    }
    
    /**
     * Notifies LogginOut first. Both success and error clear the token and rewrite the archive, so
     * the next launch finds no token and does not call checkSessionToken. A session error only
     * moves to LoggedOut and leaves the token and archive as they were.
     */
    public void logout()
    {

        setLoginState(LoginState.LogginOut);

        LogoutRequest request = new LogoutRequest();
        request.setSessionToken(_SessionToken);
        request.ignoreSessionTokenInResponse();
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                _SessionToken = "";
                freezeModelState();
                setLoginState(LoginState.LoggedOut);
            }

            @Override
            public void onError(String errorMessage) {
                saveLoginResponse(null);
                _SessionToken = "";
                freezeModelState();
                setLoginState(LoginState.LoggedOut);
            }

            @Override
            public void onSessionError()
            {
                setLoginState(LoginState.LoggedOut);
            }
        });

        request.execute();

    }

    /**
     * Sends the token given as the argument, not _SessionToken. A successful reply moves to
     * LoggedIn, which reads _Customer, so the customer must already be restored, as
     * unfreezeModelState does before calling here.
     */
    public void checkSessionToken(String token)
    {

        setLoginState(LoginState.LoggingIn);

        CheckSessionTokenRequest request = new CheckSessionTokenRequest();
        request.setSessionToken(token);

        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject) {
                CheckSessionTokenResponse response = (CheckSessionTokenResponse) responseObject;
                if (response.success()) {
                    setLoginState(LoginState.LoggedIn);
                }
                else {
                    setLoginState(LoginState.LoggedOut);
                }

            }

            @Override
            public void onError(String errorMessage) {
                setLoginState(LoginState.LoggedOut);
            }

            @Override
            public void onSessionError()
            {
                setLoginState(LoginState.LoggedOut);
            }
        });

        request.execute();

    }
    
    /**
     * On success it keeps the returned customer in memory but neither archives it nor changes the
     * login state; onResult gets the success flag, the message and any promotion-code message.
     */
    public void registerCustomer(CustomerRegistration registration,final IRegisterResult onResult)
    {
        RegisterCustomerRequest request = new RegisterCustomerRequest();
        request.setParameters(registration);
        request.ignoreSessionTokenInResponse();
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                RegisterCustomerResponse response = null;
                String message = "";
                String promocodeMessage = "";
                
                if (responseObject != null) {
                    //This is sucess or error, if it is success just return the response.
                    response = (RegisterCustomerResponse)responseObject;
                    if (response.success()) {
                        message = response.message();
                        promocodeMessage = response.promoCodeMessage();
                        _Customer = response.customer();
                    }
                    else {
                        message = response.errorMessage();
                    }
                }
                
                if (onResult != null) {
                    onResult.onRegister(response.success(),message,promocodeMessage);
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                if (onResult != null) {
                    onResult.onRegister(false,errorMessage,"");
                }
                
            }
            
            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    public void changePassword(CustomerPassword password,final IChangePasswordResult onResult)
    {
        modelHelperFactory.getPasswordHelper().changePassword(password,onResult,_SessionToken);
    }
    
    /**
     * On success the returned customer replaces the stored one and is archived at once; a response
     * that is not successful reports "Server Error".
     */
    public void changeCustomerDetails(CustomerDetails details,final IChangeDetailsResult changeDetails)
    {
        ChangeCustomerDetailsRequest request = new ChangeCustomerDetailsRequest();
        request.setSessionToken(_SessionToken);
        request.setDetailsParameters(details);
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                ChangeCustomerDetailsResponse response = null;
                String message = null;
                if (responseObject != null) {
                    response = (ChangeCustomerDetailsResponse)responseObject;
                    
                    if (response.success() == true) {
                        _Customer = response.customer();
                        freezeModelState();
                        message = response.message();
                    }
                    else {
                        message = "Server Error";
                    }
                }
                if (changeDetails != null) {
                    changeDetails.onChangeDetails(response.success(),message);
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                if (changeDetails != null) {
                    changeDetails.onChangeDetails(false,errorMessage);
                }
            }
            
            @Override
            public void onSessionError()
            {
            }
        });
        request.execute();
    }

    /**
     * The credit-card helper sends the request and reports to result; this callback only swaps in
     * the customer it returns and archives it.
     */
    public void changeRegisteredCard(String registedCreditCardId, Boolean clearCardDetails,final IChangeRegisteredCreditCardResult result)
    {
        modelHelperFactory.getCreditCardHelper().changeRegisteredCard(registedCreditCardId, clearCardDetails, result, _SessionToken, new MonadCallback<ChangeRegisteredCreditCardResponse>() {

            @Override
            public void execute(ChangeRegisteredCreditCardResponse response) {

                _Customer = response.customer();
                freezeModelState();

            }
        });
    }

    /**
     * Results are not cached. A success is passed through, a response that is not successful
     * becomes "Server Error", and a null response reaches the listener not at all.
     */
    public void retrievePlaces(String namePortion,final IGetPlacesByNameResultListener resultListener)
    {
        GetPlacesByNameRequest request = (GetPlacesByNameRequest)prepareRequest(new GetPlacesByNameRequest());
        request.setNamePortion(namePortion);
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (responseObject != null) {
                    GetPlacesByNameResponse response = (GetPlacesByNameResponse)responseObject;
                    if (response.success() == true) {
                        if (resultListener != null) {
                            resultListener.onSuccess(response);
                        }
                    }
                    else {
                        if (resultListener != null) {
                            resultListener.onError("Server Error");
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMessage)
            {
                if (resultListener != null) {
                    resultListener.onError(errorMessage);
                }
            }

            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * An in-memory copy answers at once with no request. Otherwise the archive copy is loaded and
     * its stamp sent. A changed reply is stored, archived and delivered; an in-sync reply delivers
     * the archived copy; anything else reports an error. Because the check comes before the
     * restore, a request is still sent after an archive copy is loaded.
     */
    public void retrieveSuburbs(final IGetSuburbsResultListener resultListener)
    {
        if (_Suburbs == null) {
            unfreezeSuburbs();
            GetSuburbsRequest request = (GetSuburbsRequest)prepareRequest(new GetSuburbsRequest());
            request.setDataStump(_Suburbs != null ? _Suburbs.dataStamp() : "");
            request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
                @Override
                public void onSuccess(Object responseObject)
                {
                    if (responseObject != null) {
                        GetSuburbsResponse response = (GetSuburbsResponse)responseObject;
                        if (response.success() == true && response.inSync() == JSONResponse.InSyncCode.No) {
                            _Suburbs = response;
                            freezeSuburbs();
                            if (resultListener != null) {
                                resultListener.onSuccess(response);
                            }
                        }
                        else if (response.success() == true && _Suburbs != null) {
                            if (resultListener != null) {
                                resultListener.onSuccess(_Suburbs);
                            }
                        }
                        else {
                            if (resultListener != null) {
                                resultListener.onError("Server Error");
                            }
                        }
                    }
                }
                
                @Override
                public void onError(String errorMessage)
                {
                    if (resultListener != null) {
                        resultListener.onError(errorMessage);
                    }
                }
                
                @Override
                public void onSessionError()
                {
                }
            });
            
            request.execute();
        } else {
            if (resultListener != null) {
                resultListener.onSuccess(_Suburbs);
            }
        }
    }
    
    /**
     * The fourth street parameter is always sent as an empty string.
     */
    public void retrieveStreets(Suburb suburb,int streetNumber,String namePortion,boolean isInterState,final IGetStreetsResultListener resultListener)
    {
        GetStreetsRequest request = (GetStreetsRequest)prepareRequest(new GetStreetsRequest());
        request.setStreetsParameters(suburb,streetNumber,namePortion,"",isInterState);
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (responseObject != null) {
                    GetStreetsResponse response = (GetStreetsResponse)responseObject;
                    if (response.success() == true) {
                        if (resultListener != null) {
                            resultListener.onSuccess(response);
                        }
                    }
                    else {
                        if (resultListener != null) {
                            resultListener.onError("Server Error");
                        }
                    }
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                if (resultListener != null) {
                    resultListener.onError(errorMessage);
                }
            }

            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * Returns nothing to the caller: the result or error is written into the booking's
     * fareEstimate, so the UI reads it from the booking object.
     */
    public void retriveFareEstimateForBooking(final Booking booking)
    {
        GetFareEstimateRequest request = (GetFareEstimateRequest)prepareRequest(new GetFareEstimateRequest());
        request.setParameters(booking);
        request.ignoreSessionTokenInResponse();
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (responseObject != null) {
                    GetFareEstimateResponse response = (GetFareEstimateResponse)responseObject;
                    booking.fareEstimate().setRemoteTaskResult(response);
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                booking.fareEstimate().setRemoteTaskError(errorMessage);
            }
            
            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * The three account methods hand their work to the account helper with the current session
     * token.
     */
    public void retrieveRequiredDetailsForAccount(String accountNumber,final IGetAccountRequiredDetailsResultListener resultListener)
    {
        modelHelperFactory.getAccountHelper().retrieveRequiredDetailsForAccount(accountNumber,resultListener, sessionToken());
    }
    
    public void retrieveCostCentreForAccount(BookingAccount account,final IGetCostCentreForAccountResultListener resultListener)
    {
        modelHelperFactory.getAccountHelper().retrieveCostCentreForAccount(account,resultListener,_SessionToken);
    }
    
    public void authenticateAccount(BookingAccount account,final IAuthenticateAccountResultListener resultListener)
    {
        modelHelperFactory.getAccountHelper().authenticateAccount(account,resultListener,_SessionToken);
    }
    
    /**
     * Marks the booking as submitting before the request goes out. On success the returned booking
     * is merged into history, history listeners get true, and its pickup and any destination are
     * added to the recent lists. On failure the booking goes back to New with the error text.
     * Needs the history and recent lists created on LoggedIn.
     */
    public void submitBooking(final Booking booking,final IBookingResult onResult)
    {
        booking.markSubmitting();
        CreateBookingRequest createBookingRequest = (CreateBookingRequest)prepareRequest(new CreateBookingRequest());
        createBookingRequest.setCreateBookingParamaters(booking);
        createBookingRequest.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (responseObject != null) {
                    boolean changed;
                    CreateBookingResponse response = (CreateBookingResponse)responseObject;
                    Booking submittedBooking = response.booking();
                    if (response.success() == true && submittedBooking != null) {
                        synchronized (_BookingHistory) {
                            _BookingHistory.updateBookings(submittedBooking);
                        }
                        
                        if (_BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
                            for (int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                                _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, true);
                            }
                        }
                        
                        //update pickups
                        synchronized (_RecentPickups) {
                            BookingLocation pickup = submittedBooking.pickup();
                            // The second argument is true for pickups and false for destinations;
                            // the listener is called only when addRecent reports a change.
                            changed = _RecentPickups.addRecent(pickup.details(), true);
                        }
                        if (changed == true && _RecentPickupsResultListsner != null) {
                            _RecentPickupsResultListsner.onRecentPickupsChange(_RecentPickups);
                        }

                        // Reset so that a pickup change does not trigger the destinations listener
                        // when there is no destination.
                        changed = false;
                        
                        //update Destinations
                        synchronized (_RecentDestinations) {
                            if (submittedBooking.destination() != null && submittedBooking.destination().details() != null) {
                                changed = _RecentDestinations.addRecent(submittedBooking.destination().details(), false);
                            }
                        }
                        
                        if (changed == true && _RecentDestinationsResultListsner != null) {
                            _RecentDestinationsResultListsner.onRecentDestinationsChange(_RecentDestinations);
                        }
                    }
                    else {
                        // Reverts the local booking so the user can resubmit it; onResult still
                        // receives the response.
                        booking.status().setStatus(BookingStatusEnum.New);
                        booking.status().setRemoteTaskError(response != null ? response.errorMessage() : null);
                    }
                    if (onResult != null) {
                        onResult.onCreate(response);
                    }
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                booking.status().setStatus(BookingStatusEnum.New);
                booking.status().setRemoteTaskError(errorMessage);
                if (onResult != null) {
                    onResult.onCreate(null);
                }
            }
                
            
            @Override
            public void onSessionError()
            {
            }
        });
        createBookingRequest.execute();
    }
    
    /**
     * Remembers the current status so a transport error can restore it; a successful reply merges
     * the server's copy of the booking into history.
     */
    public void cancelBooking(final Booking booking,final IBookingResult onResult)
    {
        final BookingStatusEnum oldStatus = booking.status().status();
        booking.status().setStatus(BookingStatusEnum.Cancelling);
        CancelBookingRequest request = (CancelBookingRequest)prepareRequest(new CancelBookingRequest());
        request.setBookingId(booking.bookingId());
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                if (responseObject != null) {
                    CancelBookingResponse response = (CancelBookingResponse)responseObject;
                    if (response.success() == true) {
                    	synchronized (_BookingHistory) {
                            _BookingHistory.updateBookings(response.booking());
						}
                    }
                    if (onResult != null) {
                        onResult.onCancel(response);
                    }
                }
            }
            
            @Override
            public void onError(String errorMessage)
            {
                // Rolls back the Cancelling status and records the error; onCancel gets null to
                // signal a transport failure.
                booking.status().setStatus(oldStatus);
                booking.status().setRemoteTaskError(errorMessage);
                if (onResult != null) {
                    onResult.onCancel(null);
                }
            }
            
            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * The pickup must be non-null because the remark is set through pickup(); the booking starts
     * with a fresh BookingWhen.
     */
    public Booking createBookingFromLocation(BookingLocation location)
    {
        Booking newBooking = new Booking();
        newBooking.setPickup(location);
        newBooking.setWhen(new BookingWhen());
        newBooking.pickup().setRemark(new BookingRemark());
        return newBooking;
    }
    
    /**
     * Fires at most once per booking. It needs at least one location update, no approach shown
     * yet, and an assigned taxi. A distance of Float.MAX_VALUE is treated as unknown. Example:
     * threshold 500 and distance 420 set the flag and report "420 m" to the listener for the
     * current mode.
     */
    public void checkOnApproachForBooking(Booking booking)
    {
        if (_LastLocation != null && booking.onApproachShown() == false && booking.taxi() != null) {
            float approachDistance;

            approachDistance = booking.taxi().distanceToBooking(booking.pickup().coordinate());

            if (approachDistance != Float.MAX_VALUE && approachDistance <= _RemoteSettings.metresToShowOnApproach()) {
                // The flag is set and the booking encoded before dispatch, so a later poll that
                // sees the same taxi distance does not alert again.
                booking.setOnApproachShown(true);
                booking.encode();
                if (isApplicationInBackground() == true) {
                    if (_BackGroundOnApprachListener != null) {
                        _BackGroundOnApprachListener.onApproachDistance(booking, friendlyDistance(approachDistance));
                    }
                }
                else {
                    if (_ForeGroundOnApprachListener != null) {
                        _ForeGroundOnApprachListener.onApproachDistance(booking, friendlyDistance(approachDistance));
                    }
                }
            }
        }
    }
    
    /**
     * Fires once per booking with a taxi, guarded by onAcceptPlayed; it still needs a location
     * update even though no distance is used.
     */
    public void checkOnAcceptForBooking(Booking booking)
    {
        if (_LastLocation != null && booking.onAcceptPlayed() == false && booking.taxi() != null) {
            booking.setOnAcceptPlayed(true);
            if (isApplicationInBackground() == true) {
                if (_BackGroundOnAcceptListener != null) {
                    _BackGroundOnAcceptListener.onAccept(booking,booking.taxi());
                }
            }
            else {
                if (_ForeGroundOnAcceptListener != null) {
                    _ForeGroundOnAcceptListener.onAccept(booking,booking.taxi());
                }
            }
        }
    }

    /**
     * Merges the requested range into history, then runs the accept and approach checks for every
     * active Accepted booking. With updateRecent it appends up to five recent pickups and
     * destinations from history and always notifies those listeners. History listeners are called
     * only when the merge changed something. Errors are ignored.
     */
    private void retrieveBookingHistoryFromId(long fromBookingId,long toBookingId, final boolean updateRecent)
    {
        GetBookingHistoryRequest request = (GetBookingHistoryRequest)prepareRequest(new GetBookingHistoryRequest());
        request.setFromBookingId(fromBookingId);
        request.setToBookingId(toBookingId);
        request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
            @Override
            public void onSuccess(Object responseObject)
            {
                //Send historyChange Event
                if (responseObject != null) {
                    GetBookingHistoryResponse response = (GetBookingHistoryResponse)responseObject;
                    if (response.success() == true) {
                        boolean changed;
                        synchronized (_BookingHistory) {
                            changed = _BookingHistory.updateBookings(response.list());
                        }

                        // The accept and approach checks run for every active Accepted booking,
                        // not only those in this reply, because the location may have moved since
                        // the last check.
                        for (Iterator<Booking> i = _BookingHistory.activeBookings().iterator(); i.hasNext();) {
                            Booking booking = i.next();

                            //Check for only accepted bookings for OnAccept and OnApprach Events.
                            if (booking.status().status() == BookingStatusEnum.Accepted) {
                                checkOnAcceptForBooking(booking);
                                checkOnApproachForBooking(booking);
                            }
                        }

                        if (updateRecent == true) {
                            //update recent pickups
                            synchronized (_RecentPickups) {
                                // locationWithCount(5, true) selects bookings for pickups and (5,
                                // false) for destinations; appendAddress takes the same flag.
                                BookingArray recentBookings = _BookingHistory.locationWithCount(5,true);
                                for (int i = 0; i < recentBookings.size(); i++) {
                                    Booking curBooking = recentBookings.get(i);
                                    _RecentPickups.appendAddress(curBooking.pickup().details(),true);
                                }
                            }

                            if (_RecentPickupsResultListsner != null) {
                                _RecentPickupsResultListsner.onRecentPickupsChange(_RecentPickups);
                            }

                            //update recent destinations
                            synchronized (_RecentDestinations) {
                                BookingArray recentBookings = _BookingHistory.locationWithCount(5,false);
                                for (int i = 0; i < recentBookings.size(); i++) {
                                    Booking curBooking = recentBookings.get(i);
                                    _RecentDestinations.appendAddress(curBooking.destination().details(),false);
                                }
                            }

                            if (_RecentDestinationsResultListsner != null) {
                                _RecentDestinationsResultListsner.onRecentDestinationsChange(_RecentDestinations);
                            }
                        }

                        if (changed == true && _BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
                            for (int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                                _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(String errorMessage)
            {
            }
            
            @Override
            public void onSessionError()
            {
            }
        });
        
        request.execute();
    }
    
    /**
     * Requests bookings after the newest id already held, with -1 as the upper bound; for example,
     * a last id of 120 asks from 121. The listener call below runs at once, before the reply
     * arrives, and only when there are active bookings.
     */
    public void retrieveBookingHistory(boolean overrideChange)
    {
        retrieveBookingHistoryFromId(_BookingHistory.lastBookingId() + 1,-1,true);
        
        // We have send booking history change event here too. Because if there are 1 or more
        // booking in the active booking list. If there are active bookings then application
        // will result in updating the current booking/or display opened page.
        if(_BookingHistory.activeBookings().size() > 0 && _BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
            for(int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, overrideChange);
            }
        }
    }
    
    /**
     * Called for each active booking on every location update. It measures metres from the current
     * position to the pickup. The auto-cancel threshold is checked first and the prompt threshold
     * second; a threshold of zero or less disables its check. Example: auto 2000 and prompt 800 at
     * distance 1200 prompt; at 2500 they auto-cancel, unless the booking is already
     * auto-cancelled.
     */
    public void checkToAutoCancelBooking(final Booking booking)
    {
        if (booking.shouldCheckToAutoCancel() == true && booking.checkingForAutoCancelStatus() == false) {
            Location pickupLocation = new Location("PickupLocation");
            pickupLocation.setLatitude(booking.pickup().coordinate().latitude());
            pickupLocation.setLongitude(booking.pickup().coordinate().longitude());
                                        
            float distanceFromPickupNow = _LastLocation.distanceTo(pickupLocation);
                                        
            if (booking.autoCancelled() == false && _RemoteSettings.metresMovedFromPickupBeforeAutoCancel() > 0.0f && distanceFromPickupNow > _RemoteSettings.metresMovedFromPickupBeforeAutoCancel()) {
                // Set before the request so later location updates skip this booking while the
                // status check is still open; the success path clears it.
                booking.setCheckingForAutoCancelStatus(true);
                ArrayList<Long> bookingIds = new ArrayList<Long>(1);
                bookingIds.add(booking.bookingId());

                // The server's status is fetched and merged first, and shouldCheckToAutoCancel is
                // asked again afterwards, so a booking the server has already moved on is not
                // cancelled.
                GetBookingStatusUpdateRequest request = (GetBookingStatusUpdateRequest)prepareRequest(new GetBookingStatusUpdateRequest());
                request.configureFrom(bookingIds);
                request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
                    @Override
                    public void onSuccess(Object responseObject)
                    {
                        //Change status accordingly
                        if (responseObject != null) {
                            GetBookingStatusUpdateResponse response = (GetBookingStatusUpdateResponse)responseObject;
                            if (response.success() == true) {
                                BookingArray statusList = response.list();
                                
                                boolean changed;
                                synchronized (_BookingHistory) {
                                    changed = _BookingHistory.updateBookings(response.list());
                                }
                                
                                for (Iterator<Booking> i = _BookingHistory.activeBookings().iterator(); i.hasNext();) {
                                    // This loop variable belongs to the for statement; after the
                                    // loop, booking again means the booking this check was started
                                    // for.
                                    Booking booking = i.next();
                                                                                    
                                    //Check for only accepted bookings for OnAccept and OnApproach Events.
                                    if (booking.status().status() == BookingStatusEnum.Accepted) {
                                        checkOnAcceptForBooking(booking);
                                        checkOnApproachForBooking(booking);
                                    }
                                }
                                
                                if (changed == true && _BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
                                    for (int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                                        _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, false);
                                    }
                                }
                                
                                booking.setCheckingForAutoCancelStatus(false);

                                if (statusList != null && statusList.size() != 0) {
                                    Booking bookingFromStatusResponse = statusList.findBookingById(booking.bookingId());
                                    if (bookingFromStatusResponse != null) {
                                        if (booking.shouldCheckToAutoCancel() == true) {
                                            // Marked before cancelBooking so later location
                                            // updates do not reach the auto-cancel branch again
                                            // for this booking.
                                            booking.setAutoCancelled(true);
                                            cancelBooking(booking, new IBookingResult() {

                                                @Override
                                                public void onCreate(CreateBookingResponse response) {
                                                }

                                                @Override
                                                public void onCancel(CancelBookingResponse response) {
                                                    // Runs for both outcomes, since cancelBooking also
                                                    // calls onCancel with null on a transport error;
                                                    // listeners are refreshed and the user is told in
                                                    // either case.
                                                    notifyBookingCancelled();
                                                    if (isApplicationInBackground() == true) {
                                                        if (_BackGroundAutoCancelledBookingListsner != null) {
                                                            _BackGroundAutoCancelledBookingListsner.onAutoCancelledBooking(booking);
                                                        }
                                                    }
                                                    else {
                                                        if (_ForeGroundAutoCancelledBookingListsner != null) {
                                                            _ForeGroundAutoCancelledBookingListsner.onAutoCancelledBooking(booking);
                                                        }
                                                    }
                                                }

                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                                
                    @Override
                    public void onError(String errorMessage)
                    {
                    }
                    
                    @Override
                    public void onSessionError()
                    {
                    }
                });
                request.execute();
            }
            else if (booking.promptToCancelAsked() == false && _RemoteSettings.metresMovedFromPickupBeforePromptCancel() > 0.0f && distanceFromPickupNow > _RemoteSettings.metresMovedFromPickupBeforePromptCancel()) {
                booking.setCheckingForAutoCancelStatus(true);
                ArrayList<Long> bookingIds = new ArrayList<Long>(1);
                bookingIds.add(booking.bookingId());

                GetBookingStatusUpdateRequest request = (GetBookingStatusUpdateRequest)prepareRequest(new GetBookingStatusUpdateRequest());
                request.configureFrom(bookingIds);
                
                request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
                    @Override
                    public void onSuccess(Object responseObject)
                    {
                        //Change status accordingly
                        if (responseObject != null) {
                            GetBookingStatusUpdateResponse response = (GetBookingStatusUpdateResponse)responseObject;
                            if (response.success() == true) {
                                BookingArray statusList = response.list();
                                
                                boolean changed;
                                synchronized (_BookingHistory) {
                                    changed = _BookingHistory.updateBookings(response.list());
                                }
                                
                                for (Iterator<Booking> i = _BookingHistory.activeBookings().iterator(); i.hasNext();) {
                                    Booking booking = i.next();
                                                                                    
                                    //Check for only accepted bookings for OnAccept and OnApproach Events.
                                    if (booking.status().status() == BookingStatusEnum.Accepted) {
                                        checkOnAcceptForBooking(booking);
                                        checkOnApproachForBooking(booking);
                                    }
                                }
                                
                                if (changed == true && _BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
                                    for (int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                                        _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, false);
                                    }
                                }
                                
                                booking.setCheckingForAutoCancelStatus(false);

                                if (statusList != null && statusList.size() != 0) {
                                    Booking bookingFromStatusResponse = statusList.findBookingById(booking.bookingId());
                                    if (bookingFromStatusResponse != null) {
                                        if (booking.shouldCheckToAutoCancel() == true) {
                                            booking.setPromptToCancelAsked(true);
                                            if (isApplicationInBackground() == true) {
                                                if (_BackGroundPromptToCancelBookingListsner != null) {
                                                    _BackGroundPromptToCancelBookingListsner.onPromptToCancelBooking(booking);
                                                }
                                            }
                                            else {
                                                if (_ForeGroundPromptToCancelBookingListsner != null) {
                                                    _ForeGroundPromptToCancelBookingListsner.onPromptToCancelBooking(booking);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                                
                    @Override
                    public void onError(String errorMessage)
                    {
                    }
                    
                    @Override
                    public void onSessionError()
                    {
                    }
                });
                request.execute();
            }
            
        }
        
    }
    
    /**
     * Removing first leaves exactly one polling chain on the Handler; post runs the Runnable on
     * the next pass of the looper.
     */
    public void scheduleNextUpdate()
    {
        _Handler.removeCallbacks(sendUpdates);
        _Handler.post(sendUpdates);
    }

    /**
     * Reschedules itself before checking so the chain continues even if the check throws.
     * Intervals from remote settings are seconds; for example 30 becomes 30000 ms. Without remote
     * settings it waits 300000 ms, which is five minutes.
     */
    private Runnable sendUpdates = new Runnable() {
        @Override
        public void run()
        {

            if (remoteSettings() != null) {
                if (isApplicationInBackground() == false) {
                    _Handler.postDelayed(this, remoteSettings().foregroundStatusUpdateInterval() * 1000);
                }
                else {
                    _Handler.postDelayed(this, remoteSettings().backgroundStatusUpdateInterval() * 1000);
                }
            }
            else {
                _Handler.postDelayed(sendUpdates, 300000);
            }

            checkForActiveBookingUpdates();

        }
    };
    
    /**
     * Does nothing unless logged in and at least one booking is active. It stamps each active
     * booking's status with a start time, sends their ids in one request, merges the reply,
     * reports completions, runs the accept and approach checks, and notifies history listeners.
     * Errors leave the bookings as they are until the next poll.
     */
    public void checkForActiveBookingUpdates()
    {
        if (_LoginState == LoginState.LoggedIn) {
            ArrayList<Long> curActiveBookingIds = null;
            if (_BookingHistory != null && _BookingHistory.activeBookings() != null) {
                for (Iterator<Booking> i = _BookingHistory.activeBookings().iterator(); i.hasNext();) {
                    Booking booking = i.next();
                    //Update last check/update time in booking
                    booking.status().remoteTaskStart();

                    if (curActiveBookingIds == null) {
                        curActiveBookingIds = new ArrayList<Long>(0);
                    }
                    curActiveBookingIds.add(booking.bookingId());
                }
            }
            
            if (curActiveBookingIds != null && curActiveBookingIds.size() > 0) {
                GetBookingStatusUpdateRequest request = (GetBookingStatusUpdateRequest)prepareRequest(new GetBookingStatusUpdateRequest());
                request.configureFrom(curActiveBookingIds);
                request.setOnRequestCompleteListener(new OnJSONRequestCompleteListener() {
                    @Override
                    public void onSuccess(Object responseObject)
                    {
                        //Change status accordingly
                        if (responseObject != null) {
                            GetBookingStatusUpdateResponse titleTask = (GetBookingStatusUpdateResponse)responseObject;
                            if (titleTask.success() == true) {
                                // Always true, so history listeners are called after every
                                // successful poll whether or not updateBookings changed anything.
                                boolean changed = true;
                                synchronized (_BookingHistory) {
                                    _BookingHistory.updateBookings(titleTask.list());
                                }
                                // Only active bookings are polled, so a completed one in the reply has just completed.
                                for (Booking booking : titleTask.list())
                                {
                                    if (booking.status().status() == BookingStatusEnum.Completed)
                                    {
                                        bookingCompleted(booking);
                                    }
                                }
                                
                                for (Iterator<Booking> i = _BookingHistory.activeBookings().iterator(); i.hasNext();) {
                                    Booking booking = i.next();
                                    booking.status().setRemoteTaskResult(booking.status()); //Update last check/update time in status
                                                                                    
                                    //Check for only accepted bookings for OnAccept and OnApproach Events.
                                    if (booking.status().status() == BookingStatusEnum.Accepted) {
                                        checkOnAcceptForBooking(booking);
                                        checkOnApproachForBooking(booking);
                                    }
                                }
                                
                                if (changed == true && _BookingHistoryChangeListener != null && _BookingHistoryChangeListener.size() > 0) {
                                    for (int i = 0; i < _BookingHistoryChangeListener.size(); i++) {
                                        _BookingHistoryChangeListener.get(i).onChange(_BookingHistory, false);
                                    }
                                }
                                
                            }
                        }
                    }
                    
                    @Override
                    public void onError(String errorMessage)
                    {
                    }
                    
                    @Override
                    public void onSessionError()
                    {
                    }
                });
                request.execute();
            }
        }
    }



    /**
     * The location comes from the caller, not from either stored location field.
     */
    public void createRCCI(CreditCardDetails details,Location lastKnownLocation,ICreateRCCIResult onResult)
    {
        modelHelperFactory.getCreditCardHelper().createRCCI(details,lastKnownLocation,onResult);
    }
    
    public void verifyRCCI(final IValidateRCCIResult onResult)
    {
        modelHelperFactory.getCreditCardHelper().verifyRCCI(onResult);
    }
    
    /**
     * Sound notification settings are part of the archived model state, so saving the state saves
     * them too.
     */
    public void updateNotifications()
    {
        freezeModelState();
    }
    
    /**
     * Writes the token, customer, sound notifications, company and remote settings to
     * "ModalState.archiver", with "" in place of a null object. The key "Cusotmer" must stay
     * spelled exactly as in unfreezeModelState, or existing archives stop loading. A JSON error
     * means nothing is written.
     */
    private void freezeModelState()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("SessionToken",_SessionToken);
            json.put("Cusotmer",_Customer == null ? "" : (Object) _Customer.encode());
            if (_SoundNotifications == null) {
                if (_Customer == null) {
                    _SoundNotifications = new SoundNotifications();
                }
                else {
                    _SoundNotifications = new SoundNotifications(_Customer.encode());
                }
            }
            json.put("SoundNotifications",_SoundNotifications.encode());
            json.put("TaxiCompany",_TaxiCompany == null ? "" : (Object) _TaxiCompany.encode());
            json.put("RemoteSettings",_RemoteSettings == null ? "" : (Object) _RemoteSettings.encode());
            Archiver.freezeTo(_App.getApplicationContext(),"ModalState.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }
    
    /**
     * Every value is read before any field is assigned, so a JSON error on any read leaves all
     * fields and the session check untouched. A saved non-empty token then triggers
     * checkSessionToken.
     */
    private void unfreezeModelState()
    {
        JSONObjectEx data = Archiver.unfreezeFrom(_App.getApplicationContext(),"ModalState.archiver");
        if (data != null) {
            try {
                String oldSessionToken = data.getString("SessionToken");
                Customer oldCustomer = new Customer(data.getJSONObject("Cusotmer"));
                SoundNotifications oldSoundNotifications = new SoundNotifications(data.getJSONObject("SoundNotifications"));
                TaxiCompany oldTaxiCompany = new TaxiCompany(data.getJSONObject("TaxiCompany"));
                RemoteSettings oldRemoteSettings = new RemoteSettings(data.getJSONObject("RemoteSettings"));
                
                if (oldCustomer != null) {
                    _Customer = oldCustomer;
                }
                
                if (oldSoundNotifications != null) {
                    _SoundNotifications = oldSoundNotifications;
                }
                
                if (_SoundNotifications == null) {
                    _SoundNotifications = new SoundNotifications();
                }

                if (oldTaxiCompany != null) {
                    _TaxiCompany = oldTaxiCompany;
                }
                
                if (oldRemoteSettings != null) {
                    _RemoteSettings = oldRemoteSettings;
                }
                
                if (oldSessionToken != null && TextUtils.isEmpty(oldSessionToken) == false) {
                    checkSessionToken(oldSessionToken);
                }
                
            }
            catch (JSONExceptionEx ignored) {
            }
        }
    }
    
    /**
     * Each freeze and unfreeze pair stores the raw server JSON under "data" in its own file;
     * restoring rebuilds the response object from optJSONObject("data").
     */
    private void freezeRemarks()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_Remarks.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"Remarks.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    /**
     * Rebuilds the cached remarks from the archived raw JSON; no file means the cache stays null.
     */
    private void unfreezeRemarks()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Remarks.archiver");
        if (json != null) {
            GetRemarksResponse oldResponse = new GetRemarksResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                _Remarks = oldResponse;
            }
        }
    }
    
    private void freezeFleets()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_Fleets.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"Fleets.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    /**
     * Same restore pattern applied to fleets; defaultFleet and findFleetContaining read the
     * result.
     */
    private void unfreezeFleets()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Fleets.archiver");
        if (json != null) {
            JSONObjectEx responseObject = json.optJSONObject("data");
            GetFleetsResponse oldResponse = new GetFleetsResponse(responseObject);
            if (oldResponse != null) {
                _Fleets = oldResponse;
            }
        }
    }
    
    private void freezeFavourites()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_Favourites.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"Favourites.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    private void unfreezeFavourites()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Favourites.archiver");
        if (json != null) {
            GetFavouritesResponse oldResponse = new GetFavouritesResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                _Favourites = oldResponse;
            }
        }
    }

    private void freezeQuickLocations()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",modelHelperFactory.getLocationsHelper().getQuickLocationsResponse().rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"QuickLocations.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    /**
     * The restored copy is handed to the locations helper rather than kept in a field here.
     */
    private void unfreezeQuickLocations()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"QuickLocations.archiver");
        if (json != null) {
            GetQuickLocationsResponse oldResponse = new GetQuickLocationsResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                modelHelperFactory.getLocationsHelper().updateQuickLocationsWith(oldResponse);
            }
        }
    }

    private void freezeQuickDestinations()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",modelHelperFactory.getLocationsHelper().getQuickDestinationsResponse().rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"QuickDestinations.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    private void unfreezeQuickDestinations()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"QuickDestinations.archiver");
        if (json != null) {
            GetQuickDestinationsResponse oldResponse = new GetQuickDestinationsResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                modelHelperFactory.getLocationsHelper().updateQuickDestinationsWith(oldResponse);
            }
        }
    }

    private void freezeSuburbs()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_Suburbs.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"Suburbs.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    private void unfreezeSuburbs()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Suburbs.archiver");
        if (json != null) {
            GetSuburbsResponse oldResponse = new GetSuburbsResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                _Suburbs = oldResponse;
            }
        }
    }
    
    /**
     * The ranks archive is named "Share.archiver"; freezeRanks and unfreezeRanks must keep using
     * the same name.
     */
    private void freezeRanks()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_Ranks.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"Share.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    private void unfreezeRanks()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Share.archiver");
        if (json != null) {
            GetRanksResponse oldResponse = new GetRanksResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                _Ranks = oldResponse;
            }
        }
    }
    
    private void freezeTipInfo()
    {
        JSONObjectEx json = new JSONObjectEx();
        try {
            json.put("data",_TipInfo.rawData());
            Archiver.freezeTo(_App.getApplicationContext(),"TipInfo.archiver",json);
        }
        catch (JSONExceptionEx e) {
        }
    }

    private void unfreezeTipInfo()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"TipInfo.archiver");
        if (json != null) {
            GetTipInfoResponse oldResponse = new GetTipInfoResponse(json.optJSONObject("data"));
            if (oldResponse != null) {
                _TipInfo = oldResponse;
            }
        }
    }

    /**
     * Keeps the two acceptance flags next to the raw configuration. Archiver.freezeTo sits outside
     * the try, so the object is written even when one of the put calls fails.
     */
    private void freezeConfiguration()
    {
        JSONObjectEx json = new JSONObjectEx();

        GetConfigurationResponse configuration = modelHelperFactory.getConfigurationHelper().getConfiguration();
        try {
            json.put("data", configuration.rawData());
            json.put("disclaimerAccepted", disclaimerAccepted());
            json.put("termsAndConditionsAccepted", termsAndConditionsAccepted());
        }
        catch (JSONExceptionEx e) {
        }

        Archiver.freezeTo(_App.getApplicationContext(),"Configuration.archiver",json);
    }

    /**
     * Flags absent from the archive default to false, so older archives need the disclaimer and
     * terms accepted again.
     */
    private void unfreezeConfiguration()
    {
        JSONObjectEx json = Archiver.unfreezeFrom(_App.getApplicationContext(),"Configuration.archiver");
        if (json != null) {
            try {
                GetConfigurationResponse oldResponse = new GetConfigurationResponse(json.getJSONObject("data"));

                IConfigurationHelper configurationHelper = modelHelperFactory.getConfigurationHelper();
                configurationHelper.updateConfigurationWith(oldResponse);
                configurationHelper.setDisclaimerAccepted(json.optBoolean("disclaimerAccepted", false));
                configurationHelper.setTermsAndConditionsAccepted(json.optBoolean("termsAndConditionsAccepted", false));
            }
            catch (JSONExceptionEx ignore) {
            }
        }
    }
    
    /**
     * STARTED, FIRST_FIX and SATELLITE_STATUS map to enabled, STOPPED to disabled, and any other
     * event to unknown. Listeners hear only changes, so the stream of satellite updates after
     * STARTED produces no further calls.
     */
    @Override
    public void onGpsStatusChanged(int event)
    {
        GpsState newState = GpsState.GpsUnKnown;
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                newState = GpsState.GpsEnabled;
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                newState = GpsState.GpsDisabled;
                break;

            case GpsStatus.GPS_EVENT_FIRST_FIX:
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                newState = GpsState.GpsEnabled;
                break;
        }

        if (_GpsState != newState) {
            _GpsState = newState;

            if (_LocationListener != null && _LocationListener.size() > 0) {
                for (int i = 0; i < _LocationListener.size(); i++) {
                    _LocationListener.get(i).onGPSStateChanged(_GpsState);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Sets enabled directly without telling the GPS-state listeners; _LastLocation is updated
        // before the auto-cancel checks because checkToAutoCancelBooking measures from it.
        _GpsState = GpsState.GpsEnabled;
        _LastLocation = location;
        if (_BookingHistory != null)
        {
            for (Booking booking : _BookingHistory.activeBookings())
            {
                checkToAutoCancelBooking(booking);
            }
        }

        if (_LocationListener != null && _LocationListener.size() > 0) {
            for (int i = 0; i < _LocationListener.size(); i++) {
                _LocationListener.get(i).onLocationChanged(location);
            }
        }
    }

    /**
     * Both provider callbacks set the state and always notify, even when it has not changed.
     */
    @Override
    public void onProviderDisabled(String provider)
    {
        _GpsState = GpsState.GpsDisabled;

        if (_LocationListener != null && _LocationListener.size() > 0) {
            for (int i = 0; i < _LocationListener.size(); i++) {
                _LocationListener.get(i).onGPSStateChanged(_GpsState);
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        _GpsState = GpsState.GpsEnabled;

        if (_LocationListener != null && _LocationListener.size() > 0) {
            for (int i = 0; i < _LocationListener.size(); i++) {
                _LocationListener.get(i).onGPSStateChanged(_GpsState);
            }
        }
    }

    /**
     * Provider status changes are ignored; GPS state comes from the other callbacks.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Only forwards to the single login-state-change callback; the login state itself is not
     * changed here.
     */
    public void userLoggedOut()
    {
        if (_LoginStateChange != null) {
            _LoginStateChange.onLogout();
        }
    }

    /**
     * Returns a new view on each call that reads the fields live, so answers track later logins
     * and settings updates. Most checks default to false while remote settings or the customer are
     * absent; hasRegisteredCreditCard has no such guard and needs a customer.
     */
    public Acl getAcl()
    {
        return new Acl()
        {
            @Override
            public boolean isFacebookLoginEnabled()
            {
                return modelHelperFactory.getConfigurationHelper().isFacebookLoginEnabled();
            }

            @Override
            public boolean iHailEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.iHailEnabled() : false;
            }

            @Override
            public boolean bookingDestinationOptional()
            {
                return _RemoteSettings != null ? _RemoteSettings.bookingDestinationOptional() : false;
            }

            @Override
            public boolean emailOnApproachEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.emailOnApproachEnabled() : false;
            }

            @Override
            public boolean callOnApprocahEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.callOnApprocahEnabled() : false;
            }

            @Override
            public boolean soundOnAcceptEnabled()
            {
                return _Customer != null ? _Customer.isSoundOnAccept() : false;
            }

            @Override
            public boolean soundOnApproachEnabled()
            {
                return _Customer != null ? _Customer.isSoundOnApproach() : false;
            }

            @Override
            public boolean creditCardBookingsEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.creditCardBookingsEnabled() : false;
            }

            @Override
            public boolean hasRegisteredCreditCard()
            {
                return TextUtils.isEmpty(_Customer.registeredCreditCardId()) == false;
            }

            @Override
            public boolean postCodesEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.postCodesEnabled() : false;
            }

            @Override
            public boolean accountBookingsEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.accountBookingsEnabled() : false;
            }

            @Override
            public boolean streetLookupsEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.streetLookupsEnabled() : false;
            }

            @Override
            public boolean placeLookupsEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.placeLookupsEnabled() : false;
            }

            @Override
            public boolean tipEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.tipEnabled() : false;
            }

            @Override
            public boolean estimateFareEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.estimateFareEnabled() : false;
            }

            @Override
            public boolean interStateHighwayLookupEnabled()
            {
                return _RemoteSettings != null ? _RemoteSettings.interStateHighwayLookupEnabled() : false;
            }

            @Override
            public boolean paymentGatewayEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.paymentGatewayEnabled() : false;
            }

            @Override
            public boolean promotionCodesEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.promotionCodesEnabled() : false;
            }

            @Override
            public boolean houseNameEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.houseNameEnabled() : false;
            }

            @Override
            public boolean preAuthoriseCreditCard() {
                return _RemoteSettings != null ? _RemoteSettings.preAuthoriseCreditCard() : false;
            }

            @Override
            public boolean smsOnApproachEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.smsOnApproachEnabled() : false;
            }

            @Override
            public boolean callDriverEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.callDriverEnabled() : false;
            }

            @Override
            public boolean textDriverEnabled() {
                return _RemoteSettings != null ? _RemoteSettings.textDriverEnabled() : false;
            }

            @Override
            public boolean customerAccountAvailable() {
                return  _Customer != null ? _Customer.isAccountAvailable() : false;
            }

            @Override
            public boolean fullDestinationRequired() {
                return  _RemoteSettings != null ? _RemoteSettings.fullDestinationRequired() : false;
            }
        };
    }

    //used for showing bookings on booked frag or directly on mapview
    public void setShowBookingOnMap(boolean showBookingOnMap){
        this.showBookingOnMap = showBookingOnMap;
    }
    public boolean isShowBookingOnMap(){ return showBookingOnMap;}

    /**
     * Called from the status poll for each booking the reply marks Completed.
     */
    public void bookingCompleted(Booking loadedBooking){
        if(_OnCompleteListener != null) _OnCompleteListener.onComplete(loadedBooking);
    }

    private IOnDuplicateBookingListener onDuplicateBookingListener;

    public void setOnDuplicateBookingListener(IOnDuplicateBookingListener onDuplicateBookingListener){
        this.onDuplicateBookingListener = onDuplicateBookingListener;
    }

    /**
     * Relays a duplicate request from one screen to whichever listener is registered; nothing
     * happens when none is.
     */
    public void duplicate(Booking booking){
        if(onDuplicateBookingListener != null) onDuplicateBookingListener.onDuplicate(booking);
    }

    private IOnHailEditBookingDoneListener onHailEditBookingDoneListener;

    public void setOnHailEditBookingDoneListener(IOnHailEditBookingDoneListener onHailEditBookingDoneListener){
        this.onHailEditBookingDoneListener = onHailEditBookingDoneListener;
    }

    /**
     * Same relay pattern, used for hail bookings after the location has been edited.
     */
    public void hailBookingLocationDone(BookingRequestInfo bookingRequestInfo){
        if(onHailEditBookingDoneListener != null) onHailEditBookingDoneListener.onEditBookingDone(bookingRequestInfo);
    }

    /**
     * Unrelated to the GPS-driven _LastLocation; only this setter changes the value.
     */
    public void setLastKnownLocation(Location lastKnownLocation){
        this.lastKnownLocation = lastKnownLocation;
    }
    public Location getLastKnownLocation(){
        return lastKnownLocation;
    }

    /**
     * Walks the fleets in order and returns the first whose car type lookup matches the id;
     * findCarTypeById must return non-null for every fleet. Returns null when no fleets are loaded
     * or none match.
     */
    public Fleet findFleetContaining(int carTypeId){
        if( fleets() != null) {
            for (Fleet fl : fleets().list()) {
                CarType carType = fl.findCarTypeById(carTypeId);
                if (carType.id() == carTypeId) return fl;
            }
        }
        return null;
    }

    //Used for scanning a credit card result
    public static interface OnCreditCardScannedResultListener{
        public void onResultsReceived(int resultCode, Intent data);
    }

    OnCreditCardScannedResultListener creditCardScannedResultListener;

    /**
     * The single listener that receives the scan result passed to receivedScannedCreditCardInfo.
     */
    public void setCreditCardScannedResultListener(OnCreditCardScannedResultListener creditCardScannedResultListener){
        this.creditCardScannedResultListener = creditCardScannedResultListener;
    }

    /**
     * Passes the result code and intent on unchanged, and is ignored when no listener is set.
     */
    public void receivedScannedCreditCardInfo(int resultCode, Intent data){
        if(creditCardScannedResultListener != null){
            creditCardScannedResultListener.onResultsReceived(resultCode, data);
        }
    }

    public ICaptureCreditCardDetailsListener captureCreditCardDetailsListener() {
        return _CaptureCreditCardDetailsListener;
    }

    /**
     * Iterates the history listener list directly, so at least one history listener must have been
     * added before this is called.
     */
    public void notifyBookingCancelled() {
        for (IBookingHistoryChangedListener listener : _BookingHistoryChangeListener ) {
            listener.onChange(_BookingHistory,false);
        }
    }
}
