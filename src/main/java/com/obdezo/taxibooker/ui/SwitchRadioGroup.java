/*
 * Only the two standard view constructors, for code and for layout inflation; all styling and
 * listening comes from ScopeBarRadioGroup.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The two-button group of a SwitchButton, with ScopeBarRadioGroup's styling and its extended
 * listener, so a tap on the side already selected is reported too.
 */
public class SwitchRadioGroup extends ScopeBarRadioGroup {

	public SwitchRadioGroup(Context context) {
		super(context);
	}

	public SwitchRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
