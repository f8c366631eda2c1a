/*
 * Lets the user choose a cost centre for a booking account, either from a list or as free-form
 * text. The account and its cost-centre list come from intent extras. Each onResume rebuilds a
 * table: an optional free-form EditText first, then one CheckBoxTableCell per cost centre whose id
 * is not -1. Tapping a cell checks it, unchecks the others and builds selectedCostCentre. Typing
 * in the free-form field unchecks the list and makes the typed text the selection. Done invokes
 * the caller's handler by reflection with (true, selectedCostCentre). Cancel and the error
 * dialog's OK invoke it with (false, null).
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.AccountCostCentre;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.Position;
import com.obdezo.taxibooker.web.service.booking.GetCostCentreForAccountResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import roboguice.inject.InjectView;

public class CostCentreActivity extends ChildTemplateActivity implements View.OnClickListener, TextWatcher
{
	@InjectView(tag = "costcentreListView")
	LinearLayout costcentreListView ;

	@Inject
	TaxiBookerModel taxiBookerModel;


	/**
	 * The error dialog's OK button invokes this handler on _CallBackActivity only when it is
	 * non-null.
	 */
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;

	/**
	 * Read from the "Account" extra. onResume calls allowFreeFormCostCentre on it without a null
	 * check, so the launching intent is expected to carry it.
	 */
	private BookingAccount _Account;
	/**
	 * Read from the "AccountCostCentres" extra and may be null; updateTable handles a null list.
	 */
	private ArrayList<AccountCostCentre> _AccountCostCentres;
	/**
	 * Starts as the account's current cost centre. It is replaced by a new object on every
	 * free-form edit, and its name prefills the free-form field when the current id is -1.
	 */
	private AccountCostCentre _DraftCostCentre;
	/**
	 * Id of the checked entry, compared by isChecked when cells are built; -1 means the free-form
	 * entry is current.
	 */
	private int _CurCostCentreId;

	/**
	 * Dialog id used by both showDialog and onCreateDialog.
	 */
	private static final int _COSTCENTRE_ERROR_DIALOG = 1;

	/**
	 * Must be set before showDialog, because onCreateDialog reads it when the dialog is built.
	 */
	private String _PopupDialogMsg;


	/**
	 * Stays null until the user taps a cell or edits the free-form text; Done passes whatever it
	 * holds at that moment.
	 */
	private AccountCostCentre selectedCostCentre;

	@Override
	protected void initialiseUsingIntent(final Intent intent)
	{
		_Account = (BookingAccount) intent.getExtras().get("Account");

		if (_Account != null)
		{
			// The account's existing cost centre seeds both the free-form text and which cell
			// starts checked.
			_DraftCostCentre = _Account.costCentre();
			_CurCostCentreId = _DraftCostCentre.id();
		}
		
		_AccountCostCentres = (ArrayList<AccountCostCentre>) intent.getExtras().get("AccountCostCentres");
	}


	@Override
	protected int getContentView()
	{
		return R.layout.activity_cost_centre;
	}

	@Override
	protected void doOnCreate()
	{
	}

	@Override
	protected void handleDoneClicked(final View view, final Method onFinishHandler, final Activity activityCallback) throws Exception
	{
		
		onFinishHandler.invoke(activityCallback, true, selectedCostCentre);
	}
	
	@Override
	protected void handleCancelClicked(final View view, final Method onFinishHandler, final Activity activityCallback) throws Exception
	{
		// Cancel
		onFinishHandler.invoke(activityCallback, false, null);	
	}


	/**
	 * Resolves a public method named handlerName that takes (boolean, AccountCostCentre), the
	 * shape used by every invoke in this class. It throws NoSuchMethodException if the caller has
	 * no such method.
	 */
	@Override
	protected Method getHandlerMethod(final Activity activityCallback, final String handlerName, final Method handlerMethod) throws NoSuchMethodException
	{
		final Method onFinishMethod = activityCallback.getClass().getMethod(handlerName, new Class<?>[] 
				{
					boolean.class, AccountCostCentre.class
				}
				);
		return onFinishMethod;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_cost_centre, menu);
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The table is rebuilt from the intent's list on every resume, so it reflects
		// _CurCostCentreId at that time.
		updateTable(_AccountCostCentres, _Account.allowFreeFormCostCentre());
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog result = null;

		switch (id)
		{
		case _COSTCENTRE_ERROR_DIALOG:
		{
			/* Create a custom dialog builder object with the error title and message,
			 * then set the operation to be performed when the OK button is tapped.
			 * There is no need for any other button  */
			final Context currentContext = currentContext(this);
			CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext);
			final String TitleStr = getString(R.string.cost_centre_error);
			// The dialog has only an OK button, and tapping it closes the dialog and reports a
			// cancelled choice.
			CustomBuilder.setTitle(TitleStr).setMessage(_PopupDialogMsg)
			.setOkButton(R.string.ok, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();

					if (_OnFinishHandler != null)
					{
						try 
						{
							// Exceptions from the handler are caught and dropped, so the dialog
							// closes either way.
							_OnFinishHandler.invoke(_CallBackActivity, false, null);
						} 
						catch (Exception e) 
						{
						}		
					}
				}
			});

			Dialog CustomDialog = CustomBuilder.create();

			result = CustomDialog;
			break;
		}
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		return super.onContextItemSelected(item);
	}
	
	private void enableDisableButtons() 
	{
		final Button DoneButton = (Button) findViewById(R.id.done_button);

		// Done is enabled for a chosen cost centre. An entry with id -1 also needs a name that is
		// not blank after trimming, so "  " leaves Done disabled.
		boolean Valid = (selectedCostCentre != null);

		if (selectedCostCentre.id() == -1)
		{
			Valid = !TextUtils.isEmpty(selectedCostCentre.name().trim());
		}

		DoneButton.setEnabled(Valid);
	}

	private void updateTable(final ArrayList<AccountCostCentre> costCentres, final boolean freeFormCostCentreAvailable)
	{

		// When there is no list and free-form is not allowed, the existing views are left
		// untouched.
		if (costCentres != null || freeFormCostCentreAvailable)
		{
			costcentreListView.removeAllViews();

			// The free-form field is added before any list cell, so it always sits at the top of
			// the table.
			if (freeFormCostCentreAvailable) 
			{
				addFreeFormCostCentreCell(costCentres);
			}

			if (costCentres != null && costCentres.size() > 0)
			{
				// A lone real entry is styled Bottom when it sits under the free-form field and
				// Single when it stands alone. A lone entry with id -1 goes to the loop below,
				// which adds no cell for it.
				if (costCentres.size() == 1 && costCentres.get(0).id() != -1)
				{ 
					Position cellPosition;
					if (freeFormCostCentreAvailable)
					{
						cellPosition = Position.Bottom;
					}
					else
					{
						cellPosition = Position.Single;
					}
					costcentreListView.addView(createFreeFormCostCentreTableCell(costCentres.get(0),isChecked(costCentres.get(0)), cellPosition));
				}
				else
				{
					// Entries with id -1 get no cell. The last entry is styled Bottom and the
					// others Middle, except that the first cell becomes Top when there is no
					// free-form field. For [A, B, C] without free-form this gives Top, Middle,
					// Bottom; with free-form it gives Middle, Middle, Bottom.
					final ListIterator<AccountCostCentre> CostCentresIterator = costCentres.listIterator();
					while (CostCentresIterator.hasNext())
					{
						final AccountCostCentre currentCostCentre = CostCentresIterator.next();		
						if (currentCostCentre.id() != -1)
						{
							if (CostCentresIterator.hasNext())
							{
								Position cellPosition = Position.Middle;
								// A child count of zero means no cell has been added yet, so this
								// one is first.
								if (!freeFormCostCentreAvailable && costcentreListView.getChildCount() == 0)
								{
									cellPosition = Position.Top;
								}

								final CheckBoxTableCell CostCentreCell = createFreeFormCostCentreTableCell(currentCostCentre,isChecked(currentCostCentre), cellPosition);
								costcentreListView.addView(CostCentreCell);
							}
							else
							{
								
								final CheckBoxTableCell CostCentreCell = createFreeFormCostCentreTableCell(currentCostCentre,
										isChecked(currentCostCentre), Position.Bottom);
								costcentreListView.addView(CostCentreCell);
							}
						}

					}
				}
			}
		}
	}

	private boolean isChecked(final AccountCostCentre accountCostCentre)
	{
		final boolean isChecked = this._CurCostCentreId == accountCostCentre.id();

		return isChecked;
	}

	/**
	 * Builds one list cell for a cost centre, passing its name, its boxed id and its checked
	 * state. This activity becomes the cell's click listener.
	 */
	private CheckBoxTableCell createFreeFormCostCentreTableCell(
			final AccountCostCentre accountCostCentre, 
			final boolean isChecked, final Position cellPosition)
	{
		final String firstCostCentreName = accountCostCentre.name();
		int firstCostCentreId= accountCostCentre.id();
		final CheckBoxTableCell CostCentreCell = new CheckBoxTableCell(
				this, firstCostCentreName, "", (Integer)firstCostCentreId, isChecked,
				cellPosition, false);
		CostCentreCell.setOnClickListener(this);

		return CostCentreCell;
	}

	private void addFreeFormCostCentreCell(final ArrayList<AccountCostCentre> costCentres) 
	{
		final EditText FreeFormCostCentreCell = new EditText(this);
		setFreeFormCostCentreCellBackground(costCentres, FreeFormCostCentreCell);

		// The text is set before the watcher is attached, so prefilling does not fire
		// afterTextChanged.
		if (isFreeFormCostCentre())
		{
			FreeFormCostCentreCell.setText(_DraftCostCentre.name());
		}
		FreeFormCostCentreCell.addTextChangedListener(this);
		costcentreListView.addView(FreeFormCostCentreCell);
	}

	private boolean isFreeFormCostCentre() 
	{
		return (_CurCostCentreId == -1);
	}

	private void setFreeFormCostCentreCellBackground(final ArrayList<AccountCostCentre> costCentres,
			final EditText freeFormCostCentreCell) 
	{
		freeFormCostCentreCell.setTextColor(getResources().getColor(
				R.color.listactivity_color));
		freeFormCostCentreCell.setHint("Free form cost centre");

		// The top-cell background is used only when more than one cost centre follows; with zero
		// or one entries the plain cell background is used.
		if (costCentres != null && costCentres.size() > 1)
		{
			freeFormCostCentreCell.setBackgroundResource(R.drawable.table_top_cell);
		}
		else
		{
			freeFormCostCentreCell.setBackgroundResource(R.drawable.table_cell);
		}
	}

	//Will be called when the costcentre list item is being checked/unchecked
	@Override
	public void onClick(final View view)
	{
		// Only cost-centre cells register this listener, so the cast holds.
		final CheckBoxTableCell selectedCostCentreCell = (CheckBoxTableCell) view;

		selectedCostCentreCell.setChecked(true);

		final Object tag = selectedCostCentreCell.getTag();
		// A cell's tag is read as an Integer at first. After a tap, the tag is replaced by the
		// AccountCostCentre built below, so later taps on the same cell take this branch.
		if (tag instanceof AccountCostCentre)
		{
			_CurCostCentreId = ((AccountCostCentre) tag).id();
		}
		else
		{
			_CurCostCentreId = (Integer) tag;
		}

		for (int i = 0; i < costcentreListView.getChildCount(); i++)
		{
			if (costcentreListView.getChildAt(i) instanceof CheckBoxTableCell)
			{
				//Unchecking previously checked cost centre items, except the one for which the user just clicked
				final CheckBoxTableCell curCostCentre = (CheckBoxTableCell) costcentreListView.getChildAt(i);
				// Cells are matched by comparing tags with equals against the tapped view's tag.
				if (!curCostCentre.getTag().equals(view.getTag()))
				{
					curCostCentre.setChecked(false);
				}
			}
		}

		// A new object is built each time from the chosen id and the cell's description text. It
		// is stored as the cell's tag so later taps can read the id back.
		selectedCostCentre = new AccountCostCentre();
		selectedCostCentre.setId(_CurCostCentreId);
		selectedCostCentre.setName(selectedCostCentreCell.description().toString());
		selectedCostCentreCell.setTag(selectedCostCentre);
		enableDisableButtons();
	}

	@Override
	public void afterTextChanged(final Editable freeFormText)
	{
		// List cells are unchecked only while a listed entry is current; the check uses
		// _CurCostCentreId, which this method does not change.
		if (!isFreeFormCostCentre()) 
		{
			unCheckCheckedCostCentre();
		}

		// Each edit replaces the draft with a new object carrying the typed text and makes it the
		// selection. Done is then enabled or disabled from that text.
		_DraftCostCentre = new AccountCostCentre();
		_DraftCostCentre.setName(freeFormText.toString());

		selectedCostCentre = _DraftCostCentre;

		enableDisableButtons();
	}

	/**
	 * Empty bodies are required by the TextWatcher interface; only afterTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after)
	{}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) 
	{}

	/**
	 * Clears the check on every cost-centre cell and leaves the free-form EditText alone.
	 */
	private void unCheckCheckedCostCentre()
	{
		for (int I = 0; I < costcentreListView.getChildCount(); I++)
		{
			if (costcentreListView.getChildAt(I) instanceof CheckBoxTableCell)
			{
				((CheckBoxTableCell) costcentreListView.getChildAt(I)).setChecked(false);
			}
		}

	}

	// Shows the retrieved cost centres, or an error when there is nothing to choose from
	private class CostCentreLoadRunnable implements Runnable
	{
		final GetCostCentreForAccountResponse costCentres;

		CostCentreLoadRunnable(final GetCostCentreForAccountResponse costCentres)
		{
			this.costCentres = costCentres;
		}

		@Override
		public void run()
		{
			cancelProgressDialog();
			
			// With no list available, an account that allows free-form entry gets a table with
			// just the free-form field. Any other account gets the error dialog, whose OK reports
			// a cancelled choice.
			if (costCentres == null || costCentres.list() == null)
			{
				if (_Account.allowFreeFormCostCentre())
				{
					updateTable(null, _Account.allowFreeFormCostCentre());
				}
				else
				{
					_PopupDialogMsg = getString(R.string.no_cost_centre_defined);
					// removeDialog drops the cached managed dialog, so showDialog calls
					// onCreateDialog again and picks up the new message.
					removeDialog(_COSTCENTRE_ERROR_DIALOG);
					showDialog(_COSTCENTRE_ERROR_DIALOG);
				}
			}
			else
			{
					updateTable(costCentres.list(), _Account.allowFreeFormCostCentre());
			}
		}
	}

	// Shows the error returned while retrieving the cost centres
	private class CostCentreErrorRunnable implements Runnable
	{
		final String errorMsg;

		CostCentreErrorRunnable(final String errorMsg)
		{
			this.errorMsg = errorMsg;
		}

		@Override
		public void run()
		{	
			cancelProgressDialog();
			_PopupDialogMsg = errorMsg;
			// Same remove-then-show order as above, so the dialog shows this error text and not an
			// older one.
			removeDialog(_COSTCENTRE_ERROR_DIALOG);
			showDialog(_COSTCENTRE_ERROR_DIALOG);
		}
	}
}
