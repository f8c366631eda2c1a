/*
 * A MapActivity base with the same tab-group and logout behaviour as the list screens, for map
 * screens. A title-view context menu asks for logout confirmation; confirming shows a progress
 * dialog and calls the model's logout. The dialog is cancelled, and the model reset, once the
 * model reports LoggedOut to this listener, which is registered only between onResume and onPause.
 * setParentTab must be called before any method that switches on _ParentTab, or a
 * NullPointerException follows.
 */
package com.obdezo.taxibooker.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.MapActivity;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.TaxiBookerApplication;
import com.obdezo.taxibooker.activitygroups.History;
import com.obdezo.taxibooker.activitygroups.Home;
import com.obdezo.taxibooker.activitygroups.Settings;
import com.obdezo.taxibooker.activitygroups.ShareGroup;
import com.obdezo.taxibooker.interfaces.ILoginStateChangeListener;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.LoginState;
import com.obdezo.taxibooker.model.TaxiBookerModel;

public class MapActivityEx extends MapActivity implements ILoginStateChangeListener {

    /*
     * INSTANCE VariableS
     */
    private ActivityTabType _ParentTab;
    /**
     * Captured from the group's current activity id when setParentTab runs.
     */
    private String _ActivityId;
    /**
     * Cancelled on pause and on logout. Subclasses may assign their own dialogs to it.
     */
    protected ProgressDialog _ProgressDialog;

    @Override
    public boolean isRouteDisplayed() {
        // No route is drawn on these maps.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        TaxiBookerModel Model = TaxiBookerModel.instance();
        Model.setLoginStateChangeListener(this);
    }

    @Override
    public void onPause() {
        // Dismissing the dialog first keeps it from outliving the paused screen.
        cancelProgressDialog();
        super.onPause();
        TaxiBookerModel Model = TaxiBookerModel.instance();
        // Matches the registration made in onResume.
        Model.removeLoginStateChangeListener(this);
    }

    /*
     * OVERRIDE METHODS
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only a LinearLayout with the title_view id is given the logout items, after earlier
        // items are cleared.
        if ((v instanceof LinearLayout) && v.getId() == (R.id.title_view)) {
            menu.clear();
            menu.setHeaderTitle(R.string.logout_are_you_sure_);
            MenuInflater LogoutInflater = getMenuInflater();
            LogoutInflater.inflate(R.menu.logout_context_menu, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.yes_logout_item) {
            // The dialog uses the parent group's context when embedded. It is dismissed only once
            // LoggedOut arrives or the activity pauses.
            _ProgressDialog = ProgressDialog.show(currentContext(this), this
                    .getString(R.string.logging_out), getString(R.string.please_wait_));
            TaxiBookerModel.instance().logout();
            handled = true;
        } else if (item.getItemId() == R.id.no_logout_item) {
            handled = true;
        }
        // Only the yes and no items count as handled. Anything else returns false.
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu.
        return false;
    }

    @Override
    public boolean onSearchRequested() {
        // The search key is ignored.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (group() != null) {
            // When this is the group's sole activity, back opens the logout confirmation.
            // Otherwise the default back handling applies.
            if (group().activityCount() == 1) {
                View TitleView = findViewById(R.id.title_view);
                if (TitleView != null) {
                    openContextMenu(TitleView);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /*
     * PUBLIC METHODS
     */
    // Call a super method
    public void closeActivity() {
        // Gives the default back behaviour, skipping the logout prompt in onBackPressed.
        super.onBackPressed();
    }

    public TaxiBookerApplication applicationEx() {
        return (TaxiBookerApplication) getApplication();
    }

    public Context currentContext(Context context) {
        Context currentContext = context;
        // The parent activity replaces the given context whenever this activity is embedded.
        if (getParent() != null) {
            currentContext = getParent();
        }
        return currentContext;
    }

    public ActivityTabType parentTab() {
        return _ParentTab;
    }

    public void setParentTab(ActivityTabType value) {
        // group() reads _ParentTab, so the field must be assigned before the current activity id
        // is fetched.
        _ParentTab = value;
        // group() depends on _ParentTab, so only call it once this is set
        _ActivityId = group().getCurrentActivityId();
    }

    public Activity parentGroup() {
        Activity Group = null;
        // A null tab throws NullPointerException, and an unlisted tab value yields null.
        switch (_ParentTab) {
        case Home:
            Group = Home.group.getParent();
            break;
        case History:
            Group = History.group.getParent();
            break;
        case Share:
            Group = ShareGroup.group.getParent();
            break;
        case Settings:
            Group = Settings.group.getParent();
            break;
        }
        return Group;
    }

    public ActivityGroupEx group() {
        ActivityGroupEx Group = null;
        switch (_ParentTab) {
        case Home:
            Group = Home.group;
            break;
        case History:
            Group = History.group;
            break;
        case Share:
            Group = ShareGroup.group;
            break;
        case Settings:
            Group = Settings.group;
            break;
        }
        return Group;
    }

    /**
     * Returns the local activity manager of the group that matches the tab, or null for an
     * unlisted tab.
     */
    public LocalActivityManager groupActivityManager() {
        LocalActivityManager activityManager = null;
        switch (_ParentTab) {
        case Home:
            activityManager = Home.group.getLocalActivityManager();
            break;
        case History:
            activityManager = History.group.getLocalActivityManager();
            break;
        case Share:
            activityManager = ShareGroup.group.getLocalActivityManager();
            break;
        case Settings:
            activityManager = Settings.group.getLocalActivityManager();
            break;
        }
        return activityManager;
    }

    public String activityId() {
        return _ActivityId;
    }

    /**
     * ILoginStateChangeListener Methods
     */
    @Override
    public void onLoginStateChange(LoginState newState) {
        if (newState == LoginState.LoggedOut) {
            // reset the model
            this.runOnUiThread(new Runnable() {
                public void run() {
                    if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                        _ProgressDialog.cancel();
                        _ProgressDialog = null;
                    }
                    TaxiBookerModel.instance().userLoggedOut();
                }
            });
        }
    }

    public void cancelProgressDialog() {
        // Does nothing when no dialog is showing, and clears the field after cancelling.
        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
            _ProgressDialog.cancel();
            _ProgressDialog = null;
        }
    }
}
