/*
 * Builds a table row with a title, an optional description and an accessory icon, inflated into
 * itself, with the three children cached before any setter runs. The XML constructor reads the
 * title, the description and the accessory type from styled attributes. The description line
 * collapses when it is empty, and choosing no accessory also centres the title.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

public class TwoLineTableCell extends RelativeLayout {
	private ImageView 			_Accessary;
	private TextView 			_TitleLine;
	private TextView 			_DescLine;
	
	public TwoLineTableCell(Context context) {
		super(context);
		
		setClickable(true);
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.two_line_table_cell, this);
		
		loadViews();
	}
	
	public TwoLineTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.two_line_table_cell, this);
		
		loadViews();
		
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.TwoLineTableCell);
		int	IdxCount = TArray.getIndexCount();
		
		for (int I = 0; I < IdxCount; ++I) {
			int Attr = TArray.getIndex(I);
			switch (Attr) {
			case R.styleable.TwoLineTableCell_title:
				setTitle(TArray.getText(Attr).toString());
				break;
				
			case R.styleable.TwoLineTableCell_desc:
				setDesc(TArray.getText(Attr).toString());
				break;
				
			case R.styleable.TwoLineTableCell_accessary_type:
				// The integer is taken as an ordinal of AccessaryType, so 0 picks the first
				// declared constant; out-of-range values throw.
				setAccessaryType(AccessaryType.values()[TArray.getInt(Attr, 0)]);
				break;
			}
		}
	}
	
	private void loadViews() {
		// In layout preview the children are not looked up and stay null.
		if (isInEditMode()) return;
		
		_Accessary 	= (ImageView)findViewById(R.id.accessory);
		_TitleLine 	= (TextView)findViewById(R.id.titleline);
		_DescLine 	= (TextView)findViewById(R.id.descline);
	}
	
	public void setAccessaryType(AccessaryType accessoryType) {
		switch (accessoryType) {
		case NONE:
			_Accessary.setVisibility(View.GONE);
			// Only this case centres the title; the other cases leave the title gravity as it
			// already is.
			_TitleLine.setGravity(Gravity.CENTER);
			break;
		
		case MAP:
			_Accessary.setImageResource(R.drawable.map);
			_Accessary.setVisibility(View.VISIBLE);
			break;
			
		case DISCLOSURE_INDICATOR:
			_Accessary.setImageResource(R.drawable.disclosure_indicator);
			_Accessary.setVisibility(View.VISIBLE);
			break;
			
		case DISCLOSURE_BUTTON:
			_Accessary.setImageResource(R.drawable.disclosure_button);
			_Accessary.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public void setTitle(String title) {
		_TitleLine.setText(title);
	}
	
	public void setDesc(String desc) {
		_DescLine.setText(desc);
		// GONE rather than INVISIBLE, so an empty or null description frees its line's space.
		_DescLine.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
	}
}
