/*
 * Shows one saved favourite location and lets the user open it for editing or view its address on
 * a map, with each next screen started as a child of the activity group. onCreate reads the parent
 * tab, the favourite and the name of a finish handler from the launching intent. getFinishHandler
 * turns that name into a reflected method on the callback activity and stores that activity, so
 * the handler can later be invoked with no arguments. The edit and map screens report back through
 * editDone and editShowMapDone, whose names are passed along in their intents.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.maps.ShowMapActivity;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.TwoColsTableCell;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FavouriteActivity extends ActivityEx 
{

	/**
	 * Set once from the intent in onCreate; onResume fills both cells from it, and it is passed on
	 * to the edit and map screens.
	 */
	private BookingFavourite	_FavouriteLocation;
	private Method				_OnFinishHandler	= null;
	/**
	 * Filled only as a side effect of getFinishHandler, and used as the target whenever
	 * _OnFinishHandler is invoked.
	 */
	private Activity			_CallBackActivity	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_favourite);
		
		// register the title row for the context menu
		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);
		
		Intent Sender = getIntent();
		// The tab travels as an enum ordinal, matching parentTab().ordinal() in editClicked and
		// editAddress, so values()[n] rebuilds the same tab.
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		// Must run before any handler call, because it also sets _CallBackActivity.
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		_FavouriteLocation = (BookingFavourite) Sender.getExtras().get("Favourite");
		
		// get the activity title
		String Title = group().getCurrentActivityTitle();
		TextView TitleView = (TextView) TitleRowView.findViewById(R.id.activity_title);
		TitleView.setText(Title);
		
		// get the previous activity name and place on the back button
		String PrevTitle = group().getPreviosActivityTitle();
		Button BackButton = (Button) findViewById(R.id.back_button);
		BackButton.setText(PrevTitle);
		
	}

	@Override
	public void onResume()
	{
		
		super.onResume();
		
		// put the details for this location on the form
		TwoColsTableCell NameCell = (TwoColsTableCell) findViewById(R.id.fav_name);
		NameCell.update(0, _FavouriteLocation.name(), "", AccessaryType.NONE, null);
		
		TwoColsTableCell AddressCell = (TwoColsTableCell) findViewById(R.id.fav_addr);
		AddressCell.update(0, _FavouriteLocation.addressLine1(), _FavouriteLocation.addressLine2(), AccessaryType.MAP, null);
				
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}
	
	public void editClicked(View view)
	{
		
		// move to the edit favourite screen
		Intent NextActivity = new Intent(parentGroup(), EditFavouriteActivity.class);
		NextActivity.putExtra("ParentTab", parentTab().ordinal());
		NextActivity.putExtra("Favourite", _FavouriteLocation);
		// Names editDone(boolean) on this activity as the method the edit screen reports back to.
		NextActivity.putExtra("FinishHandler", "editDone");
		
		group().startChildActivity
			(
				"EditFavouriteActivity",
				getString(R.string.edit_favourite),
				NextActivity,
				this.activityId(),
				group().getCurrentActivityId()
			);
		
	}
	
	public void favouritesClicked(View view)
	{
		
		// do the finish handler if we have one
		if (_OnFinishHandler != null)
		{
			
			try
			{
				
				// Invoked with no arguments, matching the no-parameter lookup in getFinishHandler;
				// any reflection failure is swallowed and the tap does nothing.
				_OnFinishHandler.invoke(_CallBackActivity);
				
			}
			catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException Ex) {}
			
		}
		
	}
	
	public void editName(View view)
	{
	}
	
	public void editAddress(View view)
	{
		
		// show the favourite address on the map
		Intent nextActivity = new Intent(parentGroup(), ShowMapActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		BookingDirectoryAddress favLocation = _FavouriteLocation.directoryAddress();
		nextActivity.putExtra("Object", favLocation);
		nextActivity.putExtra("IsDraggable", false);
		nextActivity.putExtra("FinishHandler", "editShowMapDone");
		// The map screen also receives this activity's id directly, alongside the parent id given
		// to startChildActivity.
		nextActivity.putExtra("CallbackActivityId", activityId());
		
		group().startChildActivity
		(
			"ShowMapActivity",
			_FavouriteLocation.name(),
			nextActivity,
			this.activityId(),
			group().getCurrentActivityId()
		);
		
	}
	
	/**
	 * Returns null if the name is empty, the group has no callback id for this activity, the
	 * activity cannot be found, or it has no public no-argument method of that name; getMethod
	 * also finds inherited public methods.
	 */
	public Method getFinishHandler(String handlerName)
	{
		
		Method			RetVal = null;
		
		// try and get a method handler
		if (!TextUtils.isEmpty(handlerName))
		{
			
			// find the activity that should receive the callback
			String CallbackActivityId = group().getCallbackActivity(this.activityId());
			if (!TextUtils.isEmpty(CallbackActivityId))
			{
				
				// get the activity, and ensure it exists
				try
				{
					_CallBackActivity = this.groupActivityManager().getActivity(CallbackActivityId);
					if (_CallBackActivity != null)
					{				
						RetVal = _CallBackActivity.getClass().getMethod(handlerName);
					}			
				}
				catch (SecurityException | NoSuchMethodException Ex)
				{
					// silently fail
				}
			}				
			
		}
		
		// return the method result
		return RetVal;
		
	}
	
	public void editShowMapDone()
	{
		// Runs when the map screen finishes and makes the same group call as an edit that did not
		// delete.
		group().finishExcept(this.activityId());
	}
	
	public void editDone(boolean isDeleted)
	{
		
		// a deleted favourite returns to the caller
		if (isDeleted)
		{
			
			if (_OnFinishHandler != null)
			{
				try
				{
					_OnFinishHandler.invoke(_CallBackActivity);
				}
				catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException Ex)
				{
				}
			}
		}
		else
		{
			// clean up our activites
			group().finishExcept(this.activityId());
		}
		
	}
	
}
