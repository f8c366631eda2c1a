/*
 * A titled text field row configured from XML: title, numeric or text input, and minimum and
 * maximum length come from styled attributes through private setters. Callers read and write the
 * field's text, add watchers, and can call setFocusOnField to focus the field and show the soft
 * keyboard while it has focus.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.widget.TextViewEx;

public class TextCell extends RelativeLayout {
	
	private TextViewEx _Title;
	private EditTextEx _Field;
	
	public TextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.textcell, this);
		
		if (isInEditMode()) return;
		
		loadViews();
		
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.TextCell);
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
					// True selects numeric input with decimals; false selects plain text without
					// suggestions.
					setInputType(TArray.getBoolean(Attr, false));
					break;
				}
				case 2: {
					// Only present attributes are visited, so 99 applies only when the value
					// cannot be read as an integer.
					setMinimumLength(TArray.getInt(Attr, 99));
					break;
				}
				case 3: {
					setMaximumLength(TArray.getInt(Attr, 99));
					break;
				}
				default: break;
            }
        }
	}
	
	private void loadViews() {

		_Title = (TextViewEx)findViewById(R.id.title);
		_Field = (EditTextEx)findViewById(R.id.textfield);

	}
	
	private void setTitle(CharSequence charSequence) {
		_Title.setText(charSequence);
	}
	
	private void setInputType(boolean isNumeric) {
		_Field.setInputType(isNumeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	private void setMinimumLength(int value) {
		_Field.setMinimumLength(value);
	}
	
	private void setMaximumLength(int value) {
		_Field.setMaximumLength(value);
	}
	
	/**
	 * Adds rather than replaces, so earlier watchers keep firing.
	 */
	public void setTextWatcher(TextWatcher value) {
		_Field.addTextChangedListener(value);
	}
	
	public String getFieldValue() {
		return _Field.getText().toString();
	}
	
	public void setFieldValue(String value) {
		_Field.setText(value);
	}
	
	/**
	 * Focus is requested 200 ms later, while the focus listener below is set at once, so it is in
	 * place when focus arrives. All three listeners share the given InputMethodManager.
	 */
	public void setFocusOnField(final InputMethodManager imm) {
		_Field.postDelayed(new Runnable() {

			@Override
			public void run() {
				_Field.requestFocus();
			}
			
		}, 200);
		
		// This replaces any earlier focus listener, and it shows the keyboard on gaining focus
		// and hides it on losing focus.
		_Field.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, final boolean hasFocus) {
				// Posted so the keyboard call runs after the focus change has been dispatched.
				_Field.post(new Runnable() {

					@Override
					public void run() {
						if (hasFocus) {
							imm.showSoftInput(_Field, InputMethodManager.SHOW_FORCED);
						} else {
							imm.hideSoftInputFromWindow(_Field.getWindowToken(), 0);
						}
					}
				});
			}
		});
		
		// Only the end of a touch shows the keyboard; returning false keeps normal editing
		// working.
		_Field.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() != MotionEvent.ACTION_UP) return false;
				arg0.post(new Runnable() {

					@Override
					public void run() {
						imm.showSoftInput(_Field, InputMethodManager.SHOW_FORCED);
					}
				});
				
				return false;
			}
		});
	}
}
