/*
 * Wraps the inflated scope bar layout and forwards check and listener calls to its
 * ScopeBarRadioGroup. In the layout editor inflation is skipped and _ScopeBarGroup stays null.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obdezo.taxibooker.R;

public class StreetSearchScopeBar extends LinearLayout {
	
	private ScopeBarRadioGroup _ScopeBarGroup;

	public StreetSearchScopeBar(Context context) {
		super(context);
		
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.street_search_type, this);
		
		loadViews();
	}
	
	public StreetSearchScopeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
			
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.street_search_type, this);
		
		loadViews();
	}
	
	public void setChecked(int resId) {
		_ScopeBarGroup.check(resId);
	}
	
	private void loadViews() {
		_ScopeBarGroup = (ScopeBarRadioGroup)findViewById(R.id.scopebar_group);
	}
	
	/**
	 * Sets only the standard listener, so taps on the already checked button are not reported;
	 * that needs setOnCheckedChangeExListener.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		_ScopeBarGroup.setOnCheckedChangeListener(listener);
	}
}
