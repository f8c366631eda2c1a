/*
 * An Android list screen that finds streets in a suburb by searching a remote service and then
 * filtering those results locally as the user types. onCreate reads the parent tab, suburb, street
 * number and the name of a callback method from the intent, and finishHandler resolves that name
 * by reflection against the activity registered as this screen's callback. onResume wires the
 * search box: both the text watcher and the keyboard search key download streets through
 * retrieveStreets when the adapter is empty, and otherwise filter what it holds. Results are
 * applied on the UI thread. A row tap or the back button calls the resolved handler with (true,
 * street, "") or (false, null, previous activity id).
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IGetStreetsResultListener;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.StreetEx;
import com.obdezo.taxibooker.model.Suburb;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ListActivityEx;
import com.obdezo.taxibooker.ui.StreetSearchScopeBar;
import com.obdezo.taxibooker.utils.ListArrayAdapter;
import com.obdezo.taxibooker.web.service.geocode.GetStreetsResponse;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;

public class StreetsActivity extends ListActivityEx
{
	/**
	 * Resolved once in onCreate; stays null when no handler name was given or none could be found,
	 * and then a row tap or back only hides the keyboard and toast.
	 */
	private Method _OnFinishHandler = null;
	/**
	 * Receiver for _OnFinishHandler.invoke, set as a side effect of finishHandler.
	 */
	private Activity _CallBackActivity = null;
	private Suburb _Suburb;
	/**
	 * Passed unchanged to every retrieveStreets call.
	 */
	private int _StreetNumber;
	/**
	 * A single toast reused for every "no matching street" message, so typing, focus, touch, a row
	 * tap or back can cancel whichever one is showing.
	 */
	private Toast _ListToast; 
	/**
	 * The text watcher compares new text with this, ignoring case, so "Main" changed to "MAIN"
	 * does nothing; it is reset to "" when the box empties so the next character counts as new.
	 */
	private String _LastSearchedText = "";
	/**
	 * True from the start of a download until its result or error is handled on the UI thread;
	 * while true the text watcher ignores edits.
	 */
	private boolean _IsDownloading;
	/**
	 * Whether this is empty decides between a new download and a local filter.
	 */
	ListArrayAdapter<StreetEx> _StreetAdapter;
	/**
	 * Captured in onResume so the scope listener can restore street search's options after the
	 * other scope added the search action.
	 */
	private int _DefaultImeOptions;
	/**
	 * Sent to retrieveStreets; it only becomes true through the scope bar, which exists only when
	 * the remote setting enables it.
	 */
	private boolean _IsInterState;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_streets);

		_IsInterState = false;
		
		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);		
		
		Intent Sender = getIntent();
		// ParentTab is an ordinal into ActivityTabType.values(), so the sender must supply a value
		// in range, along with the other extras read here.
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		_Suburb = (Suburb)Sender.getExtras().get("Suburb");
		_StreetNumber = Sender.getExtras().getInt("StreetNumber");
		
		// Besides returning the method, finishHandler sets _CallBackActivity, so both are ready
		// before any tap.
		_OnFinishHandler = finishHandler(Sender.getStringExtra("FinishHandler"));
		
		String PrevTitle = group().getPreviosActivityTitle();
		Button BackButton = (Button)findViewById(R.id.back_button);
		BackButton.setText(PrevTitle);
		
		_ListToast = new Toast(this);
		// Centred horizontally near the top, 150 pixels down, shown with the long duration.
		_ListToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 150);
		_ListToast.setDuration(Toast.LENGTH_LONG);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Created only once, so downloaded streets survive a pause and resume.
		if(_StreetAdapter == null)
		{
			_StreetAdapter = new ListArrayAdapter<StreetEx>(
					currentContext(this), R.layout.list_item_cell, R.id.title, R.id.subtitle);
		}
		
		final EditText SearchEditText = (EditText)findViewById(R.id.search_box);
		_DefaultImeOptions = SearchEditText.getImeOptions();
		SearchEditText.addTextChangedListener(_FilterTextWatcher);
		
		_StreetAdapter.setNotifyOnChange(true);
		setListAdapter(_StreetAdapter);

		SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		    {
		    	boolean handled = false;
		        // The search key skips the text watcher's comparison with _LastSearchedText and
		        // its _IsDownloading check, and stores results in service order without sorting
		        // them.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		        {
					_LastSearchedText = v.getText().toString();
					// Empty means nothing is loaded for this query yet, so fetch; otherwise narrow
					// the loaded list.
					if(_StreetAdapter.isEmpty())
					{
						_IsDownloading = true;
						_ProgressDialog = ProgressDialog.show(currentContext(StreetsActivity.this), "", "Searching Streets...");
						// Both callbacks move their work into runOnUiThread because the dialog,
						// list and toast are views that may only be changed on the UI thread.
						TaxiBookerModel.instance().retrieveStreets(_Suburb, _StreetNumber, v.getText().toString(), _IsInterState, new IGetStreetsResultListener()
						{
							@Override
							public void onSuccess(GetStreetsResponse streets) 
							{	
								final GetStreetsResponse Streets = streets;
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Dropping the reference after cancel means the next
										// search creates a fresh dialog.
										if(_ProgressDialog != null && _ProgressDialog.isShowing())
										{
											_ProgressDialog.cancel();
											_ProgressDialog = null;
										}
										
										// A null or empty list is handled like an error: the list
										// is cleared and the no-match toast is shown.
										if(Streets.list() != null && Streets.list().size() > 0)
										{
											_StreetAdapter.setList(Streets.list());
											getListView().invalidateViews();
											_IsDownloading = false;
										}
										else
										{
											_StreetAdapter.clear();
											getListView().invalidateViews();
											_IsDownloading = false;
											LayoutInflater ToastInflator = getLayoutInflater();
											View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
												 (ViewGroup)findViewById(R.id.taxibooker_toast_root));

											TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
											ToastText.setText(R.string.no_matching_street_found);
											_ListToast.setView(ToastLayout);												
											_ListToast.show();	
										}
									}
								});
							}
							@Override
							public void onError(String errorMsg) 
							{
								// The error text is not shown; the user sees the same no-match
								// toast as for an empty result.
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if(_ProgressDialog != null && _ProgressDialog.isShowing())
										{
											_ProgressDialog.cancel();
											_ProgressDialog = null;
										}
										_StreetAdapter.clear();
										getListView().invalidateViews();
										_IsDownloading = false;
										LayoutInflater ToastInflator = getLayoutInflater();
										View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
											 (ViewGroup)findViewById(R.id.taxibooker_toast_root));

										TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
										ToastText.setText(R.string.no_matching_street_found);
										_ListToast.setView(ToastLayout);												
										_ListToast.show();	
									}
								});
							}
						});
					}
					else
					{	
						_StreetAdapter.getFilter().filter(v.getText());
					}
					handled = true;
				}
		        return handled;
		    }
		});
		
		// Focus is requested 200 ms later, after the focus listener below is registered, so that
		// listener shows the keyboard.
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
		    	// Posting the work defers the keyboard until the focus change has finished.
		    	SearchEditText.post(new Runnable()
		    	{
		    		@Override
                   	public void run()
		    		{
		    			if(hasFocus)
		    			{
		    				if(_ListToast != null)
		    				{
		    					_ListToast.cancel();
		    				}
		    				InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    				keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		    			}
					}		    		
		    	});
		    }
		});
		
		SearchEditText.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				
				v.post(new Runnable()
				{
					@Override
                   	public void run()
					{
						if(_ListToast != null)
						{
							_ListToast.cancel();
						}
        				 InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
     				     keyboard.showSoftInput(v, InputMethodManager.SHOW_FORCED);
					}
				});
				
				// Returning false lets the EditText still handle the touch itself, for example to
				// place the cursor.
				return false;
			}					
	    });	
		
		StreetSearchScopeBar StreetType = (StreetSearchScopeBar)findViewById(R.id.search_type);
		// When lookup is disabled the bar is hidden and _IsInterState stays false for every
		// search.
		if(TaxiBookerModel.instance().remoteSettings().interStateHighwayLookupEnabled())
		{
			StreetType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					if(checkedId == R.id.street_search)
					{
						_IsInterState = false;
						SearchEditText.setImeOptions(_DefaultImeOptions);
						SearchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					}
					else
					{
						_IsInterState = true;
						SearchEditText.setImeOptions(_DefaultImeOptions|EditorInfo.IME_ACTION_SEARCH);
						// The other scope takes numbers with a decimal point and adds the search
						// action to the keyboard.
						SearchEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
				}
			});			
		}
		else
		{
			StreetType.setVisibility(View.GONE);
		}
	}
     
	@Override
	public boolean onSearchRequested() 
	{
		// Returning false stops the system search UI from opening.
		return false;
	}
	
	@Override
	protected void onListItemClick(ListView lv, View view, int position, long id)
	{
		// The StreetEx is read from the tapped row view's tag.
		StreetEx SelectedStreet = (StreetEx)view.getTag();
		InputMethodManager imm = (InputMethodManager)currentContext(this).getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
		if(_ListToast != null)
		{
			_ListToast.cancel();
		}
		if(_OnFinishHandler != null)
		{
			try
			{
				// Any exception thrown by the reflective call is caught here and ignored, so the
				// screen stays as it is.
				_OnFinishHandler.invoke(_CallBackActivity, true, SelectedStreet, "");
			}
			catch(Exception e)
			{
			}
		}
	}
	
	public void backClicked(View view)
	{
		InputMethodManager imm = (InputMethodManager)currentContext(this).getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
		if(_ListToast != null)
		{
			_ListToast.cancel();
		}
		if(_OnFinishHandler != null)
		{
			try
			{
				// The back path passes false, no street, and the id of the previous activity in
				// the group.
				_OnFinishHandler.invoke(_CallBackActivity, false, null, group().getPrevActivityId());
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Returns null when the name is empty, no callback activity id is registered, the activity is
	 * not found, or it has no public method taking (boolean, StreetEx, String); getMethod only
	 * sees public methods, and any exception also yields null.
	 */
	public Method finishHandler(String handlerName)
	{
		Method retMethod = null;
		if(!TextUtils.isEmpty(handlerName))
		{
			String CallbackActivityId = group().getCallbackActivity(activityId());
			if(!TextUtils.isEmpty(CallbackActivityId))
			{
				try
				{
					_CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
					if(_CallBackActivity != null)
					{
						retMethod = 
							(_CallBackActivity.getClass().getMethod(handlerName, 
									new Class[] {boolean.class, StreetEx.class, String.class})); 
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		
		return retMethod;
	}

	/**
	 * Example: typing "M" into an empty list downloads streets for "M"; adding "a" while that runs
	 * is ignored; typing "i" after results arrive filters them locally for "Mai".
	 */
	private TextWatcher _FilterTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if(_ListToast != null)
			{
				_ListToast.cancel();
			}
			// Compared in lower case, so a change only in letter case starts no search or filter.
			if(s.toString().toLowerCase().compareTo(_LastSearchedText.toLowerCase()) != 0)
			{	
				// An ignored edit does not update _LastSearchedText, so the next change after the
				// download ends is compared with the text that was searched.
				if(!_IsDownloading)
				{
					if(s.length() >= 1)
					{
						_LastSearchedText = s.toString();
						if(_StreetAdapter.isEmpty())
						{
							_IsDownloading = true;
							_ProgressDialog = ProgressDialog.show(currentContext(StreetsActivity.this), "", "Searching Streets...");
							TaxiBookerModel.instance().retrieveStreets(_Suburb, _StreetNumber, s.toString(), _IsInterState, new IGetStreetsResultListener()
							{
								@Override
								public void onSuccess(GetStreetsResponse streets) 
								{	
									final GetStreetsResponse Streets = streets;
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											if(_ProgressDialog != null && _ProgressDialog.isShowing())
											{
												_ProgressDialog.cancel();
												_ProgressDialog = null;
											}
											
											if(Streets.list() != null && Streets.list().size() > 0)
											{
												// Collections.sort is stable, so the suburb sort
												// keeps description order among streets the suburb
												// comparator calls equal.
												Collections.sort(Streets.list(), StreetDescriptionComparator);
												Collections.sort(Streets.list(), StreetSuburbComparator);
												_StreetAdapter.setList(Streets.list());
												getListView().invalidateViews();
												_IsDownloading = false;
											}
											else
											{
												_StreetAdapter.clear();
												getListView().invalidateViews();
												_IsDownloading = false;
												LayoutInflater ToastInflator = getLayoutInflater();
												View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
													 (ViewGroup)findViewById(R.id.taxibooker_toast_root));

												TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
												ToastText.setText(R.string.no_matching_street_found);
												_ListToast.setView(ToastLayout);												
												_ListToast.show();	
											}
										}
									});
								}
								@Override
								public void onError(String errorMsg) 
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											if(_ProgressDialog != null && _ProgressDialog.isShowing())
											{
												_ProgressDialog.cancel();
												_ProgressDialog = null;
											}
											_StreetAdapter.clear();
											getListView().invalidateViews();
											_IsDownloading = false;
											LayoutInflater ToastInflator = getLayoutInflater();
											View ToastLayout = ToastInflator.inflate(R.layout.taxibooker_toast,
												 (ViewGroup)findViewById(R.id.taxibooker_toast_root));

											TextView ToastText = (TextView)ToastLayout.findViewById(R.id.text);
											ToastText.setText(R.string.no_matching_street_found);
											_ListToast.setView(ToastLayout);												
											_ListToast.show();	
										}
									});
								}
							});
						}
						else
						{	
							_StreetAdapter.getFilter().filter(s);
						}
					}
					else
					{
						// Clearing the box empties the list, so the next character typed starts a
						// new download.
						_LastSearchedText = "";
						if(_StreetAdapter.getCount() > 0)
						{
							_StreetAdapter.clear();
							getListView().invalidateViews();
						}
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{	
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}        
	};
	
	private Comparator<StreetEx> StreetDescriptionComparator = new Comparator<StreetEx>() 
	{
		 @Override
         public int compare(StreetEx firstStreet, StreetEx secondStreet) 
		 {
			 // Each street is compared by its own descriptionEx, or by its description when it has
			 // none.
			 String secondStreetText = TextUtils.isEmpty(secondStreet.descriptionEx()) ? secondStreet.description() : secondStreet.descriptionEx();
			 // Example: a first street whose descriptionEx is "King St (North)" against a second
			 // with no descriptionEx and description "King St" gives a positive result, because
			 // the longer text sorts after its prefix.
			 return (!TextUtils.isEmpty(firstStreet.descriptionEx()))?
					 firstStreet.descriptionEx().compareToIgnoreCase(secondStreetText)
					 :firstStreet.description().compareToIgnoreCase(secondStreetText);
		 }
	};
	
	private Comparator<StreetEx> StreetSuburbComparator = new Comparator<StreetEx>() 
	{
		 @Override
         public int compare(StreetEx firstStreet, StreetEx secondStreet) 
		 {
		     // Only reorder streets whose suburbs start with different letters
		     char FirstStreetSuburbStartsWith = firstStreet.suburbDetails().isEmpty() ? 0 : Character.toUpperCase(firstStreet.suburbDetails().charAt(0)); 
		     // An empty suburbDetails, as for a street with no suburb, starts with no letter; the
		     // letters are compared ignoring case, as the full comparison below is.
		     char SecondStreetSuburbStartsWith = secondStreet.suburbDetails().isEmpty() ? 0 : Character.toUpperCase(secondStreet.suburbDetails().charAt(0)); 
			 // Example: "Ascot" and "albion" both start with 'A', so 0 is returned and their order
			 // is kept; "albion" and "Bardon" differ, so the full case-insensitive compare is
			 // negative; an empty suburb has char 0, so it is compared in full and sorts first.
			 return (FirstStreetSuburbStartsWith != SecondStreetSuburbStartsWith)?
					 firstStreet.suburbDetails().compareToIgnoreCase(secondStreet.suburbDetails()):0;
		 }
	};
}
