/*
 * Base screen for activities hosted in a tab group. The final onCreate inflates the subclass
 * layout, reads the parent tab from the launching intent, sets the back-button and title-bar text,
 * and then calls the hooks initialiseUsingIntent and doOnCreate in that order. Last, it turns an
 * optional "FinishHandler" intent extra into a public no-argument method on the activity that the
 * group records as this one's callback, and caches both. The done and cancel handlers hide the
 * keyboard and then, only when that method was found, pass it and the callback activity to
 * handleDoneClicked or handleCancelClicked. The other helpers wrap fragment replacement, button
 * visibility, dialogs and starting the next child through the group.
 */
package com.obdezo.taxibooker.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.model.ActivityTabType;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public abstract class ChildTemplateActivity extends ActivityEx {

private static final String TAG = ChildTemplateActivity.class
		.getSimpleName();

	/**
	 * Found by its tag rather than by id; it anchors the context menu and is the fallback view
	 * whose window token hides the keyboard.
	 */
	@InjectView(tag="titleBar") View titleBar;

	/**
	 * Set together with _CallBackActivity by setFinishHandler; while it is null, done and cancel
	 * clicks only hide the keyboard.
	 */
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;

	/**
	 * The layout must contain views with ids cancel_button and activity_title, because onCreate
	 * writes to both before doOnCreate runs.
	 */
	protected abstract int getContentView();

	protected abstract void initialiseUsingIntent(Intent sender);

	protected abstract void doOnCreate();

	/**
	 * Final so subclasses cannot reorder setup; they extend it only through getContentView,
	 * initialiseUsingIntent and doOnCreate.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());

		Intent sender = getIntent();

		setParentTab(getParentTab(sender));

		String backButtonName = "Back";
		initCancelButton(backButtonName);
		initialiseUsingIntent(sender);
		setTitleBarText(getCurrentActivityTitle());
		doOnCreate();

		// Resolved after doOnCreate, so the finish handler is still null while subclass setup
		// runs.
		setFinishHandler(sender.getStringExtra("FinishHandler"));
	}
	
	private void initCancelButton(String backButtonName) {
		// An empty name falls back to the previous activity's title taken from the group.
		setBackButtonText(TextUtils.isEmpty(backButtonName)? getPreviousActivityTitle() : backButtonName);
	}

	protected void setBackButtonText(String name) {
		Button b = (Button) findViewById(R.id.cancel_button);
		b.setText(name);
	}

	protected void setDoneButtonText(String name) {
		// A null or empty name leaves the button's current label in place.
		if (!TextUtils.isEmpty(name)) {
			Button b = (Button) findViewById(R.id.done_button);
			b.setText(name);
		}
	}

	protected void registerForContextDialog() {
		registerForContextMenu(titleBar);
	}

	protected void openContextDialog() {
		openContextMenu(titleBar);
		
	}

	protected boolean contextViewIsTitleBar(View v) {
		// The view must carry a non-null tag, since equals is called on it.
		return v.getTag().equals("titleBar");
	}

	protected ActivityTabType getParentTab(Intent sender) {
		// The "ParentTab" extra holds an enum ordinal: 1 maps to the second declared
		// ActivityTabType constant, and a value out of range throws. The intent must have extras.
		return ActivityTabType.values()[sender.getExtras().getInt(
				"ParentTab")];
	}

	protected String getPreviousActivityTitle() {
		return group().getPreviosActivityTitle();
	}

	protected String getCurrentActivityTitle() {
		return group().getCurrentActivityTitle();
	}

	protected void setTitleBarText(String title) {
		TextView txtTitle = (TextView) findViewById(R.id.activity_title);
		txtTitle.setText(title);
	}

	/**
	 * Needs both a non-empty handler name and a callback activity id from the group; if either is
	 * missing, the current handler is left unchanged.
	 */
	protected final void setFinishHandler(String handlerName) {
		if (!TextUtils.isEmpty(handlerName)) {
			String CallbackActivityId = group().getCallbackActivity(activityId());
			if (!TextUtils.isEmpty(CallbackActivityId)) {
				Method HandlerMethod = null;
				try {
					_CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
					if (_CallBackActivity != null) {
						HandlerMethod = getHandlerMethod(_CallBackActivity, handlerName, HandlerMethod);
					}
				} catch (Exception e) {
					// A failed lookup is logged, not rethrown, and the handler set below stays
					// null, so the buttons fall back to hiding the keyboard only.
					Log.w(TAG, "Error setting FinishHandler.", e);
				}
				_OnFinishHandler = HandlerMethod;
			}
		}
	}

	protected Method getHandlerMethod(Activity activityCallback,
			String handlerName, Method handlerMethod) throws NoSuchMethodException {
		// getMethod matches only public methods, inherited ones included, with this name and no
		// parameters; otherwise it throws NoSuchMethodException.
		return activityCallback.getClass().getMethod(handlerName);
	}

	/**
	 * Its single View parameter lets a layout bind it through android:onClick.
	 */
	public final void doneClicked(View view) {
		hideSoftKeyboard(view);

		if (_OnFinishHandler != null) {
			try {
				// Exceptions from the subclass, reflective invocation included, are logged and
				// swallowed so the click never crashes the activity.
				handleDoneClicked(view, _OnFinishHandler, _CallBackActivity);
			} catch (Exception e) {
				Log.w(TAG, "Error on Done Clicked.", e);
			}	
		}
	}
	
	protected abstract void handleDoneClicked(View view, Method onFinishHandler, Activity callbackActivity) throws Exception;

	public final void cancelClicked(View view) {
		hideSoftKeyboard(view);
			
		if (_OnFinishHandler != null) {
			try {
				handleCancelClicked(view, _OnFinishHandler, _CallBackActivity);
			} catch (Exception e) {
				Log.w(TAG, "Error on Cancel Clicked.", e);
			}	
		}
	}
	
	protected abstract void handleCancelClicked(View v, Method onFinishHandler, Activity callbackActivity) throws Exception;


	protected final void hideSoftKeyboard(View view) {
		// A null view falls back to titleBar so a window token is still available.
		View v = (view == null ? titleBar : view);
		InputMethodManager imm = getInputMethodManager();
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) currentContext(this).getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	protected void initFragment(int viewId, Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Replacing drops a fragment that the system re-created there from saved state.
		ft.replace(viewId, fragment);
		// commit only schedules the transaction, and it throws if called after the activity has
		// saved its state.
		ft.commit();
	}
	
	protected void hideCancelButton() {
		View b = findViewById(R.id.cancel_button);
		// INVISIBLE keeps the button's space in the layout, so the title bar does not shift.
		b.setVisibility(View.INVISIBLE);
	}
	
	protected void hideDoneButton() {
		View b = findViewById(R.id.done_button);
		b.setVisibility(View.INVISIBLE);
	}
	
	protected void showDoneButton() {
		View b = findViewById(R.id.done_button);
		b.setVisibility(View.VISIBLE);
	}
	protected void showCustomDialog(String title, String message) {
		showCustomDialog(title, message, null);
	}
	protected void showCustomDialog(String title, String message, final GenericCallback callback) {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(currentContext(this));
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		dialogBuilder.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The callback runs only after the OK button dismissed the dialog.
				if (callback != null) {
					callback.execute();
				}
			}
		});
		dialogBuilder.create().show();
	}

	protected String getCallbackActivityId() {
		return group().getCallbackActivity(activityId());
	}

	protected void showProgressDialog(String title, String message) {
		// Any earlier progress dialog is cancelled first, so _ProgressDialog refers to at most one
		// shown dialog.
		cancelProgressDialog();
		_ProgressDialog = ProgressDialog.show(currentContext(this) , title, message);
	}

	protected void startChildActivity(String activityId, String title, Intent nextActivity) {
		// Passes this activity's id and the group's current activity id along with the new
		// activity. The child later asks the group for its callback activity by its own id in
		// setFinishHandler.
		group().startChildActivity(activityId, title, nextActivity, activityId(), group().getCurrentActivityId());
	}
}
