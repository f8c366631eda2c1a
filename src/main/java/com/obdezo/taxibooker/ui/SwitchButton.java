/*
 * A two-option control built from an inflated SwitchRadioGroup holding an off and an on
 * RadioButton. From XML, attribute index 0 sets the on label and index 1 the off label; callers
 * check a button by id and register a listener through the group's extended setter.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdezo.taxibooker.R;

public class SwitchButton extends LinearLayout {
	
	private SwitchRadioGroup _SwitchButtonGroup;
	private RadioButton _OffSwitch;
	private RadioButton _OnSwitch;
	
	public SwitchButton(Context context) {
		super(context);
		
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.switch_button, this);
		
		loadViews();
	}
	
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.switch_button, this);
		
		loadViews();
		
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        final int IdxCount = TArray.getIndexCount();
        for (int I = 0; I < IdxCount; ++I) {
            int Attr = TArray.getIndex(I);
            switch (Attr)
            {
				case 0: {
					setOnTitle(TArray.getText(Attr).toString());
					break;
				}
				case 1: {
					setOffTitle(TArray.getText(Attr).toString());
					break;
				}
				default: break;
            }
        }
	}
	
	public void setOffTitle(String value) {
		_OffSwitch.setText(value);
	}
	
	public void setOnTitle(String value) {
		_OnSwitch.setText(value);
	}
	
	/**
	 * Expects R.id.switch_on or R.id.switch_off, the ids of the two buttons.
	 */
	public void setChecked(int resId) {
		_SwitchButtonGroup.check(resId);
	}
	
	private void loadViews() {
		_SwitchButtonGroup = (SwitchRadioGroup)findViewById(R.id.switch_button_group);
		// Both buttons are looked up inside the group, so the layout must nest them in it.
		_OffSwitch = (RadioButton)_SwitchButtonGroup.findViewById(R.id.switch_off);
		_OnSwitch = (RadioButton)_SwitchButtonGroup.findViewById(R.id.switch_on);
	}
	
	/**
	 * Goes through setOnCheckedChangeExListener rather than the plain RadioGroup setter.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		_SwitchButtonGroup.setOnCheckedChangeExListener(listener);
	}
}
