/*
 * Hosts the logged-in screen as a four-tab container whose tabs each run an activity group:
 * booking, history, share and settings. It also acts as the foreground listener for the shared
 * TaxiBookerModel singleton. onResume creates the alert sounds and registers this activity for the
 * model's booking, configuration, login and close events, and onPause releases the sounds and
 * clears most of those registrations. Most event handlers post their work through runOnUiThread,
 * store the dialog text in fields, then show a dialog cached by id. Booking history updates drive
 * a badge counting current bookings, a single jump to the History tab's map, and a status toast.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Injector;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activitygroups.History;
import com.obdezo.taxibooker.activitygroups.Home;
import com.obdezo.taxibooker.activitygroups.Settings;
import com.obdezo.taxibooker.activitygroups.ShareGroup;
import com.obdezo.taxibooker.bitskillz.acl.Acl;
import com.obdezo.taxibooker.bitskillz.misc.BookingRequestInfo;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IAutoCancelledBookingListener;
import com.obdezo.taxibooker.interfaces.IBackgroundModeChangeListener;
import com.obdezo.taxibooker.interfaces.IBookingHistoryChangedListener;
import com.obdezo.taxibooker.interfaces.ICaptureCreditCardDetailsListener;
import com.obdezo.taxibooker.interfaces.ICloseAppListener;
import com.obdezo.taxibooker.interfaces.IConfigurationChangeListener;
import com.obdezo.taxibooker.interfaces.ILoginStateChange;
import com.obdezo.taxibooker.interfaces.IOnAcceptListener;
import com.obdezo.taxibooker.interfaces.IOnApproachListener;
import com.obdezo.taxibooker.interfaces.IOnCompleteListener;
import com.obdezo.taxibooker.interfaces.IOnDuplicateBookingListener;
import com.obdezo.taxibooker.interfaces.IOnHailEditBookingDoneListener;
import com.obdezo.taxibooker.interfaces.IPromptToCancelBookingListener;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingArray;
import com.obdezo.taxibooker.model.BookingHistory;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.utils.JSONObjectEx;
import com.readystatesoftware.viewbadger.BadgeView;

import net.hockeyapp.android.CrashManager;

import roboguice.RoboGuice;

public class TaxiBookerTabActivity extends TabActivity implements TabHost.OnTabChangeListener, IOnApproachListener, IOnDuplicateBookingListener, IOnAcceptListener, IAutoCancelledBookingListener, IPromptToCancelBookingListener, IConfigurationChangeListener, IBackgroundModeChangeListener, IBookingHistoryChangedListener, ILoginStateChange, ICloseAppListener, IOnCompleteListener, IOnHailEditBookingDoneListener {
	
	/**
	 * Log tag for the messages written from this activity.
	 */
	private static final String TAG = TaxiBookerTabActivity.class.getSimpleName();
	
	/**
	 * Intent extra naming a child screen to open once the tabs resume; onResume acts only on the
	 * value "EditCreditCardDetailsActivity" and then clears it.
	 */
	public static final String TAB_CHILD = "TAB_CHILD";
	/**
	 * Intent extra holding the index of the tab to select at launch; when it is absent, HOME_TAB
	 * is used.
	 */
	public static final String LAUNCH_TAB = "LaunchTab";
	
	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog; they must
	 * stay distinct because the framework caches one dialog per id.
	 */
	private static final int PROMPT_DIALOG = 1;
	private static final int CANCEL_DIALOG = 2;
	private static final int ONAPPROACH_DIALOG = 3;
	private static final int ONACCEPT_DIALOG = 4;
	private static final int DISCLAIMER_DIALOG = 5;
	private static final int TERMSANDCONDITION_DIALOG = 6;
	private static final int ERROR_DIALOG = 7;
	
	/**
	 * Tab indexes follow the order of the setupTab calls in initialiseTabs: home 0, history 1,
	 * share 2, settings 3.
	 */
	public static final int HOME_TAB = 0;
	public static final int SETTINGS_TAB = 3;
	
	private TabHost _LoggedInTabHost = null;
	/**
	 * Index of the tab that onResume selects; onTabChanged keeps it in step with the user's
	 * choice, so a resume returns to the last tab used.
	 */
	private int _ActiveTab = HOME_TAB;
	/**
	 * Badge on the History indicator showing how many active bookings are not in the future;
	 * onChange shows, updates and hides it.
	 */
	private BadgeView currentBookingsBadge;
	
	/**
	 * Value of the TAB_CHILD extra; onResume empties it once handled, so later resumes do not open
	 * the screen again.
	 */
	private String launchChildActivity;
	
	/**
	 * Created in onResume and released and set to null in onPause; every use checks for null
	 * first.
	 */
	private MediaPlayer _OnAcceptPlayer;
	private MediaPlayer _OnApproachPlayer;
    
	/**
	 * Title and message pairs read by onCreateDialog; each pair is written just before its
	 * showDialog call.
	 */
	private String _OnAcceptPopupDialogTitle;
	private String _OnAcceptPopupDialogMsg;
	
	private String _OnApproachPopupDialogTitle;
	private String _OnApproachPopupDialogMsg;

	private String _OnAutoCancelledPopupDialogTitle;
    private String _OnAutoCancelledPopupDialogMsg;
    
    private String _OnPromptToCancelPopupDialogTitle;
    private String _OnPromptToCancelPopupDialogMsg;
    
    private String _DisclaimerPopupDialogMsg;
    private String _TermNConditionsPopupDialogMsg;
    
    private String _ErrorPopupDialogMsg;
    
    /**
     * One toast is reused for every status update; showToastWith gives it a fresh view before each
     * show.
     */
    private Toast _StatusToast;
    
    private Injector baseApplicationInjector;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first so that getTabHost can find the tab host inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabactivity_taxi_booker);
        baseApplicationInjector = RoboGuice.getBaseApplicationInjector(getApplication());
        initialiseToasts();
        initialiseTabs();
        // Only stored here; onResume applies it with setCurrentTab after the tabs exist.
        _ActiveTab = getIntent().getIntExtra(LAUNCH_TAB, HOME_TAB);
        launchChildActivity = getIntent().getStringExtra(TAB_CHILD);
    }

    private void checkForCrashes() {
        // Registers the crash reporter with the app id from resources; onResume calls this, so it
        // runs on every resume.
        CrashManager.register(this, getString(R.string.hockey_app_id));
    }
    
	private void initialiseToasts() {
		// The toast is built without a view, so it must not be shown before showToastWith sets
		// one.
		_StatusToast = new Toast(this);
		_StatusToast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		_StatusToast.setDuration(Toast.LENGTH_LONG);
	}

	private void initialiseTabs()
    {
    	// Tabs are added in a fixed order, and that order defines the indexes used by HOME_TAB,
    	// SETTINGS_TAB and the ActivityTabType ordinals; each title also becomes the tab id.
    	_LoggedInTabHost = getTabHost();
    	
    	//Home
    	setupTab(getString(R.string.title_activity_create_booking), new Intent().setClass(this, Home.class),R.drawable.home );
    
    	// Bookings
    	setupTab(getString(R.string.title_activity_history), new Intent().setClass(this, History.class),R.drawable.clock);

         // Share group
        setupTab(getString(R.string.title_activity_share), new Intent(this, ShareGroup.class), R.drawable.icn_share);
        
        //Start Settings
        setupTab(getString(R.string.title_activity_settings), new Intent().setClass(this, Settings.class),R.drawable.gear );
        
        // onTabChanged keeps _ActiveTab matched to the tab the user selects.
        _LoggedInTabHost.setOnTabChangedListener(this);
        
        TabWidget tabWidget = _LoggedInTabHost.getTabWidget();
        
        // The badge is attached to tab widget child 1, which exists only after the History tab has
        // been added above.
        setBookingsBadge(tabWidget);  
        
        // One touch listener goes on each tab indicator; after the four setupTab calls, childCount
        // is 4.
        setOnTouchListenersForAllTabs(tabWidget, tabWidget.getChildCount());
        
    }

    private void setBookingsBadge(TabWidget tabWidget) {
    	currentBookingsBadge = new BadgeView(this, tabWidget, 1);
        currentBookingsBadge.setBadgePosition(2);
        currentBookingsBadge.setBadgeMargin(15);
	}

	private void setOnTouchListenersForAllTabs(TabWidget tabWidget, int tabsCount){
    	
    	// A separate listener is created per tab; each compares its own view's tag against the
    	// selected tab tag when touched.
    	for(int I=0;I<tabsCount;I++)
    	{
    		final View tab = tabWidget.getChildAt(I);
        	
        	tab.setOnTouchListener(new View.OnTouchListener(){
        	    
        	    @Override
        	    public boolean onTouch(View v, MotionEvent event) {
        	  
	        	    	// Only the finger-lift event is acted on, so one tap resets a tab at most
	        	    	// once.
	        	    	if(event.getAction()==MotionEvent.ACTION_UP)
	        	        {
	          	            // setupTab uses the title both as the tab spec tag and as the
	          	            // indicator view's tag, so equal strings mean the touched tab is
	          	            // already selected.
	          	            String CurrentSelectedTag = _LoggedInTabHost.getCurrentTabTag();
	        	            
	        	            String CurrentTag = (String)v.getTag();
	        	            
	        	            // tapping the already selected tab returns it to its root screen
	        	            if(CurrentSelectedTag.equals(CurrentTag))
	        	            {
	        	            	
	        		            // The current local activity is the activity group hosting the
	        		            // selected tab, so each of the four group classes is tested and
	        		            // cast in turn.
	        		            LocalActivityManager LActivityManager = getLocalActivityManager();
	        		    		Activity CurrentActivity = LActivityManager.getCurrentActivity();
	        		    		
	        		    		if(CurrentActivity instanceof Home)
	        		    		{
	        		    			((Home)CurrentActivity).finishAllExceptRoot();
	        		    		}
	        		    		else if(CurrentActivity instanceof History)
	        		    		{
	        		    			((History)CurrentActivity).finishAllExceptRoot();
	        		    		}
	        		    		else if(CurrentActivity instanceof ShareGroup)
	        		    		{
	        		    			((ShareGroup)CurrentActivity).finishAllExceptRoot();  
	        		    		}
	        		    		else if(CurrentActivity instanceof Settings)
	        		    		{
	        		    			((Settings)CurrentActivity).finishAllExceptRoot();  
	        		    		}
	        	            }
	        	        }
        	  
        	        // Returning false leaves the event unconsumed, so the tab widget still handles
        	        // the same tap normally.
        	        return false;
        	    }
        	});
    	}
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Each resume re-enables the automatic jump to the booking map; viewBookingOnMap turns it
    	// off after one jump, and onChange turns it off when no active bookings exist.
    	setShowActiveBookingMap(true);
    	// Restores the tab chosen at launch or last selected by the user.
    	_LoggedInTabHost.setCurrentTab(_ActiveTab);
    	
    	TaxiBookerModel Model = TaxiBookerModel.instance();
    	
    	// MediaPlayer.create returns null when creation fails, which is why every later use checks
    	// for null.
    	_OnAcceptPlayer = MediaPlayer.create(this, R.raw.cheers);
    	_OnApproachPlayer = MediaPlayer.create(this, R.raw.horn);
    	
    	// Foreground mode is entered and this activity is registered for each model event; onPause
    	// undoes most of these registrations in the same order.
    	Model.enteredInForegroundMode();
    	Model.addBookingHistoryChangeListener(this);
        Model.scheduleNextUpdate();
        Model.setOnCompleteListener(this);
        Model.setAutoCancelledBookingListener(this);
        Model.setPromptToCancelBookingListener(this);
        Model.setOnApproachListener(this);
        Model.setOnAcceptListener(this);
        Model.setLoginStateChange(this);
        Model.setCloseAppListener(this);
        Model.setOnDuplicateBookingListener(this);
        Model.setOnHailEditBookingDoneListener(this);
        Model.setConfigrationListsner(this);
        // Configuration is fetched only while the disclaimer or the terms are still unaccepted;
        // the texts come back through onConfigurationChange, not through this empty callback.
        if (!Model.disclaimerAccepted() || !Model.termsAndConditionsAccepted()) {
        	Model.retrieveConfiguration(new GenericCallback() {
        		@Override
        		public void execute() {
        		}
        	});
        }
        
        // Move to the edit credit card details if flag is set!!
        if("EditCreditCardDetailsActivity".equals(launchChildActivity) && 
           Model.getAcl().creditCardBookingsEnabled()) {
        	// Reached only when the launch intent named the credit card screen and the ACL allows
        	// card bookings; the model's registered listener performs the move, and the flag is
        	// emptied afterwards so it happens once.
        	Log.d(TAG, "\n\nmoving to EditCreditCardDetailsActivity after registration!!");
        	moveToEditCreditCardDetailsScreen();
        	// clear the value!!!
        	launchChildActivity = "";
        }
        // Crash reporting is registered on every resume, after the model listeners.
        checkForCrashes();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the card scan request code is handled here; the result code and data are passed to
		// the model as received, whether or not the scan succeeded.
		super.onActivityResult(requestCode, resultCode, data);
		
		// result of the credit card scan
		if (requestCode == EditCreditCardDetailsActivity.SCAN_CC_REQUEST_CODE) {
			TaxiBookerModel.instance().receivedScannedCreditCardInfo(resultCode, data);
		}
	}

	@Override
    public void onPause()
    {
    	super.onPause();
    	
    	TaxiBookerModel Model = TaxiBookerModel.instance();
    	
    	try
    	{
	    	// Each player is stopped if it is still playing, then released and set to null, so
	    	// handlers skip playback until onResume creates new players; any media player
	    	// exception is swallowed so the unregistering below still runs.
	    	if(_OnAcceptPlayer!=null)
	    	{
	    		if(_OnAcceptPlayer.isPlaying())
		    		_OnAcceptPlayer.stop();
	    		
	    		_OnAcceptPlayer.release();
	    		_OnAcceptPlayer = null;
	    	}
	    	
	    	if(_OnApproachPlayer!=null)
	    	{
	    		if(_OnApproachPlayer.isPlaying())
	    			_OnApproachPlayer.stop();
	    		
	    		_OnApproachPlayer.release();
	    		_OnApproachPlayer = null;
	    	}
    	}
    	catch(Exception e)
    	{
    		// just in case media players cause failures
    	}
    	
    	// Background mode is entered and the event listeners registered in onResume are cleared,
    	// so these alerts stop reaching a paused screen.
    	Model.enteredInBackgroundMode();
        Model.removeBookingHistoryChangeListener(this);
        Model.scheduleNextUpdate();
        Model.setAutoCancelledBookingListener(null);
        Model.setPromptToCancelBookingListener(null);
        Model.setOnApproachListener(null);
        Model.setOnAcceptListener(null);
        Model.setOnCompleteListener(null);
        Model.setLoginStateChange(null);
        Model.removeConfigurationListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tabactivity_taxi_booker, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
    
    /**
     * Dialogs come from the legacy showDialog cache: each one is built only once per id, so the
     * title and message fields must be set before showDialog; the booking alerts remove theirs
     * first, so each is built with the booking it tells of.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Unknown ids fall through to the default case and return null, so no dialog is shown.
    	Dialog Dlg=null;
    	switch (id) 
    	{
        // Prompt-to-cancel alert; its title and message are set by onPromptToCancelBooking.
        case PROMPT_DIALOG:
        {
            CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(_OnPromptToCancelPopupDialogTitle)
            					.setMessage(_OnPromptToCancelPopupDialogMsg)
	        				    .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
			        					@Override
										public void onClick(DialogInterface dialog,int which) {
			        						dialog.dismiss();
			        					}
	        				    	});

            Dlg = CustomBuilder.create();
            break;
        }
        // Auto-cancel alert; its title and message are set by onAutoCancelledBooking.
        case CANCEL_DIALOG: 
        {

            CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(_OnAutoCancelledPopupDialogTitle)
                           .setMessage(_OnAutoCancelledPopupDialogMsg)
	        				   .setOkButton ( R.string.ok, new DialogInterface.OnClickListener() {
			        					@Override
										public void onClick(DialogInterface dialog,int which) {
			        							dialog.dismiss();
			        					}
	        								});
            Dlg = CustomBuilder.create();
            break;
        }
        case ONAPPROACH_DIALOG: 
        {
            CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(_OnApproachPopupDialogTitle)
            						.setMessage(_OnApproachPopupDialogMsg)
	        					   .setOkButton (R.string.ok, new DialogInterface.OnClickListener() {
			        					@Override
										public void onClick(DialogInterface dialog,int which) {
			        						
			        						try
			        						{
				        						// Pressing OK also silences the approach sound if it
				        						// is still playing; a media player failure must not
				        						// stop the dialog from being dismissed.
				        						if(_OnApproachPlayer != null && _OnApproachPlayer.isPlaying())
				        						{
				        							_OnApproachPlayer.stop();
				        						}
			        						}
			        						catch(Exception e)
			        						{
			        							// just in case media player fails
			        						}

			        						dialog.dismiss();
			        					}
	        					   });
            Dlg = CustomBuilder.create();
            break;
        }
        case ONACCEPT_DIALOG: 
        {
            CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(_OnAcceptPopupDialogTitle)
            					.setMessage(_OnAcceptPopupDialogMsg)
	        					.setOkButton ( R.string.ok, new DialogInterface.OnClickListener() {
			        					@Override
										public void onClick(DialogInterface dialog,int which) {
			        						
			        						try
			        						{
				        						// Pressing OK also silences the accept sound if it
				        						// is still playing, with the same guard as the
				        						// approach dialog.
				        						if(_OnAcceptPlayer != null && _OnAcceptPlayer.isPlaying())
				        						{
				        							_OnAcceptPlayer.stop();
				        						}
			        						}
			        						catch(Exception e)
			        						{
			        							// just in case media player fails
			        						}

			        						dialog.dismiss();
			        					}
	        					            });
            Dlg = CustomBuilder.create();
            break;
        }
        case DISCLAIMER_DIALOG: 
        {
        	CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(R.string.disclaimer)
                        .setMessage(_DisclaimerPopupDialogMsg)
                        .setOkButton (R.string.ok, new DialogInterface.OnClickListener() {
				        				@Override
				        				public void onClick(DialogInterface dialog,int which) {
				        					// Pressing OK records acceptance in the model; once
				        					// the disclaimer and the terms are both accepted,
				        					// onResume stops fetching configuration.
				        					TaxiBookerModel.instance().setDisclaimerAccepted(true);
				        					dialog.dismiss();
				        				}
                        			});
            Dlg = CustomBuilder.create();
            break;
        }
        case TERMSANDCONDITION_DIALOG: 
        {
        	CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(R.string.terms_and_conditions)
            			.setMessage(_TermNConditionsPopupDialogMsg)
	        				  .setOkButton (R.string.ok, new DialogInterface.OnClickListener() {
						        				@Override
						        				public void onClick(DialogInterface dialog,int which) {
						        					// Pressing OK records acceptance of the terms in the
						        					// model.
						        					TaxiBookerModel.instance().setTermsAndConditionsAccepted(true);
						        					dialog.dismiss();
						        				}
	        								});
            Dlg = CustomBuilder.create();
            break;
        }
        case ERROR_DIALOG:
        {
        	// Shows the configuration error message stored by onConfigurationChange.
        	CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(this);
            CustomBuilder.setTitle(R.string.terms_and_conditions)
            			.setMessage(_ErrorPopupDialogMsg)
	        				  .setOkButton (R.string.ok, new DialogInterface.OnClickListener() {
						        				@Override
						        				public void onClick(DialogInterface dialog,int which) {
						        					dialog.dismiss();
						        				}
	        								});
            Dlg = CustomBuilder.create();
            break;
        }
        default:
        {
            break;
        }
    	}

    	return Dlg;
    }
    
	@Override
	public void onTabChanged(String tabId) {
		
		// Tab ids are the titles given in setupTab, so they are compared with the same strings;
		// any id not matched maps to Settings, and each ordinal must equal that tab's position.
		if(TextUtils.equals(tabId,getString(R.string.title_activity_create_booking)))
		{
			_ActiveTab = ActivityTabType.Home.ordinal();
		}
		else if(TextUtils.equals(tabId,getString(R.string.title_activity_history)))
		{
			_ActiveTab = ActivityTabType.History.ordinal();
		}
		else if(TextUtils.equals(tabId,getString(R.string.title_activity_share)))
		{
			_ActiveTab = ActivityTabType.Share.ordinal();
		}
		else
		{
			_ActiveTab = ActivityTabType.Settings.ordinal();
		}
	}
	
	private void setupTab(final String title, final Intent intent, final int iconResourceId)
    {
        // The indicator view is tagged with the title so the touch listeners can compare it with
        // the current tab tag.
        View tabview = createTabView(_LoggedInTabHost.getContext(), title,iconResourceId);
        
        tabview.setTag(title);
        
        // The title also serves as the tab spec tag, and the intent content makes each tab run its
        // activity group inside the local activity manager.
        TabHost.TabSpec setContent = _LoggedInTabHost.newTabSpec(title).setIndicator(tabview).setContent(intent);
        _LoggedInTabHost.addTab(setContent);
    }
	
	private View createTabView(final Context context, final String text, int iconResourceId) {
	    // The indicator layout is inflated with no parent; TabHost attaches it when the tab is
	    // added.
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_background, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    ImageView iv=(ImageView) view.findViewById(R.id.tabsIcon);
	    iv.setImageDrawable(getResources().getDrawable(iconResourceId));
	    return view;
	}
	
    private boolean showActiveBookingMap() {
    	// The flag is kept in the model singleton, so it outlives this activity instance.
    	return TaxiBookerModel.instance().isShowBookingOnMap();
	}

	private void setShowActiveBookingMap(boolean value) {
		TaxiBookerModel.instance().setShowBookingOnMap(value);
	}
    
    @Override
	public void onApproachDistance(final Booking booking,final String distanceToTaxi)
	{
    	// The sound plays only if the ACL allows approach sounds and the player exists; the dialog
    	// is removed before it is shown so it is rebuilt with this booking's text instead of the
    	// cached earlier text.
    	runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final TaxiBookerModel taxiBookerModel = TaxiBookerModel.instance();
				try
				{
					Acl acl = taxiBookerModel.getAcl();
					if (acl.soundOnApproachEnabled() && _OnApproachPlayer != null) {
						_OnApproachPlayer.start();
					}
				}
				catch(Exception ex)
				{
					Log.i(TaxiBookerTabActivity.TAG, "Error playing onApproach sound", ex);
				}
				
		    	// The title takes the booking id, and the message takes the taxi's title and the
		    	// distance string as given.
		    	_OnApproachPopupDialogTitle = String.format(getString(R.string.booking_s_taxi_on_approach), booking.bookingId());
		    	_OnApproachPopupDialogMsg = String.format(getString(R.string.your_taxi_is_m_away), booking.taxi().title(), distanceToTaxi);
				removeDialog (ONAPPROACH_DIALOG);
				showDialog (ONAPPROACH_DIALOG);
			}
    		
    	});
	}
	
	@Override
	public void onAccept(final Booking booking, final BookingTaxi taxi)
	{
		// Follows the same pattern as onApproachDistance: optional accept sound, then a rebuilt
		// dialog naming the booking and the accepting taxi.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final TaxiBookerModel taxiBookerModel = TaxiBookerModel.instance();
				try
				{
					Acl acl = taxiBookerModel.getAcl();
					if (acl.soundOnAcceptEnabled() && _OnAcceptPlayer != null) {
						_OnAcceptPlayer.start();
					}
				}
				catch(Exception ex)
				{
					Log.i(TaxiBookerTabActivity.TAG, "Error playing onAccept sound.", ex);
				}
				
		    	_OnAcceptPopupDialogTitle = String.format(getString(R.string.booking_accepted), booking.bookingId());
		    	_OnAcceptPopupDialogMsg = String.format(getString(R.string.your_taxi_is), taxi.title());
				removeDialog (ONACCEPT_DIALOG);
				showDialog (ONACCEPT_DIALOG);
			}
			
		});
	}
	
	@Override
	public void onComplete(Booking booking) {
		// The message is built before posting to the UI thread; this dialog is created fresh on
		// each call rather than cached by id.
		final String message = String.format("Booking %d Completed",booking.bookingId());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CustomDialog.Builder dialogBuilder=new CustomDialog.Builder(TaxiBookerTabActivity.this);
	
				dialogBuilder.setMessage(message);
				// This button uses the cancel label and only dismisses the dialog; the second
				// button opens trip rating.
				dialogBuilder.setOkButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} );
				dialogBuilder.setSecondOtherButton(R.string.btn_rate_this_trip, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is dismissed before the tab switch so it does not stay over
						// the History screen.
						moveToRateThisTripScreen();
					}
				});
				dialogBuilder.create().show();
			}
		});		
	}
	
	
	private void moveToRateThisTripScreen() {
		// If no active-booking listener is registered in the model, nothing happens, including the
		// tab switch.
		if(TaxiBookerModel.instance().showActiveBookingListener() != null)
		{
			switchToHistoryTab();
			TaxiBookerModel.instance().showActiveBookingListener().rateThisTrip();
		}
	}
	
	private void moveToEditCreditCardDetailsScreen() {
		// If no listener is registered, nothing happens, but onResume still empties the launch
		// flag.
		ICaptureCreditCardDetailsListener captureCreditCardDetailsListener = TaxiBookerModel.instance().captureCreditCardDetailsListener();
		if(captureCreditCardDetailsListener != null) {
			captureCreditCardDetailsListener.moveToEditCreditCardDetailsScreen();
		}
	}
	
	@Override
	public void onPromptToCancelBooking(final Booking booking)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final TaxiBookerModel Model = TaxiBookerModel.instance();
				// The prompt message uses the prompt-cancel distance from the remote settings,
				// while the auto-cancel message uses the auto-cancel distance with the same string
				// resource.
				_OnPromptToCancelPopupDialogTitle = String.format(getString(R.string.booking_cancel_prompt_forground_title),  booking.bookingId());
				_OnPromptToCancelPopupDialogMsg = String.format(getString(R.string.booking_cancel_forground_desc), Model.remoteSettings().metresMovedFromPickupBeforePromptCancel());
				removeDialog (PROMPT_DIALOG);
				showDialog (PROMPT_DIALOG);
			}
			
		});
	}
	
	@Override
	public void onAutoCancelledBooking(final Booking booking)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final TaxiBookerModel Model = TaxiBookerModel.instance();
				_OnAutoCancelledPopupDialogTitle = String.format(getString(R.string.booking_d_autocancelled),  booking.bookingId());
				_OnAutoCancelledPopupDialogMsg = String.format(getString(R.string.booking_cancel_forground_desc), Model.remoteSettings().metresMovedFromPickupBeforeAutoCancel());
				removeDialog (CANCEL_DIALOG);
				showDialog (CANCEL_DIALOG);
			}
			
		});
	}
	
	@Override
	public void onConfigurationChange(final String disclaimer, 
									  final String termsAndConditions, 
									  final String errorMessage)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// A non-null error message wins and the disclaimer and terms are ignored; a null
				// text leaves the stored message unchanged, and an empty text is stored but shows
				// no dialog.
				if(errorMessage== null)
				{
					if(disclaimer != null)
					{
						_DisclaimerPopupDialogMsg = disclaimer;
						if(!TextUtils.isEmpty(_DisclaimerPopupDialogMsg)) showDialog (DISCLAIMER_DIALOG);
					}
					
					if(termsAndConditions != null)
					{
						_TermNConditionsPopupDialogMsg = termsAndConditions;
						// The disclaimer and the terms can both be shown from one call, since each
						// id has its own dialog.
						if(!TextUtils.isEmpty(_TermNConditionsPopupDialogMsg)) showDialog (TERMSANDCONDITION_DIALOG);
					}
				}
				else
				{
					_ErrorPopupDialogMsg = errorMessage;
					showDialog (ERROR_DIALOG);
				}
				
			}
			
		});
	}
	
	@Override
	public void onEnterBackgroundMode()
	{
		
	}
	
	@Override
	public void onChange(final BookingHistory bookingHistory, final boolean overrideChange) {
		// Every history update recounts the badge; the map jump and the toast use only one chosen
		// booking.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			
				if(activeBookingsExist(bookingHistory)) {
					final BookingArray activeBookings = bookingHistory.activeBookings();
		        	final int numActiveBookings = activeBookings.size();

		        	// count the bookings that are not in the future
		        	int numberOfCurrentBookings = 0;
		    		// For example, three active bookings with one in the future give a badge of 2.
		    		for(int i=0;i < numActiveBookings; i++){
		    			if (!activeBookings.get(i).isInFuture())
		    				numberOfCurrentBookings++;
		    		}
		    		
		    		// show and hide run only when the visibility actually changes, while the text
		    		// is updated every time.
		    		if (numberOfCurrentBookings > 0){ 
		    			if (!currentBookingsBadge.isShown()) {
		    				currentBookingsBadge.show();
		    			}

		    			currentBookingsBadge.setText(String.valueOf(numberOfCurrentBookings));
		    		} else {
		    			if (currentBookingsBadge.isShown()) {
		    				currentBookingsBadge.hide();
		    			}
		    		}
			        
			        Booking ActiveBooking = null;
			        
			        // The scan runs from last to first and picks the last booking not in the
			        // future, or the very last one when overrideChange is true; for example, with
			        // [A current, B future] the choice is A, or B when overrideChange is true.
			        for(int i=numActiveBookings-1; i>=0; i--)
		        	{
		                Booking candidateBooking = activeBookings.get(i);
		        		if (overrideChange || candidateBooking.isInFuture() == false) {
		        			ActiveBooking = candidateBooking;
		        			break;
		        		}
		        	}
			        
			        // When every booking is in the future and overrideChange is false, the badge
			        // is updated but no map jump or toast happens.
			        if (ActiveBooking == null) return;

			        JSONObjectEx FrozenStatusDict = ActiveBooking.frozenStatusUpdate();
			        
			        String StatusDetail="";
			        
			        // A missing frozen status, or one without "StatusDetail", leaves the detail
			        // empty, so no toast is shown.
			        if(FrozenStatusDict!=null)
			        	StatusDetail = FrozenStatusDict.optString("StatusDetail", "");

			    	
			        // The map is shown at most once per resume, because viewBookingOnMap clears
			        // the flag first.
			        if(showActiveBookingMap()){
			        	viewBookingOnMap(ActiveBooking);
			        }
			        
			        if(!TextUtils.isEmpty(StatusDetail)){
			        	// For example, booking 17 with the detail "Arriving" gives "Booking # 17"
			        	// and "Arriving" on two lines.
			        	String statusMessage = String.format("Booking # %s\n%s", ActiveBooking.bookingId(), StatusDetail);
				        showToastWith(statusMessage);
			        }
		    	}
		    	else {
		    		// With no active bookings the map jump is disabled, so a booking that appears
		    		// later does not switch tabs until the next onResume.
		    		setShowActiveBookingMap(false);
		    		if (currentBookingsBadge.isShown()) {
		    			currentBookingsBadge.hide();
		    		}
		    	}
			}
		});
	}

	private void viewBookingOnMap(Booking activeBooking) {
		// The flag is cleared before switching so that later history updates do not keep pulling
		// the user back to the map.
		setShowActiveBookingMap(false);
		switchToHistoryTab();
		
		if(TaxiBookerModel.instance().showActiveBookingListener() != null){
			TaxiBookerModel.instance().showActiveBookingListener().showMap(activeBooking);
		}
	}

	private void showToastWith(final String statusDetail) {
		LayoutInflater ToastInflator = getLayoutInflater();
       
        // The toast layout is inflated fresh for each message, with this activity's toast root
        // view as its parent.
        View ToastLayout = ToastInflator.inflate(R.layout.update_message_toast,(ViewGroup)findViewById(R.id.update_toast_root));
        
        TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
        ToastText.setText(statusDetail);
        
        _StatusToast.setView(ToastLayout);
        _StatusToast.show();
	}
	
	private void switchToHistoryTab() {
		// History's index, from the order of the setupTab calls in initialiseTabs.
		if(_LoggedInTabHost.getCurrentTab() != ActivityTabType.History.ordinal())
			_LoggedInTabHost.setCurrentTab(ActivityTabType.History.ordinal());
		
		// After the switch, the current local activity is the History group; the cast depends on
		// History sitting at that tab index.
		LocalActivityManager localActivityManager = getLocalActivityManager();
		Activity currentActivity = localActivityManager.getCurrentActivity();
		((History)currentActivity).finishAllExceptRoot();
	}

	
	private void switchToSettingsTab() {
		// Selects Settings if needed, then resets its group to the root screen; the cast depends
		// on SETTINGS_TAB hosting Settings.
		if(_LoggedInTabHost.getCurrentTab() != SETTINGS_TAB)
			_LoggedInTabHost.setCurrentTab(SETTINGS_TAB);
		
		LocalActivityManager LActivityManager = getLocalActivityManager();
		Activity CurrentActivity = LActivityManager.getCurrentActivity();
		((Settings)CurrentActivity).finishAllExceptRoot();
	}
	
	private void switchToHomeTab() {
		// Selects Home if needed, then resets its group to the root screen; the cast depends on
		// HOME_TAB hosting Home.
		if(_LoggedInTabHost.getCurrentTab()!= HOME_TAB)
			_LoggedInTabHost.setCurrentTab(HOME_TAB);
		
		LocalActivityManager LActivityManager = getLocalActivityManager();
		Activity CurrentActivity = LActivityManager.getCurrentActivity();
		((Home)CurrentActivity).finishAllExceptRoot();
	}
	
	private boolean activeBookingsExist(final BookingHistory bookingHistory) {
		// Short-circuiting makes a null history or a null list count as having no active bookings,
		// as does an empty list.
		return (bookingHistory != null) && 
			   (bookingHistory.activeBookings() != null) && 
			   (bookingHistory.activeBookings().size() > 0);
	}
	
	@Override
	public void onLogout() {
		// Finishing triggers onPause, which clears the listeners that onResume registered.
		this.finish();
	}
	
	@Override
	public void onClose() {
		this.finish();
	}

	@Override
	public void onDuplicate(Booking booking) {
		// The History group is reset to its root, then the registered listener receives the
		// booking for review; with no listener, only the tab switch happens.
		switchToHistoryTab();
		
		if(TaxiBookerModel.instance().showActiveBookingListener() != null){
			TaxiBookerModel.instance().showActiveBookingListener().duplicateBookingForReview(booking);
		}
	}

	@Override
	public void onEditBookingDone(BookingRequestInfo bookingRequestInfo) {
		// The Home group is reset to its root first, then the review is shown through Home's
		// static instance.
		switchToHomeTab();
		Home.instance.showBookingReview(bookingRequestInfo);
	}
	
}
