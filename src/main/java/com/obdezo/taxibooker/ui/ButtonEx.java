/*
 * A clickable layout wrapping one inflated TextView, whose text comes from the styleable attribute
 * at index 0; the view is looked up and attributes read only outside the layout editor.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

public class ButtonEx extends LinearLayout {

	private TextView _Button;
	
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		LayoutInflater Inflater = LayoutInflater.from(context);
		Inflater.inflate(R.layout.buttonex, this);
		if (!isInEditMode()) {
			loadViews();
			TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonEx);
			int IdxCount = TArray.getIndexCount();
			for (int I = 0; I < IdxCount; ++I) {
			    int Attr = TArray.getIndex(I);
			    switch (Attr) {
				case 0:
					setTitle(TArray.getText(Attr).toString());
					break;
			    }
			}
		}
	}

	private void loadViews() {
		_Button = (TextView)findViewById(R.id.table_button);
		_Button.setBackgroundColor(android.R.color.transparent);
	}
	
	/**
	 * Private, so the title can only come from the XML attribute read in the constructor.
	 */
	private void setTitle(CharSequence charSequence) {
		_Button.setText(charSequence);
	}
}
