/*
 * Edits the street number and unit number, plus a house name when the remote houseNameEnabled
 * setting is on, of an object passed in the "Object" intent extra. All reads and writes go through
 * reflection on getters and setters with fixed names. The setting chooses which of two layouts is
 * visible and which fields are read, so it must give the same answer while the screen is open.
 * Done writes the fields back and reports true to the caller. Cancel writes nothing and reports
 * false. When "IsRequired" is set, Done stays disabled until a street number, or a house name, is
 * entered.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;

import java.lang.reflect.Method;

public class EditStreetNumberActivity extends ChildTemplateActivity implements TextWatcher
{
    private static final String TAG = EditStreetNumberActivity.class.getSimpleName();

    /**
     * From the "IsRequired" extra, false when absent. It decides whether enableDisableButtons
     * checks field contents at all.
     */
    private boolean _IsRequired;
    /**
     * Target whose fields are edited. It only needs public streetNumber/unitNumber/houseName
     * getters and matching String setters, and any that are missing are skipped with a logged
     * warning.
     */
    private Object _Object;
    
    @Override
	protected int getContentView()
	{
		return R.layout.activity_edit_street_number;
	}
    
    @Override
	protected void initialiseUsingIntent(Intent intent)
	{
    	// Assumes extras are present. A missing "Object" leaves _Object null, and every reflective
    	// getter and setter then logs a warning and does nothing.
    	_Object = intent.getExtras().get("Object");
    	_IsRequired = intent.getBooleanExtra("IsRequired", false);
	}

	@Override
	protected void doOnCreate()
	{	
	}
	
	@Override
	protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException
	{
		// Resolves a public handler on the caller's class that takes a single boolean: true for
		// Done and false for Cancel.
		return activityCallback.getClass().getMethod(handlerName, boolean.class);
	}
	
	@Override
	protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception
	{
        // Writes back street number, then house name only if that setting is on, then unit number.
        // Only after that is the caller told true, so the caller sees the updated values.
        setStreetNumber();
        
        if(isHouseEnabled())
            setHouseName();
        
        setUnitNumber();
		onFinishHandler.invoke(activityCallback, true);
	}
	
	private boolean isHouseEnabled()
	{
		return TaxiBookerModel.instance().remoteSettings().houseNameEnabled();
	}
	

	@Override
	protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception
	{
		onFinishHandler.invoke(activityCallback, false);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
        // Replaces the keyboard-forcing focus listener installed in onResume with one that does
        // nothing, so focus changes while paused don't raise the keyboard.
        EditText streetNumberField;
        if(isHouseEnabled()){
        	streetNumberField = (EditText)findViewById(R.id.street_number_with_house_name);
        }
        else{
        	streetNumberField = (EditText)findViewById(R.id.street_number);
        }
        streetNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            }
        });
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// House-name mode shows the combined layout and uses its own street-number and house-name
		// fields. Both modes share the unit-number field.
		if(isHouseEnabled()){
		LinearLayout numberAndHouseNameLayout = (LinearLayout) findViewById(R.id.numberandhousname);
		numberAndHouseNameLayout.setVisibility(View.VISIBLE);
		
		LinearLayout numberLayout = (LinearLayout) findViewById(R.id.numberonly);
		numberLayout.setVisibility(View.GONE);

        final EditText streetNumberField = (EditText)findViewById(R.id.street_number_with_house_name);
        // This activity is the watcher on every field. Loading text with setText triggers
        // afterTextChanged, so the button state follows each field as it is filled.
        streetNumberField.addTextChangedListener(this);
        streetNumberField.setText(getStreetNumber());
        
        final EditText unitNumberField = (EditText)findViewById(R.id.unit_num);
        unitNumberField.addTextChangedListener(this);
        unitNumberField.setText(getUnitNumber());
        
        final EditText houseNameField = (EditText)findViewById(R.id.house_name_with_street_num);
        houseNameField.addTextChangedListener(this);
        houseNameField.setText(getHouseName());
        
        // Runs once more after all fields are loaded, so the button reflects the complete starting
        // values.
        enableDisableButtons();
        
        // Focus is requested after a 200 ms delay, once the layout is shown, rather than
        // immediately in onResume.
        streetNumberField.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                streetNumberField.requestFocus();
            }
        }, 200);
                
        streetNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            	// When the street-number field gains focus, the keyboard is forced open on the
            	// next UI pass.
            	if (hasFocus) streetNumberField.post(new Runnable() {
					public void run() {
					   	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					   	keyboard.showSoftInput(streetNumberField, InputMethodManager.SHOW_FORCED);
					}
            	});
            	}});
		}
		else{
			LinearLayout numberAndHouseNameLayout = (LinearLayout) findViewById(R.id.numberandhousname);
			numberAndHouseNameLayout.setVisibility(View.GONE);
			
			LinearLayout numberLayout = (LinearLayout) findViewById(R.id.numberonly);
			numberLayout.setVisibility(View.VISIBLE);
			
	        final EditText streetNumberField = (EditText)findViewById(R.id.street_number);
	        streetNumberField.addTextChangedListener(this);
	        streetNumberField.setText(getStreetNumber());
	        
	        final EditText unitNumberField = (EditText)findViewById(R.id.unit_num);
	        unitNumberField.addTextChangedListener(this);
	        unitNumberField.setText(getUnitNumber());
	        
	        enableDisableButtons();
	        
	        streetNumberField.postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                streetNumberField.requestFocus();
	            }
	        }, 200);
	        
	        streetNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus)
	            {
	            	if (hasFocus) streetNumberField.post(new Runnable() {
						public void run() {
						   	InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						   	keyboard.showSoftInput(streetNumberField, InputMethodManager.SHOW_FORCED);
						}
	            	});
	            	}});
		}

	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
        enableDisableButtons();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	/**
	 * Without IsRequired, Done is always enabled. With IsRequired in house-name mode, either field
	 * is enough: a blank street number with the house name "Rose Cottage" still enables Done. In
	 * number-only mode the street number itself must be non-empty.
	 */
	private void enableDisableButtons() {
		Button doneButton = (Button) findViewById(R.id.done_button);
		if(_IsRequired)
		{

			if(isHouseEnabled())
			{
				EditText editField = (EditText) findViewById(R.id.street_number_with_house_name);
				EditText houseName = (EditText) findViewById(R.id.house_name_with_street_num);
				if (TextUtils.isEmpty(editField.getText()) && TextUtils.isEmpty(houseName.getText())) 
					doneButton.setEnabled(false);
				else 
					doneButton.setEnabled(true);
			}
			else
			{
				EditText editField = (EditText) findViewById(R.id.street_number);
				if (TextUtils.isEmpty(editField.getText())) 
					doneButton.setEnabled(false);
				else 
					doneButton.setEnabled(true);
			}
		}
		else
		{
			doneButton.setEnabled(true);
		}
	}
	
	private String getStreetNumber()
    {
        // Falls back to an empty string when the lookup or the call fails, so the field shows
        // blank instead of stopping the screen.
        String streetNumber = "";
        try 
        {
            Method method = _Object.getClass().getMethod("streetNumber");
            if (method != null)
            {
                streetNumber = (String)method.invoke(_Object);
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error getting street number.", err);
        }
        return streetNumber;
    }
    
    private void setStreetNumber()
    {
        try
        {
            Method method = _Object.getClass().getMethod("setStreetNumber", new Class[] {String.class});
            if (method != null)
            {
            	// Reads whichever street-number field is visible in the current mode, so it must
            	// agree with the layout chosen in onResume.
            	if(isHouseEnabled()){
	                EditText streetNumber = (EditText)findViewById(R.id.street_number_with_house_name);
	                method.invoke(_Object, streetNumber.getText().toString());
            	}
            	else{
            		EditText streetNumber = (EditText)findViewById(R.id.street_number);
	                method.invoke(_Object, streetNumber.getText().toString());
            	}
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error setting street number.", err);
        }
    }
    
    private String getHouseName()
    {
        // Same fallback as getStreetNumber: an empty string on any reflective failure.
        String houseName = "";
        try 
        {
            Method method = _Object.getClass().getMethod("houseName");
            if (method != null)
            {
            	houseName = (String)method.invoke(_Object);
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error getting house name.", err);
        }
        return houseName;
    }
    
    private void setHouseName()
    {
        try
        {
            // Only called when house-name mode is on. Otherwise the object's house name is left as
            // it was.
            Method method = _Object.getClass().getMethod("setHouseName", new Class[] {String.class});
            if (method != null)
            {
                EditText houseName = (EditText)findViewById(R.id.house_name_with_street_num);
                method.invoke(_Object, houseName.getText().toString());
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error setting house name.", err);
        }
    }
    private String getUnitNumber()
    {
        // Returns an empty string if the object has no unitNumber getter or the call fails.
        String unitNumber = "";
        try 
        {
            Method method = _Object.getClass().getMethod("unitNumber");
            if (method != null)
            {
            	unitNumber = (String)method.invoke(_Object);
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error getting unit number.", err);
        }
        return unitNumber;
    }
    
    private void setUnitNumber()
    {
        try
        {
            Method method = _Object.getClass().getMethod("setUnitNumber", new Class[] {String.class});
            if (method != null)
            {
                // The unit-number field exists in both modes, so it is always written back on
                // Done.
                EditText unitNumber = (EditText)findViewById(R.id.unit_num);
               method.invoke(_Object, unitNumber.getText().toString());
            }
        }
        catch (Exception err)
        {
            Log.w(TAG, "Error setting unit number.", err);
        }
    }
}
