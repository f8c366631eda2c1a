/*
 * A table row pairing a title text with a SwitchButton, built from code with a title string or
 * string resource, or from XML attributes. Title, switch labels, on state and the listener are
 * forwarded to the inflated child views. The layout is inflated before the edit-mode check, so the
 * preview shows it but the fields stay null.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.widget.TextViewEx;

public class SwitchButtonTableCell extends RelativeLayout {

	private TextViewEx _TitleLine;
	private SwitchButton _SwitchButton;
	
	public SwitchButtonTableCell(Context context, String title) {
		super(context);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.switch_button_table_cell, this);
		
		if (isInEditMode()) return;
		
		loadViews();
		
		setTitle(title);
	}
	
	public SwitchButtonTableCell(Context context, int titleResId) {
		super(context);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.switch_button_table_cell, this);
		
		if (isInEditMode()) return;
		
		loadViews();
		
		// The resource text is turned into a String, dropping any styling spans.
		setTitle(getResources().getText(titleResId).toString());
	}
	
	public SwitchButtonTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.switch_button_table_cell, this);
		
		if (isInEditMode()) return;
		
		loadViews();
		
		// Attribute indexes 0, 1 and 2 set the title, the switch's on label and its off label.
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonTableCell);
        final int IdxCount = TArray.getIndexCount();
        for (int I = 0; I < IdxCount; ++I) {
            int Attr = TArray.getIndex(I);
            switch (Attr)
            {
				case 0: {
					setTitle(TArray.getText(Attr).toString());
					break;
				}
				case 1: {
					setSwitchOnTitle(TArray.getText(Attr).toString());
					break;
				}
				case 2: {
					setSwitchOffTitle(TArray.getText(Attr).toString());
					break;
				}
				default: break;
            }
        }
	}

	
	private void loadViews() {
		_TitleLine = (TextViewEx)findViewById(R.id.titleline);
		_SwitchButton = (SwitchButton)findViewById(R.id.switch_buttoncell);
	}
	
	public void setTitle(String value) {
		_TitleLine.setText(value);
	}
	
	public void setSwitchOnTitle(String value) {
		_SwitchButton.setOnTitle(value);
	}
	
	public void setSwitchOffTitle(String value) {
		_SwitchButton.setOffTitle(value);
	}
	
	/**
	 * True checks switch_on and false checks switch_off in the inner SwitchButton.
	 */
	public void setOn(boolean value) {
		if (value) {
			_SwitchButton.setChecked(R.id.switch_on);
		} else {
			_SwitchButton.setChecked(R.id.switch_off);
		}
	}
	
	/**
	 * The listener reaches the inner group through SwitchButton's extended listener setter.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		_SwitchButton.setOnCheckedChangeListener(listener);
	}
}
