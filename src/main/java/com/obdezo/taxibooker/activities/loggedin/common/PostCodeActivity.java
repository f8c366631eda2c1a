/*
 * Shows the postcodes of the suburb of the BookingDirectoryAddress passed in the
 * "DirectoryAddress" extra as a table of checkable cells, and stores the tapped postcode on that
 * address. Like the places search, it resolves a method named by the "FinishHandler" extra on the
 * group's callback activity, here public and taking no arguments. That method is invoked both on
 * back and after a selection. updateTables rebuilds every row on each resume from the address's
 * current postcode.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingDirectoryAddress;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.Position;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class PostCodeActivity extends ActivityEx  implements View.OnClickListener
{

	/*
	 * private data members
	 */
	private BookingDirectoryAddress _Address = null;
	/**
	 * Invoked on _CallBackActivity; null whenever getFinishHandler cannot resolve it, in which
	 * case back and selection call nothing.
	 */
	private Method _OnFinishHandler = null;
	private Activity _CallBackActivity = null;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_code);
		
		View TitleRowView = findViewById(R.id.title_view);
		registerForContextMenu(TitleRowView);


		Intent Sender = getIntent();
		setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		// updateTables and onClick dereference _Address, so this extra must be present.
		_Address  = (BookingDirectoryAddress) Sender.getExtras().get("DirectoryAddress");
		String Title = group().getCurrentActivityTitle();
		TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);		
		TitleView.setText(Title);


		
		String PrevTitle = group().getPreviosActivityTitle();
		Button BackButton = (Button)findViewById(R.id.back_button);
		BackButton.setText(PrevTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_post_code, menu);
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilt on every resume so the checked cell matches the address's current postcode.
		updateTables();
		
		
	}//end of public void onResume()

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
		
		
	}
	
	
	public void backClicked(View view)
	{
		if( _OnFinishHandler != null )
		{
			try
			{
				// The handler gets no arguments, so back and selection differ to it only in
				// whether setPostCode ran first.
				_OnFinishHandler.invoke(_CallBackActivity);
			}
			catch (IllegalArgumentException e)
			{}
			catch (IllegalAccessException e)
			{}
			catch (InvocationTargetException e)
			{}
		}
		
		
	}
	
	public void onClick(View view)
	{
		CheckBoxTableCell SelectedPostCode =(CheckBoxTableCell)view;
		// Only the tapped cell is checked here; other cells are not unchecked until updateTables
		// runs again.
		SelectedPostCode.setChecked(true);

		// The text from the cell's descriptionEx becomes the address's postcode before the
		// callback runs.
		_Address.setPostCode( SelectedPostCode.descriptionEx().toString());

		if( _OnFinishHandler != null )
		{
			try
			{
				_OnFinishHandler.invoke(_CallBackActivity);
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
	 * getMethod with no parameter types, so the handler must be a public no-argument method,
	 * possibly inherited.
	 */
	private Method getFinishHandler(String _HandlerName)
	{
		Method Res = null;
		if( TextUtils.isEmpty(_HandlerName))
			return Res;
		
		String _CallbackActivityId = group().getCallbackActivity(activityId());
		if( TextUtils.isEmpty(_CallbackActivityId))
			return Res;
	
		try
		{
			_CallBackActivity = groupActivityManager().getActivity(_CallbackActivityId);
			if( _CallBackActivity != null )
			{
				Class<?> cls = _CallBackActivity.getClass();
				Res = cls.getMethod(_HandlerName);
			}
		}
		catch (SecurityException e)
		{}
		catch (NoSuchMethodException e)
		{}
		return Res;
	}
	
	
	
	private void updateTables()
	{
		// When the suburb or its postcode list is missing or empty, nothing is drawn and the
		// existing rows are left in place.
		if (_Address.suburb() != null && _Address.suburb().postCodes() != null && _Address.suburb().postCodes().size()  > 0 )
		{
			String SelectedPostCode = _Address.postCode();
			Iterator<String> PostCodesIterator = _Address.suburb().postCodes().iterator();
			ViewGroup PostCodeViewGroup = (ViewGroup)findViewById(R.id.postcode_lv);
			PostCodeViewGroup.removeAllViews();
			// The first postcode is handled apart from the loop so it can take the Top or Single
			// position.
			String CurPostCode = PostCodesIterator.next();
			// Without a saved postcode the first one is shown checked, though the address itself
			// is not updated until a tap.
			if(TextUtils.isEmpty( SelectedPostCode))
				SelectedPostCode = new String(CurPostCode);
			// Top when more postcodes follow, Single when this is the only one.
			if( PostCodesIterator.hasNext())
			{
				CheckBoxTableCell  PostCodeCell = new CheckBoxTableCell(this,
						_Address.suburb().name(),
						CurPostCode,
						null,
						(CurPostCode.equals(SelectedPostCode)),
						Position.Top,
						false);
				PostCodeCell.setOnClickListener( this );
				PostCodeViewGroup.addView(PostCodeCell);
			}
			else
			{
				CheckBoxTableCell  PostCodeCell = new CheckBoxTableCell(this,
						_Address.suburb().name(),
						CurPostCode,
						null,
						(CurPostCode.equals(SelectedPostCode)),
						Position.Single,
						false);
				PostCodeCell.setOnClickListener( this );
				PostCodeViewGroup.addView(PostCodeCell);
			}
			
			// Remaining postcodes are Middle unless last, which is Bottom. Three postcodes give
			// Top, Middle, Bottom; two give Top, Bottom.
			while(PostCodesIterator.hasNext())
			{
				  CurPostCode = PostCodesIterator.next();
				if( PostCodesIterator.hasNext())
				{
					CheckBoxTableCell  PostCodeCell = new CheckBoxTableCell(this,
							_Address.suburb().name(),
							CurPostCode,
							null,
							(CurPostCode.equals(SelectedPostCode)),
							Position.Middle,
							false);
					PostCodeCell.setOnClickListener( this );
					PostCodeViewGroup.addView(PostCodeCell);
				}
				else
				{
					CheckBoxTableCell  PostCodeCell = new CheckBoxTableCell(this,
							_Address.suburb().name(),
							CurPostCode,
							null,
							(CurPostCode.equals(SelectedPostCode)),
							Position.Bottom,
							false);
					PostCodeCell.setOnClickListener( this );
					PostCodeViewGroup.addView(PostCodeCell);					
				}
				
				
			}
			
		}
		
	}
	

	
}
