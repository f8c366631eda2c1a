/*
 * Screen for creating a new favourite location: the favourite passed in the intent, or a fresh
 * one, is shown as a name cell and an address cell. Tapping either cell opens a child editor,
 * whose result comes back through a handler named in the intent. Done is enabled only once the
 * favourite has a name and a valid address. Tapping Done shows a progress dialog and asks the
 * shared model to add the favourite. The screen closes itself when the model reports a favourites
 * change, which it hears only between onResume and onPause.
 */
package com.obdezo.taxibooker.activities.loggedin.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.common.AddressActivity;
import com.obdezo.taxibooker.activities.loggedin.common.EditTextActivity;
import com.obdezo.taxibooker.interfaces.IFavouritesChangedListener;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.model.BookingFavourite;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.TwoColsTableCell;
import com.obdezo.taxibooker.web.service.customer.GetFavouritesResponse;

import java.lang.reflect.Method;

public class AddFavouriteActivity
	extends ChildTemplateActivity 
	implements IFavouritesChangedListener
{
	private BookingFavourite _FavouriteLocation;
	
	@Override
	protected void initialiseUsingIntent (Intent intent )
	{
    	// The extras bundle must exist; a missing "Favourite" entry falls back to an empty
    	// favourite so later calls on it do not hit null.
    	_FavouriteLocation = (BookingFavourite)intent.getExtras().get( "Favourite" );
    	if( _FavouriteLocation == null )
    		_FavouriteLocation = new BookingFavourite();
    }

	@Override
	protected int getContentView() 
	{
		return R.layout.activity_add_favourite;
	}

	@Override
	protected void doOnCreate()
	{
	}
	
	@Override
    protected void handleDoneClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		String progressMessage = String.format( "Adding %s", getString(R.string.favourite));
		_ProgressDialog = ProgressDialog.show( currentContext(this), "", progressMessage );
		// The finish handler is not invoked here; the screen is closed later by onFavoutitesChange
		// once the model reports the updated list.
		TaxiBookerModel.instance().addFavourites( _FavouriteLocation );
	}
	
	@Override
    protected void handleCancelClicked( View view, Method onFinishHandler, Activity activityCallback ) throws Exception
	{
		onFinishHandler.invoke( activityCallback );
	}

   	@Override
	public void onResume()
    {
    	super.onResume();
    	// Registered on every resume and removed in onPause, so only changes reported while this
    	// screen is resumed close it.
    	TaxiBookerModel.instance().addFavouritesChangeListener(this);

    	TwoColsTableCell NameCell = (TwoColsTableCell) findViewById(R.id.fav_name);
    	NameCell.setLine1Line2(_FavouriteLocation.name(), "");
    	
    	String AddrLine1 = "";
    	String AddrLine2 = "";
    	// An invalid address leaves both lines empty rather than showing partial text.
    	if( _FavouriteLocation.directoryAddress().isValidAddress() )
    	{    		
        	AddrLine1 = _FavouriteLocation.directoryAddress().addressLine1();
    	}
    	if( _FavouriteLocation.directoryAddress().isValidAddress() )
    	{
			AddrLine2 = _FavouriteLocation.directoryAddress().addressLine2();
    	}

    	TwoColsTableCell AddressCell = (TwoColsTableCell) findViewById(R.id.fav_addr);
    	AddressCell.update(0, AddrLine1, AddrLine2, AccessaryType.DISCLOSURE_BUTTON, null );
    	
    	// Rerun on each resume so the button reflects edits returned from the child screens.
    	enableDisableButtons();
    }

   	@Override
	public void onPause()
    {
		super.onPause();
		TaxiBookerModel.instance().removeFavouritesChangeListener(this);
	}

    private void enableDisableButtons()
    {
    	Button DoneButton = (Button)findViewById( R.id.done_button);
    	// Both conditions must hold: for example a name of "Home" with an invalid address keeps
    	// Done disabled.
    	DoneButton.setEnabled( !TextUtils.isEmpty(_FavouriteLocation.name()) && _FavouriteLocation.isValidAddress()  );
    }
 
    public void editName( View view )
    {
    	Intent NextActivity = new Intent( parentGroup(), EditTextActivity.class );
		NextActivity.putExtra( "ParentTab", parentTab().ordinal() ); 
		NextActivity.putExtra( "Object", _FavouriteLocation );
		NextActivity.putExtra( "IsRequired", true );
		NextActivity.putExtra( "FieldName", "name" );
		NextActivity.putExtra( "InputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
		// The editor calls back the method named here, so renaming fieldFinish breaks that
		// callback.
		NextActivity.putExtra( "FinishHandler", "fieldFinish");
		group().startChildActivity( "FavouriteNameActivity", getString(R.string.favourite_name), NextActivity, activityId(), group().getCurrentActivityId() );
    }

    public void editAddress( View view )
    {
    	Intent NextActivity = new Intent( parentGroup(), AddressActivity.class );
		NextActivity.putExtra( "ParentTab", parentTab().ordinal() ); 
		NextActivity.putExtra( "Address", _FavouriteLocation.directoryAddress() );
		NextActivity.putExtra( "FinishHandler", "addressFinishWithCode");
		// The child title falls back to the generic address label while the favourite has no name
		// yet.
		group().startChildActivity(	"FavouriteAddressActivity", TextUtils.isEmpty( _FavouriteLocation.name() ) ? getString(R.string.favourite_address) : _FavouriteLocation.name(), NextActivity, activityId(), group().getCurrentActivityId() );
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
	public void onFavoutitesChange( GetFavouritesResponse favourites ) 
	{
		runOnUiThread( 
			new Runnable() 
			{ 
				public void run() 
				{ 
					// Posted to the UI thread because the listener call may arrive on another
					// thread; cancelClicked then closes the screen.
					cancelClicked(null);
				}
			} 
		);	
	}	
}
