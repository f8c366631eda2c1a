/*
 * Screen for editing or deleting an existing favourite passed in the intent. Name and address
 * cells open child editors, whose results come back through handlers named in the intent, and Done
 * sends the edited favourite to the injected model. Deleting goes through a context menu on the
 * delete button. Edits and deletes both close the screen the same way. When the model reports a
 * new favourites list, the screen checks whether this favourite is still in it and passes that
 * result to its finish handler as a boolean.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.AddressActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.interfaces.IFavouritesChangedListener;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ButtonEx;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.TwoColsTableCell;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;

import roboguice.inject.InjectView;

public class EditFavouriteActivity extends ChildTemplateActivity implements IFavouritesChangedListener
{
	private BookingFavourite _FavouriteLocation;
	
	/**
	 * Set only when a favourites change arrives: true unless the new list still holds this
	 * location; it is passed to the finish handler on cancel.
	 */
	private boolean IsDeleted;
	
	@InjectView( tag="deleteFavouriteBtn" ) ButtonEx deleteFavouriteBtn;
	
	@Override
	protected int getContentView() 
	{
		return R.layout.activity_edit_favourite;
	}

	@Inject  TaxiBookerModel taxiBookerModel;
	
	@Override
	protected void initialiseUsingIntent (Intent intent )
	{
    	// No fallback here: the intent must carry a favourite, since every later method reads it.
    	_FavouriteLocation = (BookingFavourite)intent.getExtras().get( "Favourite" );
    }

	@Override
	protected void doOnCreate()
	{
		// Registration lets deleteClicked open the menu built in onCreateContextMenu.
		registerForContextMenu( deleteFavouriteBtn );
	}
	
	@Override
    protected void handleDoneClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		// Only sends the edit; the screen closes when onFavoutitesChange reacts to the model's
		// reply.
		taxiBookerModel.editFavourites( _FavouriteLocation );
	}

	@Override
    protected void handleCancelClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		onFinishHandler.invoke( activityCallback, IsDeleted );
	}

	@Override
	protected Method getHandlerMethod( Activity activityCallback, String handlerName, Method handlerMethod ) throws NoSuchMethodException 
	{
		// Finish handlers of this screen take one boolean, so the lookup must match that signature
		// or the invoke in handleCancelClicked fails.
		return activityCallback.getClass().getMethod( handlerName, boolean.class );
	}
	
   	@Override
	public void onResume()
    {
    	super.onResume();
    	taxiBookerModel.addFavouritesChangeListener(this);

    	TwoColsTableCell NameCell = (TwoColsTableCell) findViewById(R.id.fav_name);
    	NameCell.update( 0, _FavouriteLocation.name(), "", AccessaryType.DISCLOSURE_INDICATOR, null );
    	TwoColsTableCell AddressCell = (TwoColsTableCell) findViewById(R.id.fav_addr);
    	// Cells are refreshed on every resume so edits returned from the child editors show.
    	AddressCell.update( 0, _FavouriteLocation.addressLine1(), _FavouriteLocation.addressLine2(), AccessaryType.DISCLOSURE_BUTTON, null );
    }

   	@Override
	public void onPause()
    {
		super.onPause();
		taxiBookerModel.removeFavouritesChangeListener(this);
	}
    
    public void deleteClicked( View view ) 
    {
    	this.openContextMenu(view);
    }

    public void editName( View view )
    {
    	Intent NextActivity = new Intent( parentGroup(), EditTextActivity.class );
		NextActivity.putExtra( "ParentTab", parentTab().ordinal() ); 
		NextActivity.putExtra( "Object", _FavouriteLocation );
		NextActivity.putExtra( "IsRequired", true );
		NextActivity.putExtra( "FieldName", "name" );
		NextActivity.putExtra( "InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
		NextActivity.putExtra( "FinishHandler", "fieldFinish");
		group().startChildActivity( "FavouriteNameActivity", getString(R.string.favourite_name), NextActivity, activityId(), group().getCurrentActivityId() );
    }

    public void editAddress( View view )
    {
    	Intent NextActivity = new Intent( parentGroup(), AddressActivity.class );
		NextActivity.putExtra( "ParentTab", parentTab().ordinal() ); 
		NextActivity.putExtra( "Address", _FavouriteLocation.directoryAddress() );
		NextActivity.putExtra( "FinishHandler", "addressFinishWithCode");
		// Unlike the add screen, the child title is the favourite's name with no fallback.
		group().startChildActivity(	"AddressActivity", _FavouriteLocation.name(), NextActivity, activityId(), group().getCurrentActivityId() );
    }
    
    public void fieldFinish()
    {
    	group().finishExcept(activityId());
    }
    
    public void addressFinishWithCode( boolean isDone, Object address )
    {
    	if( isDone )
    		_FavouriteLocation.setAddress( (BookingDirectoryAddress)address );
    	
    	group().finishExcept(activityId());
    }
	
	@Override
	public void onFavoutitesChange( final GetFavouritesResponse favourites ) 
	{
		runOnUiThread( 
				new Runnable() 
                { 
                        public void run() 
                        { 
                        	// Starts as deleted and is cleared only if an entry in the list
                        	// matches this location; a null list counts as deleted. For example, a
                        	// list still containing this location yields false, while one without
                        	// it yields true.
                        	IsDeleted = true;
                        	if( favourites != null )
                        	{
                        		ArrayList<BookingFavourite> Favourites = favourites.list();
                        		for( BookingFavourite Favourite: Favourites )
                        		{
                        			if( Favourite.isEqualToLocation( _FavouriteLocation ) )
                        			{
                        				IsDeleted = false;
                        				break;
                        			}
                        		}
                        	}
            				// Closing goes through the cancel path so the flag reaches the finish
            				// handler.
            				cancelClicked(null);
                        } 
                } 
			);	
	}
    
    // Context menu
    @Override
    public void onCreateContextMenu ( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
    	// Any ButtonEx view, such as the delete button, gets the custom menu; other views get only
    	// what the base class adds.
    	if( v instanceof ButtonEx )
    	{
    		menu.clear();
    		menu.setHeaderTitle( getString(R.string.delete_favourite));
    		
    		MenuInflater DeleteFavInflater = getMenuInflater();
    		DeleteFavInflater.inflate( R.menu.delete_fav_context_menu, menu );
    		
    		String title = String.format(getString(R.string.delete_s), _FavouriteLocation.name());
			// The first item of the inflated menu is retitled with the favourite's name.
			menu.getItem(0).setTitle(title);
    	}
    	super.onCreateContextMenu( menu, v, menuInfo );
    }
    
    @Override
    public boolean onContextItemSelected ( MenuItem item ) 
    {
    	if( item.getItemId() == R.id.delete_fav_item )
    	{
    		taxiBookerModel.deleteFavourites( _FavouriteLocation );
    	}
    	// Every selection is reported as handled, including items other than delete.
    	return true;
    }
}
