/*
 * A clickable address row that inflates its layout, caches its title, description, hint and
 * example lines plus an accessory image, and switches which of the lower lines is shown. Hint and
 * example text are stored in fields so setDesc can fall back to them when no description is given,
 * and setDescRequired can put a required marker next to the hint. Callers drive it through update,
 * which combines the two required flags from XML attributes into _IsRequired and then shows either
 * that marker or the description. Views are only loaded outside the layout editor, so the view
 * setters depend on loadViews having run.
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
import com.obdezo.taxibooker.widget.TextViewEx;

public class AddressTableCell extends RelativeLayout {
	
	private ImageView _Accessary;
	private TextViewEx _TitleLine;
	private TextView _DescLine;
	private TextView _HintLine;
	private TextView _ExampleLine;
	/**
	 * Kept after setHint and setExample so setDesc and setDescRequired can redisplay them when the
	 * description is empty.
	 */
	private String _HintText;
	private String _ExampleText;
	/**
	 * Set only from XML attributes; update combines these two flags with onlySuburbRequired to
	 * work out _IsRequired.
	 */
	private boolean _RequiredForPickup;
	private boolean _RequiredForDestination;
	private boolean _IsRequired;
	
	public AddressTableCell(Context context, String title, Position position) {
		super(context);
		// In the layout editor nothing is inflated, so the view fields stay null.
		if (!isInEditMode()) {
			setClickable(true);
			LayoutInflater Inflater = LayoutInflater.from(context);
			Inflater.inflate(R.layout.address_table_cell, this);
			loadViews();
			setTitle(title);
		}
	}
	
	public AddressTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			setClickable(true);
			LayoutInflater Inflater = LayoutInflater.from(context);
			Inflater.inflate(R.layout.address_table_cell, this);
			loadViews();
			// Attributes are matched by their index in the AddressTableCell styleable: 0 to 3 are
			// title, description, hint and example, 4 is the accessory type, and 5 and 6 are the
			// two required flags.
			TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.AddressTableCell);
			int IdxCount = TArray.getIndexCount();
			for (int I = 0; I < IdxCount; ++I) {
			    int Attr = TArray.getIndex(I);
			    switch (Attr) {
				case 0:
					setTitle(TArray.getText(Attr).toString());
					break;
				case 1:
					setDesc(TArray.getText(Attr).toString());
					break;
				case 2:
					setHint(TArray.getText(Attr).toString());
					break;
				case 3:
					setExample(TArray.getText(Attr).toString());
					break;
				case 4:
					// The integer attribute is used as an AccessaryType ordinal, so it must lie
					// within the enum's range or the values() lookup throws.
					setAccessaryType(AccessaryType.values()[TArray.getInt(Attr, 0)]);
					break;
				case 5:
					setRequiredForPickup(TArray.getBoolean(Attr, false));
					break;
				case 6:
					setRequiredForDestination(TArray.getBoolean(Attr, false));
					break;
			    }
			}
		}
	}
	
	private void loadViews() {
		if (!isInEditMode()) {
			_Accessary = (ImageView)findViewById(R.id.accessory);
			// Every cell starts with the disclosure indicator, because loadViews runs before any
			// attribute or caller can change it.
			setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
					
			_TitleLine = (TextViewEx)findViewById(R.id.titleline);
			_DescLine = (TextView)findViewById(R.id.descline);
			_HintLine = (TextView)findViewById(R.id.hintline);
			_ExampleLine = (TextView)findViewById(R.id.exampleline);
		}
	}
	
	public void setAccessaryType(AccessaryType accessoryType) {
		// Each visible case sets the image before showing it; NONE only hides the view and keeps
		// whatever image it last had.
		switch (accessoryType) {
		case NONE:
			_Accessary.setVisibility(View.GONE);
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
		// A non-empty description takes over the lower area and hides both hint and example.
		if (!TextUtils.isEmpty(desc)) {
			_HintLine.setVisibility(View.GONE);
			_ExampleLine.setVisibility(View.GONE);
			_DescLine.setText(desc);
			_DescLine.setTextColor(getResources().getColorStateList(R.color.cell_bottom_text));
			_DescLine.setVisibility(View.VISIBLE);
		} else {
			// With no hint or example to fall back on, an empty description line stays visible,
			// and its colour is reset in case it was showing the required marker.
			if (TextUtils.isEmpty(_ExampleText) && TextUtils.isEmpty(_HintText)) {
				_HintLine.setVisibility(View.GONE);
				_ExampleLine.setVisibility(View.GONE);
				_DescLine.setText("");
				_DescLine.setTextColor(getResources().getColorStateList(R.color.cell_bottom_text));
				_DescLine.setVisibility(View.VISIBLE);
			} else {
				// Otherwise the stored hint and example replace the description; the example
				// colour is reset because setDescRequired may have reused that line for the
				// required marker.
				_DescLine.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(_HintText)) {
					_HintLine.setText(_HintText);
					_HintLine.setVisibility(View.VISIBLE);
				} else {
					_HintLine.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(_ExampleText)) {
					_ExampleLine.setTextColor(getResources().getColorStateList(R.color.cell_hint_text));
					_ExampleLine.setText(_ExampleText);
					_ExampleLine.setVisibility(View.VISIBLE);
				} else {
					_ExampleLine.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setHint(String value) {
		_HintText = value;
		// Showing a hint hides the description line but leaves the example line as it was.
		if (!TextUtils.isEmpty(_HintText)) {
			_DescLine.setVisibility(View.GONE);
			_HintLine.setText(_HintText);
			_HintLine.setVisibility(View.VISIBLE);
		} else {
			_HintLine.setVisibility(View.GONE);
		}
	}

	public void setExample(String value) {
		_ExampleText = value;
		if (!TextUtils.isEmpty(_ExampleText)) {
			_DescLine.setVisibility(View.GONE);
			_ExampleLine.setText(_ExampleText);
			_ExampleLine.setTextColor(getResources().getColorStateList(R.color.cell_hint_text));
			_ExampleLine.setVisibility(View.VISIBLE);
		} else {
			_ExampleLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the required marker next to the hint on the example line when a hint exists, otherwise
	 * alone on the description line in the required colour.
	 */
	private void setDescRequired() {
		
		if (!TextUtils.isEmpty(_HintText)) {
			_DescLine.setVisibility(View.GONE);
			_HintLine.setText(_HintText);
			_ExampleLine.setText(R.string.required);
			_ExampleLine.setTextColor(getResources().getColor(R.color.required_field));
			_HintLine.setVisibility(View.VISIBLE);
			_ExampleLine.setVisibility(View.VISIBLE);
		} else {
			_DescLine.setText(R.string.required);
			_DescLine.setTextColor(getResources().getColor(R.color.required_field));
			_DescLine.setVisibility(View.VISIBLE);
			_HintLine.setVisibility(View.GONE);
			_ExampleLine.setVisibility(View.GONE);
		}

	}
	
	private void setRequiredForPickup(boolean val) {
		_RequiredForPickup = val;
	}
	
	private void setRequiredForDestination(boolean val) {
		_RequiredForDestination = val;
	}

	public boolean isRequired() {
		return _IsRequired;
	}

	public void setRequired(boolean value) {
		// True records the required state and shows the marker; false redraws with an empty
		// description, which falls back to the stored hint and example.
		if (value) {
			_IsRequired = value;
			setDescRequired();
		} else {
			setDesc("");
		}
	}
	
	public void update(int visibility, String desc, Object tag, boolean onlySuburbRequired) {
		// Example: a pickup-required field gives true when onlySuburbRequired is false, and gives
		// false when it is true unless the destination flag is also set; a destination-only field
		// is required only when onlySuburbRequired is true.
		_IsRequired = (_RequiredForPickup && !onlySuburbRequired) || (onlySuburbRequired && _RequiredForDestination);
		setVisibility(visibility);
		// A hidden cell keeps its old tag and text; only visible cells are refreshed.
		if (visibility != View.GONE) {
			setTag(tag);
			// The marker appears only when the field is required and no description was supplied,
			// so a filled-in value always takes its place.
			if (_IsRequired && TextUtils.isEmpty(desc)) {
				setDescRequired();
			} else {
				setDesc(desc);
			}
		}
	}
}
