/*
 * A clickable table cell that inflates its own layout holding a map icon, a title line and a
 * progress bar, and switches between showing the title and a busy indicator. In the layout editor
 * the child views are not looked up, so the setters must not be called there.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;

public class AddressMapTableCell extends RelativeLayout {

	private ProgressBar _ActivityIndicator;
	private ImageView   _MapIcon; 
	private TextView _TitleLine;

	public AddressMapTableCell(Context context) {
		super(context);
		
		setClickable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.address_map_table_cell, this);
		
		 if(!isInEditMode()) {
			 loadViews();
		 }
	}
	
	public AddressMapTableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.address_map_table_cell, this);
		 
		if(!isInEditMode()) 
		{
			 loadViews();
			 // XML attributes for the cell are read only at runtime, after the child views exist,
			 // because the setters use them.
			 TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.AddressMapTableCell);
			 
			 int IdxCount = TArray.getIndexCount();
			 
			 for(int I = 0; I < IdxCount; I++) {
				 int Attr = TArray.getIndex(I);

				 // Index 0 holds the title, index 1 the map visibility flag.
				 switch(Attr) {
				 case 0:
					 setTitle(TArray.getText(Attr).toString());
					 break;
				 case 1:
					 // The true default applies only when the value cannot be read as a boolean.
					 setShowMap(TArray.getBoolean(Attr, true));
					 break;
				 }
			 }
		 }
	}
	
	private void loadViews() {
		// Views are only looked up outside the layout editor.
		if(!isInEditMode()) 
		{
			_MapIcon = (ImageView)findViewById(R.id.mapicon);
			_MapIcon.setBackgroundResource(R.drawable.map);

			_TitleLine = (TextView)findViewById(R.id.titleline);
			_ActivityIndicator = (ProgressBar)findViewById(R.id.activityIndicator);
		}
	}
	
	public void setShowMap(boolean showMap) {
		// GONE rather than INVISIBLE, so the hidden icon takes up no room.
		_MapIcon.setVisibility((showMap == true) ? View.VISIBLE : View.GONE);
	}
	
	public void setTitle(String title) {
		_TitleLine.setText(title);
	}
	
	/**
	 * Returns the cell to its idle state: the standard map label, a hidden progress bar and the
	 * given visibility for the whole cell.
	 */
	public void update(int visibility) {
		setTitle(getResources().getString(R.string.show_map));
		setVisibility(visibility);
		_ActivityIndicator.setVisibility(View.GONE);
	}
	
	/**
	 * startAnimating and stopAnimating swap the title and the progress bar, so only one of them
	 * shows at a time.
	 */
	public void startAnimating() {
		_TitleLine.setVisibility(View.GONE);
		_ActivityIndicator.setVisibility(View.VISIBLE);
	}
	
	public void stopAnimating() {
		_ActivityIndicator.setVisibility(View.GONE);
		_TitleLine.setVisibility(View.VISIBLE);
	}
}
