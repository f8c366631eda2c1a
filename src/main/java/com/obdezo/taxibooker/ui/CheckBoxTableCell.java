/*
 * A table row with a title, an optional second line and a check image, built either from code or
 * from XML attributes. A header row is not clickable, hides the check and second line, gets header
 * text styling and has its tag cleared. Checking the row can call a public method on the hosting
 * Context, named by _OnSelected and taking a View, through reflection. setPosition picks a
 * grouped-table background for the row's place in its group and does nothing for headers.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CheckBoxTableCell extends RelativeLayout {
	
	private TextView _Line1;
	private TextView _Line2;
	private ImageView _CheckedItem;
	private boolean _IsChecked;
	private String _OnSelected;
	private View checkedTableCell;
	private boolean _IsHeader;

	public CheckBoxTableCell(Context context, String line1, String line2, 
			Object tag, boolean initialValue, Position position, boolean isHeader) {
		super(context);
		
		// _IsHeader is set before setLine1 and setPosition because both read it to decide on
		// header styling.
		setClickable(!isHeader);
		_IsHeader = isHeader;
		if (!isInEditMode()) {
			LayoutInflater Inflater = LayoutInflater.from(context);
			Inflater.inflate(R.layout.checkbox_table_cell, this);
			loadViews();
			// line1 is trimmed, so it must be non-null; the same holds for line2 unless the row is
			// a header.
			setLine1(line1.trim());
			
			// Headers get no second line, check state or tag.
			if (!isHeader) {
				setLine2(line2.trim());
				setChecked(initialValue);
				setTag(tag);
			}
			
			setPosition(position);
		}
	}
	
	public CheckBoxTableCell(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setClickable(true);
		if (!isInEditMode()) {
			doCreate(context, attrs);
		}
	}
	
	private void doCreate(Context context, AttributeSet attrs) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		checkedTableCell = inflater.inflate(R.layout.checkbox_table_cell, this);
		loadViews();
		if (attrs != null) {
			applyCustomAttrs(context, attrs);
		}		
	}

	private void applyCustomAttrs(Context context, AttributeSet attrs)
	{
		// The TypedArray is recycled in finally even if one of the setters throws.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxTableCell);
		try {
			setCellValues(typedArray);
		} 
		finally {
			typedArray.recycle();
		}
	}
		
	private void setCellValues(TypedArray typedArray)
	{
		// Values are read by fixed styleable index: 0 title, 1 second line, 2 checked, 3 header, 4
		// position ordinal, 5 handler name.
		setLine1(typedArray.getString(0));
		setLine2(typedArray.getString(1));
		setChecked(typedArray.getBoolean(2, false));
		// The position integer is used as a Position ordinal and must be within the enum's range.
		setPosition(Position.values()[typedArray.getInt(4, 0)]);
		// The handler name is read after setChecked, so a row checked by its attributes does not
		// call the handler during inflation.
		_OnSelected = typedArray.getString(5);
		_IsHeader = typedArray.getBoolean(3, false);
		
	}
	
	private void loadViews() {
		_CheckedItem = (ImageView)findViewById(R.id.checkedItem);
		_Line1 = (TextView)findViewById(R.id.titleline);
		_Line2 = (TextView)findViewById(R.id.descline);
	}
	
	public void setLine1(String line1) {
		_Line1.setText(line1);
		// For headers, an empty title hides the line; otherwise it gets the header colour and 6
		// pixels of padding above and below.
		if (_IsHeader) {
			if (TextUtils.isEmpty(line1)) {
				_Line1.setVisibility(View.GONE);
			} else {
				_Line1.setPadding(0, 6, 0, 6);
				_Line1.setTextColor(getResources().getColorStateList(R.color.table_header_text));
				_Line1.setClickable(false);
			}
			_CheckedItem.setVisibility(View.GONE);
			_Line2.setVisibility(View.GONE);
			setTag(null);
		}
	}

	public void setLine2(String line2) {
		// An empty or null second line is collapsed, and any earlier text is left in the view.
		if (TextUtils.isEmpty(line2)) {
			_Line2.setVisibility(View.GONE);
		} else {
			_Line2.setText(line2);
			_Line2.setVisibility(View.VISIBLE);
		}
	}

	public CharSequence description() {
		return _Line1.getText();
	}
	
	public CharSequence descriptionEx() {
		return _Line2.getText();
	}
	
	public void setChecked(boolean isChecked) {
		// Only a change of state does anything, so checking an already checked row neither redraws
		// nor calls the handler again.
		if (isChecked != _IsChecked) {
			_IsChecked = isChecked;
			if (isChecked) {
				_CheckedItem.setImageResource(R.drawable.check);
				// The handler is looked up by name as a public method on the Context's class with
				// one View parameter and is called with this row; a missing, inaccessible or
				// throwing method is silently ignored.
				if (!TextUtils.isEmpty(_OnSelected)) {
					Method OnSelectedHandler = null;
					try {OnSelectedHandler = getContext().getClass().getMethod(_OnSelected, new Class[]{View.class});} catch (SecurityException e) {}
					catch (NoSuchMethodException e) {}
					if (OnSelectedHandler != null) {
						try {OnSelectedHandler.invoke(getContext(), new Object[]{this});} catch (IllegalArgumentException e) {}
						catch (IllegalAccessException e) {}
						catch (InvocationTargetException e) {}
					}
				}				
			} else {
				// Unchecking clears the image and calls no handler.
				_CheckedItem.setImageDrawable(null);
			}
		}	
	}
	
	public void setSelected(String selected) {
		_OnSelected = selected;
	}

	public void toggleChecked() {
		// Flips the state through setChecked, so turning the row on also calls the handler.
		setChecked(_IsChecked == false);
	}
	
	public void setPosition(Position position) {
		
		// Headers keep their current background; any position not listed falls back to the
		// single-cell background.
		if (!_IsHeader) {
			switch (position) {
			case Single:
				setBackgroundResource(R.drawable.table_cell);
				break;
			case Top:
				setBackgroundResource(R.drawable.table_top_cell);
				break;
			case Middle:
				setBackgroundResource(R.drawable.table_middle_cell);
				break;
			case Bottom:
				setBackgroundResource(R.drawable.table_bottom_cell);
				break;
			default:
				setBackgroundResource(R.drawable.table_cell);
				break;
			}
	    }
	}
	
	public boolean isHeader() {
		return _IsHeader;
	}
}
