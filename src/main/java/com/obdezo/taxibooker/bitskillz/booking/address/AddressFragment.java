/*
 * Shows one pickup or destination address as a stack of panel buttons (street number, house name,
 * unit, street, suburb, place, post code and a map link) and keeps the address itself in a
 * BookingDirectoryAddress. Tapping a panel starts a child picker activity through the hosting
 * ActivityGroupEx, passing a "FinishHandler" name and this fragment's activity id as the callback
 * id. The public setters and the two updateUsing overloads write chosen values back into the
 * address and the panels. The views are looked up in onViewCreated, so those methods, and every
 * edit method, need it to have run first. Without an address that has a suburb, the panels start
 * collapsed and an empty address is created; otherwise every field is drawn from the given
 * address.
 */
package com.obdezo.taxibooker.bitskillz.booking.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.EditStreetNumberActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PlacesActivity;
import com.obdezo.taxibooker.activities.loggedin.common.PostCodeActivity;
import com.obdezo.taxibooker.activities.loggedin.common.StreetsActivity;
import com.obdezo.taxibooker.activities.loggedin.common.SuburbsActivity;
import com.obdezo.taxibooker.bitskillz.gui.PanelButton;
import com.obdezo.taxibooker.bitskillz.maps.ShowMapActivity;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingCreationMethod;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.Coordinate;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.Street;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ActivityGroupEx;
import com.obdezo.taxibooker.ui.Position;

import roboguice.fragment.RoboFragment;

public class AddressFragment extends RoboFragment{
/**
 * Injected model, read only in initWithBasicAddress for the destination rule; the other setting
 * checks go through TaxiBookerModel.instance().
 */
@Inject
	TaxiBookerModel taxiBookerModel;

	/**
	 * Passed as the callback id to every child activity started here; only the constructor sets
	 * it, and onSaveInstanceState does not store it.
	 */
	private final String activityId;
	/**
	 * Its ordinal is sent as "ParentTab" with every child intent.
	 */
	private final ActivityTabType parentTab;

	/**
	 * The address being edited. It is null until it is given or created in onViewCreated, and the
	 * clear button sets it back to null. Most methods use it without a null check.
	 */
	private BookingDirectoryAddress defaultBookingAddress;

	/**
	 * Host that starts the child activities; its parent activity is the Context for each Intent.
	 */
	private ActivityGroupEx group;

	private PanelButton streetNoView,  houseNameView,  unitView, streetView, suburbView;
	private TextView showMapView;
	private OnClearBookingAddressListener onClearBookingAddressListener;

	/**
	 * Set only by initWithBasicAddress, for a destination when the ACL does not require a full
	 * destination; it makes a new suburb end the picking instead of waiting for a street.
	 */
	private boolean onlySuburbRequired;
  
	private PanelButton postCodeView, placeView;

	private Button clearBookingAddressBtn;

	private BookingCreationMethod bookingCreationMethod;
	private AddressType addressType;

	/**
	 * Arguments go to the constructor; the address, creation method and address type are also
	 * kept in the saved state, from which the system re-creates the fragment through the
	 * no-argument constructor until the host replaces it with a new one.
	 */
	public static AddressFragment getInstance(ActivityGroupEx group, String activityId,ActivityTabType parentTab, 
			BookingDirectoryAddress defaultBookingAddress, BookingCreationMethod bookingCreationMethod,
			AddressType addressType){
		return new AddressFragment(group, activityId, parentTab, defaultBookingAddress,bookingCreationMethod, addressType);
	}
	
	 /**
	  * A null or empty name shows the stored address's house name instead. The address itself is
	  * not changed here.
	  */
	 public void setHouseName(String houseName){
	    	if(TextUtils.isEmpty(houseName)){     		
	    		houseNameView.setMinorMiddleText(defaultBookingAddress.houseName());
	    	}
	    	else{
	    		houseNameView.setMinorMiddleText(houseName);
	    	}
	    }
	
	/**
	 * Used when the system re-creates the fragment; every field stays null until onCreate restores
	 * the three saved ones.
	 */
	public AddressFragment() {
		this(null, null, null, null, null, null);
	}

	public AddressFragment(ActivityGroupEx group, String activityId, ActivityTabType parentTab, BookingDirectoryAddress defaultBookingAddress, BookingCreationMethod bookingCreationMethod,
			AddressType addressType){
		this.group = group;
		this.activityId = activityId;
		this.parentTab = parentTab;
		this.bookingCreationMethod = bookingCreationMethod;
		this.addressType = addressType;
		
		this.defaultBookingAddress = defaultBookingAddress;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values take precedence over whatever the constructor received.
		if (savedInstanceState != null) {
			defaultBookingAddress = savedInstanceState.getParcelable("DefaultBookingAddress");
			bookingCreationMethod = (BookingCreationMethod) savedInstanceState.getSerializable("BookingCreationMethod");
			addressType = (AddressType) savedInstanceState.getSerializable("AddressType");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("DefaultBookingAddress", defaultBookingAddress);
		outState.putSerializable("BookingCreationMethod", bookingCreationMethod);
		outState.putSerializable("AddressType", addressType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.address_layout, container,false);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs before the empty-address check below, so the clear button is hidden while there is
		// no address with a suburb, even after an empty one is created.
		initialiseClearBookingAddressButton(view);
		
		streetNoView =(PanelButton)view.findViewById(R.id.addressStreetNumber);
		houseNameView = (PanelButton)view.findViewById(R.id.addressHouseName);
		unitView = (PanelButton)view.findViewById(R.id.addressUnit);
		streetView=(PanelButton)view.findViewById(R.id.addressStreet);
		suburbView =(PanelButton)view.findViewById(R.id.addressSuburb);

		placeView =(PanelButton)view.findViewById(R.id.addressPlace);		
		postCodeView =(PanelButton)view.findViewById(R.id.addressPostCode);

		showMapView=(TextView)view.findViewById(R.id.addressShowMap);

		// A place booking keeps its street and suburb fixed
		if (bookingCreationMethod != BookingCreationMethod.Place){
			initialiseStreetButtons(view);
			initialiseSuburbButton(view);
			
			showStreetAndSuburbPanelsAsEditable();
		}
		else{
			showStreetAndSuburbPanelsAsNotEditable();
			
		}
		// The place panel is shown only for EnterAddress and Place bookings; see
		// initialisePlaceButton.
		initialisePlaceButton();
		initialiseMapButton();

		
		// A non-null address without a suburb also counts as empty and is replaced by a new one,
		// so any fields it held are dropped.
		if(emptyBookingAddress()){
			initWithBasicAddress(view);
			
			defaultBookingAddress = new BookingDirectoryAddress();
		}
		else{
			displayAddressFieldsWithValues();
			
		}
		
	}

	private void showStreetAndSuburbPanelsAsEditable(){
		streetNoView.showAccessory();
		streetView.showAccessory();
		houseNameView.showAccessory();
		suburbView.showAccessory();
	}
	private void showStreetAndSuburbPanelsAsNotEditable(){
		streetNoView.hideAccessory();
		streetView.hideAccessory();
		houseNameView.hideAccessory();
		suburbView.hideAccessory();
	}
	
	public void setBusinessName(String businessName){
		defaultBookingAddress.setBusinessName(businessName);
	}
	
	/**
	 * The street number panel is shown only when the address already holds a number. A null street
	 * leaves the street panel's text as it was. Only the street name is shown here, while
	 * displayAddressFieldsWithValues also adds the designation.
	 */
	public void setStreet(Street street){
		defaultBookingAddress.setStreet(street);

		if (!TextUtils.isEmpty(defaultBookingAddress.streetNumber())){
			streetNoView.setMinorMiddleText(defaultBookingAddress.streetNumber());
			streetNoView.setVisibility(View.VISIBLE);
		}
		else{
			streetNoView.setVisibility(View.GONE);
		}

		if (street!=null)
			streetView.setMinorMiddleText(street.streetName());
	}

	/**
	 * Replaces the place only when none is set or it is not equal; no panel is redrawn.
	 */
	public void setPlace(Place place){
		if (defaultBookingAddress.place() == null || !defaultBookingAddress.place().equals(place)){
			defaultBookingAddress.setPlace(place);
		}		
	}

	/**
	 * A null suburb hides the suburb panel instead of blanking it.
	 */
	public void setSuburb(Suburb suburb){
		defaultBookingAddress.setSuburb(suburb);
		if(suburb != null){
			suburbView.setMinorMiddleText(suburb.name());
			suburbView.setVisibility(View.VISIBLE);
		}
		else{
			
			suburbView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty post code hides the panel; the value is stored either way.
	 */
	public void setPostCode(String postCode){
		defaultBookingAddress.setPostCode(postCode);

		if (!TextUtils.isEmpty(postCode)){
			postCodeView.setMinorMiddleText(postCode);
			postCodeView.setVisibility(View.VISIBLE);
		}
		else{
			postCodeView.setVisibility(View.GONE);
		}
	}
	/**
	 * Swaps in a blank Place unless the current place already has id 0. Because placeAlreadySet
	 * treats id 0 as "no place", the street, suburb and post code editors work again afterwards.
	 */
	public void emptyPlace(){
		if (defaultBookingAddress.place() == null || defaultBookingAddress.place().id() != 0){
			Place newPlace = new Place((Place)null);
			defaultBookingAddress.setPlace(newPlace);
		}
	}

	private boolean emptyBookingAddress(){
		// The suburb is the least an address needs to count as entered.
		return defaultBookingAddress == null || defaultBookingAddress.suburb() == null;
	}

	private void initialiseClearBookingAddressButton(View view) {
		clearBookingAddressBtn = (Button) view.findViewById(R.id.clearBookingAddressBtn);		
		clearBookingAddressBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The address is cleared before the listener runs, so getDefaultBookingAddress
				// returns null inside the callback. The listener has to be set before the first
				// tap.
				defaultBookingAddress = null;
				onClearBookingAddressListener.onClearBookingAddressClick();								
			}
		});
		setClearBookingAddressBtnText();
		setClearBookingAddressBtnVisibility();
	}

	private void setClearBookingAddressBtnVisibility() {
		if(emptyBookingAddress())
			clearBookingAddressBtn.setVisibility(View.GONE);
		else
			clearBookingAddressBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * addressType must be non-null here; it picks the button label.
	 */
	private void setClearBookingAddressBtnText() {
		if(addressType.equals(AddressType.PICKUP)) 
			clearBookingAddressBtn.setText("Clear Pickup");
		else
			clearBookingAddressBtn.setText("Clear Destination");
	}

	public void hideClearBookingAddressButton(){
		clearBookingAddressBtn.setVisibility(View.GONE);
	}

	public void showClearBookingAddressButton(){
		clearBookingAddressBtn.setVisibility(View.VISIBLE);
	}

	public void hidePlacePanel(){
		placeView.setVisibility(View.GONE);
	}

	public void setOnClearBookingAddressListener(OnClearBookingAddressListener onClearBookingAddressListener){
		this.onClearBookingAddressListener = onClearBookingAddressListener;
	}
	
	/**
	 * Ignored while a real place (id not 0) fixes the address.
	 */
	public void editSuburb(View v){		
		if(!placeAlreadySet()){
			moveToSuburbList();
		}
	}

	/**
	 * Unlike the other editors, this one opens even when a place is already set, so a place can be
	 * swapped.
	 */
	public void editPlace(View v){
		Intent nextActivity = new Intent(group.getParent(), PlacesActivity.class);

		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("FinishHandler", "placeFinishWithCode");
		String	nextActivityId="PlacesActivity";
		String callbackActivityId = activityId;
		String prevActivtyId = group.getCurrentActivityId();

		group.startChildActivity(nextActivityId, getString(R.string.place),nextActivity,callbackActivityId, prevActivtyId);
	}

	/**
	 * With house names enabled, the number editor opens only when both house name and street
	 * number are empty; with them disabled, it opens whenever the number is empty. For example,
	 * with house names enabled, a house name and no number, the street list opens.
	 */
	public void editStreet(View v){
		if (!placeAlreadySet()){

			if (houseNameAndStreetNumberMissing()){
				editStreetNumber(v);				
			}
			else if (streetNumberMissing()){
				editStreetNumber(v);
			}
			else{
				moveToStreetScreen();
			}
		}
	}

	public void editHouseName(View v){
		if(!placeAlreadySet()){
			moveToHouseNameScreen();
		}
	}

	private void moveToStreetScreen() {
		Intent nextActivity = new Intent(group.getParent(), StreetsActivity.class);
		nextActivity.putExtra("Suburb", defaultBookingAddress.suburb());
		// The street number is parsed as an integer; non-numeric text such as "12A" and empty
		// are sent as 0.
		if(!TextUtils.isEmpty(defaultBookingAddress.streetNumber())) {
			int streetNumber = 0;
			try {
				streetNumber = Integer.parseInt(defaultBookingAddress.streetNumber());
			} catch (NumberFormatException e) {
			}
			nextActivity.putExtra("StreetNumber", streetNumber);
		}
		else
			nextActivity.putExtra("StreetNumber", 0);

		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("FinishHandler", "streetFinishWithCode");
		group.startChildActivity("StreetActivity", getString(R.string.street),nextActivity, activityId, group.getCurrentActivityId());		
	}

	/**
	 * A place with id 0 is the blank placeholder and does not count as set.
	 */
	private boolean placeAlreadySet(){
		return defaultBookingAddress.place() != null && defaultBookingAddress.place().id() != 0;
	}

	/**
	 * The whole address goes along as "Object" so the editor can show and change it.
	 */
	public void editStreetNumber(View v){
		if (!placeAlreadySet()){
			Intent nextActivity = new Intent(group.getParent(), EditStreetNumberActivity.class);
			nextActivity.putExtra("ParentTab",parentTab.ordinal());
			nextActivity.putExtra("Object", defaultBookingAddress);
			nextActivity.putExtra("FinishHandler", "streetNumberFinish");
			group.startChildActivity("EditStreetNumberActivity", getString(R.string.street_number), nextActivity,activityId, group.getCurrentActivityId());
		}
	}

	private void moveToHouseNameScreen(){		
		Intent nextActivity = new Intent(group.getParent(), EditTextActivity.class);
		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("Object", defaultBookingAddress);
		nextActivity.putExtra("IsRequired", false);
		nextActivity.putExtra("FieldName", "houseName");
		nextActivity.putExtra("FinishHandler", "houseNameFinish");
		// IsRequired false lets the house name be left empty; suggestions are turned off for the
		// text field.
		nextActivity.putExtra("InputType",InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		group.startChildActivity("EditTextActivity", getString(R.string.house_name), nextActivity,activityId, group.getCurrentActivityId());
	}	

	/**
	 * The place is applied only when none is set or its id differs; the same id changes nothing
	 * and nothing is redrawn. The address fields are copied from the place's directory address
	 * when it has one. The coordinate is replaced only when the new place has one, so otherwise
	 * the old coordinate stays.
	 */
	public void updateUsing(BookingPlace newPlace){
		if (defaultBookingAddress.place() == null || existingPlaceDiffersFrom(newPlace)){
			BookingDirectoryAddress directoryAddress = newPlace.directoryAddress();

			if (directoryAddress != null){
				defaultBookingAddress.setSuburb(directoryAddress.suburb());
				defaultBookingAddress.setStreet(directoryAddress.street());
				defaultBookingAddress.setStreetNumber(directoryAddress.streetNumber());
				defaultBookingAddress.setUnitNumber(directoryAddress.unitNumber());
				defaultBookingAddress.setPostCode(directoryAddress.postCode());
			}

			defaultBookingAddress.setPlace(new Place(newPlace.id(), newPlace.name()));
			if(newPlace.coordinate()!=null)
				defaultBookingAddress.setCoord(newPlace.coordinate());		

			displayAddressFieldsWithValues();
		}
	}

	/**
	 * Picking the same suburb again only closes the child activities other than this one, and the
	 * street is kept.
	 */
	public void updateUsing(Suburb newSuburb){
		if(suburbIsDifferentFromCurrent(newSuburb)){			
			updateAddressUsing(newSuburb);
		}
		else
			group.finishExcept(activityId);
	}

	/**
	 * The picker opens only when no place is set and the suburb has more than one post code. With
	 * zero or one, the code from setSuburbAndPostCodes stands.
	 */
	public void editPostCode(View v){
		if (!placeAlreadySet() && defaultBookingAddress.suburb() != null
				&& defaultBookingAddress.suburb().postCodes() != null && defaultBookingAddress.suburb().postCodes().size()>1){
			Intent nextActivity = new Intent(group.getParent(), PostCodeActivity.class);

			nextActivity.putExtra("ParentTab",parentTab.ordinal());
			nextActivity.putExtra("DirectoryAddress", defaultBookingAddress.directoryAddress());
			nextActivity.putExtra("FinishHandler", "fieldFinish");

			group.startChildActivity("PostCodeActivity", getString(R.string.post_code),nextActivity, activityId,group.getCurrentActivityId());
		}
	}

	public BookingDirectoryAddress getDefaultBookingAddress() {
		return defaultBookingAddress;
	}

	private void initialiseMapButton() {
		if (showMapView != null)
			showMapView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLocationOnMap();
				}
			});
	}

	/**
	 * Sends the callback id both as an extra and to startChildActivity; the child title is empty.
	 */
	private void showLocationOnMap() {
		Intent nextActivity = new Intent(group.getParent(), ShowMapActivity.class);

		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("Object", defaultBookingAddress);
		nextActivity.putExtra("FinishHandler", "mapFinish");
		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("CallbackActivityId", activityId);

		String	nextActivityId="ShowMapActivity";
		String callbackActivityId=activityId;
		String prevActivtyId=group.getCurrentActivityId();
		group.startChildActivity(nextActivityId, "",nextActivity, callbackActivityId,prevActivtyId);

	}

	/**
	 * Leaves only the street, suburb and place panels for a new address. For a destination that
	 * needs only a suburb, the street panel's bottom text is blanked.
	 */
	private void initWithBasicAddress(View view){
		streetNoView.setVisibility(View.GONE);
		houseNameView.setVisibility(View.GONE);
		unitView.setVisibility(View.GONE);
		postCodeView.setVisibility(View.GONE);
		showMapView.setVisibility(View.GONE);

		if (addressType.equals(AddressType.DESTINATION)){
			if (!taxiBookerModel.getAcl().fullDestinationRequired()){
				onlySuburbRequired = true;
				streetView.setMinorBottomText("");
			}
		}
	}

	private void moveToSuburbList(){
		Intent nextActivity = new Intent(group.getParent(), SuburbsActivity.class);

		nextActivity.putExtra("ParentTab",parentTab.ordinal());
		nextActivity.putExtra("FinishHandler", "suburbFinishWithCode");

		group.startChildActivity("SuburbActivity", getString(R.string.suburb),nextActivity, activityId, group.getCurrentActivityId());
	}

	/**
	 * Used when house names are disabled in the remote settings: then the street number alone
	 * decides.
	 */
	private boolean streetNumberMissing(){
		return !TaxiBookerModel.instance().remoteSettings().houseNameEnabled() && TextUtils.isEmpty(defaultBookingAddress.streetNumber());
	}

	/**
	 * Reads remoteSettings(), while houseNameViewIsVisible reads getAcl(); the two settings decide
	 * different things.
	 */
	private boolean houseNameAndStreetNumberMissing(){
		return TaxiBookerModel.instance().remoteSettings().houseNameEnabled() && 
				TextUtils.isEmpty(defaultBookingAddress.houseName()) && TextUtils.isEmpty(defaultBookingAddress.streetNumber());
	}

	/**
	 * Besides filling text, this sets panel backgrounds. The street panel becomes Middle when a
	 * number or house name panel is shown. The place panel becomes Middle when the post code or
	 * map link is shown, and Bottom when neither is. For example, a post code "2000" with no valid
	 * coordinate shows the post code, hides the map link and leaves the place panel Middle.
	 */
	private void displayAddressFieldsWithValues() {

		if (defaultBookingAddress != null){
			if (streetNumberViewIsVisible()){
				streetNoView.setVisibility(View.VISIBLE);
				streetView.setPanelBackgroundByPosition(Position.Middle);
				streetNoView.setMinorMiddleText(defaultBookingAddress.streetNumber());
				TextView streetNoHeading = (TextView)streetNoView.findViewById(R.id.primeHeading);
				streetNoHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			}
			else{
				streetNoView.setVisibility(View.GONE);
			}

			if (houseNameViewIsVisible()){
				houseNameView.setVisibility(View.VISIBLE);
				houseNameView.setMinorMiddleText(defaultBookingAddress.houseName());
				streetView.setPanelBackgroundByPosition(Position.Middle);
				TextView houseNameHeading = (TextView)houseNameView.findViewById(R.id.primeHeading);
				houseNameHeading.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			}
			else{
				houseNameView.setVisibility(View.GONE);
			}

			if (unitViewIsVisible()){
				unitView.setVisibility(View.VISIBLE);
				unitView.setMinorMiddleText(defaultBookingAddress.unitNumber());
			}
			else{
				unitView.setVisibility(View.GONE);
			}

			if (streetViewIsVisible()){
				// Name and designation are joined with one space, so "George" and "St" give
				// "George St".
				String streetName = String.format("%s %s", defaultBookingAddress.street().streetName(), defaultBookingAddress.street().designation());
				streetView.setMinorMiddleText(streetName);
			}

			Suburb suburb = defaultBookingAddress.suburb();
			// Only the text is set here; the suburb panel's visibility is left as it was.
			if (suburbViewIsVisible(suburb)){
				suburbView.setMinorMiddleText(suburb.name());
			}

			Place place = defaultBookingAddress.place();
			// With a second address line the place uses top and bottom text; otherwise it uses the
			// single middle text.
			if (placeViewIsVisible(place)){

				String addressLine2 = defaultBookingAddress.addressLine2();
				if(TextUtils.isEmpty(addressLine2)){
					placeView.setMinorMiddleText(place.name());
				}
				else{
					placeView.setMinorTopText(place.name());
					placeView.setMinorBottomText(addressLine2);
				}
			}

			if (postCodeViewIsVisible()){
				postCodeView.setVisibility(View.VISIBLE);
				postCodeView.setMinorMiddleText(defaultBookingAddress.postCode());
				placeView.setPanelBackgroundByPosition(Position.Middle);
			}
			else{
				postCodeView.setVisibility(View.GONE);
			}
			Coordinate coordinate = defaultBookingAddress.coordinate();
			if (mapViewIsVisible(coordinate)){
				showMapView.setVisibility(View.VISIBLE);
				placeView.setPanelBackgroundByPosition(Position.Middle);
				postCodeView.setPanelBackgroundByPosition(Position.Middle);
			}
			else{
				showMapView.setVisibility(View.GONE);
				if (postCodeView.getVisibility() == View.GONE){
					placeView.setPanelBackgroundByPosition(Position.Bottom);
				}
			}
		}
	}

	private boolean streetNumberViewIsVisible() {
		return streetNoView != null && !TextUtils.isEmpty(defaultBookingAddress.streetNumber());
	}

	/**
	 * The panel is shown whenever the ACL enables house names, even when the name is empty.
	 */
	private boolean houseNameViewIsVisible() {
		return houseNameView != null && TaxiBookerModel.instance().getAcl().houseNameEnabled();
	}

	private boolean unitViewIsVisible() {
		return unitView != null && !TextUtils.isEmpty(defaultBookingAddress.unitNumber());
	}

	private boolean streetViewIsVisible() {
		return streetView != null && !TextUtils.isEmpty(defaultBookingAddress.streetAddress());
	}

	private boolean suburbViewIsVisible(Suburb suburb) {
		return suburbView != null && suburb != null && !TextUtils.isEmpty(suburb.name());
	}

	private boolean placeViewIsVisible(Place place) {
		return placeView != null && place != null && !TextUtils.isEmpty(place.name());
	}

	private boolean mapViewIsVisible(Coordinate coordinate) {
		return showMapView != null && coordinate!=null && coordinate.isValidCoords();
	}

	private boolean postCodeViewIsVisible() {
		return postCodeView != null && !TextUtils.isEmpty(defaultBookingAddress.postCode());
	}

	private boolean existingPlaceDiffersFrom(BookingPlace newPlace) {
		// Only ids are compared, so a renamed place with the same id is not applied.
		return defaultBookingAddress.place().id() != newPlace.id();
	}

	/**
	 * The street and number are cleared first because they belong to the old suburb. A real place
	 * is replaced by the blank placeholder, and a suburb-only destination may end here.
	 */
	private void updateAddressUsing(Suburb newSuburb) {
		resetStreet();

		if (placeIsNotInitialised())
			initailisePlace();

		setSuburbAndPostCodes(newSuburb);

		// With one post code or none the choice is complete; with several, the post code picker
		// follows.
		if(onlySuburbRequired){
			//if we have multiple postcodes we must ask for user for the exact one
			if(newSuburb.postCodes()== null || newSuburb.postCodes().size() <= 1)
				group.finishExcept(activityId);
			else
				editPostCode(null);
		}
	}

	private void initailisePlace() {
		defaultBookingAddress.directoryAddress().setPlace(new Place((Place)null));
	}

	private void setSuburbAndPostCodes(Suburb suburb) {
		setSuburb(suburb);

		// The first post code becomes the default; for ["2000", "2001"], "2000" is stored and
		// editPostCode offers the other. The post code panel is not redrawn here.
		if (suburb.postCodes() != null && suburb.postCodes().size() > 0)
			defaultBookingAddress.directoryAddress().setPostCode(suburb.postCodes().get(0));
		else
			defaultBookingAddress.directoryAddress().setPostCode("");
	}

	private void resetStreet() {
		defaultBookingAddress.directoryAddress().setStreet(new Street());
		defaultBookingAddress.directoryAddress().setStreetNumber("");
	}

	/**
	 * Only the id-0 placeholder counts as initialised; a null place or a real place is replaced.
	 */
	private boolean placeIsNotInitialised() {
		return defaultBookingAddress.place() == null || defaultBookingAddress.place().id() != 0;
	}

	/**
	 * A missing current suburb always counts as different.
	 */
	private boolean suburbIsDifferentFromCurrent(Suburb suburb) {
		return defaultBookingAddress.directoryAddress().suburb() == null
				|| !defaultBookingAddress.directoryAddress().suburb().equals(suburb);
	}

	/**
	 * Only called when the booking is not a Place booking, so in Place mode these panels react to
	 * no taps.
	 */
	private void initialiseStreetButtons(View view) {
		streetNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editStreetNumber(v);
			}
		});

		streetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editStreet(v);
			}
		});

		houseNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editHouseName(v);
			}
		});
	}

	private void initialiseSuburbButton(View view) {
		suburbView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editSuburb(v);
			}
		});
	}

	private void initialisePlaceButton() {
		if(bookingCreationMethod == BookingCreationMethod.EnterAddress || bookingCreationMethod == BookingCreationMethod.Place){
				placeView.setVisibility(View.VISIBLE);
				placeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editPlace(v);
					}
				});
		}
		else
			placeView.setVisibility(View.GONE);
	}

	/**
	 * Notified by the clear button after the address has been set to null.
	 */
	public interface OnClearBookingAddressListener{
		public void onClearBookingAddressClick();
	}
	
}
