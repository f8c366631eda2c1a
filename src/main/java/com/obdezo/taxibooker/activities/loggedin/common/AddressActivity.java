package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.maps.ShowMapActivity;
import com.obdezo.taxibooker.interfaces.IAddressDetails;
import com.obdezo.taxibooker.interfaces.IQuickDestinationsChangedListener;
import com.obdezo.taxibooker.interfaces.IRecentDestinationsChangeListener;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.BookingQuickLocation;
import com.obdezo.taxibooker.model.Place;
import com.obdezo.taxibooker.model.RecentLocations;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.model.Street;
import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.AddressMapTableCell;
import com.obdezo.taxibooker.ui.AddressTableCell;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;
import com.obdezo.taxibooker.web.service.customer.GetQuickDestinationsResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ListIterator;

////////////////////////////////////////////////////////////////////////////////
/// Address
/// -------
/// This is the top level activity for selecting an address. It contains the
/// unit, number, street, suburb, postcode, place and business cells, plus
/// it may contain zero or many quick and recent destinations. It listens to
/// changes in quick and recent destinations and path updating them in the UI.
///
////////////////////////////////////////////////////////////////////////////////
public class AddressActivity extends ActivityEx implements IRemoteTask {

    private static final int _ADDRESS_ERROR_DIALOG = 11;

    private BookingDirectoryAddress _DraftAddress;
    private Method                  _OnFinishHandler = null;
    private Activity                _CallBackActivity = null;
    private AddressTableCell        _UnitNumCell;
    private AddressTableCell        _StreetNumCell;
    private AddressTableCell        _HouseNameCell;
    private AddressTableCell        _StreetCell;
    private AddressTableCell        _SuburbCell;
    private AddressTableCell        _PostCodeCell;
    private AddressTableCell        _PlaceCell;
    private AddressTableCell        _BusinessCell;
    private AddressMapTableCell     _ShowMapCell;
    private boolean                 _OnlySuburbRequired;
    private boolean                 _ShowQuickAndRecentDestinations;
    private boolean                 _DidClickOnShowMap;
    private boolean                 _DidClickDone;
    private boolean                 _StreetButtonPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        View TitleRowView = findViewById(R.id.title_view);
        registerForContextMenu(TitleRowView);
        Intent Sender = getIntent();
        // The "ParentTab" extra is an ordinal of ActivityTabType, so it must be within values()
        // range; a missing Bundle or an out-of-range ordinal throws here before anything else is
        // set up.
        setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);

        BookingDirectoryAddress OrignalAddress = (BookingDirectoryAddress)Sender.getExtras().get("Address");
        // Edits go to a copy of the passed address, so the caller's address is untouched until the
        // finish handler is invoked with the draft on done.
        _DraftAddress = new BookingDirectoryAddress(OrignalAddress);
        _OnlySuburbRequired = Sender.getBooleanExtra("OnlySuburbRequired", false);
        _ShowQuickAndRecentDestinations = Sender.getBooleanExtra("ShowQuickAndRecentDestinations", false);
        // The handler name is resolved by reflection against the callback activity; a null result
        // means cancel, done and destination taps do nothing.
        _OnFinishHandler = finishHandler(Sender.getStringExtra("FinishHandler"));

        // Set the title
        String Title = group().getCurrentActivityTitle();
        TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
        TitleView.setText(Title);

        // Create the view
        createView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a valid suburb exists the destination lists stay enabled; the flag is only ever set
        // here, never cleared.
        _ShowQuickAndRecentDestinations = _ShowQuickAndRecentDestinations || _DraftAddress.isValidSuburb();

        TaxiBookerModel Model = TaxiBookerModel.instance();

        // Listen for if the quick or recent destinations change. If either does,
        // remove all and re-add all.
        Model.addQuickDestinationsChangeListener(_QuickDestinationsResultListener);
        Model.addRecentDestinationsChangeListener(_RecentDestinationsResultListener);
        // The lists are rebuilt from the model's current values because changes made while paused
        // were not delivered.
        updateQuickDestinations(Model.quickDestinations());
        updateRecentDestinations(Model.recentDestinations());

        // Listen to forward geo-code updates
        _DraftAddress.forwardGeoCode().addRemoteTaskListener(this);
        updateTable();
        enableButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        TaxiBookerModel Model = TaxiBookerModel.instance();
        Model.removeQuickDestinationsChangeListener(_QuickDestinationsResultListener);
        Model.removeRecentDestinationsChangeListener(_RecentDestinationsResultListener);
        _DraftAddress.forwardGeoCode().removeRemoteTaskListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case _ADDRESS_ERROR_DIALOG:
                CustomDialog.Builder CustomBuilder = new CustomDialog.Builder (currentContext(this));
                String TitleStr = getString(R.string.invalid_address);
                CustomBuilder
                        .setTitle(TitleStr)
                        .setMessage(R.string.address_not_found)
                        .setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (_OnFinishHandler != null ) {
                                    try {
                                        // The dialog reports failure to the caller the same way as
                                        // cancel: false with no address. Reflection failures are
                                        // swallowed, so a bad handler signature fails silently.
                                        _OnFinishHandler.invoke(_CallBackActivity, false,null);
                                    } catch (IllegalArgumentException e) {
                                    } catch (IllegalAccessException e) {
                                    } catch (InvocationTargetException e) {
                                    }
                                }
                            }
                        });
                result = CustomBuilder.create();
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editUnitNumber
    /// --------------
    /// onClick handler for when the user wants to edit the unit number
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editUnitNumber(View v) {
        Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("Object", _DraftAddress);
        NextActivity.putExtra("IsRequired", _UnitNumCell.isRequired());
        NextActivity.putExtra("FieldName", "unitNumber");
        NextActivity.putExtra("FinishHandler", "fieldFinish");
        NextActivity.putExtra("InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        group().startChildActivity("UnitNumberActivity", getString(R.string.unit), NextActivity, activityId(), group().getCurrentActivityId() );
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editStreetNumber
    /// ----------------
    /// onClick handler for when the user wants to edit the street number
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editStreetNumber(View v) {
        // Once a place with a non-zero id is chosen, the address fields come from that place and
        // are not editable.
        if (_DraftAddress.place() == null || _DraftAddress.place().id() == 0) {
            Intent NextActivity = new Intent(parentGroup(), EditStreetNumberActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("Object", _DraftAddress);
            NextActivity.putExtra("IsRequired", _StreetNumCell.isRequired());
            NextActivity.putExtra("FinishHandler", "streetNumberFinish");
            group().startChildActivity("StreetNumActivity", getString(R.string.street_number), NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editHouseName
    /// -------------
    /// onClick handler for when the user wants to edit the house name.
    /// Only enabled if house names are enabled
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editHouseName(View v) {
        if (_DraftAddress.place() == null || _DraftAddress.place().id() == 0) {
            Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("Object", _DraftAddress);
            // The required flag is taken from the unit cell, not the house name cell, and the
            // title is the unit string.
            NextActivity.putExtra("IsRequired", _UnitNumCell.isRequired());
            NextActivity.putExtra("FieldName", "houseName");
            NextActivity.putExtra("FinishHandler", "fieldFinish");
            NextActivity.putExtra("InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            group().startChildActivity("HouseNameActivity", getString(R.string.unit), NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editStreet
    /// ----------
    /// onClick handler for when the user wants to edit the street name
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editStreet(View v) {
        if (_DraftAddress.place() == null || _DraftAddress.place().id() == 0) {
            // A street is only picked after a number exists, or after a house name when house
            // names are enabled. Without one, the user is first sent to the street number screen,
            // and the flag makes its finish continue on to the street picker.
            if ((TaxiBookerModel.instance().remoteSettings().houseNameEnabled() &&
                    TextUtils.isEmpty(_DraftAddress.houseName()) && TextUtils.isEmpty(_DraftAddress.streetNumber())) ||
                    (!TaxiBookerModel.instance().remoteSettings().houseNameEnabled() && TextUtils.isEmpty(_DraftAddress.streetNumber()))) {
                _StreetButtonPressed = true;
                editStreetNumber(v);
            } else {
                Intent NextActivity = new Intent(parentGroup(), StreetsActivity.class);
                NextActivity.putExtra("Suburb", _DraftAddress.suburb());
                if (!TextUtils.isEmpty(_DraftAddress.streetNumber())) {
                    // The street number is parsed as an integer. Non-numeric text such as "12A"
                    // is sent as 0. An empty value is sent as 0.
                    int StreetNumber = 0;
                    try {
                        StreetNumber = Integer.parseInt(_DraftAddress.streetNumber());
                    } catch (NumberFormatException e) {
                    }
                    NextActivity.putExtra("StreetNumber", StreetNumber);
                } else {
                    NextActivity.putExtra("StreetNumber", 0);
                }
                NextActivity.putExtra("ParentTab", parentTab().ordinal());
                NextActivity.putExtra("FinishHandler", "streetFinishWithCode");
                group().startChildActivity("StreetActivity", getString(R.string.street), NextActivity, activityId(), group().getCurrentActivityId());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editSuburb
    /// ----------
    /// onClick handler for when the user wants to edit the suburb
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editSuburb(View v) {
        if (_DraftAddress.place() == null || _DraftAddress.place().id() == 0) {
            Intent NextActivity = new Intent(parentGroup(), SuburbsActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("FinishHandler", "suburbFinishWithCode");
            group().startChildActivity("SuburbActivity", getString(R.string.suburb), NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editPlace
    /// ---------
    /// onClick handler for when the user wants to edit the place name. This
    /// depends if places have been enabled.
    ///
    /// @NOTE The string names of the data members could be set in AddressTableCell
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editPlace(View v) {
        Intent NextActivity = new Intent(parentGroup(), PlacesActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("IsRequired", _PlaceCell.isRequired());
        NextActivity.putExtra("FinishHandler", "placeFinishWithCode");
        group().startChildActivity("PlacesActivity", getString(R.string.place), NextActivity, activityId(), group().getCurrentActivityId());
    }


    ////////////////////////////////////////////////////////////////////////////
    /// editPostCode
    /// ------------
    /// OnClick handler for when the user wants to edit the post code.
    ////////////////////////////////////////////////////////////////////////////
    public void editPostCode(View v) {
        // The post code is only editable when the suburb has more than one, e.g. two codes gives a
        // picker; with one or none there is nothing to choose.
        if ((_DraftAddress.place() == null || _DraftAddress.place().id() == 0) &&
            _DraftAddress.suburb() != null && _DraftAddress.suburb().postCodes() != null &&
            _DraftAddress.suburb().postCodes().size() > 1) {

            Intent NextActivity = new Intent(parentGroup(), PostCodeActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("DirectoryAddress", _DraftAddress.directoryAddress());
            NextActivity.putExtra("FinishHandler", "fieldFinish");
            group().startChildActivity("PostCodeActivity", getString(R.string.post_code), NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editBusiness
    /// ------------
    /// onClick handler for when the user wants to edit the business name. The
    /// text cell will only be enabled if there is a street associated with the
    /// address and there's no active place.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editBusiness(View v) {
        if (_DraftAddress.place() == null || _DraftAddress.place().id() == 0) {
            Intent NextActivity = new Intent(parentGroup(), EditTextActivity.class);
            NextActivity.putExtra("ParentTab", parentTab().ordinal());
            NextActivity.putExtra("Object", _DraftAddress);
            NextActivity.putExtra("FieldName", "businessName") ;
            NextActivity.putExtra("IsRequired", _BusinessCell.isRequired());
            NextActivity.putExtra("FinishHandler", "fieldFinish");
            NextActivity.putExtra("InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            group().startChildActivity("BusinessActivity", getString(R.string.business_name), NextActivity, activityId(), group().getCurrentActivityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// editMap
    /// -------
    /// onClick handler for when the user wants to show the map
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void editMap(View v) {
        // If the coordinates are already valid the map opens at once. Otherwise the geocode is
        // started only from Reset, and the map opens from OnRemoteTask once it finishes. While the
        // lookup is started, finished or errored, the click is ignored.
        if (_DraftAddress.coordinate().isValidCoords()) {
            showMap();
        } else if (_DraftAddress.forwardGeoCode().remoteTaskState() == RemoteTaskState.Reset) {
            _DidClickOnShowMap = true;
            _DraftAddress.forwardGeoCode().remoteTaskRequest();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// cancelClicked
    /// -------------
    /// onClick handler for when the user clicks the cancel button.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void cancelClicked(View view) {
        if (_OnFinishHandler != null ) {
            try {
                _OnFinishHandler.invoke(_CallBackActivity, false,null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// doneClicked
    /// -----------
    /// onClick handler for when the user clicks the done button. If the address
    /// already has valid coordinates, finish now. Otherwise, if the address
    /// lookup hasn't been started, start it and finish once it completes.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void doneClicked(View view) {
        // Done works the same way as the map: it finishes at once with valid coordinates,
        // otherwise it starts the lookup and finishes from OnRemoteTask.
        if (_DraftAddress.coordinate().isValidCoords()) {
            finishWithCodeDone();
        } else if (_DraftAddress.forwardGeoCode().remoteTaskState() == RemoteTaskState.Reset) {
            _DidClickDone = true;
            _DraftAddress.forwardGeoCode().remoteTaskRequest();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// finishHandler
    /// -------------
    /// Fetch the reflection based finish handler method for cross activity calls.
    ///
    ////////////////////////////////////////////////////////////////////////////////
    public Method finishHandler(String handlerName) {
        Method              result = null;

        if (!TextUtils.isEmpty(handlerName)) {
            String CallbackActivityId = group().getCallbackActivity(activityId());
            if (!TextUtils.isEmpty(CallbackActivityId)) {
                try {
                    _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
                    if (_CallBackActivity != null) {
                        result = _CallBackActivity.getClass().getMethod(handlerName, boolean.class, Object.class);
                    }
                } catch (SecurityException e) {
                } catch (NoSuchMethodException e) {
                }
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// suburbFinishWithCode
    /// --------------------
    /// Callback on this activity to handle when a user has changed suburb. Also,
    /// default settings for postcode, street, number and pick up place
    /// will be changed as well.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void suburbFinishWithCode(boolean isDone, Suburb suburb) {
        if (isDone) {
            // Selecting a different suburb resets the street, the number and the post code. The
            // post code defaults to the suburb's first code, or "" when it has none.
            if (_DraftAddress.directoryAddress().suburb() != null && !_DraftAddress.directoryAddress().suburb().equals(suburb)) {
                // Note the condition: the place is cleared when there is none or its id is
                // non-zero, so a chosen place never survives a suburb change.
                if (_DraftAddress.place() == null || _DraftAddress.place().id() != 0) {
                    _DraftAddress.directoryAddress().setPlace(new Place((Place) null));
                }
                _DraftAddress.setSuburb(suburb);
                _DraftAddress.directoryAddress().setStreet(new Street());
                _DraftAddress.directoryAddress().setStreetNumber("");
                if (suburb.postCodes() != null && suburb.postCodes().size() > 0) {
                    _DraftAddress.directoryAddress().setPostCode(suburb.postCodes().get(0));
                } else {
                    _DraftAddress.directoryAddress().setPostCode("");
                }
                // In suburb-only mode the flow ends here unless several post codes need a choice.
                // Otherwise it moves straight on to street selection.
                if (_OnlySuburbRequired) {
                    if (suburb.postCodes() != null && suburb.postCodes().size() > 1) {
                        editPostCode(null);
                    } else {
                        group().finishExcept(activityId());
                    }
                } else {
                    _StreetCell.performClick();
                }
            } else {
                group().finishExcept(activityId());
            }
        } else {
            group().finishExcept(activityId());
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// placeFinishWithCode
    /// -------------------
    /// Callback on this activity to handle when a user has changed the place.
    /// If the place is different, it'll update the address details.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void placeFinishWithCode(boolean isDone, BookingPlace place) {
        // The address is only overwritten when the current place id differs from the chosen one.
        // The draft's place must be non-null here, and a null place argument with isDone true
        // would throw.
        if (isDone && _DraftAddress.place() != null && _DraftAddress.place().id() != place.id()) {
            _DraftAddress.setSuburb(place.directoryAddress().suburb());
            _DraftAddress.setStreet(place.directoryAddress().street());
            _DraftAddress.setStreetNumber(place.directoryAddress().streetNumber());
            _DraftAddress.setUnitNumber(place.directoryAddress().unitNumber());
            _DraftAddress.setPlace(new Place(place.id(), place.name()));
            _DraftAddress.setPostCode(place.directoryAddress().postCode());
            // Coordinates are copied only when the place has them, so a place without coordinates
            // keeps any earlier coordinate on the draft.
            if (place.coordinate() != null) {
                _DraftAddress.setCoord(place.coordinate());
            }
        }
        group().finishExcept(activityId());
    }

    ////////////////////////////////////////////////////////////////////////////
    /// streetFinishWithCode
    /// --------------------
    /// Callback on this activity to handle when a user has changed the active
    /// street. If a street was chosen, the place and business name are cleared
    /// and the street, suburb and postcode are taken from it. Otherwise the
    /// activities are finished back to the previous activity.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void streetFinishWithCode(boolean isDone, StreetEx street, String prevActivityId) {
        if (isDone) {
            // Picking a street replaces any place and clears the business name, because a street
            // address and a place are exclusive.
            if (_DraftAddress.place() == null || _DraftAddress.place().id() != 0) {
                _DraftAddress.directoryAddress().setPlace(new Place((Place) null));
            }
            _DraftAddress.setBusinessName("");
            _DraftAddress.directoryAddress().setStreet(street.street());
            _DraftAddress.directoryAddress().setSuburb(street.suburb());
            // A null post code on the street is stored as "" so that the post code checks in
            // updateTable never see null.
            _DraftAddress.directoryAddress().setPostCode(street.postCode() == null ? "" : street.postCode());
            group().finishExcept(activityId());
        } else {
            // On cancel the stack is unwound to the activity that opened the street picker, not to
            // this one, which can leave the number screen showing.
            group().finishExcept(prevActivityId);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// mapFinish
    /// ---------
    /// Callback on this activity when the map view activity has finished and
    /// this side needs to finish except.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void mapFinish() {
        group().finishExcept(activityId());
    }

    ////////////////////////////////////////////////////////////////////////////
    /// fieldFinish
    /// -----------
    /// Callback on this activity when a generic field editing activity has
    /// finished and wants us to do the same. This is for any field that
    /// doesn't need to be evaluated in anyway before exit.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void fieldFinish() {
        group().finishExcept(activityId());
    }

    ////////////////////////////////////////////////////////////////////////////
    /// streetNumberFinish
    /// ------------------
    /// Handler for the callback from the street number activity. It finishes
    /// the child activities and, if the street button started this or there
    /// is no street set yet, continues on to the street selection once a
    /// street number (or house name, if enabled) has been entered.
    ///
    ////////////////////////////////////////////////////////////////////////////
    public void streetNumberFinish(boolean isDone) {
        // The child activities are closed first, so the street picker started below opens on top
        // of this activity.
        group().finishExcept(activityId());
        // Continues to the street only when the street button started this flow or no street is
        // set yet, and only if a number, or a house name with house names enabled, was entered; an
        // empty entry stops here.
        if (isDone && (_StreetButtonPressed || (_DraftAddress.street() == null || _DraftAddress.street().id() == 0))) {
            _StreetButtonPressed = false;
            if (!TextUtils.isEmpty(_DraftAddress.streetNumber())) {
                editStreet(null);
            } else if (TaxiBookerModel.instance().remoteSettings().houseNameEnabled() && !TextUtils.isEmpty(_DraftAddress.houseName())) {
                editStreet(null);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// finishWithCodeDone
    /// ------------------
    /// This is where we actually let the old activity know what is going on. This
    /// calls the finish handler of the callback activity with the draft address.
    ///
    ////////////////////////////////////////////////////////////////////////////
    private void finishWithCodeDone() {
        if (_OnFinishHandler != null ) {
            try {
                _OnFinishHandler.invoke(_CallBackActivity, true, _DraftAddress);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// showMap
    /// -------
    /// Helper method for showing the map. It will start the show map activity
    /// with the proper parameters.
    ///
    ////////////////////////////////////////////////////////////////////////////
    private void showMap() {
        _DidClickOnShowMap = false;
        Intent NextActivity = new Intent(parentGroup(), ShowMapActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("Object", _DraftAddress);
        NextActivity.putExtra("IsDraggable", true);
        NextActivity.putExtra("FinishHandler", "mapFinish");
        group().startChildActivity("ShowMapActivity", "", NextActivity, activityId(), group().getCurrentActivityId());
    }

    ////////////////////////////////////////////////////////////////////////////
    /// createView
    /// ----------
    /// This fetches all our AddressTableCells such that they can be updated
    /// appropriately.
    ///
    ////////////////////////////////////////////////////////////////////////////
    private void createView() {
        _UnitNumCell  = (AddressTableCell)findViewById(R.id.unit);
        _StreetNumCell = (AddressTableCell)findViewById(R.id.number);
        _HouseNameCell = (AddressTableCell)findViewById(R.id.house_name);
        _StreetCell = (AddressTableCell)findViewById(R.id.street);
        _SuburbCell = (AddressTableCell)findViewById(R.id.suburb);
        _PostCodeCell = (AddressTableCell)findViewById(R.id.postcode);
        _PlaceCell = (AddressTableCell)findViewById(R.id.place);
        _BusinessCell = (AddressTableCell)findViewById(R.id.business);
        _ShowMapCell = (AddressMapTableCell)findViewById(R.id.map);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// enableButtons
    /// -------------
    /// enableButtons will set the enable state of the buttons appropriately
    /// depending on their state and the state of the forward geocode lookup.
    ///
    ////////////////////////////////////////////////////////////////////////////
    private void enableButtons() {
        Button  DoneButton = (Button)findViewById(R.id.done_button);

        // Done is enabled for a valid address that either has coordinates or can still start a
        // lookup. A lookup already running or failed disables it.
        boolean Valid =  _OnlySuburbRequired ?_DraftAddress.isValidSuburb() : _DraftAddress.isValidAddress();
        if (Valid == false) {
            DoneButton.setEnabled(false);
        } else if (_DraftAddress.coordinate().isValidCoords()) {
            DoneButton.setEnabled(true);
        } else if (_DraftAddress.forwardGeoCode().remoteTaskState() == RemoteTaskState.Reset) {
            DoneButton.setEnabled(true);
        } else /* started or finished/errored with invalid coord */ {
            DoneButton.setEnabled(false);
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    /// updateTable
    /// -----------
    /// updateTable takes into account the various states of address information
    /// that are relevant to this screen/address model. Namely, if a part of the
    /// address id valid, show it. If its not, don't. If it is valid but has
    /// multiple parts, set show the accessary indicator.
    ////////////////////////////////////////////////////////////////////////////
    private void updateTable() {
        TaxiBookerModel Model = TaxiBookerModel.instance();
        // The unit and business cells test streetId(), while the number and house name cells test
        // id(); the two ids are separate fields.
        boolean ShowUnitNumberCell = (_DraftAddress.street() != null && _DraftAddress.street().streetId() != 0);
        boolean ShowStreetNumber = (!TextUtils.isEmpty(_DraftAddress.streetNumber()) || (_DraftAddress.street() != null && _DraftAddress.street().id() != 0));
        boolean ShowHouseNameCell = (Model.remoteSettings().houseNameEnabled() && _DraftAddress.street() != null && _DraftAddress.street().id() != 0);
        boolean ShowStreetCell = (Model.remoteSettings().streetLookupsEnabled() || (_DraftAddress.suburb() != null && _DraftAddress.suburb().id() != 0));
        boolean ShowSuburbCell = true;
        boolean ShowPlaceCell = Model.remoteSettings().placeLookupsEnabled();
        if (ShowPlaceCell) {
            // With a real street chosen and no active place, the place cell is hidden, because the
            // address is street based.
            if (_DraftAddress.street() != null && _DraftAddress.street().streetId() != 0 && (_DraftAddress.place() == null || _DraftAddress.place().id() == 0)) {
                ShowPlaceCell = false;
            }
        }
        boolean ShowPostCodeCell = (Model.remoteSettings().postCodesEnabled() && _DraftAddress.directoryAddress().postCode() != null && !TextUtils.isEmpty(_DraftAddress.directoryAddress().postCode()));
        boolean ShowBusinessCell = (_DraftAddress.street() != null && _DraftAddress.street().streetId() != 0);
        boolean ShowMapCell = (_DraftAddress.suburb() != null && _DraftAddress.suburb().id() != 0);

        // Unit
        if (ShowUnitNumberCell) {
            _UnitNumCell.update(View.VISIBLE, _DraftAddress.unitNumber(), null, _OnlySuburbRequired);
        } else {
            _UnitNumCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Number
        if (ShowStreetNumber) {
            _StreetNumCell.update(View.VISIBLE, _DraftAddress.streetNumber(), null, _OnlySuburbRequired || !TextUtils.isEmpty(_DraftAddress.houseName()));
            // This assumes place() is non-null; the callers replace a cleared place with an empty
            // Place rather than null. With a named place the fields are read-only, so their
            // indicators are removed and their required flags are lifted.
            if (!TextUtils.isEmpty(_DraftAddress.place().name())) {
                _StreetNumCell.setAccessaryType(AccessaryType.NONE);
                if (_StreetNumCell.isRequired() && TextUtils.isEmpty(_DraftAddress.streetNumber())) {
                    _StreetNumCell.setRequired(false);
                }
            }
        } else {
            _StreetNumCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // House name
        if (ShowHouseNameCell) {
            _HouseNameCell.update(View.VISIBLE, _DraftAddress.houseName(), null, _OnlySuburbRequired);
        } else {
            _HouseNameCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Street
        if (ShowStreetCell) {
            // A null street passes -1 as the cell's id argument.
            _StreetCell.update(View.VISIBLE, _DraftAddress.street() == null ? null : _DraftAddress.street().description(), _DraftAddress.street() == null ? -1 : _DraftAddress.street().streetId(), _OnlySuburbRequired);
            if (!TextUtils.isEmpty(_DraftAddress.place().name())) {
                _StreetCell.setAccessaryType(AccessaryType.NONE);
                if (_StreetCell.isRequired() && (_DraftAddress.street() == null || TextUtils.isEmpty(_DraftAddress.street().description()))) {
                    _StreetCell.setRequired(false);
                }
            }
        } else {
            _StreetCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Suburb
        if (ShowSuburbCell) {
            // The suburb cell is always shown, so the draft must always hold a non-null suburb.
            _SuburbCell.update(View.VISIBLE, _DraftAddress.suburb().description(), _DraftAddress.suburb().id(), _OnlySuburbRequired);
            if (!TextUtils.isEmpty(_DraftAddress.place().name())) {
                _SuburbCell.setAccessaryType(AccessaryType.NONE);
            }
        } else {
            _SuburbCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Place
        if (ShowPlaceCell) {
            _PlaceCell.update(View.VISIBLE, _DraftAddress.place().name(), _DraftAddress.place().id(), _OnlySuburbRequired);
        } else {
            _PlaceCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // PostCode
        if (ShowPostCodeCell) {
            _PostCodeCell.update(View.VISIBLE, _DraftAddress.postCode().trim(), null, _OnlySuburbRequired);
            if (_DraftAddress.suburb() != null && _DraftAddress.suburb().postCodes() != null) {
                if (_DraftAddress.suburb().postCodes().size() > 1) {
                    _PostCodeCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
                } else {
                    _PostCodeCell.setAccessaryType(AccessaryType.NONE);
                }
            }
        } else {
            _PostCodeCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Business Name
        if (ShowBusinessCell) {
            _BusinessCell.update(View.VISIBLE, _DraftAddress.name(), null, _OnlySuburbRequired);
            if (!TextUtils.isEmpty(_DraftAddress.place().name())) {
                _BusinessCell.setAccessaryType(AccessaryType.NONE);            }
        } else {
            _BusinessCell.update(View.GONE, null, null, _OnlySuburbRequired);
        }
        // Map
        _ShowMapCell.update(ShowMapCell ? View.VISIBLE : View.GONE);

        LinearLayoutEx AddressTable = (LinearLayoutEx)findViewById(R.id.addrss_table);
        AddressTable.updateTable();
    }

    ////////////////////////////////////////////////////////////////////////////
    /// updateShowMapCell
    /// -----------------
    /// updateShowMapCell is called when the map cell has to change state. This
    /// will mainly be to show its loading, hide the progress bar, add the text etc
    ///
    ////////////////////////////////////////////////////////////////////////////
    private void updateShowMapCell() {
        // The cell is made visible whatever the suburb state, so a geocode update can show a cell
        // that updateTable hid.
        _ShowMapCell.setVisibility(View.VISIBLE);
        if (_DraftAddress.coordinate().isValidCoords()) {
            _ShowMapCell.setTitle(getString(R.string.show_map));
            _ShowMapCell.setShowMap(true);
            _ShowMapCell.stopAnimating();
        } else {
            switch (_DraftAddress.forwardGeoCode().remoteTaskState()) {
                case Reset:
                    _ShowMapCell.setTitle(getString(R.string.show_map));
                    _ShowMapCell.setShowMap(true);
                    _ShowMapCell.stopAnimating();
                    break;
                case Started:
                    _ShowMapCell.setTitle("");
                    _ShowMapCell.setShowMap(false);
                    _ShowMapCell.startAnimating();
                    break;
                // A finished lookup that still has no valid coordinates is shown as an invalid
                // address, the same as an error.
                case Errored:
                case Finished:
                    _ShowMapCell.setTitle(getString(R.string.invalid_address));
                    _ShowMapCell.setShowMap(false);
                    _ShowMapCell.stopAnimating();
                    break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    /// _QuickDestinationsResultListener
    /// --------------------------------
    /// This is an event listener such that when a quick destination changes - for
    /// example, the number of destinations - we update out view appropriate.
    ////////////////////////////////////////////////////////////////////////////////
    private IQuickDestinationsChangedListener _QuickDestinationsResultListener = new IQuickDestinationsChangedListener() {
        @Override
        public void onQuickDestinationsChange(final GetQuickDestinationsResponse quickDestinations) {
            // The model may notify from a background thread; views are only touched on the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    updateQuickDestinations(quickDestinations);
                }
            });
        }
    };

    ////////////////////////////////////////////////////////////////////////////////
    /// updateQuickDestinations
    /// -----------------------
    /// Clear the quick destinations table and add the current valid quick
    /// destinations
    ////////////////////////////////////////////////////////////////////////////////
    private void updateQuickDestinations(GetQuickDestinationsResponse quickDestinations) {
        TextView  Header = (TextView)findViewById(R.id.quick_destinations_tv);
        ViewGroup QuickDestinationsList = (ViewGroup)findViewById(R.id.quick_destinations_table);
        // Hidden when the lists are disabled or empty. Otherwise every cell is rebuilt, because
        // the listener carries the whole new list, not a difference.
        if (!_ShowQuickAndRecentDestinations || quickDestinations.list() == null || quickDestinations.list().size() == 0) {
            Header.setVisibility(View.GONE);
            QuickDestinationsList.setVisibility(View.GONE);
        } else {
            Header.setVisibility(View.VISIBLE);
            QuickDestinationsList.setVisibility(View.VISIBLE);
            QuickDestinationsList.removeAllViews();
            ListIterator<BookingQuickLocation> QuickDestinationIterator = quickDestinations.list().listIterator();
            while (QuickDestinationIterator.hasNext()) {
                BookingQuickLocation CurrentQuickLocation = QuickDestinationIterator.next();
                TwoLineTableCell QuickDestinationCell = new TwoLineTableCell(this);
                QuickDestinationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
                QuickDestinationCell.setTitle(getLine1(CurrentQuickLocation));
                QuickDestinationCell.setDesc(getLine2(CurrentQuickLocation));
                QuickDestinationCell.setOnClickListener(_EditRecentOrQuickDestination);
                // The tag holds the destination that the shared click listener passes to the
                // finish handler.
                QuickDestinationCell.setTag(CurrentQuickLocation);
                QuickDestinationsList.addView(QuickDestinationCell);
            }
            ((LinearLayoutEx)QuickDestinationsList).updateTable();
        }
    }

    private IRecentDestinationsChangeListener  _RecentDestinationsResultListener  = new IRecentDestinationsChangeListener() {
        @Override
        public void onRecentDestinationsChange(final RecentLocations recentDestinations) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        updateRecentDestinations(recentDestinations);
                    }
                });
        }
    };

    private void updateRecentDestinations(RecentLocations recentDestinations) {

        TextView  Header = (TextView)findViewById(R.id.recent_destinations_tv);
        ViewGroup RecentDestinationsList = (ViewGroup)findViewById(R.id.recent_destinations_table);
        if (!_ShowQuickAndRecentDestinations || recentDestinations.list() == null || recentDestinations.list().size() == 0) {
            Header.setVisibility(View.GONE);
            RecentDestinationsList.setVisibility(View.GONE);
        } else {
            Header.setVisibility(View.VISIBLE);
            RecentDestinationsList.setVisibility(View.VISIBLE);
            RecentDestinationsList.removeAllViews();
            ListIterator<IAddressDetails> RecentDestinationsIterator = recentDestinations.list().listIterator();
            while (RecentDestinationsIterator.hasNext()) {
                IAddressDetails    CurrentRecentDestination = RecentDestinationsIterator.next();
                TwoLineTableCell   RecentDestinationCell = new TwoLineTableCell(this);
                RecentDestinationCell.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
                RecentDestinationCell.setTitle(getLine1(CurrentRecentDestination));
                RecentDestinationCell.setDesc(getLine2(CurrentRecentDestination));
                RecentDestinationCell.setOnClickListener(_EditRecentOrQuickDestination);
                RecentDestinationCell.setTag(CurrentRecentDestination);
                RecentDestinationsList.addView(RecentDestinationCell);
            }
            ((LinearLayoutEx)RecentDestinationsList).updateTable();
        }
    }

    private String getLine1(IAddressDetails details) {
        String  Line1 = !TextUtils.isEmpty(details.name()) ? details.name() : details.addressLine1();
        return Line1;
    }

    private String getLine2(IAddressDetails details) {
        String  Line2;
        if (!TextUtils.isEmpty(details.name())) {
            String OrigName = details.name();
            // When the full address begins with the name, the name is cut off, e.g. name "Airport"
            // and full "Airport 1 Main St" gives "1 Main St".
            Line2 = details.fullAddress().startsWith(OrigName) ? details.fullAddress().substring(OrigName.length()).trim() : details.fullAddress();
        } else {
            Line2 = details.addressLine2();
        }
        return Line2;
    }

    private View.OnClickListener _EditRecentOrQuickDestination = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IAddressDetails Address = (IAddressDetails)view.getTag();
            if (_OnFinishHandler != null ) {
                try {
                    // Tapping a quick or recent destination finishes with that address directly,
                    // skipping the draft and any geocode.
                    _OnFinishHandler.invoke(_CallBackActivity, true, Address);
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }
    };

    @Override
    public void OnRemoteTask(RemoteTask remoteTask, final RemoteTaskState state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShowMapCell();
                // Show-map waits for a Finished state with valid coordinates. Done only needs
                // valid coordinates. Neither flag is cleared here except by showMap, so a later
                // update could repeat the done callback.
                if (_DidClickOnShowMap && state == RemoteTaskState.Finished && _DraftAddress.coordinate().isValidCoords()) {
                    showMap();
                } else if (_DidClickDone && _DraftAddress.coordinate().isValidCoords()) {
                    finishWithCodeDone();
                } else {
                    enableButtons();
                }
            }
        });
    }
}
