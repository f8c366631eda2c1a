/*
 * Clickable layout that shows either a centred title or a fare estimate from a FareEstimateTask.
 * setFareEstimate moves the button's listener registration from any earlier task to the new one
 * and draws the current state at once. Task callbacks only go to the update listener; the button
 * redraws itself when updateUI receives Finished or Errored. update turns the task state into an
 * error text, a single price, or a two-line with/without-tolls text with bold labels, and for each
 * handled state notifies the result listener.
 */
package com.obdezo.taxibooker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IEstimateFareCellUpdateListsner;
import com.obdezo.taxibooker.interfaces.IEstimateFareResultListsner;
import com.obdezo.taxibooker.interfaces.IRemoteTask;
import com.obdezo.taxibooker.model.FareEstimateTask;
import com.obdezo.taxibooker.model.RemoteTask;
import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.web.service.booking.GetFareEstimateResponse;
import com.obdezo.taxibooker.widget.TextViewEx;

import java.text.DecimalFormat;

public class EstimateFareButton extends RelativeLayout implements IRemoteTask {
	private IEstimateFareCellUpdateListsner _UpdateListener;
	private IEstimateFareResultListsner _ResultListener;
	private TextViewEx _TitleLine;
	private TextViewEx _TollDetails;
	private FareEstimateTask _FareEstimate;

	public EstimateFareButton(Context context, String title) {
		super(context);
		setClickable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.estimate_fare_button, this);
		loadViews();
		this.setTitle(title);

	}

	public EstimateFareButton(Context context, int titleResId) {
		super(context);
		setClickable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.estimate_fare_button, this);
		loadViews();
		this.setTitle(getResources().getText(titleResId));
	}

	/**
	 * Constructor used when the button comes from XML: after inflating, it reads the title from
	 * the EstimateFareButton styleable attributes.
	 */
	public EstimateFareButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.estimate_fare_button, this);
		loadViews();
		TypedArray TArray = context.obtainStyledAttributes(attrs,
				R.styleable.EstimateFareButton);

		int IdxCount = TArray.getIndexCount();
		for (int I = 0; I < IdxCount; I++) {
			int Attr = TArray.getIndex(I);
			// Only the attribute at styleable index 0 is read as the title, and the loop stops at
			// the first match.
			if (Attr == 0) {
				this.setTitle(TArray.getText(Attr).toString());
				break;
			}
		}
	}

	/**
	 * A null task is ignored entirely. For the task already held, the listeners are not replaced
	 * but the display is still redrawn.
	 */
	public void setFareEstimate(FareEstimateTask value,
			IEstimateFareCellUpdateListsner listsner,
			IEstimateFareResultListsner resultListsner) {
		if (value != null) {
			if (_FareEstimate != value) {
				_UpdateListener = listsner;
				_ResultListener = resultListsner;
				if (_FareEstimate != null) {
					_FareEstimate.removeRemoteTaskListener(this);
				}
				_FareEstimate = value;
				_FareEstimate.addRemoteTaskListener(this);
			}
			update();
		}
	}

	private void loadViews() {
		// In the layout editor preview the child views are not looked up.
		if (!isInEditMode()) {
			_TitleLine = (TextViewEx) findViewById(R.id.estimate_txt);
			_TollDetails = (TextViewEx) findViewById(R.id.toll_details);
			_TollDetails.setVisibility(View.GONE);
		}
	}

	/**
	 * Title and toll details are never shown together: showing the title hides and clears the
	 * details.
	 */
	public void setTitle(CharSequence charSequence) {
		_TitleLine.setText(charSequence);
		_TitleLine.setGravity(Gravity.CENTER);
		_TitleLine.setVisibility(View.VISIBLE);
		_TollDetails.setText("");
		_TollDetails.setVisibility(View.GONE);
	}

	/**
	 * For a string such as "Toll $12.50\nNo toll $10.00", the first line's last space is at 4, so
	 * "Toll" is bold. The second line starts at 12 and the string's last space is at 19, so "No
	 * toll" is bold too. Each label is bolded up to the last space of its line.
	 */
	private void setToll(String val) {
		_TitleLine.setVisibility(View.GONE);
		if (val.contains("\n")) {
			_TollDetails.setText(val, TextView.BufferType.SPANNABLE);
			String[] TextTokens = val.split("\n");
			int TollBoldStartIndex = 0;
			int TollBoldEndIndex = TextTokens[0].lastIndexOf(" ");
			int NoTollBoldStartIndex = TextTokens[0].length() + 1;
			int NoTollBoldEndIndex = val.lastIndexOf(" ");

			Spannable SpannableStr = (Spannable) _TollDetails.getText();
			SpannableStr.setSpan(new StyleSpan(Typeface.BOLD),
					TollBoldStartIndex, TollBoldEndIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStr.setSpan(new StyleSpan(Typeface.BOLD),
					NoTollBoldStartIndex, NoTollBoldEndIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			_TollDetails.setText(val);
		}
		_TollDetails.setGravity(Gravity.CENTER);
		_TollDetails.setVisibility(View.VISIBLE);
	}

	private void update() {
		// Only Errored, Finished and Reset are handled; any other state leaves the display as it
		// is and does not notify the result listener.
		switch (_FareEstimate.remoteTaskState()) {
		case Errored:
			setTitle(getResources().getString(R.string.estimate_fare_error));
			if (_ResultListener != null) {
				_ResultListener.onDone();
			}
			break;
		case Finished:
			GetFareEstimateResponse Response = (GetFareEstimateResponse) _FareEstimate
					.remoteTaskResult();
			boolean Success = Response != null && Response.success();
			if (Success) {
				String CurrencySymbol = getResources().getString(
						R.string.currency_symbol);
				DecimalFormat Formatter = new DecimalFormat("0.00");
				// Equal fares show one price, for example 10 becomes the currency symbol plus
				// "10.00". With 14 including tolls and 12.5 excluding them, both formatted prices
				// go into estimate_fare_with_toll_no_toll, the toll-inclusive one first.
				if (Response.fareExcludingTolls() == Response
						.fareIncludingTolls()) {
					this.setToll(String.format("%s%s", CurrencySymbol,
							Formatter.format(Response.fareIncludingTolls())));
				} else {
					String TollEstimate = String.format("%s%s", CurrencySymbol,
							Formatter.format(Response.fareIncludingTolls()));
					String NoTollEstimate = String.format("%s%s",
							CurrencySymbol,
							Formatter.format(Response.fareExcludingTolls()));
					this.setToll(String.format(
							getResources().getString(
									R.string.estimate_fare_with_toll_no_toll),
							TollEstimate, NoTollEstimate));
				}
			} else {
				// a missing response falls back to the generic error text
				setTitle(Response != null ? Response.errorMessage()
						: getResources().getString(R.string.estimate_fare_error));
			}
			if (_ResultListener != null) {
				_ResultListener.onDone();
			}
			break;
		// Reset changes no text but still tells the result listener that the estimate is over.
		case Reset:
			if (_ResultListener != null) {
				_ResultListener.onDone();
			}
			break;
		}
	}

	public void updateUI(RemoteTaskState state) {
		// Other states are ignored here, so a Reset reaching this method does not redraw.
		switch (state) {
		case Finished:
			update();
			break;
		case Errored:
			update();
			break;

		}

	}

	@Override
	public void OnRemoteTask(RemoteTask remoteTask, RemoteTaskState state) {
		if (_UpdateListener != null) {
			_UpdateListener.onUpdate(this, state);
		}
	}
}
