/*
 * A vertical LinearLayout that styles its non-GONE children as one grouped table. It gives them
 * top, middle and bottom cell backgrounds, or the single-cell background when only one is visible.
 * Styling runs once after inflation and again only when updateTable is called, so changing a
 * child's visibility later does not restyle anything by itself.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obdezo.taxibooker.R;

import java.util.ArrayList;

public class LinearLayoutEx extends LinearLayout{

	public LinearLayoutEx(Context context) {
		super(context);
		// Skipped in the layout editor preview, where the XML orientation applies instead.
		if (!this.isInEditMode()) {
			super.setOrientation(LinearLayout.VERTICAL);
		}
	}

	public LinearLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode()) {
			super.setOrientation(LinearLayout.VERTICAL);
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateTable();
	}
	
	public void updateTable() {
		int Count = super.getChildCount();
		int I;
		ArrayList<View> VisibleViews = new ArrayList<View>();
		for (I = 0; I < Count; I++) {
			if (super.getChildAt(I).getVisibility() != View.GONE) {
				VisibleViews.add(super.getChildAt(I));
			}
		}
		int VisibleCount = VisibleViews.size();
		if (VisibleCount > 1) {
			// A PaymentMethodCell that comes first keeps its own background. For example, three
			// visible children get top, middle and bottom; two get top and bottom; none changes
			// nothing.
			if (!(VisibleViews.get(0) instanceof PaymentMethodCell)) {
				VisibleViews.get(0).setBackgroundResource(R.drawable.table_top_cell);
			}
			for (I = 1; I < VisibleCount - 1; I++) {
				VisibleViews.get(I).setBackgroundResource(R.drawable.table_middle_cell);
			}
			VisibleViews.get(VisibleCount - 1).setBackgroundResource(R.drawable.table_bottom_cell);
		} else if (VisibleCount == 1) {
			VisibleViews.get(0).setBackgroundResource(R.drawable.table_cell);
		}
	}

}
