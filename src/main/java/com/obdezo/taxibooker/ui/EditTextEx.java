/*
 * EditText that keeps a minimum length for callers to read back. A maximum length is enforced
 * through an input length filter.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextEx extends EditText {
	private int _MinimumLength;

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextEx(Context context) {
		super(context);
	}

	public int minimumLength() {
		return _MinimumLength;
	}

	/**
	 * Only stored; nothing in this class checks input against it.
	 */
	public void setMinimumLength(int value) {
		_MinimumLength = value;
	}

	public void setMaximumLength(int value) {
		InputFilter[] FilterArray = new InputFilter[] { new InputFilter.LengthFilter(
				value) };
		// Replaces every filter already on the field with this one length filter.
		this.setFilters(FilterArray);
	}

	public void setTextWatcher(TextWatcher value) {
		this.addTextChangedListener(value);
	}
}
