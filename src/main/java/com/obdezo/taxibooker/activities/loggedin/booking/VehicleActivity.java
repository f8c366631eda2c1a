/*
 * Lists each fleet that has car types as a header row followed by its car types as checkable rows,
 * and reports the chosen fleet and car type to the calling activity. It plugs into
 * ChildTemplateActivity through overrides: the content view, the intent reader, the handler
 * lookup, and the done and cancel handlers. The selection is held as a fleet id and a car type id;
 * each car row is tagged "fleetId:carTypeId", and that string links the initial check, the click
 * parsing and the unchecking of other rows. A row click records the pair and calls the inherited
 * doneClicked, since the done button is hidden at create.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.settings.EditDefaultsActivity;
import com.obdezo.taxibooker.model.CarType;
import com.obdezo.taxibooker.model.Fleet;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.Position;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import roboguice.inject.InjectView;

public class VehicleActivity extends ChildTemplateActivity implements View.OnClickListener {

    /**
     * Container for both fleet header rows and car type rows, found by its view tag.
     */
    @InjectView(tag = "fleetListView")
    ViewGroup fleetViewGroup;
    @Inject
    TaxiBookerModel taxiBookerModel;
    /**
     * Both ids default to -1 when the intent lacks "FleetId" or "CarTypeId".
     */
    private int selectedFleetId;
    private int selectedVehicleId;

    @Override
    protected void doOnCreate() {
        hideDoneButton();
    }

    @Override
    protected void initialiseUsingIntent(Intent intent) {
        this.selectedFleetId = intent.getIntExtra("FleetId", -1);
        this.selectedVehicleId = intent.getIntExtra("CarTypeId", -1);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_vehicle;
    }

    @Override
    protected void handleDoneClicked(View v, Method onFinishHandler, Activity activityCallback) throws Exception {

        // Resolves the stored ids back to model objects; the argument order passed below matches
        // the signature that getHandlerMethod looks up.
        Fleet selectedFleet = taxiBookerModel.fleets().findFleetById(selectedFleetId);
        CarType selectedCarType = selectedFleet.findCarTypeById(selectedVehicleId);

        onFinishHandler.invoke(activityCallback, true, selectedFleet, selectedCarType);
    }

    @Override
    protected void handleCancelClicked(View v, Method onFinishHandler, Activity activityCallback) throws Exception {

        // The casts give the two nulls a type, so the call passes three arguments (false, null,
        // null) that fit (boolean, Fleet, CarType).
        onFinishHandler.invoke(activityCallback, false, (Fleet) null, (CarType) null);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTables();
    }

    @Override
    protected Method getHandlerMethod(Activity activityCallback, String handlerMethodName, Method backupMethod) throws NoSuchMethodException {
        // Finds a public method taking (boolean, Fleet, CarType) on the callback's class and
        // throws NoSuchMethodException if it has none.
        return activityCallback.getClass().getMethod(handlerMethodName, new Class[]{boolean.class, Fleet.class, CarType.class});
    }

    private void updateTables() {

        ArrayList<Fleet> listOfFleets = taxiBookerModel.fleets().list();

        if (listOfFleets != null && !listOfFleets.isEmpty()) {

            // the first listed fleet becomes the default one
            Fleet autoSelectedFleet = listOfFleets.get(0);
            // Must run before the rows are built, since addVehicleTypeToFleetViewGroup asks each
            // fleet isDefault() to decide what to skip; it runs again on every resume.
            autoSelectedFleet.setAsDefault();

            fleetViewGroup.removeAllViews();

            for (Fleet fleet : listOfFleets) {
                ArrayList<CarType> carTypes = fleet.carTypes();
                // A fleet with no car types gets no header row either.
                if (carTypes != null && !carTypes.isEmpty()) {

                    addFleetCell(fleet, fleetViewGroup);
                    addVehicleTypeToFleetViewGroup(fleet, fleetViewGroup, carTypes.listIterator());
                }
            }
        }
    }

    private void addVehicleTypeToFleetViewGroup(Fleet curFleet, ViewGroup vehiclesViewGroup, ListIterator<CarType> carTypeIterator) {

        CheckBoxTableCell vehicleCell;
        // For example, fleet 3 and car type 7 give "3:7"; the row whose tag equals this string
        // starts checked.
        final String selectedCarTag = String.format("%s:%s", this.selectedFleetId, this.selectedVehicleId);

        while (carTypeIterator.hasNext()) {
            CarType curCarType = carTypeIterator.next();
            // When the callback is EditDefaultsActivity, the default fleet hides car types named
            // "any" in any letter case and nominated ones.
            if (curFleet.isDefault()
                    && getCallbackActivityId().equals(EditDefaultsActivity.class.getSimpleName())
                    && (curCarType.name().toLowerCase().equals("any")
                        || curCarType.isNominated())) {

                continue;
            }

            String curCarTag = String.format("%s:%s", curFleet.id(), curCarType.id());

            // Position is read after next(), so previousIndex() is the index of this car type in
            // the full list, skipped types included.
            vehicleCell = getVehicleCell(selectedCarTag, curCarType, curCarTag, getCarTypePosition(carTypeIterator));
            vehiclesViewGroup.addView(vehicleCell);
        }
    }

    /**
     * For a list of three: index 0 gives Top, 1 gives Middle, 2 gives Bottom; a single type gives
     * Single.
     */
    private Position getCarTypePosition(ListIterator<CarType> carTypeIterator) {
        Position CarTypePosition = Position.Single;
        if (carTypeIterator.hasNext()) {
            if (carTypeIterator.previousIndex() > 0) {
                CarTypePosition = Position.Middle;
            } else {
                CarTypePosition = Position.Top;
            }
        } else if (carTypeIterator.previousIndex() > 0) {
            CarTypePosition = Position.Bottom;
        }
        return CarTypePosition;
    }

    private CheckBoxTableCell getVehicleCell(String selectedCarTag, CarType curCarType, String curCarTag, Position carTypePosition) {
        CheckBoxTableCell VehicleCell;
        VehicleCell = new CheckBoxTableCell(
                this,
                curCarType.name(),
                curCarType.notificationMessage(),
                curCarTag,
                (curCarTag.compareTo(selectedCarTag) == 0),
                carTypePosition,
                false);

        VehicleCell.setOnClickListener(this);
        return VehicleCell;
    }

    private void addFleetCell(Fleet curFleet, ViewGroup vehiclesViewGroup) {
        // Fleet rows get a null tag and no click listener, so they act only as headers.
        CheckBoxTableCell FleetCell = new CheckBoxTableCell(this, curFleet.name(), "", null, false, Position.Single, true);
        vehiclesViewGroup.addView(FleetCell);
    }

    @Override
    public void onClick(View view) {

        CheckBoxTableCell SelectedCar = (CheckBoxTableCell) view;
        SelectedCar.setChecked(true);
        // The tag is split on ":" to recover both ids, e.g. "3:7" gives fleet 3 and car type 7.
        String SelectedFleetIdVehicleId = SelectedCar.getTag().toString();
        String[] Tokens = SelectedFleetIdVehicleId.split(":");
        selectedFleetId = Integer.parseInt(Tokens[0]);
        selectedVehicleId = Integer.parseInt(Tokens[1]);

        for (int I = 0; I < fleetViewGroup.getChildCount(); I++) {
            if (fleetViewGroup.getChildAt(I) instanceof CheckBoxTableCell) {
                CheckBoxTableCell CurCell = (CheckBoxTableCell) fleetViewGroup.getChildAt(I);

                // isHeader() is tested first, so header cells never reach getTag().toString().
                if (CurCell.isHeader() == false && CurCell.getTag().toString().compareTo(SelectedFleetIdVehicleId) != 0) {
                    CurCell.setChecked(false);
                }
            }
        }

        // Reports the choice at once, which is why the done button is hidden.
        doneClicked(view);
    }

}
