/*
 * A clickable row with a title line whose background is chosen by its Position in a table. From
 * XML, attribute index 0 sets the title and index 1 the position ordinal, after the views are
 * loaded.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

public class SettingTableCell extends LinearLayout {

	private TextView _TitleLine;
	
	public SettingTableCell(Context context) {
		super(context);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.settings_table_cell, this);
		
		loadViews();
	}
	
	public SettingTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.settings_table_cell, this);
		
		loadViews();
		
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.SettingTableCell);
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
					// The integer is an ordinal into Position, so attribute values must follow the
					// enum's order.
					setPosition(Position.values()[TArray.getInt(Attr, 0)]);
					break;
				}
				default: break;
            }
        }
	}

	private void loadViews() {
		// In the layout editor _TitleLine stays null, so setTitle must not run there.
		if (isInEditMode()) return;
		
		_TitleLine = (TextView)findViewById(R.id.titleline);
	}
	
	public void setTitle(String title) {
		_TitleLine.setText(title);
	}
	
	public void setPosition(Position position) {
		switch (position)
		{
			case Single: {
				setBackgroundResource(R.drawable.table_cell);
				break;
			}
			case Top: {
				setBackgroundResource(R.drawable.table_top_cell);
				break;
			}
			case Middle: {
				setBackgroundResource(R.drawable.table_middle_cell);
				break;
			}
			case Bottom: {
				setBackgroundResource(R.drawable.table_bottom_cell);
				break;
			}
			// SingleWithBackgroundAvailable reaches this branch and gets the same background as
			// Single.
			default: {
				setBackgroundResource(R.drawable.table_cell);
				break;
			}
		}
	}

}
