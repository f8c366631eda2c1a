package com.obdezo.taxibooker.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

import roboguice.activity.RoboFragmentActivity;

/**
 * An extended Activity class hosted inside one of the tab activity groups.
 */
public class ActivityEx extends RoboFragmentActivity implements ILoginStateChangeListener {
	
	/**
	 * This must be set through setParentTab before group(), parentGroup() or
	 * groupActivityManager() is called; while it is null, the switch in each of them throws.
	 */
	private ActivityTabType _ParentTab;
	private String 			_ActivityId;
	protected ProgressDialog  _ProgressDialog;
	
	/**
	 * The listener is registered on every resume and removed on every pause, so only the visible
	 * activity gets login state changes.
	 */
	public void onResume() {
		super.onResume();
		
		TaxiBookerModel Model = TaxiBookerModel.instance();
		Model.setLoginStateChangeListener(this);
	}
	
	public void onPause() {
		
		// The dialog is cancelled before the activity pauses, so no dialog is left showing over a
		// hidden activity.
		cancelProgressDialog();
		super.onPause();
		
		// Remove the listener for state changes in the login. 
		TaxiBookerModel Model = TaxiBookerModel.instance();
		Model.removeLoginStateChangeListener(this);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returning false keeps the options menu from showing for any activity that does not override
	 * this.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;    
	}
	
	/**
	 * Returning false turns off the search key unless a subclass overrides this.
	 */
	public boolean onSearchRequested() {
		return false;
	}
	
	public void onBackPressed() {
		if(group() != null) {
			if(group().activityCount() == 1) {
				// We are in the root activity: show the title view's context menu instead of leaving.
				View TitleView = findViewById(R.id.title_view);
				if(TitleView != null) { 
					openContextMenu(TitleView);
				}
			}
			else {
				// We are in sub-activities, simply pop one activity from the stack.
				super.onBackPressed();
			}
		}
		else {
			// group() returned null
			super.onBackPressed();
		}
	}
	
	/**
	 * This goes straight to the framework back handling and skips the root-activity context menu
	 * that onBackPressed shows.
	 */
	public void closeActivity() {
		super.onBackPressed();
	}
	
	/**
	 * Returns the application under which this activity is hosted. 
	 * @return {@link TaxiBookerApplication}
	 */
	public TaxiBookerApplication applicationEx() {
		return (TaxiBookerApplication)getApplication();
	}

	/**
	 * A helper method to find a context which can be used for displaying alerts and popups.
	 * @param context An external context instance.
	 * @return The parent activity if there is one, otherwise the given context.
	 */
	public Context currentContext(Context context) {
		// Activities inside a group have the group as parent, and that parent context is used for
		// dialogs.
		return (getParent() != null ? getParent() : context);
	}
	
	/** 
	 * Returns the tab type for this ActivityEx instance.
	 * Should be called after parent tab is set with setParentTab()
	 * @return
	 */
	public ActivityTabType parentTab() {
		return _ParentTab;
	}
	
	/**
	 * Sets the tab type for this ActivityEx instance and remembers the current activity Id of the parent group.
	 * @param value The parent tab
	 */
	public void setParentTab(ActivityTabType value) {
	 	_ParentTab = value;
		// The group must already hold this activity on top of its stack, because its current id is
		// recorded here as this activity's id.
		_ActivityId = group().getCurrentActivityId();
	}

	/**
	 * Returns the parent of the group activity for this activity
	 * @return
	 */
	public Activity parentGroup() {
		Activity Group = null;
		
		switch(_ParentTab) {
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
			
		default:
			Group = null;
			break;
		}
		return Group;
	}
	
	/**
	 * Returns the parent group for this activity
	 * @return
	 */
	public ActivityGroupEx group() { 
		ActivityGroupEx GroupInstance;
		
		switch(_ParentTab) {
		case Home:
			GroupInstance = Home.group;
			break;
			
		case History:
			GroupInstance = History.group;
			break;
			
		case Share:
			GroupInstance = ShareGroup.group;
			break;
			
		case Settings:
			GroupInstance = Settings.group;
			break;
			
		default:
			GroupInstance = null;
			break;
		}
		
		return GroupInstance;
	}

	/**
	 * Returns the LocalActivityManager instance for the parent activity group
	 * @return
	 */
	public LocalActivityManager groupActivityManager() {
		LocalActivityManager Manager;
		
		switch(_ParentTab) {
		case Home:
			Manager = Home.group.getLocalActivityManager();
			break;
			
		case History:
			Manager = History.group.getLocalActivityManager();
			break;
			
		case Share:
			Manager = ShareGroup.group.getLocalActivityManager();
			break;
		
		case Settings:
			Manager = Settings.group.getLocalActivityManager();
			break;
			
		default:
			Manager = null;
			break;
		}
		return Manager;
	}	

	public String activityId() {
		return _ActivityId;
	}
	
	/**
	 * Logout can be reported off the UI thread, so the dialog is closed and the model told inside
	 * runOnUiThread.
	 */
	public void onLoginStateChange(final LoginState newState) {
		if(newState == LoginState.LoggedOut) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(_ProgressDialog != null && _ProgressDialog.isShowing()) {
						_ProgressDialog.cancel();
						_ProgressDialog = null;
					}

					TaxiBookerModel Model = TaxiBookerModel.instance();
					Model.userLoggedOut();
				}
			});
		}
	}
	
	/**
	 * Cancels and removes the current progress dialog 
	 * if it is visible.
	 */
	public void cancelProgressDialog() {
		if(_ProgressDialog != null && _ProgressDialog.isShowing()) {
			_ProgressDialog.cancel();
			_ProgressDialog = null;
		}
	}
	
}
