package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.LinearLayoutEx;
import com.obdezo.taxibooker.ui.TwoLineTableCell;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ListIterator;

import roboguice.inject.InjectView;

/**
 * Lists the saved favourites and opens the add or detail screens for them.
 */
public class FavouritesActivity extends ChildTemplateActivity 
{

	/**
	 * Fields are injected by tag from the title bar, so these tags must match the layout.
	 */
	@InjectView(tag="actionBtn")
	ImageButton actionBtn;
	@InjectView(tag="titleBarDone")
	Button		rightNavButton;
		
	
	@Override
	protected void initialiseUsingIntent(Intent intent) 
	{
	}

	@Override
	protected int getContentView() 
	{
		
		// assign the content view and return it to the base class
		return R.layout.activity_favourites;
		
	}

	@Override
	protected void doOnCreate() 
	{
		
		// customise the title bar
		this.customiseTitleBar();
		
		// register for the context dialog
		registerForContextDialog();
		
	}

	@Override
	protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception 
	{
		
		// move to our add favourite screen
		moveToAddFavouriteScreen();
		
	}

	private void moveToAddFavouriteScreen()
	{
		
		// move to the add favourite screen
		Intent nextActivity = new Intent(parentGroup(), AddFavouriteActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		// Must match the public no-argument method addFavouriteDone below, which the child finds
		// by reflection.
		nextActivity.putExtra("FinishHandler", "addFavouriteDone");
		
		group().startChildActivity
			(
				"AddFavouriteActivity",
				getString(R.string.new_favourite),
				nextActivity,
				this.activityId(),
				group().getCurrentActivityId()
			);
				
	}
	
	@Override
	protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception 
	{
	
		// selecting cancel invokes the finish handler
		onFinishHandler.invoke(activityCallback);
		
	}

	private void customiseTitleBar()
	{
		
		// hide the done button , replace with an add graphic
		rightNavButton.setVisibility(View.GONE);
		// Swaps the done button for an add icon, so the right-hand action starts a new favourite
		// instead.
		actionBtn.setImageDrawable(getResources().getDrawable(R.drawable.add));
		actionBtn.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onResume()
	{
		
		super.onResume();
		
		// update the screen
		updateTable();
				
	}
	
	public void addClicked(View view)
	{
	
		// move to the add favourite screen
		Intent nextActivity = new Intent(parentGroup(), AddFavouriteActivity.class);
		nextActivity.putExtra("ParentTab", parentTab().ordinal());
		nextActivity.putExtra("FinishHandler", "addFavouriteDone");
		
		group().startChildActivity
		(
				"AddFavouriteActivity",
				getString(R.string.new_favourite),
				nextActivity,
				this.activityId(),
				group().getCurrentActivityId()
				);
		
	}
	
	public View.OnClickListener editFavourite = new View.OnClickListener()
	{		
		@Override
		public void onClick(View view)
		{
			
			// get the cells current tag and store for later
			BookingFavourite SelectedFav = (BookingFavourite) view.getTag();
			
			// move to the favourite screen
			Intent NextActivity = new Intent(parentGroup(), FavouriteActivity.class);
			NextActivity.putExtra("ParentTab", parentTab().ordinal());
			NextActivity.putExtra("Favourite", SelectedFav);
			// Resolved by reflection on this class, so renaming editFavouriteDone would break the
			// callback.
			NextActivity.putExtra("FinishHandler", "editFavouriteDone");
			
			group().startChildActivity
			(
				"FavouriteActivity",
				getString(R.string.favourite),
				NextActivity,
				FavouritesActivity.this.activityId(),
				group().getCurrentActivityId()
			);
				
		}		
	};
	
	private void updateTable()
	{
	
		// get the base view group
		ViewGroup FavouritesLocationTable = (ViewGroup) findViewById(R.id.pickupFavourites);
		
		// remove all the views
		FavouritesLocationTable.removeAllViews();
		
		// create a table cell for each favourite
		ArrayList<BookingFavourite> FavLocs = TaxiBookerModel.instance().favourites().list();
		ListIterator<BookingFavourite> FavLocsIterator = FavLocs.listIterator();
		while (FavLocsIterator.hasNext())
		{
			
			// create a table cell for the location
			BookingFavourite CurLoc = FavLocsIterator.next();
			TwoLineTableCell FavLocView = new TwoLineTableCell(this);
			FavLocView.setAccessaryType(AccessaryType.DISCLOSURE_INDICATOR);
			// Subtitle is used as the cell title and title as its description.
			FavLocView.setTitle(CurLoc.subtitle());
			FavLocView.setDesc(CurLoc.title());
			FavLocView.setOnClickListener(editFavourite);
			FavLocView.setTag(CurLoc);
			FavouritesLocationTable.addView(FavLocView);
			
		}
		
		// update the table for grouped corners
		LinearLayoutEx TmpLayout = (LinearLayoutEx) FavouritesLocationTable;
		TmpLayout.updateTable();
	
	}

	public void addFavouriteDone()
	{
		
		// done adding a favourite
		group().finishExcept(this.activityId());
		
	}

	public void editFavouriteDone()
	{
		
		// done editing a favourite
		group().finishExcept(this.activityId());
		
	}
	
}
