/*
 * Shows one taxi booking as a table of cells and lets the user edit a new booking, submit it,
 * cancel it, duplicate it or watch it on a map. Editing works by starting child activities inside
 * the activity group. Each child gets the name of a public method of this class in its
 * "FinishHandler" extra, and that method writes the result into _Booking and calls
 * group().finishExcept(activityId()). enableButtons redraws every cell from _Booking, the
 * booking's status and the remote settings; it runs on resume, after remote replies and on status
 * changes. Replies from TaxiBookerModel and booking listeners are moved onto the UI thread with
 * runOnUiThread before they touch views or dialogs. Whenever _Booking is replaced, the status
 * listener is moved from the old object to the new one and the booking-id cell is bound again.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.booking.AccountActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.RemarksActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.TipActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.VehicleActivity;
import com.obdezo.taxibooker.activities.loggedin.booking.WhenActivity;
import com.obdezo.taxibooker.activities.loggedin.settings.AddFavouriteActivity;
import com.obdezo.taxibooker.bitskillz.maps.ShowMapActivity;
import com.obdezo.taxibooker.bitskillz.maps.ViewBookingOnMapActivity;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IBookingIdStatusCellUpdateListener;
import com.obdezo.taxibooker.interfaces.IBookingResult;
import com.obdezo.taxibooker.interfaces.IBookingStatusChange;
import com.obdezo.taxibooker.interfaces.IEstimateFareCellUpdateListsner;
import com.obdezo.taxibooker.interfaces.IEstimateFareResultListsner;
import com.obdezo.taxibooker.interfaces.IValidateRCCIResult;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Booking;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.BookingLocation;
import com.obdezo.taxibooker.model.BookingPaymentMethod;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.BookingStatus;
import com.obdezo.taxibooker.model.BookingStatusEnum;
import com.obdezo.taxibooker.model.BookingTaxi;
import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.model.TipInfo;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.AvailablePaymentMethods;
import com.obdezo.taxibooker.ui.BookingIdStatusTableCell;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.EstimateFareButton;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.PaymentMethodCell;
import com.obdezo.taxibooker.ui.ToggleTableCell;
import com.obdezo.taxibooker.ui.TwoColsSwitchButtonTableCell;
import com.obdezo.taxibooker.ui.TwoColsTableCell;
import com.obdezo.taxibooker.ui.VehicleTypeCell;
import com.obdezo.taxibooker.web.service.booking.CancelBookingResponse;
import com.obdezo.taxibooker.web.service.booking.CreateBookingResponse;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;
import com.obdezo.taxibooker.web.service.payment.ValidateRCCIResponse;
import com.obdezo.taxibooker.widget.TextViewEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Acts as listener for the booking's status changes, for the booking-id cell and for the fare
 * estimate button. Each of those callbacks that touches a view posts its work through
 * runOnUiThread, because the notifications can arrive off the UI thread.
 */
public class BookingActivity extends ActivityEx implements IBookingStatusChange, IBookingIdStatusCellUpdateListener, IEstimateFareCellUpdateListsner, IEstimateFareResultListsner  {
	
	/**
	 * Ids passed to showDialog/onCreateDialog. Those whose text changes are removed before they are
	 * shown, so onCreateDialog builds them anew and reads the text from fields at that time.
	 */
	private static final int _CREATED_BOOKING_DIALOG     = 21;
	private static final int _CREATED_BOOKING_ERROR_DIALOG = 22;
	private static final int _CANCELLED_BOOKING_DIALOG = 23;
	private static final int _CANCELLED_BOOKING_ERROR_DIALOG = 24;
	private static final int _ESTIMATE_FARE_DIALOG = 25;
	/**
	 * Card-verification failure dialog. It shows _PopupDialogMsg and offers to pay by cash instead
	 * or to update the card.
	 */
	private static final int _RCCI_VALIDATION_FAILED = 26;

	/**
	 * Message for the creation or cancellation error dialogs. It must be set before showDialog,
	 * which shows it as given.
	 */
	private String _ErrDlgMsg;
	/**
	 * Text for the card-verification failure dialog. It is written by the verifyRCCI callbacks
	 * just before removeDialog and showDialog, so the rebuilt dialog picks it up.
	 */
	private String _PopupDialogMsg;
	/**
	 * Shows the booking id and status. setBooking is called again every time _Booking is replaced,
	 * so the cell follows the current object.
	 */
	private BookingIdStatusTableCell _BookingIdCell;
	/**
	 * Read-only payment summary for bookings that are no longer new; new bookings use the editable
	 * _PaymentMethodCell instead.
	 */
	private TwoColsTableCell _PastPaymentMethodCell;
	private ToggleTableCell _EOACell;	
	private TwoColsTableCell _COACell;
	private TwoColsTableCell _TipCell;
	/**
	 * Read-only vehicle name for bookings that are no longer new; new bookings use the radio group
	 * in _VehicleCell.
	 */
	private TwoColsTableCell _PastVehicleCell;
	private VehicleTypeCell _VehicleCell;
	/**
	 * Switch where off means "now" and any other choice means "later" (see _OnWhenChange).
	 */
	private TwoColsSwitchButtonTableCell _BookingWhenCell;
	/**
	 * Switch where off means a house (business name cleared) and any other choice asks for a
	 * building name; it is shown only for directory-address or favourite pickups.
	 */
	private TwoColsSwitchButtonTableCell _BuildingTypeCell;
	private TwoColsTableCell _PickupCell;
	private TwoColsTableCell _DestinationCell;
	private EstimateFareButton _EstimateFareCell;
	private TwoColsTableCell _RemarkCell;	
	private PaymentMethodCell _PaymentMethodCell;
	/**
	 * The booking on screen. It is replaced after a successful create, by duplicateBooking and by
	 * autoCancelBooking, and it is read by nearly every method here.
	 */
	private Booking _Booking;
	/**
	 * Public no-argument method on the calling activity, found by getFinishHandler and invoked on
	 * back or discard. It stays null when no handler name was passed or the lookup failed.
	 */
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;
	/**
	 * Once a cancel has been started, OnStatusChange stops refreshing the screen until the cancel's
	 * reply has been handled. The cancel callback owns the update and any dialog.
	 */
	private boolean _CancelButtonPressed;
	/**
	 * Payment radio choice that enableButtons checks again on each redraw of a new booking. It
	 * starts as Cash, and Account is stored only after AccountActivity returns with isDone.
	 */
	private BookingPaymentMethod _DraftPaymentMethod = BookingPaymentMethod.Cash;
       	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_booking);
		
		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);
		
		// The launching intent must carry the "ParentTab" ordinal and a "Booking" extra;
		// getExtras() is dereferenced without a check.
		Intent Sender = getIntent();
				
		// The stored ordinal is mapped back through ActivityTabType.values(), so it must be a
		// valid index into that array.
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		
		_Booking = (Booking) Sender.getExtras().get("Booking");
		// Paired with the removal in onDestroy; every later replacement of _Booking moves this
		// registration as well.
		_Booking.addBookingStatusChangeListener(this);
		// getFinishHandler also sets _CallBackActivity, which is the object the handler is later
		// invoked on.
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		
		String PrevTitle = group().getPreviosActivityTitle();
		Button BackButton = (Button)findViewById(R.id.back_button);
		BackButton.setText(PrevTitle);
		
		TextViewEx BookTaxiBtn = (TextViewEx)findViewById(R.id.book_btn);
		// Registering the book button lets bookTaxiClicked open the confirmation context menu; the
		// booking is submitted only from that menu.
		registerForContextMenu(BookTaxiBtn);
				
		_BookingIdCell = (BookingIdStatusTableCell) findViewById(R.id.bookingid);		
		_BookingIdCell.setBooking(_Booking,this);
	
		_BookingWhenCell = (TwoColsSwitchButtonTableCell) findViewById(R.id.bookingwhen);
		_BuildingTypeCell = (TwoColsSwitchButtonTableCell) findViewById(R.id.buildingType);
		_PickupCell = (TwoColsTableCell) findViewById(R.id.pickup);
		_DestinationCell = (TwoColsTableCell) findViewById(R.id.destination);
		// When remote settings make the destination optional, the cell's required text is
		// replaced; enableButtons does the same when it redraws an empty destination.
		if (TaxiBookerModel.instance().remoteSettings().bookingDestinationOptional()) {
			_DestinationCell.setRequired("");
		}
		_EstimateFareCell = (EstimateFareButton) findViewById(R.id.estimate_fare);
		if (TaxiBookerModel.instance().remoteSettings().estimateFareEnabled()) {
			// This activity is passed as both the cell-update listener and the result listener, so
			// progress arrives in onUpdate and completion in onDone.
			_EstimateFareCell.setFareEstimate(_Booking.fareEstimate(), this, this);
		}
		else {
			_EstimateFareCell.setVisibility(View.GONE);
			
			// With the estimate button gone, the book button gets full-width layout params so it
			// fills the row by itself.
			LinearLayout.LayoutParams BookBtnLayoutParams =
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
														    LinearLayout.LayoutParams.WRAP_CONTENT);
			BookTaxiBtn.setLayoutParams(BookBtnLayoutParams);
			
			
		}
			
		_RemarkCell = (TwoColsTableCell) findViewById(R.id.remark);
		_VehicleCell = (VehicleTypeCell) findViewById(R.id.vehicle);
		_TipCell = (TwoColsTableCell) findViewById(R.id.tip);
		_COACell = (TwoColsTableCell) findViewById(R.id.coa);
		_EOACell = (ToggleTableCell) findViewById(R.id.eoa);
		// Checking the e-mail-on-approach toggle writes straight into the booking through
		// _EOAListener.
		_EOACell.toggleButton().setOnCheckedChangeListener(_EOAListener);
		
		_PaymentMethodCell = (PaymentMethodCell) findViewById(R.id.paymentMethod);
				
		_PaymentMethodCell.setOnCheckedChangeListener(_OnPaymentTypeChange);
				
		_PastPaymentMethodCell = (TwoColsTableCell) findViewById(R.id.pastPaymentMethod);
		_PastVehicleCell = (TwoColsTableCell) findViewById(R.id.pastVehicle);
		
		
	}

	@Override
		public void onResume() {
			super.onResume();		
			// Redrawing on every resume lets changes made to _Booking by child activities show up;
			// most finish handlers only change _Booking and leave the cells as they are.
			enableButtons();
		}

	@Override
		public void onDestroy() {
			super.onDestroy();
			// Removes the listener from whichever booking is current, which is the only one still
			// registered because every replacement moves the listener.
			_Booking.remeoveBookingStatusChangeListener(this);
		}

	 
	/**
	 * The framework builds a dialog on the first showDialog for an id and reuses it afterwards.
	 * The callers here call removeDialog first, so each message is built from the current fields.
	 */
	@Override
		protected Dialog onCreateDialog(int id) {
			 Dialog result;
			 String MsgStr;
			 String TitleStr;
			 CustomDialog.Builder CustomBuilder;
	    	 switch(id) {	    	 
	    	 	case _CREATED_BOOKING_DIALOG: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		// Picks one of four formats by whether the security code and promo code are
	    	 		// empty. For example, with no security code but a promo code, it formats
	    	 		// created_booking_d_promo_code_message_s with the booking id and the promo
	    	 		// code.
	    	 		if (TextUtils.isEmpty(_Booking.securityCode())) {
	    	 			if (TextUtils.isEmpty(_Booking.promoCode()))
	    	 				MsgStr = String.format(getString(R.string.created_booking_d),_Booking.bookingId());
	    	 			else
	    	 				MsgStr = String.format(getString(R.string.created_booking_d_promo_code_message_s),_Booking.bookingId(),_Booking.promoCode());
	    	 		}
	    	 		else {
	    	 			if (TextUtils.isEmpty(_Booking.promoCode())) 
	    	 				MsgStr = String.format(getString(R.string.created_booking_d_security_code_s),_Booking.bookingId(),_Booking.securityCode());
	    	 			else
	    	 				MsgStr = String.format(getString(R.string.created_booking_d_security_code_s_promo_code_message_s),_Booking.bookingId(),_Booking.securityCode(),_Booking.promoCode()); 
	    	 		}
	    	 		TitleStr = getString(R.string.booking);
	    	 		CustomBuilder.
	                             setTitle(TitleStr).
	                             setMessage(MsgStr).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();
	                                 }
	                             });
	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
	    	 	// The text comes from _ErrDlgMsg, set by submitBooking from the server's error
	    	 	// message or from a fallback string.
	    	 	case _CREATED_BOOKING_ERROR_DIALOG: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		TitleStr = getString(R.string.booking_creation_error);
	    	 		CustomBuilder.
	                             setTitle(TitleStr).
	                             setMessage(_ErrDlgMsg).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();
	                                 }
	                             });
	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
	    	 	case _CANCELLED_BOOKING_DIALOG: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		MsgStr = String.format(getString(R.string.booking_d_cancelled),_Booking.bookingId());
	    	 		TitleStr = getString(R.string.cancelled_booking);
	    	 		CustomBuilder.
	                             setTitle(TitleStr).
	                             setMessage(String.format(MsgStr)).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();
	                                 }
	                             });
	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
	    	 	// The text comes from _ErrDlgMsg, set by cancelBooking.
	    	 	case _CANCELLED_BOOKING_ERROR_DIALOG: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		CustomBuilder.
	                             setTitle(R.string.cancel_booking).
	                             setMessage(_ErrDlgMsg).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();
	                                 }
	                             });
	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
			 	// Shown by estimateFareClicked when a new booking has no destination yet.
			 	case _ESTIMATE_FARE_DIALOG: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		MsgStr = getString(R.string.select_destination_to_estimate_fare);	    	 		    	 		
	    	 		TitleStr = getString(R.string.estimate_fare);
	    	 		CustomBuilder.
	                             setTitle(TitleStr).
	                             setMessage(String.format(MsgStr)).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();
	                                 }
	                             });
	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
	    	 	case _RCCI_VALIDATION_FAILED: {
	    	 		CustomBuilder = new CustomDialog.Builder(currentContext(this));
	    	 		CustomBuilder.
	                             setTitle(R.string.card_verification_failed).
	                             setMessage(_PopupDialogMsg).
	                             setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
	                                 public void onClick(DialogInterface dialog, int which) {
	                                	 dialog.dismiss();	                                	 
	                                 }
	                             }).
	                             setFirstOtherButton("Pay By Cash", new DialogInterface.OnClickListener() {
	                                 // Switches the booking to cash (the account is cleared and
	                                 // both the draft and the booking are set to Cash), then calls
	                                 // submitBooking directly, so the card check in
	                                 // onContextItemSelected is not run again.
	                                 public void onClick(DialogInterface dialog, int which) {
	                                    cashSelected();
	                            	    dialog.dismiss();
	                                	submitBooking();	                                	 	                                	
	                                 }
	                             }).
	                             setSecondOtherButton("Update Card", new DialogInterface.OnClickListener() {
		                                 public void onClick(DialogInterface dialog, int which) {
		                            	    dialog.dismiss();
		 		   	                    	// Opens the card editor with the CardDetailsFinish
		 		   	                    	// handler, which submits again only when card details
		 		   	                    	// with a truncated PAN come back.
		 		   	                    	Intent NextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
		 		   	                    	NextActivity.putExtra("ParentTab", parentTab().ordinal());
		 		   								NextActivity.putExtra("FinishHandler", "CardDetailsFinish");
		 		   								
		 		   								group().startChildActivity("EditCreditCardDetailsActivity", getString(R.string.title_activity_edit_credit_card_details), NextActivity, activityId(), group().getCurrentActivityId());
		                                 }
		                             });
	    	 		
	    	 		

	    	 		result = CustomBuilder.create();
	    	 		break;
	    	 	}
	    	 	// Ids not handled here are passed to the superclass.
	    	 	default:result = super.onCreateDialog(id);
	    	 }
	    	 
	    	return result;
		 }

	   
	 @Override
	 public void onCreateContextMenu(ContextMenu menu,
			   							View v, 
			   							ContextMenu.ContextMenuInfo menuInfo) {
		 
		 // Only a TextViewEx gets the confirmation header and the yes/no items. clear() drops
		 // items left from an earlier opening, so the menu is never filled twice.
		 if (v instanceof TextViewEx) {
			 menu.clear();
		 
			 LayoutInflater inflater = (LayoutInflater)getBaseContext().
					 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			 View HeaderView = inflater.inflate(R.layout.confirm_booking_title, null);
			 menu.setHeaderView(HeaderView);
		 
			 MenuInflater SubmitBookingInflater = getMenuInflater();
			 SubmitBookingInflater.inflate(R.menu.submit_booking_context_menu,
			     				menu);

		 }
		 // The superclass is called for every view, including those handled above.
		 super.onCreateContextMenu(menu, v, menuInfo);		 		
	   }
	 
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Sets the creation method from the pickup's details type; the first matching instanceof
		// wins, and if none matches the method is left unchanged.
		if (item.getItemId() == R.id.yes_item) {
		 
			if (_Booking.pickup() != null) {
				if (_Booking.pickup().details() instanceof BookingFavourite)
					_Booking.setBookingCreationMethod(BookingCreationMethod.Favourite);
				else
					if (_Booking.pickup().details() instanceof BookingQuickLocation)
						_Booking.setBookingCreationMethod(BookingCreationMethod.QuickLocation);
					else
						if (_Booking.pickup().details() instanceof BookingDirectoryAddress)
							_Booking.setBookingCreationMethod(BookingCreationMethod.EnterAddress);
						else
							if (_Booking.pickup().details() instanceof BookingPlace)
								_Booking.setBookingCreationMethod(BookingCreationMethod.Place);
			    		
			}
			
			
			// Card bookings are verified only when the payment gateway is enabled, a registered
			// card id exists and pre-authorisation is on. Every other combination submits right
			// away.
			if (_Booking.paymentMethod() == BookingPaymentMethod.Card) {
				if (TaxiBookerModel.instance().remoteSettings().paymentGatewayEnabled() && !TextUtils.isEmpty(TaxiBookerModel.instance().customer().registeredCreditCardId())) {
					if (TaxiBookerModel.instance().remoteSettings().preAuthoriseCreditCard()) {
						// Kept in the inherited _ProgressDialog so the callbacks below can close
						// it.
						_ProgressDialog = ProgressDialog.show(currentContext(this), "Validating Card Details", "Please Wait...");
						
						TaxiBookerModel.instance().verifyRCCI(new IValidateRCCIResult() {
	
								// On a valid card status the booking is submitted. Otherwise the
								// failure dialog shows the server's status description, or the
								// please_update_your_card_details text when that description is
								// empty.
								public void OnSuccess(final ValidateRCCIResponse response) {
									
									runOnUiThread(new Runnable() {
						 	    		public void run() {
						 	    			cancelProgressDialog();
						 	    			
						 	    			if (response.getCreditCardStatus(null).getIsValid(true))
						 	    				submitBooking();
						 	    			else {
						 	    				if (!TextUtils.isEmpty(response.getCreditCardStatus(null).getStatusDescription(null)))
						 	    					_PopupDialogMsg = response.getCreditCardStatus(null).getStatusDescription(null);
						 	    				else
						 	    					_PopupDialogMsg = getString(R.string.please_update_your_card_details);
						 	    				removeDialog(_RCCI_VALIDATION_FAILED);
						 	    				showDialog(_RCCI_VALIDATION_FAILED);
						 	    			}		 	    					
						 	    		}
						 		    });	
								}				
								
						    	// A failed check shows the same failure dialog with the error
						    	// text; here the progress dialog is closed inline rather than
						    	// through cancelProgressDialog.
						    	public void OnError(final String errorMessage) {
						    		runOnUiThread(new Runnable() {
							    		public void run() {
								    		if (_ProgressDialog != null)
						 			    		if (_ProgressDialog.isShowing()) {
						 			    			_ProgressDialog.cancel();
						 			    			_ProgressDialog = null;
						 			    		}
							    			_PopupDialogMsg = errorMessage;
						    				removeDialog(_RCCI_VALIDATION_FAILED);
						    				showDialog(_RCCI_VALIDATION_FAILED);
							    		}
							    	});
						    	}
							});
					}
					else
						submitBooking();
				} 
				else
					submitBooking();
			}
			else
				submitBooking();						   
		}
		else
			if (item.getItemId() == R.id.no_item) {
				
			}
			else
				if (item.getItemId() == R.id.yes_logout_item) {
					// Logout confirmation is handled by the superclass; the "no" items are
					// consumed with no action, and unknown ids return false.
					return super.onContextItemSelected(item);					
				}
				else
					if (item.getItemId() == R.id.no_logout_item) {
						
					}
					else
						return false;
		
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		
		if (item.getItemId() == R.id.cancel_booking)
			cancelBooking();
		else
			if (item.getItemId() == R.id.duplicate_booking)
				duplicateBooking();
			else
				if (item.getItemId() == R.id.discard_booking) {
					// Discard runs the same callback as the back button. Reflection errors are
					// swallowed, so when no handler was resolved the screen stays as it is.
					if (_OnFinishHandler != null)
						try {
							_OnFinishHandler.invoke(_CallBackActivity);
						} 
						catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
						
						}
				}
				else
					if (item.getItemId() == R.id.pickup_as_favourite)
						addPickAsFavourite();
					else
						if (item.getItemId() == R.id.close)  					
		                    return true;
						else
							return super.onOptionsItemSelected(item);
		 
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each preparation. A new booking, a cancellable one and a
		// duplicable one each get their own menu, in an add-favourite variant when the pickup is a
		// valid directory address or place; if none of the three applies, the menu stays empty.
		menu.clear();

	    // Inflate the menu items for use in the action bar
	    
	    MenuInflater inflater = getMenuInflater();
	    
	    if (_Booking.isNew()) {
	    	if (_Booking.pickup().details().isValidAddress() && 
	    		((_Booking.pickup().details() instanceof BookingDirectoryAddress) || 
	    		 (_Booking.pickup().details() instanceof BookingPlace)))
	    		inflater.inflate(R.menu.new_booking_add_favourite_menu, menu);
	    	else
	    		inflater.inflate(R.menu.new_booking_menu, menu);
	    }
	    else 
	    	if (_Booking.canCancel())
	    		if (_Booking.pickup().details().isValidAddress() && 
	    	    		((_Booking.pickup().details() instanceof BookingDirectoryAddress) || 
	    	    		 (_Booking.pickup().details() instanceof BookingPlace)))
	    			inflater.inflate(R.menu.active_booking_add_favourite_menu, menu);
	    		else
	    			inflater.inflate(R.menu.active_booking_menu, menu);
	    	else 
	    		if (_Booking.canDuplicate()) 
	    			if (_Booking.pickup().details().isValidAddress() && 
	    		    	    ((_Booking.pickup().details() instanceof BookingDirectoryAddress) || 
	    		    	     (_Booking.pickup().details() instanceof BookingPlace)))
	    				inflater.inflate(R.menu.completed_booking_add_favourite_menu, menu);
	    			else
	    				inflater.inflate(R.menu.completed_booking_menu, menu);
	 	      	    	    
		return true;
	}
 
	 public void autoCancelBooking(Booking cancelledBooking) {
		 // Takes the given booking only when its id matches the one on screen, then redraws; any
		 // other booking is ignored.
		 if (_Booking.bookingId() == cancelledBooking.bookingId()) {
				_Booking = cancelledBooking;			 
				enableButtons();
			}
	    }
	
	public void bookTaxiClicked(View view) {
		// Opens the confirmation menu; the actual submit happens in onContextItemSelected on
		// yes_item.
		openContextMenu(view);
	}
	
	public void backClicked(View view) {	
		// Going back depends only on the finish handler; when it is null the button does nothing.
		if (_OnFinishHandler != null)
			try {
				_OnFinishHandler.invoke(_CallBackActivity);
			} 
			catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
				
			}
	}
	
	private void enableButtons() {		
				
		TextView TitleView = (TextView)findViewById(R.id.activity_title);
				
		// New and Creating share a title, as do Cancelled and Cancelling; any status not listed
		// falls back to past_booking.
		switch (_Booking.status().status()) {
			case New :
			case Creating : TitleView.setText(R.string.new_booking); break;
			case Pending  : TitleView.setText(R.string.pending_booking); break;
			case Accepted : TitleView.setText(R.string.accepted_booking); break;
			case PickedUp : TitleView.setText(R.string.picked_up_booking);break;
			case Cancelled: 
			case Cancelling: TitleView.setText(R.string.cancelled_booking);break;
			case Completed: TitleView.setText(R.string.completed_booking);break;
			case NoPickup: TitleView.setText(R.string.no_pickup_booking); break;
			default: TitleView.setText(R.string.past_booking); break;
			
		}
		
		// Keeps the group's title in step with the title just set.
		group().setCurrentActivityTitle(TitleView.getText().toString());

		LinearLayout EstimateAndBookLayout = (LinearLayout)findViewById(R.id.estimate_n_book);		
		boolean EstimateAndBookLayoutShown = EstimateAndBookLayout.getVisibility() == View.VISIBLE ? true : false;
		// Visibility is changed only when it differs from canBook(), so the book and estimate row
		// is hidden for bookings that can no longer be booked.
		if (EstimateAndBookLayoutShown != _Booking.canBook())
			if (_Booking.canBook())
				EstimateAndBookLayout.setVisibility(View.VISIBLE);
			else
				EstimateAndBookLayout.setVisibility(View.GONE);
							
		Resources Res = getResources();
				
		if (_Booking.isNew())
			_BookingIdCell.setVisibility(View.GONE);
		else
			_BookingIdCell.setVisibility(View.VISIBLE);
		
		// Bookings that are no longer new show "next available" or when().toString(), while new
		// ones use toStringEx().
		String BookingTime;
		if (_Booking.when().nextAvailable())
			BookingTime = Res.getString(R.string.next_available);
		else
			BookingTime = _Booking.when().toString();
			
		String NewBookingTime = _Booking.when().toStringEx(); 
						
		if (_Booking.isNew()) {
			// The listener is detached while the switch is set in code, so the change does not
			// call nowSelected or laterSelected (which would open WhenActivity); it is attached
			// again afterwards.
			_BookingWhenCell.setOnCheckedChangeListener(null);				
			_BookingWhenCell.update(View.VISIBLE, NewBookingTime);
			_BookingWhenCell.setOn(!_Booking.when().nextAvailable());
			_BookingWhenCell.setOnCheckedChangeListener(_OnWhenChange);
		}
		else {
			_BookingWhenCell.setOnCheckedChangeListener(null);
			_BookingWhenCell.update(View.GONE,BookingTime);
		}
				
		// When the pickup is null or not a valid address, the pickup and building-type cells keep
		// whatever they showed before.
		if (_Booking.pickup() != null)
			if (_Booking.pickup().details().isValidAddress())
				if (_Booking.isNew()) {
					_BuildingTypeCell.setOnCheckedChangeListener(null);
					_PickupCell.update(View.VISIBLE,getLine1(_Booking.pickup().details()), getLine2(_Booking.pickup().details()),AccessaryType.DISCLOSURE_BUTTON,null);
					// The building-type switch is on when the directory address has a non-empty
					// business name, and off otherwise.
					if ((_Booking.pickup().details() instanceof BookingDirectoryAddress) || (_Booking.pickup().details() instanceof BookingFavourite)) {
						_BuildingTypeCell.update(View.VISIBLE,_Booking.pickup().details().directoryAddress().businessName());
						_BuildingTypeCell.setOn(!TextUtils.isEmpty(_Booking.pickup().details().directoryAddress().businessName()));
						_BuildingTypeCell.setOnCheckedChangeListener(_OnBuildingTypeChange);
					}
					else
						_BuildingTypeCell.update(View.GONE,"");
				}
				else {
					_BuildingTypeCell.setOnCheckedChangeListener(null);
					_PickupCell.update(View.VISIBLE,getLine1(_Booking.pickup().details()), getLine2(_Booking.pickup().details()),AccessaryType.MAP,null);
					_BuildingTypeCell.update(View.GONE,"");	
				}
		// A new booking with no destination shows an empty, editable cell; a booking that is no
		// longer new and has no destination hides the cell.
		if (_Booking.isNew()) {
			if (_Booking.destination() != null)
				_DestinationCell.update(View.VISIBLE,getLine1(_Booking.destination().details()), getLine2(_Booking.destination().details()),AccessaryType.DISCLOSURE_BUTTON,null);
			else {
				_DestinationCell.update(View.VISIBLE,"","",AccessaryType.DISCLOSURE_BUTTON,null);	
				if (TaxiBookerModel.instance().remoteSettings().bookingDestinationOptional())
					_DestinationCell.setRequired("");
			}
		}
		else
			if (!_Booking.isNew())
				if (_Booking.destination() != null)
					_DestinationCell.update(View.VISIBLE,getLine1(_Booking.destination().details()), getLine2(_Booking.destination().details()),AccessaryType.MAP,null);
				else
					_DestinationCell.setVisibility(View.GONE);
		
		// Only new bookings get the disclosure indicator that leads to remarkClicked.
		if (_Booking.isNew())
			_RemarkCell.update(View.VISIBLE,_Booking.pickup().remark().text(), "", AccessaryType.DISCLOSURE_INDICATOR, null);
		else
			_RemarkCell.update(View.VISIBLE,_Booking.pickup().remark().text(), "", AccessaryType.NONE, null);
	
		if (_Booking.isNew()) {
			_PastVehicleCell.setVisibility(View.GONE);	
			_VehicleCell.setVisibility(View.VISIBLE);	
			_VehicleCell.setOnCheckedChangeListener(null);
			// The "any" and "nominated" options are shown only when the model supplies those car
			// types.
			_VehicleCell.setAnyVehicle(TaxiBookerModel.instance().anyCarType() == null ? View.GONE : View.VISIBLE, "Any");							
			_VehicleCell.setNominatedVehicle(TaxiBookerModel.instance().nominatedCarType() == null ? View.GONE : View.VISIBLE,
					                         TaxiBookerModel.instance().nominatedCarType() == null ? "" : TaxiBookerModel.instance().nominatedCarType().name());
			
			_VehicleCell.updateBackground();
			
			// The checked option is chosen by matching the booking's car type id: the "any" id
			// first, then the "nominated" id, and otherwise "other".
			if ( (TaxiBookerModel.instance().anyCarType() != null) && (_Booking.vehicleType().id() == TaxiBookerModel.instance().anyCarType().id())) 
				_VehicleCell.anyChecked();
			else
				if ( (TaxiBookerModel.instance().nominatedCarType() != null) && (_Booking.vehicleType().id() == TaxiBookerModel.instance().nominatedCarType().id()))
					_VehicleCell.nominatedChecked();
				else
					_VehicleCell.otherChecked();
			
			// Attached only after the initial check, so drawing does not start editVehicle.
			// Choosing "any" or "nominated" sets the default fleet and that car type and clears
			// the fare estimate.
			_VehicleCell.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.any_vehicle) {
						_Booking.setFleet(TaxiBookerModel.instance().defaultFleet());
						_Booking.setVehicleType(TaxiBookerModel.instance().anyCarType());
						_Booking.resetFareEstimate();
					}
					else
						if (checkedId == R.id.nominated_vehicle) {
							_Booking.setFleet(TaxiBookerModel.instance().defaultFleet());
							_Booking.setVehicleType(TaxiBookerModel.instance().nominatedCarType());
							_Booking.resetFareEstimate();
						}
						else 
							editVehicle();					
				}
			});
		}
		else {			
			// The name falls back to the "any" string when the booking has no vehicle type or its
			// name is empty.
			String vehicleName = (_Booking.vehicleType() == null) || TextUtils.isEmpty(_Booking.vehicleType().name()) ? getString(R.string.any) : _Booking.vehicleType().name();
			_VehicleCell.setOnCheckedChangeListener(null);
			_VehicleCell.setVisibility(View.GONE);
			_PastVehicleCell.update(View.VISIBLE,vehicleName, "", AccessaryType.NONE, null);														
		}
		
		// Tip amounts are shown through Double.toString, so 2.5 shows as "2.5". Past bookings show
		// the tip only when its id is nonzero.
		if (TaxiBookerModel.instance().remoteSettings().tipEnabled()) {
			if (_Booking.isNew())
				_TipCell.update(View.VISIBLE, Double.toString(_Booking.tipInfo().amount()), "", AccessaryType.DISCLOSURE_INDICATOR,_Booking.tipInfo());
			else
				if (_Booking.tipInfo().id() != 0)
					_TipCell.update(View.VISIBLE, Double.toString(_Booking.tipInfo().amount()), "", AccessaryType.NONE,_Booking.tipInfo());
				else
					_TipCell.setVisibility(View.GONE);
		}
		else
			_TipCell.setVisibility(View.GONE);
			
		// New bookings always show the call-on-approach cell, even when empty; past bookings show
		// it only when a number was set.
		if (TaxiBookerModel.instance().remoteSettings().callOnApprocahEnabled()) { 
			if (_Booking.isNew()) {
				if (!TextUtils.isEmpty(_Booking.callOnApproachNumber()))
					_COACell.update(View.VISIBLE, _Booking.callOnApproachNumber(), "", AccessaryType.DISCLOSURE_INDICATOR,null);
				else
					_COACell.update(View.VISIBLE, "", "", AccessaryType.DISCLOSURE_INDICATOR,null);
			}
			else {
				if (!TextUtils.isEmpty(_Booking.callOnApproachNumber()))
					_COACell.update(View.VISIBLE, _Booking.callOnApproachNumber(), "", AccessaryType.NONE,null);
				else
					_COACell.setVisibility(View.GONE);
			}
		}
		else
			_COACell.setVisibility(View.GONE);
		
		// New bookings get an editable toggle; past bookings show the value as text only.
		if (_Booking.isNew())
			_EOACell.setToggleState(_Booking.emailOnApproach());
		else
			_EOACell.setToggleText(_Booking.emailOnApproach());
		
		if (_Booking.isNew()) {
			_PastPaymentMethodCell.setVisibility(View.GONE);
			// Two remote flags choose the options. Both on gives ALL, account only gives
			// CASHACCOUNT, card only gives CASHCARD, and both off hides the cell.
			// _DraftPaymentMethod picks the checked option.
			if (TaxiBookerModel.instance().remoteSettings().accountBookingsEnabled() && TaxiBookerModel.instance().remoteSettings().creditCardBookingsEnabled()) {
				_PaymentMethodCell.setVisibility(View.VISIBLE);
				_PaymentMethodCell.setPaymentMethodCell(AvailablePaymentMethods.ALL, _DraftPaymentMethod);
			}
			else
				if (TaxiBookerModel.instance().remoteSettings().accountBookingsEnabled() && !TaxiBookerModel.instance().remoteSettings().creditCardBookingsEnabled()) {
					_PaymentMethodCell.setVisibility(View.VISIBLE);
					_PaymentMethodCell.setPaymentMethodCell(AvailablePaymentMethods.CASHACCOUNT, _DraftPaymentMethod);
				}
				else
					if (!TaxiBookerModel.instance().remoteSettings().accountBookingsEnabled() && TaxiBookerModel.instance().remoteSettings().creditCardBookingsEnabled()) {
						_PaymentMethodCell.setVisibility(View.VISIBLE);
						_PaymentMethodCell.setPaymentMethodCell(AvailablePaymentMethods.CASHCARD, _DraftPaymentMethod);
					}
					else
						_PaymentMethodCell.setVisibility(View.GONE);
		}
		else {
			_PaymentMethodCell.setVisibility(View.GONE);
			// For past bookings the summary is hidden only when both flags are off. Otherwise
			// Account shows pre_paid, Card shows the security code when there is one, and any
			// other method shows direct_to_driver.
			if (!TaxiBookerModel.instance().remoteSettings().accountBookingsEnabled() && !TaxiBookerModel.instance().remoteSettings().creditCardBookingsEnabled()) {
				_PaymentMethodCell.setVisibility(View.GONE);
				_PastPaymentMethodCell.setVisibility(View.GONE);				
			}
			else
				switch (_Booking.paymentMethod()) {
				case Account:_PastPaymentMethodCell.update(View.VISIBLE, getString(R.string.pre_paid), "", AccessaryType.NONE,null);
							break;
				case Card: 	if (TextUtils.isEmpty(_Booking.securityCode()))
								_PastPaymentMethodCell.update(View.VISIBLE, getString(R.string.visa_or_mastercard), "", AccessaryType.NONE,null);
							else
								_PastPaymentMethodCell.update(View.VISIBLE, String.format(getString(R.string.card_securitycode_s), _Booking.securityCode()), "", AccessaryType.NONE,null);
							break;
				default:	_PastPaymentMethodCell.update(View.VISIBLE, getString(R.string.direct_to_driver), "", AccessaryType.NONE,null);
							break;					
				}										
		}
		
		LinearLayoutEx BookingTableView = (LinearLayoutEx) findViewById(R.id.booking_table);			
		// Called after the visibility changes above so the table can redo its layout.
		BookingTableView.updateTable();
	}
		
	public void bookingStatusClicked(View view) {
		// Equivalent to "not new and status active"; only then does tapping the status open the
		// live map.
		if (!(_Booking.isNew() || !_Booking.status().isActive()))
			watchBookingClicked(view);
	}
	
	public void watchBookingClicked(View view) {
		Intent NextActivity = new Intent(parentGroup(), ViewBookingOnMapActivity.class);
    	NextActivity.putExtra("ParentTab", parentTab().ordinal());
    	// The booking and this activity's id go to the map; it returns through mapFinish.
    	NextActivity.putExtra("WatchBooking", _Booking);
    	NextActivity.putExtra("IsWatching", true);
    	NextActivity.putExtra("FinishHandler", "mapFinish");
    	NextActivity.putExtra("CallbackActivityId",activityId());
    		
    	group().startChildActivity("WatchBookingActivity", _Booking.status().description(), NextActivity, activityId(), group().getCurrentActivityId());
    }

	public void pickupClicked(View v) {			     		
		// For a new booking the address editor is opened on the current pickup. For a place, the
		// place's id and name are set on the pickup's own directory address object before it is
		// passed on.
		if (_Booking.isNew()) {
			BookingDirectoryAddress PickupAddress = null;
			if (_Booking.pickup() != null) {
				PickupAddress = _Booking.pickup().details().directoryAddress();
				if (_Booking.pickup().details() instanceof BookingPlace) {
					BookingPlace pickupPlace = (BookingPlace)_Booking.pickup().details();
					
					PickupAddress.setPlace(new Place(pickupPlace.id(),pickupPlace.name()));
				}
			}
			// With no pickup yet, the editor starts from an empty BookingDirectoryAddress.
			if (PickupAddress == null)
				PickupAddress = new BookingDirectoryAddress();
			
			Intent NextActivity = new Intent(parentGroup(), AddressActivity.class);
	    	NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    	NextActivity.putExtra("Address", PickupAddress);
	    	NextActivity.putExtra("FinishHandler", "pickupFinishWithCode");
	    	
	    	group().startChildActivity("PickupAddressActivity", getString(R.string.pickup_address), NextActivity, activityId(), group().getCurrentActivityId());
		}
		else  
			if (_Booking.pickup().details() != null) {
				// Past bookings open a read-only map of the pickup, which returns through
				// mapFinish.
				Intent nextActivity = new Intent(parentGroup(), ShowMapActivity.class);
				nextActivity.putExtra("ParentTab", parentTab().ordinal());
				nextActivity.putExtra("Object", _Booking.pickup().details().directoryAddress());
				nextActivity.putExtra("IsDraggable", false);
				nextActivity.putExtra("FinishHandler", "mapFinish");
		    				    			
				group().startChildActivity("ShowPickupMapActivity", "", nextActivity, activityId(), group().getCurrentActivityId());
			}
    }	

	public void destinationClicked(View v) {		
		// details stays null when there is no destination, so the map branch below is skipped for
		// past bookings without one.
		IAddressDetails details = _Booking.destination() != null ? _Booking.destination().details() : null;
		
		if (_Booking.isNew()) {
			BookingDirectoryAddress DestinationAddr = null;				 				
			if (_Booking.destination() != null) {
				DestinationAddr = details.directoryAddress();
				if (details instanceof BookingPlace) {
					BookingPlace destinationPlace = (BookingPlace)details;
					
					DestinationAddr.setPlace(new Place(destinationPlace.id(),destinationPlace.name()));
				}
			}
			if (DestinationAddr == null)
				DestinationAddr = new BookingDirectoryAddress();
			
			Intent NextActivity = new Intent(parentGroup(), AddressActivity.class);
	    	NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    	NextActivity.putExtra("Address", DestinationAddr);
	    	NextActivity.putExtra("FinishHandler", "destinationFinishWithCode");
	    	// Unlike pickup, destination editing asks for quick and recent destinations and needs
	    	// only a suburb.
	    	NextActivity.putExtra("ShowQuickAndRecentDestinations", true);
	    	NextActivity.putExtra("OnlySuburbRequired", true);
	    		
	    	group().startChildActivity("DestinationAddressActivity", getString(R.string.destination_address), NextActivity, activityId(), group().getCurrentActivityId());
		}
		else  
			if (details != null) {
				Intent nextActivity = new Intent(parentGroup(), ShowMapActivity.class);
				nextActivity.putExtra("ParentTab", parentTab().ordinal());
				nextActivity.putExtra("Object", details.directoryAddress());
				nextActivity.putExtra("IsDraggable", false);
				nextActivity.putExtra("FinishHandler", "mapFinish");
		    				    			
				group().startChildActivity("ShowDestinationMapActivity", "", nextActivity, activityId(), group().getCurrentActivityId());
			}
    }

	 public void estimateFareClicked(View v) {
		 if (_Booking.isNew())
			 if (_Booking.destination() != null) {
				 // A request is sent only when the estimate is not already Finished. The progress
				 // dialog opened here is closed by onDone.
				 if (_Booking.fareEstimate().remoteTaskState() != RemoteTaskState.Finished) {
					 _Booking.fareEstimate().remoteTaskRequest();
					 _ProgressDialog = ProgressDialog.show(currentContext(this), "", getString(R.string.estimating_fare_));
				 }
			 }
			 else
				 showDialog(_ESTIMATE_FARE_DIALOG);
	 }
	 
	 public void remarkClicked(View v) {		 
		 if (_Booking.isNew()) {
			 // Only the remark id is passed on; a missing remark becomes a new BookingRemark so an
			 // id is still available.
			 BookingRemark Remark = _Booking.pickup().remark();
			 
			 if (Remark == null)
				 Remark = new BookingRemark();
			 
			 Intent NextActivity = new Intent(parentGroup(), RemarksActivity.class);
		     NextActivity.putExtra("ParentTab", parentTab().ordinal());
		     NextActivity.putExtra("RemarkId", Remark.id());
		     NextActivity.putExtra("FinishHandler", "remarkFinishedWithCode");
		     group().startChildActivity("RemarksActivity", getString(R.string.title_activity_remarks), NextActivity, activityId(), group().getCurrentActivityId());
		 }
	 }
	 
	 public void editVehicle() {
		 Fleet BookingFleet = _Booking.fleet();
		 CarType BookingCarType = _Booking.vehicleType();			 
			 
		 Intent NextActivity = new Intent(parentGroup(), VehicleActivity.class);
	     NextActivity.putExtra("ParentTab", parentTab().ordinal());
	     // -1 marks a missing fleet or car type.
	     NextActivity.putExtra("FleetId", BookingFleet != null ? BookingFleet.id() : -1);
	     NextActivity.putExtra("CarTypeId", BookingCarType != null ? BookingCarType.id() : -1);
	     NextActivity.putExtra("FinishHandler", "vehicleFinishedWithCode");
	     group().startChildActivity("VehicleActivity", getString(R.string.title_activity_vehicle), NextActivity, activityId(), group().getCurrentActivityId());
		}
	 
	 public void tipClicked(View v) {		 
		 if (_Booking.isNew()) {
			 TipInfo Tip = _Booking.tipInfo();			 
			 if (Tip == null)
				 Tip = new TipInfo();
			 
			 Intent NextActivity = new Intent(parentGroup(), TipActivity.class);
		     NextActivity.putExtra("ParentTab", parentTab().ordinal());
		     NextActivity.putExtra("TipId", Tip.id());
		     NextActivity.putExtra("FinishHandler", "tipFinishedWithCode");
		     group().startChildActivity("TipActivity", getString(R.string.title_activity_tip), NextActivity, activityId(), group().getCurrentActivityId());
		 }		 
	 }
	 
	 public void callOnApproachClicked(View v) {		 
		 if (_Booking.isNew()) {						 
			 Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
		     NextActivity.putExtra("ParentTab", parentTab().ordinal());
		     NextActivity.putExtra("Object", _Booking);
		     // EditTextActivity writes the field named here on the booking object it was given, so
		     // this string must match the booking's field name.
		     NextActivity.putExtra("FieldName", "callOnApproachNumber");
		     NextActivity.putExtra("HelpText", getString(R.string.driver_will_call_you_on_this_number));
		     NextActivity.putExtra("IsRequired", false);
		     NextActivity.putExtra("InputType", InputType.TYPE_CLASS_PHONE);		     
		     NextActivity.putExtra("FinishHandler", "callOnApproachFinished");
		    
		     group().startChildActivity("COAActivity", getString(R.string.phone_number), NextActivity, activityId(), group().getCurrentActivityId());
		 }		 
	 }
	 
	 public void emailOnApproachClicked(View v) {		 
		 // Past bookings ignore the tap.
		 if (_Booking.isNew())
			 ((ToggleTableCell)v).toggle();			 		 
	 }

	 
	 private void accountSelected() {
		// The booking switches to Account at once, but _DraftPaymentMethod changes only when
		// accountFinishedWithCode gets isDone. If the user backs out, the next redraw checks the
		// earlier choice.
		_Booking.setPaymentMethod(BookingPaymentMethod.Account);
		BookingAccount Account = _Booking.account();
		if (Account == null)
			Account = new BookingAccount();
			 
		Intent NextActivity = new Intent(parentGroup(), AccountActivity.class);
	    NextActivity.putExtra("ParentTab", parentTab().ordinal());
	    NextActivity.putExtra("Account", Account);
	    NextActivity.putExtra("FinishHandler", "accountFinishedWithCode");	    
		group().startChildActivity("AccountActivity", getString(R.string.title_activity_account), NextActivity, activityId(), group().getCurrentActivityId());		 
	 }	 			
	 
	 
	 private void cardSelected() {
		 // Card replaces any account chosen before. When the gateway is on and the customer has no
		 // registered card, the card editor opens, and CardDetailsFinishEx falls back to cash if
		 // no card comes back.
		 _Booking.setAccount(null);						
			_DraftPaymentMethod = BookingPaymentMethod.Card;
			_Booking.setPaymentMethod(BookingPaymentMethod.Card);
			if (TaxiBookerModel.instance().remoteSettings().paymentGatewayEnabled() && TextUtils.isEmpty(TaxiBookerModel.instance().customer().registeredCreditCardId())) {
				Intent NextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
				NextActivity.putExtra("ParentTab", parentTab().ordinal());
				NextActivity.putExtra("FinishHandler", "CardDetailsFinishEx");
				group().startChildActivity("EditCreditCardDetailsActivity", getString(R.string.title_activity_edit_credit_card_details), NextActivity, activityId(), group().getCurrentActivityId());
			}
	 }
	 
	 private void cashSelected() {
		 _Booking.setAccount(null);
		 _DraftPaymentMethod = BookingPaymentMethod.Cash;
		 _Booking.setPaymentMethod(BookingPaymentMethod.Cash);
	 }
	 
	 private void nowSelected() {
		 // Replaces the booking time with a fresh BookingWhen and updates the cell right away,
		 // without a full redraw.
		 _Booking.setWhen(new BookingWhen());
		 String BookingTime = _Booking.when().toStringEx();
		 _BookingWhenCell.update(View.VISIBLE,BookingTime);
	 }

	 private void laterSelected() {
		 BookingWhen When = _Booking.when();			
		 // WhenActivity gets the current time, or a fresh BookingWhen when none is set.
		 if (When == null)
			 When = new BookingWhen();
			 
		 Intent NextActivity = new Intent(parentGroup(), WhenActivity.class);
	     NextActivity.putExtra("ParentTab", parentTab().ordinal());
	     NextActivity.putExtra("When", When);
	     NextActivity.putExtra("FinishHandler", "whenFinishWithCode");
	     group().startChildActivity("WhenActivity", getString(R.string.title_activity_when), NextActivity, activityId(), group().getCurrentActivityId());
		 }
	 
	 private void houseSelected() {
		// Clearing the business name makes the redraw set the building-type switch back to off.
		_Booking.pickup().details().directoryAddress().setBusinessName("");			
		enableButtons();		 
	 }

	 private void otherSelected() {		
		 Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
	     NextActivity.putExtra("ParentTab", parentTab().ordinal());
	     // The business name is edited in place on the pickup's directory address through its
	     // "businessName" field.
	     NextActivity.putExtra("Object", _Booking.pickup().details().directoryAddress());
	     NextActivity.putExtra("FieldName", "businessName");
	     NextActivity.putExtra("IsRequired", false);		     
	     NextActivity.putExtra("FinishHandler", "businessNameFinish");
	     NextActivity.putExtra("HelpText", getString(R.string.building_type_help_text));
	     NextActivity.putExtra("InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		    
		 group().startChildActivity("BuildingNameActivity", getString(R.string.building_name), NextActivity, activityId(), group().getCurrentActivityId());			 
	 }
	 
	 public void pickupFinishWithCode(boolean isDone, Object address) {		 
		 if (isDone) {
			 // The remark belongs to the pickup location, so it is saved before the location is
			 // replaced and set again afterwards, with a new one when there was none.
			 BookingRemark remark = _Booking.pickup().remark(); 
			 _Booking.setPickup(new BookingLocation((IAddressDetails)address));									
			 _Booking.pickup().setRemark(remark == null ? new BookingRemark() : remark);
			 // A new pickup makes any earlier fare estimate stale, so it is cleared and the
			 // visible button title is reset.
			 _Booking.resetFareEstimate();
			 if (_EstimateFareCell.getVisibility() == View.VISIBLE)
				 _EstimateFareCell.setTitle(getString(R.string.estimate_fare_));
		 }
		 // Each finish handler calls this whether or not the child activity reported isDone.
		 group().finishExcept(activityId());
	 }
	 
	 public void destinationFinishWithCode(boolean isDone, Object address){
		 if (isDone) {
			 // As with pickup, a changed destination clears the fare estimate.
			 _Booking.setDestination(new BookingLocation((IAddressDetails)address));
			 _Booking.resetFareEstimate();
			 if (_EstimateFareCell.getVisibility() == View.VISIBLE)
				 _EstimateFareCell.setTitle(getString(R.string.estimate_fare_));
		 }
		 group().finishExcept(activityId());
	 }
	 
	 public void whenFinishWithCode(boolean isDone, BookingWhen when) {
		 if (isDone)
			 _Booking.setWhen(when);
		 group().finishExcept(activityId());			 
	 }
	 
	 public void businessNameFinish(){
		 group().finishExcept(activityId());
	 }
	 
	 public void remarkFinishedWithCode(boolean isDone, BookingRemark remark){
		 if (isDone)
			 _Booking.pickup().setRemark(remark);
		group().finishExcept(activityId());
	 }
	 
	 public void vehicleFinishedWithCode(boolean isDone, Fleet fleet, CarType carType) {
		 if (isDone) {
			 // Fleet and car type are set together and the fare estimate is cleared, like the
			 // radio options in enableButtons.
			 _Booking.setFleet(fleet);
			 _Booking.setVehicleType(carType);
			 _Booking.resetFareEstimate();
		 }			 
		 group().finishExcept(activityId());
	 }
	 
	 public void tipFinishedWithCode(boolean isDone, TipInfo tip) {
		 if (isDone)
			_Booking.setTipInfo(tip);		 
		 group().finishExcept(activityId());			 
	 }
	 
	 public void callOnApproachFinished(){
		 group().finishExcept(activityId());
	 }
	 
	 public void accountFinishedWithCode(boolean isDone, BookingAccount account)
	 {		 
		 if (isDone) {
			 // Only a confirmed account makes Account the draft choice used by later redraws.
			 _DraftPaymentMethod = BookingPaymentMethod.Account;
			 _Booking.setAccount(account);
		 }
		
		 group().finishExcept(activityId());
	 }
	 		 
	 public void mapFinish() {
		 group().finishExcept(activityId());
	 }	 
	 
	 
	 public Method getFinishHandler(String handlerName) {		 	 
		 // Returns null when no handler name was passed, when the group knows no callback activity
		 // for this one, or when the lookup fails.
		 if (TextUtils.isEmpty(handlerName))
			 return null;
		
		 String CallbackActivityId = group().getCallbackActivity(activityId());
		 
		 if (TextUtils.isEmpty(CallbackActivityId))
			 return null;
		 
		 Method result = null;
		 try {	
			 // _CallBackActivity is set even when the method lookup then fails.
			 _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
			 
			 if (_CallBackActivity != null)
			 			 	     
				 result = _CallBackActivity.getClass().getMethod(handlerName);	
		 }
		 catch (SecurityException |	NoSuchMethodException ex) {			 
			 
		 }
	     
		 return result;
	 }
	 
			
	private RadioGroup.OnCheckedChangeListener _OnPaymentTypeChange = 
			new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		    		// The cash and account ids of each layout are listed; any other checked id is
		    		// treated as card.
		    		if ((checkedId == R.id.cash_all) || (checkedId == R.id.cash_cashaccount) || (checkedId == R.id.cash_cashcard))
		    			cashSelected();
		    		else
		    			if ((checkedId == R.id.account_all)  || (checkedId == R.id.account_cashaccount))
		    				accountSelected();
		    			else
		    				cardSelected();
		    }
	};

	private RadioGroup.OnCheckedChangeListener _OnWhenChange =
			new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
			    	// Any id other than switch_off counts as "later" and opens WhenActivity.
			    	if (checkedId == R.id.switch_off)//Now
			    		nowSelected();																	    	
			    	else
			    		laterSelected();
			    }	 
	};
	
	private RadioGroup.OnCheckedChangeListener _OnBuildingTypeChange =
			new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup group, int checkedId) {
				    // Any id other than switch_off counts as "other" and opens the building-name
				    // editor.
				    if (checkedId == R.id.switch_off)//House
				    	houseSelected(); 
			    	else
			    		otherSelected();				    	
			    }	 
	};
	
	private CompoundButton.OnCheckedChangeListener _EOAListener = 
			new CompoundButton.OnCheckedChangeListener() {
			
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {				
					_Booking.setEmailOnApproach(isChecked);
				}
	};
	
	private void submitBooking() {
		 _ProgressDialog = ProgressDialog.show(currentContext(this), "Creating...", "Booking");
     	
		 // Only onCreate matters for a submit; onCancel is left empty.
		 TaxiBookerModel.instance().submitBooking(_Booking, new IBookingResult() {					
				public void onCreate(final CreateBookingResponse response) {
					
					runOnUiThread(new Runnable() {
		 	    		public void run() {
		 	    			cancelProgressDialog();
			 	    		if (response != null) {
								if (response.success()) {
									
									// The server's booking replaces the draft, so the listener and
									// the id cell move to the new object before the confirmation
									// dialog reads its id and codes.
									_Booking.remeoveBookingStatusChangeListener(BookingActivity.this);
									_Booking = response.booking();
									_Booking.addBookingStatusChangeListener(BookingActivity.this);
									_BookingIdCell.setBooking(_Booking,BookingActivity.this);
									removeDialog(_CREATED_BOOKING_DIALOG);
									showDialog(_CREATED_BOOKING_DIALOG);								
								}
								else {
									_ErrDlgMsg = response.errorMessage();
									removeDialog(_CREATED_BOOKING_ERROR_DIALOG);
									showDialog(_CREATED_BOOKING_ERROR_DIALOG);
								}
							}
							else {
								// A null response gets the generic booking_creation_error text.
								_ErrDlgMsg = getString(R.string.booking_creation_error);
								removeDialog(_CREATED_BOOKING_ERROR_DIALOG);
								showDialog(_CREATED_BOOKING_ERROR_DIALOG);		 	    				
				 	    	}		
		 	    			
		 	    			// The redraw runs on success, on failure and on a null response alike.
		 	    			enableButtons();	 	    					
		 	    		}
		 		    });	
				}
		
				public void onCancel(CancelBookingResponse response) {
				}
			});
	}
	
	private void cancelBooking() {
		_ProgressDialog = ProgressDialog.show(currentContext(this), "Cancelling...", "Booking");
		 
		 // Set before the request so OnStatusChange does not redraw or close the screen while the
		 // cancel is in flight; it is cleared once the reply has been handled.
		 _CancelButtonPressed = true;
		 
		 TaxiBookerModel.instance().cancelBooking(_Booking, new IBookingResult() {					
				public void onCreate(CreateBookingResponse response) {
				}
		
				public void onCancel(final CancelBookingResponse response) {
					
					runOnUiThread(new Runnable() {
		 	    		public void run() {
		 	    			cancelProgressDialog();
		 	    			
			 	    		if (response != null) {
								if (response.success()) {
									// The listener is removed around setStatus so any notification
									// that setStatus raises does not come back to OnStatusChange;
									// it is then registered again on the same object.
									_Booking.remeoveBookingStatusChangeListener(BookingActivity.this);
									_Booking.status().setStatus(BookingStatusEnum.Cancelled);
									_Booking.addBookingStatusChangeListener(BookingActivity.this);
									_BookingIdCell.setBooking(_Booking,BookingActivity.this);
									removeDialog(_CANCELLED_BOOKING_DIALOG);
									showDialog(_CANCELLED_BOOKING_DIALOG);								
								}
								else {
									_ErrDlgMsg = response.errorMessage();
									removeDialog(_CANCELLED_BOOKING_ERROR_DIALOG);
									showDialog(_CANCELLED_BOOKING_ERROR_DIALOG);
								}
							}
							else {
								// A null response gets the cannot_cancel_booking text.
								_ErrDlgMsg = getString(R.string.cannot_cancel_booking);
								removeDialog(_CANCELLED_BOOKING_ERROR_DIALOG);
								showDialog(_CANCELLED_BOOKING_ERROR_DIALOG);		 	    				
				 	    	}
				 	    		
				 	    	_CancelButtonPressed = false;
				 	    	enableButtons();		 	    		
		 	    		}
		 		    });	
				}
			});
	}
	
	private void duplicateBooking() {
		Booking DuplicateBooking = new Booking();
		
		// The copy is a fresh Booking filled from the current one. After the switch the screen
		// shows it through the same redraw as any other booking.
		DuplicateBooking.duplicateFrom(_Booking);
		
		_Booking.remeoveBookingStatusChangeListener(BookingActivity.this);
		
		_Booking = DuplicateBooking;
		
		_Booking.addBookingStatusChangeListener(BookingActivity.this);
		_BookingIdCell.setBooking(_Booking,BookingActivity.this);
		enableButtons();
	}
	
	//----------------------------- Split address text into Line1&Line2 ----------
	private String getLine1(IAddressDetails details) {
		if (((details instanceof BookingPlace) || (details instanceof BookingQuickLocation)) && !TextUtils.isEmpty(details.name())) 
			return details.name();
		else
			return details.addressLine1();	
	}
	
	private String getLine2(IAddressDetails details) {
		if (!TextUtils.isEmpty(details.name()) && ((details instanceof BookingPlace) || (details instanceof BookingQuickLocation))) {
			String Line1 = details.name();
			// Strips the name from the front of the full address. For example, name "Airport" with
			// full address "Airport, 1 Road" gives ", 1 Road", because trim removes only
			// whitespace; when the full address doesn't start with the name, it is returned whole.
			return details.fullAddress().startsWith(Line1) ? details.fullAddress().substring(Line1.length()).trim() : details.fullAddress();
		}
		else
			return details.addressLine2();
	}
	//----------------------------------------------------------------------------
	
	public void OnStatusChange(Booking booking, final BookingStatus newStatus) {
		// Only the booking on screen counts, and nothing is redrawn while a cancel reply is
		// pending. When the new status is not active, the group is told to finish the activities
		// other than this one.
		if (booking == _Booking) {
			if (!_CancelButtonPressed)
				runOnUiThread(new Runnable() {
					public void run() {
						enableButtons();
						
						if (!newStatus.isActive())
							group().finishExcept(activityId());
					}
			    });
		}
	}

	/**
	 * Taxi changes are not shown here.
	 */
	public void OnTaxiChange(Booking booking, final BookingTaxi newTaxi) {}
	
	@Override
	public void onUpdate(final BookingIdStatusTableCell cell) {		
		runOnUiThread(new Runnable() {
			public void run() {
				// The cell's own UI refresh must run on the UI thread.
				cell.updateUI();
			}
		});
	};
	
	@Override
	public void onUpdate(final EstimateFareButton estimateFareButton, final RemoteTaskState state) {		
		runOnUiThread(new Runnable() {
			public void run() {
				estimateFareButton.updateUI(state);
			}
		});
	};
	
	@Override
	public void onDone() {
		runOnUiThread(new Runnable() {
    		public void run() {
    			// Closes the progress dialog opened by estimateFareClicked once the estimate is
    			// done.
    			cancelProgressDialog();

    		}
	    });
	}
	
	 public void CardDetailsFinish(TruncatedCreditCardDetails details) {
		 group().finishExcept(activityId());
		 
		 // The booking is submitted again only when details with a non-empty truncated PAN come
		 // back; otherwise the user stays on the booking screen.
		 if ((details != null) && !TextUtils.isEmpty(details.getTruncatedPAN(null)))
			 submitBooking();
	 }
	 
	 public void CardDetailsFinishEx(TruncatedCreditCardDetails details) {
		 group().finishExcept(activityId());
		 // Backing out of the card editor without details falls back to cash, so the booking does
		 // not stay on Card with no card registered.
		 if (details == null) 
			 cashSelected();
	 }
	 
	 private void addPickAsFavourite() {
		 Intent NextActivity = new Intent(parentGroup(), AddFavouriteActivity.class);
	     NextActivity.putExtra("ParentTab", parentTab().ordinal());
	     NextActivity.putExtra("FinishHandler", "addFavouriteDone");
	     // The favourite is built from the pickup's directory address; with no pickup,
	     // AddFavouriteActivity gets no "Favourite" extra.
	     if (_Booking.pickup() != null)
	    	 NextActivity.putExtra("Favourite", new BookingFavourite(_Booking.pickup().directoryAddress()));
		 group().startChildActivity("AddFavouriteActivity", getString(R.string.new_favourite), NextActivity, activityId(), group().getCurrentActivityId());
	 }
	 
	 public void addFavouriteDone() {
		 // Returns to this screen after the favourite editor closes.
		 group().finishExcept(activityId());
 	 }
}
