/*
 * Lets the user pick a booking remark, either from the model's pickup remarks or as custom text.
 * The starting remark comes from an intent extra. Without that extra, an empty remark is used and
 * the id is taken from the "RemarkId" extra, defaulting to CUSTOM_REMARK_ID. onResume lists the
 * remarks as checkable cells with the current id checked. Tapping one records it and calls
 * doneClicked right away. Typing more than three characters in the custom field makes the custom
 * text the current choice. Done passes (true, bookingRemark) to the caller's handler by
 * reflection, and Cancel passes (false, null).
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.Position;

import java.lang.reflect.Method;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class RemarksActivity extends ChildTemplateActivity implements View.OnClickListener
{
	public static final String BOOKING_REMARK_BUNDLE_KEY = "BookingRemark";
	private BookingRemark bookingRemark;
	/**
	 * Id that marks a remark as the user's own text rather than a listed entry.
	 */
	public static final int CUSTOM_REMARK_ID = -1;

	@InjectView(tag = "remarksListView")
	ViewGroup remarksListView;

	@InjectView(tag = "customRemarkEditText")
	TextView customRemarkEditText;

	@Inject
	TaxiBookerModel taxiBookerModel;

	/**
	 * Id of the remark currently chosen; it decides which cell is checked and whether Done uses
	 * the custom text.
	 */
	private int curRemarkId;

	@Override
	protected void initialiseUsingIntent(final Intent intent)
	{
		bookingRemark = (BookingRemark) intent.getExtras().get(BOOKING_REMARK_BUNDLE_KEY);
		if (bookingRemark == null)
		{
			bookingRemark = new BookingRemark();
			this.curRemarkId = intent.getIntExtra("RemarkId", CUSTOM_REMARK_ID);
		}
		else
		{
			this.curRemarkId = bookingRemark.id();
		}
	}

	@Override
	protected void doOnCreate()
	{
		customRemarkEditText.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
				{
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
				{
				}

				@Override
				public void afterTextChanged(final Editable s)
				{
					// A length threshold: "abc" keeps the current choice, while "abcd" switches it
					// to the custom remark.
					if (s.length() > 3)
					{
						curRemarkId = CUSTOM_REMARK_ID;
					}

				}

			});
		// The watcher is attached first, so prefilling a custom remark's text also runs through
		// it.
		if (bookingRemark != null && bookingRemark.id() == CUSTOM_REMARK_ID)
		{
			customRemarkEditText.setText(bookingRemark.text());

		}

	}

	@Override
	protected int getContentView()
	{
		return R.layout.activity_remarks;
	}

	@Override
	protected void handleDoneClicked(final View view, final Method onFinishHandler, final Activity activityCallback) throws Exception
	{
		// The custom text is used only when it is non-empty and the custom id is current. For
		// example, after tapping remark 5 and then typing "ab", the id stays 5 and remark 5 is
		// passed back.
		if (!TextUtils.isEmpty(customRemarkEditText.getText()) && curRemarkId == CUSTOM_REMARK_ID)
		{
			createBookingRemark(CUSTOM_REMARK_ID, customRemarkEditText.getText().toString());
		}
		onFinishHandler.invoke(activityCallback, true, bookingRemark);
	}

	@Override
	protected void handleCancelClicked(final View view, final Method onFinishHandler, final Activity activityCallback) throws Exception
	{
		onFinishHandler.invoke(activityCallback, false, null);
	}

	@Override
	protected Method getHandlerMethod(final Activity activityCallback, final String handlerName, final Method handlerMethod) throws NoSuchMethodException
	{
		// The handler must be a public method named handlerName taking (boolean, BookingRemark),
		// which matches both invoke calls.
		final Method onFinishMethod = activityCallback.getClass().getMethod(handlerName, new Class<?>[]
			{
					boolean.class, BookingRemark.class
				}
				);
		return onFinishMethod;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateTable();
	}

	private void updateTable()
	{
		// The table is rebuilt only when the model has at least one pickup remark; otherwise the
		// layout is left as it is.
		if (taxiBookerModel.remarks() != null && remarksExist())
		{
			remarksListView.removeAllViews();

			final ArrayList<BookingRemark> pickupRemarks = taxiBookerModel.remarks().pickup();
			final int numberOfRemarks = pickupRemarks.size();

			// One remark is styled Single. For more than one, the first is Top, the last is Bottom
			// and the rest are Middle, so three remarks give Top, Middle, Bottom and two give Top,
			// Bottom.
			if (numberOfRemarks == 1)
			{
				final BookingRemark remark = pickupRemarks.get(0);

				addRemarkInList(remark, Position.Single);
			}
			else
			{
				Position position = Position.Top;
				for (int i = 0; i < numberOfRemarks; i++)
				{
					final BookingRemark remark = pickupRemarks.get(i);

					if (i == numberOfRemarks - 1)
					{
						position = Position.Bottom;
					}
					else if (i > 0)
					{
						position = Position.Middle;
					}

					addRemarkInList(remark, position);
				}

			}
		}
	}

	private void addRemarkInList(final BookingRemark remark, final Position position)
	{
		// A cell starts checked when its remark id equals curRemarkId.
		final CheckBoxTableCell RemarksCell = new CheckBoxTableCell(
				this, remark.text(), "", remark.id(), curRemarkId == remark.id(),
				position, false);
		RemarksCell.setOnClickListener(this);

		remarksListView.addView(RemarksCell);
	}

	private boolean remarksExist()
	{
		return taxiBookerModel.remarks().pickup() != null && taxiBookerModel.remarks().pickup().size() > 0;
	}

	@Override
	public void onClick(final View view)
	{
		final CheckBoxTableCell selectedRamark = (CheckBoxTableCell) view;
		selectedRamark.setChecked(true);
		// The tag is read as the remark's Integer id, and that id becomes the new current choice.
		curRemarkId = (Integer) selectedRamark.getTag();
		
		// The cells are walked through the view with id remarks_lv.
		final ViewGroup remarksViewGroup = (ViewGroup) findViewById(R.id.remarks_lv);

		for (int i = 0; i < remarksViewGroup.getChildCount(); i++)
		{
			if (remarksViewGroup.getChildAt(i) instanceof CheckBoxTableCell)
			{
				final CheckBoxTableCell currentRemark = (CheckBoxTableCell) remarksViewGroup.getChildAt(i);
				if (!currentRemark.getTag().equals(view.getTag()))
				{
					currentRemark.setChecked(false);
				}
			}
		}
		// The remark is rebuilt from the tapped cell's id and description, so it replaces any
		// remark that came from the intent.
		createBookingRemark(curRemarkId, (String) selectedRamark.description());

		// doneClicked is called with a null view only after the new remark is built, so whatever
		// it does sees this tap's choice.
		doneClicked(null);

	}

	/**
	 * Assigns a new BookingRemark each time instead of changing the current one.
	 */
	private void createBookingRemark(final int remarkId, final String remarkText)
	{
		bookingRemark = new BookingRemark();
		bookingRemark.setId(remarkId);
		bookingRemark.setText(remarkText);
	}

}
