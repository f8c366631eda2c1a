/*
 * Lets the user search for a place by name and pick one from a list, then hands the choice back to
 * another activity in the same group. onCreate resolves a public callback method by name on that
 * activity. Typing three or more characters into the search box starts a remote lookup through
 * TaxiBookerModel. Later edits either narrow the loaded list locally or clear it and start a new
 * lookup. Tapping a row calls the callback with true and the place; pressing back calls it with
 * false and null.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IGetPlacesByNameResultListener;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingPlace;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ListActivityEx;
import com.obdezo.taxibooker.utils.ListArrayAdapter;
import com.obdezo.taxibooker.web.service.geocode.GetPlacesByNameResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public class PlacesActivity extends ListActivityEx
{

	/*
	 * private data members
	 */
	private boolean _IsDownloading;
	/**
	 * A single toast is reused for the "no matching place" message; it is cancelled whenever the
	 * user touches, focuses or types in the search box.
	 */
	private Toast _ListToast;
	ListArrayAdapter<BookingPlace> _PlaceAdapter;
	/**
	 * Resolved in onCreate by finishHandler; stays null when no handler name or callback activity
	 * is found, and then selections and back presses notify no one.
	 */
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;
	/**
	 * Holds the text that last triggered a search or filter, compared ignoring case, so an edit
	 * that leaves it unchanged is ignored.
	 */
	private String _LastSearchedText = "";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places);

		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);

		Intent Sender = getIntent();
		// The "ParentTab" extra is an ordinal into ActivityTabType.values(), so the intent must
		// carry it.
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		// finishHandler also sets _CallBackActivity, the receiver later passed to invoke.
		_OnFinishHandler = finishHandler(Sender.getStringExtra("FinishHandler"));
		String PrevTitle = group().getPreviosActivityTitle();
		Button BackButton = (Button)findViewById(R.id.back_button);
		BackButton.setText(PrevTitle);

		// init list toasts
		_ListToast = new Toast(this);
		// The toast sits near the top, offset 150 down, so it does not hide under the keyboard.
		_ListToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		_ListToast.setDuration(Toast.LENGTH_LONG);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The adapter is kept across resumes, so loaded results survive leaving and returning to
		// the screen.
		if (_PlaceAdapter == null)
			_PlaceAdapter = new ListArrayAdapter<BookingPlace>(currentContext(this), R.layout.list_item_cell, R.id.title, R.id.subtitle);

		final EditText SearchEditText = (EditText)findViewById(R.id.search_box);
		SearchEditText.addTextChangedListener(_FilterTextWatcher);
		setListAdapter(_PlaceAdapter);
		// Focus is requested after 200 ms; the focus listener then posts the request to show the
		// keyboard.
		SearchEditText.postDelayed(new Runnable()
		{
			public void run()
			{
				SearchEditText.requestFocus();
			}
		}, 200);

		SearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, final boolean hasFocus)
			{
				SearchEditText.post(new Runnable()
				{
					public void run()
					{
						if (hasFocus)
						{
							if (_ListToast != null)
								_ListToast.cancel();
							InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
						}
					}
				});

			}
		});
		SearchEditText.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View view, MotionEvent event)
			{
				view.post(new Runnable()
				{
					public void run()
					{
						if (_ListToast != null)
							_ListToast.cancel();
						InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(view, InputMethodManager.SHOW_FORCED);
					}
				});

				// Returning false lets the EditText still handle the touch itself, moving the
				// cursor and taking focus.
				return false;
			}
		});

	}// end of public void onResume()

	protected void onListItemClick(ListView lv, View view, int position, long id)
	{
		// Each row's tag must hold its BookingPlace for this cast to work.
		BookingPlace SelectedPlace = (BookingPlace)view.getTag();

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager)(currentContext(this)).getSystemService(Context.INPUT_METHOD_SERVICE);
		if (_ListToast != null)
			_ListToast.cancel();
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

		if (_OnFinishHandler != null)
		{
			try
			{
				// Any exception from the handler is swallowed, so a failing callback leaves this
				// screen unchanged.
				_OnFinishHandler.invoke(_CallBackActivity, true, SelectedPlace);
			}
			catch (Exception ex)
			{}
		}
	}

	public boolean onSearchRequested()
	{
		// Returning false keeps the system search dialog from opening over this screen.
		return false;
	}

	public void backClicked(View view)
	{
		// Hide keyboard
		InputMethodManager imm = (InputMethodManager)(currentContext(this)).getSystemService(Context.INPUT_METHOD_SERVICE);
		if (_ListToast != null)
			_ListToast.cancel();
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		if (_OnFinishHandler != null)
		{
			try
			{
				_OnFinishHandler.invoke(_CallBackActivity, false, null);
			}
			catch (IllegalArgumentException e)
			{}
			catch (IllegalAccessException e)
			{}
			catch (InvocationTargetException e)
			{}
		}

	}

	/**
	 * Returns the callback activity's public method named _HandlerName taking (boolean,
	 * BookingPlace), or null if the name is empty, the group lists no callback activity, the
	 * activity is absent or no such method exists.
	 */
	public Method finishHandler(String _HandlerName)
	{
		Method Res = null;
		if (TextUtils.isEmpty(_HandlerName))
			return Res;

		String _CallbackActivityId = group().getCallbackActivity(activityId());
		if (TextUtils.isEmpty(_CallbackActivityId))
			return Res;

		try
		{
			_CallBackActivity = groupActivityManager().getActivity(_CallbackActivityId);
			if (_CallBackActivity != null)
			{
				Class<?> cls = _CallBackActivity.getClass();
				Res = cls.getMethod(_HandlerName, boolean.class, BookingPlace.class);
			}
		}
		catch (SecurityException e)
		{}
		catch (NoSuchMethodException e)
		{}
		return Res;

	}

	private TextWatcher _FilterTextWatcher = new TextWatcher()
	{

		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
		int after)
		{
		}

		public void onTextChanged(final CharSequence s, int start, int before, int count)
		{

			if (_ListToast != null)
				_ListToast.cancel();
			// For example, after searching "Syd", typing "SYD" changes nothing.
			if (((s.toString()).toLowerCase()).compareTo(_LastSearchedText .toLowerCase()) == 0)
				return;
			// Edits made while a lookup is running are dropped and not replayed when it finishes.
			if (!_IsDownloading)
			{
				if (s.length() >= 3)
				{
					_LastSearchedText = s.toString();
					// A list of 100 or more is cleared, so a new query is fetched. A smaller list,
					// say 40 results, is only filtered locally by the branch below.
					if (!_PlaceAdapter.isEmpty() && _PlaceAdapter.getCount() >= 100)
					{
						_PlaceAdapter.clear();
						getListView().invalidateViews();
					}
					if (_PlaceAdapter.isEmpty())
					{
						_IsDownloading = true;
						// The dialog is stored so the success and error paths can dismiss it on
						// the UI thread.
						_ProgressDialog = ProgressDialog.show(currentContext(PlacesActivity.this), "", "Searching Places...");
						TaxiBookerModel.instance().retrievePlaces(s.toString(), new IGetPlacesByNameResultListener()
						{

							public void onSuccess(final GetPlacesByNameResponse Places)
							{

								runOnUiThread(new Runnable()
								{
									public void run()
									{
										if (_ProgressDialog != null && _ProgressDialog.isShowing())
										{
											_ProgressDialog.cancel();
											_ProgressDialog = null;
										}
										if (Places.list() != null && Places.list().size() > 0)
										{
											// Collections.sort is stable, so the suburb sort keeps
											// description order among places whose suburbs start
											// with the same letter.
											Collections.sort(Places.list(), BookingPlaceDescriptionComparator);
											Collections.sort(Places.list(), BookingPlaceSuburbComparator);
											_PlaceAdapter.setList(Places.list());
											_PlaceAdapter.notifyDataSetChanged();
											getListView().invalidateViews();
											// The flag is cleared in every completion path so the
											// next edit can search again.
											_IsDownloading = false;
										}
										else
										{
											// An empty result clears the list and shows the toast,
											// the same as the error path below.
											_PlaceAdapter.clear();
											getListView().invalidateViews();
											_IsDownloading = false;
											LayoutInflater ToastInflator = getLayoutInflater();
											View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
											(ViewGroup)findViewById(R.id.taxibooker_toast_root));
											TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
											ToastText.setText(R.string.no_matching_place_found);
											_ListToast.setView(ToastLayout);
											_ListToast.show();
										}
									}
								});
							}

							public void onError(String errorMsg)
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										if (_ProgressDialog != null && _ProgressDialog.isShowing())
										{
											_ProgressDialog.cancel();
											_ProgressDialog = null;
										}
										_PlaceAdapter.clear();
										getListView().invalidateViews();
										_IsDownloading = false;
										LayoutInflater ToastInflator = getLayoutInflater();
										View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
										(ViewGroup)findViewById(R.id.taxibooker_toast_root));
										TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
										ToastText.setText(R.string.no_matching_place_found);
										_ListToast.setView(ToastLayout);
										_ListToast.show();
									}
								});

							}
						});
					}
					else
					{
						// Narrows the current results to those matching the new text, with no
						// network call.
						_PlaceAdapter.getFilter().filter(s);
					}
				}
				else
				{
					// Text under three characters resets the last search, so typing the same three
					// characters again starts a fresh lookup.
					_LastSearchedText = "";
					if (_PlaceAdapter.getCount() > 0)
					{
						_PlaceAdapter.clear();
						getListView().invalidateViews();
					}
				}
			}
		}
	};

	private java.util.Comparator<BookingPlace> BookingPlaceDescriptionComparator = new java.util.Comparator<BookingPlace>()
	{
		public int compare(BookingPlace _FirstPlace, BookingPlace _SecondPlace)
		{
			int Res = 0;
			// Each place is compared by its own descriptionEx, or by its description when it has none.
			String SecondPlaceText = TextUtils.isEmpty(_SecondPlace.descriptionEx()) ? _SecondPlace.description() : _SecondPlace.descriptionEx();
			if( !TextUtils.isEmpty(_FirstPlace.descriptionEx()))
			{
				 // compareToIgnoreCase treats "Apple" and "apple" as equal.
				 Res = _FirstPlace.descriptionEx().compareToIgnoreCase( SecondPlaceText);
			}
			else
			{
				 Res = _FirstPlace.description().compareToIgnoreCase( SecondPlaceText);
			}
			return Res;
		}
	};
	
	
	private java.util.Comparator<BookingPlace> BookingPlaceSuburbComparator = new java.util.Comparator<BookingPlace>()
	{
		// Orders only by the suburb's first letter: "Bondi" and "bronte" compare equal, keeping
		// the order from the description sort. "Alpha" sorts before "Bondi", and an empty suburb
		// sorts before any non-empty one.
		public int compare(BookingPlace _FirstPlace, BookingPlace _SecondPlace)
		{
			int Res = 0;
			// An empty suburb starts with no letter; letters are compared ignoring case, as the
			// full comparison below is.
			char FirstPlaceSuburbStartsWith = _FirstPlace.suburbDetails().isEmpty() ? 0 : Character.toUpperCase(_FirstPlace.suburbDetails().charAt(0));
			char SecondPlaceSuburbStartsWith = _SecondPlace.suburbDetails().isEmpty() ? 0 : Character.toUpperCase(_SecondPlace.suburbDetails().charAt(0));
			
			if( FirstPlaceSuburbStartsWith != SecondPlaceSuburbStartsWith  )
			{				
				 // The first letters differ here, so the full case-insensitive comparison gets its
				 // sign from those letters.
				 Res = _FirstPlace.suburbDetails().compareToIgnoreCase( _SecondPlace.suburbDetails());
			}
			return Res;
		}
	};

}
