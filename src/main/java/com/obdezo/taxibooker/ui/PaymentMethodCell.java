/*
 * Shows a payment choice as one of three segmented radio groups from one inflated layout, keeping
 * exactly one of them visible according to an AvailablePaymentMethods value. The constructors
 * inflate the layout and cache the three groups in loadViews; the XML constructor then applies the
 * styled attribute that picks the variant. Callers choose the variant, optionally with a checked
 * button, and one listener is attached to all three groups. Every setter needs loadViews to have
 * run, and it does not run in the layout editor.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingPaymentMethod;

public class PaymentMethodCell extends RelativeLayout {

	private SegmentedRadioGroup _AllPaymentMethods;
	private SegmentedRadioGroup _CashAccountPaymentMethods;
	private SegmentedRadioGroup _CashCardPaymentMethods;

	public PaymentMethodCell(Context context) {
		super(context);
		
		setClickable(true);
		
		// In the layout editor preview nothing is inflated, so the group fields stay null and the
		// setters must not be called there.
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.paymenttype_cell, this);
		
		loadViews();
	}

	public PaymentMethodCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		
		if (isInEditMode()) return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.paymenttype_cell, this);
		
		loadViews();
		
		// Only attributes present in XML are visited; the integer at index 1 is used as an ordinal
		// into AvailablePaymentMethods, so its values must follow that enum's declaration order.
		TypedArray TArray = context.obtainStyledAttributes(attrs, R.styleable.PaymentMethodCell);
        final int IdxCount = TArray.getIndexCount();
        for (int I = 0; I < IdxCount; ++I) {
            int Attr = TArray.getIndex(I);
            switch (Attr)
            {
				case 1: {
					setPaymentMethodCell(AvailablePaymentMethods.values()[TArray.getInt(Attr, 0)]);
					break;
				}
				default: break;
            }
        }
	}
	
	/**
	 * Must run after inflate, or findViewById finds nothing and the fields stay null.
	 */
	private void loadViews() {
		_AllPaymentMethods = (SegmentedRadioGroup)findViewById(R.id.all);
		_CashAccountPaymentMethods = (SegmentedRadioGroup)findViewById(R.id.cashaccount);
		_CashCardPaymentMethods = (SegmentedRadioGroup)findViewById(R.id.cashcard);
	}
	
	/**
	 * Only toggles visibility; the checked button inside each group is left as it was.
	 */
	public void setPaymentMethodCell(AvailablePaymentMethods paymentCellType) {
		switch (paymentCellType) {
			case ALL: {
				_AllPaymentMethods.setVisibility(VISIBLE);
				_CashAccountPaymentMethods.setVisibility(GONE);
				_CashCardPaymentMethods.setVisibility(GONE);
				break;
			}
			case CASHACCOUNT: {
				_AllPaymentMethods.setVisibility(GONE);
				_CashAccountPaymentMethods.setVisibility(VISIBLE);
				_CashCardPaymentMethods.setVisibility(GONE);
				break;
			}
			case CASHCARD: {
				_AllPaymentMethods.setVisibility(GONE);
				_CashAccountPaymentMethods.setVisibility(GONE);
				_CashCardPaymentMethods.setVisibility(VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Shows the group as the one-argument overload does, then checks the button for selectedMethod
	 * in that group, falling back to its cash button for methods the group lacks. Example:
	 * CASHCARD with Account checks cash_cashcard.
	 */
	public void setPaymentMethodCell(AvailablePaymentMethods paymentCellType, BookingPaymentMethod selectedMethod) {
		RadioButton SelectedButton = null;
		
		switch (paymentCellType) {
			case ALL: {
				_AllPaymentMethods.setVisibility(VISIBLE);
				_CashAccountPaymentMethods.setVisibility(GONE);
				_CashCardPaymentMethods.setVisibility(GONE);
				
				switch (selectedMethod) {
					case Account: SelectedButton = (RadioButton)_AllPaymentMethods.findViewById(R.id.account_all); break;
					case Card: SelectedButton = (RadioButton)_AllPaymentMethods.findViewById(R.id.card_all); break;
					default: SelectedButton = (RadioButton)_AllPaymentMethods.findViewById(R.id.cash_all); break;
				}
				break;
			}
			case CASHACCOUNT: {
				_AllPaymentMethods.setVisibility(GONE);
				_CashAccountPaymentMethods.setVisibility(VISIBLE);
				_CashCardPaymentMethods.setVisibility(GONE);
				
				switch (selectedMethod) {
					case Account: SelectedButton = (RadioButton)_CashAccountPaymentMethods.findViewById(R.id.account_cashaccount); break;
					default: SelectedButton = (RadioButton)_CashAccountPaymentMethods.findViewById(R.id.cash_cashaccount); break;
				}
				break;
			}
			case CASHCARD: {
				_AllPaymentMethods.setVisibility(GONE);
				_CashAccountPaymentMethods.setVisibility(GONE);
				_CashCardPaymentMethods.setVisibility(VISIBLE);
				
				switch (selectedMethod) {
					case Card: SelectedButton = (RadioButton)_CashCardPaymentMethods.findViewById(R.id.card_cashcard); break;
					default: SelectedButton = (RadioButton)_CashCardPaymentMethods.findViewById(R.id.cash_cashcard); break;
				}
				break;
			}
		}
		
		if (SelectedButton != null) {
			SelectedButton.setChecked(true);
		}
	}
	
	/**
	 * The same listener goes to all three groups, so it must tell them apart by the group or id it
	 * receives.
	 */
	public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		_AllPaymentMethods.setOnCheckedChangeListener(listener);
		_CashAccountPaymentMethods.setOnCheckedChangeListener(listener);
		_CashCardPaymentMethods.setOnCheckedChangeListener(listener);
	}
}
