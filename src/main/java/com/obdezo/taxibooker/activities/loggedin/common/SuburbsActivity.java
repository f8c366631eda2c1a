/*
 * Shows a searchable list of suburbs fetched through the shared model, and reports the user's
 * choice back by reflection to another activity in the same group. onCreate resolves that activity
 * and a method named by the "FinishHandler" extra, taking a boolean and a Suburb. onResume shows a
 * progress dialog, requests the suburbs, and on success builds the adapter and hooks up a text
 * watcher that filters it as the user types. A row click calls the handler with true and the row's
 * tag, while the back button and the error dialog's OK call it with false and null.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IGetSuburbsResultListener;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.ListActivityEx;
import com.obdezo.taxibooker.utils.ListArrayAdapter;
import com.obdezo.taxibooker.web.service.geocode.GetSuburbsResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Displays a list of unfiltered suburbs or filtered suburbs matching the
 * filtering criteria entered in the search box.
 *
 */

public class SuburbsActivity extends ListActivityEx {

    private static final String TAG = SuburbsActivity.class.getSimpleName();

    /**
     * Id for the managed error dialog, passed to showDialog and matched in onCreateDialog.
     */
    private final static int _SUBURB_ERROR_DIALOG = 1;

    /**
     * Must be assigned before showDialog, because onCreateDialog reads it when building the
     * dialog.
     */
    private String _ErrorDialogMesssage;

    /**
     * Both fields are set only by finishHandler; if either stays null, clicks just hide the
     * keyboard and notify no one.
     */
    private Method _OnFinishHandler = null;
    private Activity _CallBackActivity = null;

    /**
     * Stays null until suburbs arrive; the filter watcher is attached only after it is assigned.
     */
    ListArrayAdapter<Suburb> _SuburbAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suburbs);
        View TitleRowView = findViewById(R.id.title_view);
        this.registerForContextMenu(TitleRowView);

        Intent Sender = getIntent();
        // The ParentTab extra is an ordinal index into ActivityTabType.values(), so 0 picks the
        // first constant; the intent must carry extras or getExtras() returns null and this
        // throws.
        setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
        // Besides returning the method, finishHandler stores the target activity in
        // _CallBackActivity as a side effect.
        _OnFinishHandler = this.finishHandler(Sender.getStringExtra("FinishHandler"));

        // The back button is labelled with the title of the activity shown before this one.
        String PrevTitle = group().getPreviosActivityTitle();
        Button BackButton = (Button)findViewById(R.id.back_button);
        BackButton.setText(PrevTitle);
    }

    @Override
    public void onResume() {
        super.onResume();

        final EditText SearchEditText = (EditText)findViewById(R.id.search_box);

        SearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Posting defers the keyboard until the view has processed the focus
                // change.
                if (hasFocus) SearchEditText.post(new Runnable() {
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Called on gaining focus; showSoftInput only shows the keyboard.
                            keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        }
                });
            }
        });

        // Shows the keyboard on every touch, even when the box already has focus and the focus
        // listener would not fire again.
        SearchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {

                v.post(new Runnable() {
                        public void run() {
                            InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        }
                });

                // Let the touch action continue to achieve the default behaviour.
                return false;
            }
        });

        // Opened before the request and closed by cancelProgressDialog on both the success and the
        // error path.
        _ProgressDialog = ProgressDialog.show(currentContext(this), "",
                getString(R.string.retrieving_suburbs_));

        // Runs on every resume, so returning to this screen fetches the suburbs again and replaces
        // the adapter; both callbacks switch to the UI thread before touching views.
        TaxiBookerModel.instance().retrieveSuburbs(new IGetSuburbsResultListener() {
            @Override
            public void onSuccess(final GetSuburbsResponse suburbs) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each Suburb in the response becomes a list_item_cell row, bound to its
                        // title and subtitle views.
                        _SuburbAdapter = new ListArrayAdapter<Suburb>(currentContext(SuburbsActivity.this),
                                R.layout.list_item_cell,
                                R.id.title,
                                R.id.subtitle,
                                suburbs.list() );

                        // Attached only here, because onTextChanged dereferences _SuburbAdapter
                        // and would fail on text typed before any data exists.
                        SearchEditText.addTextChangedListener(_FilterTextWatcher);

                        setListAdapter(_SuburbAdapter);

                        cancelProgressDialog();

                        // Request focus on the search box after a 200 ms delay.
                        SearchEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Gaining focus fires the focus listener, which then brings up the
                                // keyboard.
                                SearchEditText.requestFocus();
                            }
                        }, 200);
                    }
                });
            }

            @Override
            public void onError(final String errorMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The search box is hidden because there is no list to filter.
                        cancelProgressDialog();
                        ((EditText)findViewById(R.id.search_box)).setVisibility(View.GONE);
                        _ErrorDialogMesssage = errorMsg;
                        // Activity caches managed dialogs by id, so removing the old one makes
                        // onCreateDialog rebuild it with the current message.
                        removeDialog(_SUBURB_ERROR_DIALOG);
                        showDialog(_SUBURB_ERROR_DIALOG);
                    }

                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // The listener is swapped for an empty one so focus changes while paused post no keyboard
        // requests; onResume installs a working listener again.
        EditText SearchEditText = (EditText)findViewById(R.id.search_box);

        // Replace the focus listener with one that does nothing.
        SearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case _SUBURB_ERROR_DIALOG: {
                CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));

                String TitleStr = getString(R.string.title_activity_suburbs);

                CustomBuilder.setTitle(TitleStr).
                              setMessage(_ErrorDialogMesssage).
                              setOkButton(R.string.ok,
                                          new android.content.DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int which) {
                                              InputMethodManager imm = (InputMethodManager)currentContext(SuburbsActivity.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                                              // The keyboard is hidden before the callback runs,
                                              // so it does not stay up over the activity that
                                              // takes over.
                                              imm.hideSoftInputFromWindow(getListView().getApplicationWindowToken(), 0);
                                              dialog.dismiss();

                                              if (_OnFinishHandler != null) {
                                                  try {
                                                      // False with a null Suburb means no suburb was
                                                      // chosen; any reflection failure is silently
                                                      // ignored.
                                                      _OnFinishHandler.invoke(_CallBackActivity, false, (Suburb) null);
                                                  } catch (IllegalArgumentException ex) {

                                                  } catch (IllegalAccessException ex) {

                                                  } catch (InvocationTargetException ex) {

                                                  }
                                              }
                                          }
                });

                result = CustomBuilder.create();
                break;
            }

            default: {
                result = super.onCreateDialog(id);
            }
        }

        return result;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Closes the keyboard opened by the search box before the selection is reported.
        InputMethodManager imm = (InputMethodManager)currentContext(this).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        if (_OnFinishHandler != null) {
            try {
                // Method.invoke needs the row's tag to be a Suburb or null; any other type raises
                // IllegalArgumentException, which is swallowed here.
                _OnFinishHandler.invoke(_CallBackActivity, true, v.getTag());
            } catch (IllegalArgumentException ex) {

            } catch (IllegalAccessException ex) {

            } catch (InvocationTargetException ex) {

            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false blocks the system search UI, since searching happens in the in-page box.
        boolean result = false;

        // Do nothing.

        return result;
    }

    /**
     * Unlike the other callback paths, this one logs a failed handler call instead of ignoring it.
     */
    public void backClicked(View v) {
        InputMethodManager imm = (InputMethodManager)currentContext(this).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        if (_OnFinishHandler != null) {
            try {
                _OnFinishHandler.invoke(_CallBackActivity, false, (Suburb)null);
            } catch (Exception ex) {
                Log.w(TAG, "Error when back clicked from " + TAG, ex);
            }
        }
    }

    /**
     * Returns null when the name is empty, the group has no callback activity id, the activity is
     * not found, or it has no public method of that name taking (boolean, Suburb).
     * _CallBackActivity can stay set even when the method lookup fails.
     */
    public Method finishHandler(String handler) {
        Method result = null;

        if (!TextUtils.isEmpty(handler)) {
            String CallbackActivityId = group().getCallbackActivity(activityId());

            if (!TextUtils.isEmpty(CallbackActivityId)) {
                try {
                    _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);

                    if (_CallBackActivity != null) {
                        result = _CallBackActivity.getClass().getMethod(handler, boolean.class, Suburb.class);
                    }
                } catch (SecurityException ex) {

                } catch (NoSuchMethodException ex) {

                }
            }
        }

        return result;
    }

    /**
     * Only onTextChanged does any work; the other two callbacks are required by the interface.
     */
    private TextWatcher _FilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start,int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,int before, int count) {

            // The whole current text is passed each time, so typing "ab" then deleting "b" filters
            // on "a" again; Android's Filter applies the result to the list asynchronously.
            _SuburbAdapter.getFilter().filter(s);
        }
    };
}
