/*
 * Only the two standard view constructors, for code and for layout inflation; all behaviour comes
 * from ScopeBarRadioGroup.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Radio group shown as a bar of joined segments, one per visible button, styled the way
 * ScopeBarRadioGroup styles its buttons.
 */
public class SegmentedRadioGroup extends ScopeBarRadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
