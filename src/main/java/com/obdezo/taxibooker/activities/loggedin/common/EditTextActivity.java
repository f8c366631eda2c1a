/*
 * Provides a generic single-field editor screen: it reads a target object and a field name from
 * the launching intent, shows the value returned by calling that name as a no-argument method on
 * the object, and on Done writes the edited text back through a setter named "set" plus the
 * capitalised field name. While a required field is empty, the Done button stays disabled, and the
 * soft keyboard is raised when the field gains focus or is touched. When the intent carries a
 * finish-handler code, the callback method is looked up with a boolean parameter and receives true
 * for Done and false for Cancel; otherwise it is looked up and invoked with no arguments.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public class EditTextActivity extends ChildTemplateActivity implements TextWatcher {
    // Constants
    public static final String TAG = EditTextActivity.class.getSimpleName();
    // Members
    private boolean _IsRequired;
    private boolean _IsPassword;
    private String _HelpText;
    private Object _Object;
    protected String _FieldName;
    private String _HintText;
    private int _InputType;
    protected String finishHandlerWithCode;
    @InjectView(tag = "editTextField")
    protected EditText editTextField;
    @InjectView(tag = "helpText")
    protected TextView HelpTextView;

    @Override
    protected void initialiseUsingIntent(Intent intent) {
        _Object = intent.getExtras().get("Object");
        _IsRequired = intent.getBooleanExtra("IsRequired", false);
        _IsPassword = intent.getBooleanExtra("IsPassword", false);
        _FieldName = intent.getStringExtra("FieldName");
        _HelpText = intent.getStringExtra("HelpText");
        _HintText = intent.getStringExtra("HintText");
        _InputType = intent.getIntExtra("InputType", InputType.TYPE_CLASS_TEXT);
        // finishHandlerWithCode is set only when this extra is non-empty, and that one field
        // decides the handler signature used in getHandlerMethod and the argument count used in
        // both click handlers.
        String extraFinishHandler = intent.getStringExtra("FinishHandlerWithCode");
        if (!TextUtils.isEmpty(extraFinishHandler)) {
            finishHandlerWithCode = extraFinishHandler;
            setFinishHandler(finishHandlerWithCode);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_edit_text;
    }

    @Override
    protected void doOnCreate() {
        initialiseHelpText();
    }

    @Override
    protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        // The edited value is written back before the callback runs, so the callback already sees
        // the new value on the object.
        setField();
        if (TextUtils.isEmpty(finishHandlerWithCode)) {
            onFinishHandler.invoke(activityCallback);
        } else {
            onFinishHandler.invoke(activityCallback, true);
        }
    }

    @Override
    protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        if (TextUtils.isEmpty(finishHandlerWithCode)) {
            onFinishHandler.invoke(activityCallback);        } else {
            onFinishHandler.invoke(activityCallback, false);
        }

    }

    @Override
    protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException {
        // Both branches must match the invoke calls above: a no-argument method when there is no
        // code, otherwise a method taking one primitive boolean. A mismatch raises
        // NoSuchMethodException here or an argument error on invoke. The handlerMethod parameter
        // is not used.
        return TextUtils.isEmpty(finishHandlerWithCode) ?
                activityCallback.getClass().getMethod(handlerName) :
                activityCallback.getClass().getMethod(handlerName,
                        boolean.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        final EditText EditField = (EditText)findViewById(R.id.edit_field);
        EditField.setInputType(_InputType);
        if (_IsPassword) {
            EditField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (!noHintText()) {
            EditField.setHint(_HintText);
        }
        // The text is loaded before this activity registers as a watcher, and the explicit
        // enableDisableButtons call then sets the initial Done state.
        EditField.setText(getField());
        EditField.addTextChangedListener(this);
        enableDisableButtons();
        // Focus is requested 200 ms later, after the focus listener below is installed, so that
        // delayed focus goes through the listener and raises the keyboard.
        EditField.postDelayed(new Runnable() {
            public void run() {
                EditField.requestFocus();
            }
        }, 200);
        EditField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) EditField.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        // showSoftInput only shows the keyboard, and only on gaining focus.
                        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    }
                });
            }
        });
        // Returning false leaves the touch to the EditText's own handling, such as cursor
        // placement, while the keyboard is still shown on every touch, even when the field already
        // has focus.
        EditField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager keyboard = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    }
                });
                return false;
            }
        });
        EditField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Done action is acted on, and only when the Done button is visible and
                // enabled; returning true consumes every editor action either way.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Button DoneButton = (Button) findViewById(R.id.done_button);
                    if (DoneButton.getVisibility() == View.VISIBLE && DoneButton.isEnabled()) {
                        doneClicked(view);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        final EditText EditField = (EditText)findViewById(R.id.edit_field);
        // Swapping in an empty focus listener stops focus changes from raising the keyboard while
        // the screen is paused; onResume installs the real listener again.
        EditField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    // initialise help text
    private void initialiseHelpText() {
        // A help text that is null or empty hides the view entirely with GONE, so it takes no
        // layout space.
        if (noHelpText()) {
            HelpTextView.setVisibility(View.GONE);
        } else {
            HelpTextView.setVisibility(View.VISIBLE);
            HelpTextView.setText(_HelpText);
        }
    }

    private boolean noHelpText() {
        return _HelpText == null || TextUtils.isEmpty(_HelpText);
    }

    private boolean noHintText() {
        return _HintText == null || TextUtils.isEmpty(_HintText);
    }

    // TextWatcher callbacks
    @Override
    public void afterTextChanged(Editable s) {
        enableDisableButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not Required
    }

    private void enableDisableButtons() {
        Button DoneButton = (Button)findViewById(R.id.done_button);
        // Only a required field can disable Done, and only while the text is empty; whitespace
        // counts as content, so " " enables the button.
        if (_IsRequired) {
            EditText EditField = (EditText)findViewById(R.id.edit_field);
            if (TextUtils.isEmpty(EditField.getText())) {
                DoneButton.setEnabled(false);
            } else {
                DoneButton.setEnabled(true);
            }
        } else {
            DoneButton.setEnabled(true);
        }
    }

    private String getField() {
        if (!TextUtils.isEmpty(_FieldName)) {
            Method OnSelectedHandler = null;
            try {
                // The field name is used verbatim as the getter, so "email" calls email(). A
                // missing method, or a null _Object (its NullPointerException is caught here),
                // leaves the handler null and yields "".
                OnSelectedHandler = _Object.getClass().getMethod(_FieldName);
            } catch (Exception e) {
                // safe to ignore
            }
            if (OnSelectedHandler != null) {
                try {
                    // A getter that returns a non-String fails the cast, and that exception, like
                    // any failure thrown by the getter, is caught and gives "".
                    return (String)OnSelectedHandler.invoke(_Object);
                } catch (Exception e) {
                    return "";
                }
            }
        }
        return "";
    }

    private String getSetMethodName() {
        String SetMethodName = "";
        if (!TextUtils.isEmpty(_FieldName)) {
            // Builds the setter name by capitalising only the first letter, e.g. "email" becomes
            // setEmail and a one-letter "x" becomes setX.
            String LastPart = _FieldName.substring(1);
            String FirstLetter = _FieldName.substring(0, 1);
            SetMethodName = String.format("set%s%s", FirstLetter.toUpperCase(), LastPart);
        }
        return SetMethodName;
    }

    protected void setField() {
        if (!TextUtils.isEmpty(_FieldName)) {
            try {
                // The setter must be public and take exactly one String. Any failure is only
                // logged, so handleDoneClicked still invokes the callback with the value
                // unchanged.
                Method OnSelectedHandler = _Object.getClass().getMethod(getSetMethodName(), String.class);
                if (OnSelectedHandler != null) {
                    OnSelectedHandler.invoke(_Object, editTextField.getText().toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to set value for field: " + getSetMethodName(), e);
            }
        }
    }
}
