/*
 * Builds a table row that pairs a title with an on/off toggle, inflating its layout into itself
 * and caching the three child views. Every constructor inflates first, then looks up the children,
 * then applies the label and state, since the setters write straight to the cached views. In place
 * of the toggle button the cell can show a Yes/No text instead: setToggleState brings back the
 * button, and setToggleText swaps in the text.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdezo.taxibooker.R;

public class ToggleTableCell extends RelativeLayout {
	private ToggleButton 	_ToggleBtn;
	private TextView 		_TitleLine;
	private TextView		_ToggleLine;
	
	public ToggleTableCell(Context context, String label, Boolean initial_state) {
		super(context);
		setClickable(true);
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.toggle_table_cell, this);
		
		// Must come after the inflate call, because the lookups search the children that call just
		// added.
		loadViews();
		
		setTitle(label);
		setToggleState(initial_state);
	}
	
	public ToggleTableCell(Context context, int label_id, Boolean initial_state) {
		super(context);
		setClickable(true);
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.toggle_table_cell, this);
		
		loadViews();
		
		setTitle(getResources().getText(label_id));
		setToggleState(initial_state);
	}

	public ToggleTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.toggle_table_cell, this);
		
		loadViews();
		
		// Only attributes actually present in the XML come back from getIndex, so a cell without
		// toggle_state keeps whatever checked state the layout gave the button.
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleTableCell);
		int	IdxCount = TArray.getIndexCount();
		
		for (int I = 0; I < IdxCount; ++I) {
			int Attr = TArray.getIndex(I);
			switch (Attr) {
			case R.styleable.ToggleTableCell_label:
				setTitle(TArray.getText(Attr).toString());
				break;
				
			case R.styleable.ToggleTableCell_toggle_state:
				setToggleState(TArray.getBoolean(Attr, false));
				break;
				
			default:
				break;
			}
		}
	}
	
	private void loadViews() {
		if (isInEditMode()) return;
		
		_TitleLine 	= (TextView)findViewById(R.id.headtext);
		_ToggleBtn	= (ToggleButton)findViewById(R.id.toggleBtn);
		_ToggleLine = (TextView)findViewById(R.id.toggleText);
	}
	
	public void setTitle(CharSequence title) {
		_TitleLine.setText(title);
	}
	
	public void setToggleState(boolean state) {
		_ToggleBtn.setChecked(state);
		// Hides the Yes/No text and shows the button again, undoing setToggleText.
		_ToggleLine.setVisibility(View.GONE);
		_ToggleBtn.setVisibility(View.VISIBLE);
	}
	
	public void toggle() {
		_ToggleBtn.toggle();
	}
	
	public ToggleButton toggleButton() {
		return _ToggleBtn;
	}
	
	public boolean isChecked() {
		return _ToggleBtn.isChecked();
	}
	
	/**
	 * Replaces the button with read-only text, e.g. true shows "Yes"; the button's checked state
	 * is left as it was, so isChecked still reports it.
	 */
	public void setToggleText(boolean val) {
		_ToggleBtn.setVisibility(View.GONE);
		_ToggleLine.setText(val ? "Yes" : "No");
		_ToggleLine.setVisibility(View.VISIBLE);
	}
}
