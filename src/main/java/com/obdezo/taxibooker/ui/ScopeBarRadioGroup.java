/*
 * A RadioGroup drawn as a segmented bar: after inflation it drops GONE children and gives the rest
 * left, middle and right backgrounds with equal weights. It also adds touch listeners so that
 * tapping the already checked button reports to an extra listener, which the standard change
 * callback does not do. setOnCheckedChangeExListener sets both listeners to one object.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdezo.taxibooker.R;

import java.util.ArrayList;

public class ScopeBarRadioGroup extends RadioGroup {

	/**
	 * Receives re-taps of the checked button; while null, re-taps are not reported.
	 */
	private OnCheckedChangeListener _OnCheckedChangeExListener;
	
	public ScopeBarRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ScopeBarRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		updateBackground();
	}
	
	/**
	 * Visible children are cast to RadioButton and LinearLayout.LayoutParams without checks, so
	 * they must be of those types.
	 */
	public void updateBackground() {
		final int Count = getChildCount();
		
		ArrayList<View> VisibleViews = new ArrayList<View>();
		ArrayList<View> HiddenViews = new ArrayList<View>();
		
		int I;
		
		for (I = 0; I < Count; I++) {
			getChildAt(I).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Tapping the already checked button still notifies the extended listener
						if (event.getAction() == MotionEvent.ACTION_UP) {
							int CurrentSelectedId = getCheckedRadioButtonId();
							int CurrentId = v.getId();
							
							if (CurrentSelectedId == CurrentId) {
								if (_OnCheckedChangeExListener != null) {
									_OnCheckedChangeExListener.onCheckedChanged(ScopeBarRadioGroup.this, CurrentId);
								}
							}
						}
						
						// Returning false lets the RadioButton still handle the touch and check
						// itself.
						return false;
					}
					
				});
			
			if (super.getChildAt(I).getVisibility() != View.GONE) {
				VisibleViews.add(super.getChildAt(I));
			} else {
				HiddenViews.add(super.getChildAt(I));
			}
		}
		
		// Hidden children are removed from the group, so they cannot later be made visible through
		// it.
		for (I = 0; I < HiddenViews.size(); I++) {
			removeView(HiddenViews.get(I));
		}
		
		final int VisibleCount = VisibleViews.size();
		
		// Each visible child gets weight 1 against a sum equal to the count, sharing the width
		// equally. Example: four children with one GONE leaves three, weight sum 3, backgrounds
		// left, middle, right.
		setWeightSum(VisibleCount);
		
		if (VisibleCount > 1) {
			VisibleViews.get(0).setBackgroundResource(R.drawable.scopebar_left);
			
			LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams)VisibleViews.get(0).getLayoutParams();
			LParams.weight = 1f;
			VisibleViews.get(0).setLayoutParams(LParams);
			((RadioButton) VisibleViews.get(0)).setButtonDrawable(null);
			
			// With two visible children this loop does nothing and they get only left and right
			// ends.
			for (I = 1; I < VisibleCount - 1; I++) {
				((RadioButton) VisibleViews.get(I)).setButtonDrawable(null);
				
				VisibleViews.get(I).setBackgroundResource(R.drawable.scopebar_middle);
				
				LinearLayout.LayoutParams LParams1 = (LinearLayout.LayoutParams)VisibleViews.get(I).getLayoutParams();
				LParams1.weight = 1f;
				VisibleViews.get(I).setLayoutParams(LParams1);
			}
			
			((RadioButton) VisibleViews.get(VisibleCount - 1)).setButtonDrawable(null);
			VisibleViews.get(VisibleCount - 1).setBackgroundResource(R.drawable.scopebar_right);
			LinearLayout.LayoutParams LParams1 = (LinearLayout.LayoutParams)VisibleViews.get(VisibleCount - 1).getLayoutParams();
			LParams1.weight = 1f;
			VisibleViews.get(VisibleCount - 1).setLayoutParams(LParams1);
		} else if (VisibleCount == 1) {
			((RadioButton) VisibleViews.get(0)).setButtonDrawable(null);
			// A lone visible button gets the plain cell background instead of bar ends.
			VisibleViews.get(0).setBackgroundResource(R.drawable.table_cell);
			
			LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams)VisibleViews.get(0).getLayoutParams();
			LParams.weight = 1f;
			VisibleViews.get(0).setLayoutParams(LParams);
		}
	}
	
	public void setOnCheckedChangeExListener(OnCheckedChangeListener listener) {
		setOnCheckedChangeListener(listener);
		_OnCheckedChangeExListener = listener;
	}
}
