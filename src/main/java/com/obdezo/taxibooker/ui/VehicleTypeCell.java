/*
 * Builds a row with a title and a scope-bar group of three vehicle choices: any vehicle, a
 * nominated one, and others. Callers show or hide each choice along with its label, select one
 * with the matching *Checked method, and observe selection changes through a listener passed on to
 * the group. In layout preview the constructors return before inflating, so the row is empty
 * there.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.widget.TextViewEx;

public class VehicleTypeCell extends LinearLayout {
	private TextViewEx 				_TitleView;
	
	private ScopeBarRadioGroup		_VehicleTypes;
	private RadioButton				_AnyVehicle;
	private RadioButton				_NominatedVehicle;
	private RadioButton				_OtherVehicles;
	
	public VehicleTypeCell(Context context) {
		super(context);
		
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.vehicle_type_cell, this);
		
		// Follows the inflate call, since the lookups search the children it adds.
		loadViews();
	}
	
	public VehicleTypeCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater Inflater = LayoutInflater.from(context);
		
		Inflater.inflate(R.layout.vehicle_type_cell, this);
		
		loadViews();
		
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.VehicleTypeCell);
		int	IdxCount = TArray.getIndexCount();
		
		for (int I = 0; I < IdxCount; ++I) {
			int Attr = TArray.getIndex(I);
			switch (Attr) {
			case R.styleable.VehicleTypeCell_cell_title:
				setTitle(TArray.getText(Attr).toString());
				break;
			}
		}
	}
	
	private void loadViews() {
		_TitleView 			= (TextViewEx)findViewById(R.id.titleline);
		_VehicleTypes 		= (ScopeBarRadioGroup)findViewById(R.id.vehicle_types);
		_AnyVehicle 		= (RadioButton)findViewById(R.id.any_vehicle);
		_NominatedVehicle 	= (RadioButton)findViewById(R.id.nominated_vehicle);
		_OtherVehicles 		= (RadioButton)findViewById(R.id.other_vehicles);
	}
	
	/**
	 * Private, so the title can only come from the cell_title attribute in the XML constructor.
	 */
	private void setTitle(String title) {
		_TitleView.setText(title);
	}
	
	/**
	 * The label is written only when the choice is VISIBLE, so hiding a choice keeps its previous
	 * text; the same holds for the other two choices.
	 */
	public void setAnyVehicle(int visibility, String title) {
		_AnyVehicle.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			_AnyVehicle.setText(title);
		}
	}
	
	public void anyChecked() {
		_AnyVehicle.setChecked(true);
	}
	
	public void setNominatedVehicle(int visibility, String title) {
		_NominatedVehicle.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			_NominatedVehicle.setText(title);
		}
	}
	
	public void nominatedChecked() {
		_NominatedVehicle.setChecked(true);
	}
	
	public void setOtherVehicles(int visibility, String title) {
		_OtherVehicles.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			_OtherVehicles.setText(title);
		}
	}
	
	public void otherChecked() {
		_OtherVehicles.setChecked(true);
	}
	
	/**
	 * Registered through the group's setOnCheckedChangeExListener rather than the standard
	 * RadioGroup setter.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		_VehicleTypes.setOnCheckedChangeExListener(listener);
	}
	
	public void updateBackground() {
		_VehicleTypes.updateBackground();
	}
}
