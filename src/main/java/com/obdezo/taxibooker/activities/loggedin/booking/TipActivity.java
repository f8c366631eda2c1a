/*
 * Shows a checkable list of tip amounts from the shared TaxiBookerModel and reports the picked tip
 * to the activity that opened this screen. onCreate reads the parent tab, the handler name and the
 * current tip id from the intent, and resolves a callback method by reflection. Each onResume
 * rebuilds the rows from the model, with a "none" row (id 0) first. A click checks that row,
 * unchecks the others and calls the callback with true and a TipInfo for the choice. No cancel
 * path is shown, so every report carries true.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingRemark;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.model.TipInfo;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.CheckBoxTableCell;
import com.obdezo.taxibooker.ui.Position;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ListIterator;

public class TipActivity extends ActivityEx implements View.OnClickListener
{	
	
	/**
	 * Public method on _CallBackActivity taking (boolean, TipInfo); while null, clicks only update
	 * the checks.
	 */
	private Method	_OnFinishHandler = null;
	/**
	 * Set as a side effect of getFinishHandler and used as the target of the reflective call in
	 * onClick.
	 */
	private Activity _CallBackActivity = null;
	/**
	 * Id of the checked tip, 0 meaning the "none" row; it starts from the "TipId" extra, which
	 * defaults to 0.
	 */
	private int _CurTipId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        
        View TitleRowView = findViewById(R.id.title_view);
        this.registerForContextMenu(TitleRowView);
        
		Intent Sender = this.getIntent();
		 
		// The "ParentTab" extra is an ordinal into ActivityTabType.values(), so the intent must
		// carry extras holding a valid index.
		this.setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		
		// Must run before any click, because it also sets _CallBackActivity, which the invoke in
		// onClick uses as its target.
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		_CurTipId = Sender.getIntExtra("TipId", 0);
		
		String Title = this.group().getCurrentActivityTitle();
        TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
        TitleView.setText(Title);
        
        String PrevTitle = this.group().getPreviosActivityTitle();
        Button BackButton = (Button)findViewById(R.id.back_button);
        BackButton.setText(PrevTitle);
    }

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Rows are rebuilt on every resume, so the list follows the model's current tips.
		updateTable();
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) 
    {  
    	return super.onContextItemSelected(item);
    }

	private void updateTable()
	{
		TaxiBookerModel TBModel = TaxiBookerModel.instance();
 
		// With no tip list or an empty one, the container is left as it was and no rows are built.
		if(TBModel.tipInfo() != null && TBModel.tipInfo().list() != null && TBModel.tipInfo().list().size() > 0)
		{
			ListIterator<TipInfo> TipIterator = TBModel.tipInfo().list().listIterator();
			
			ViewGroup TipViewGroup = (ViewGroup)findViewById(R.id.tip_lv);
			TipViewGroup.removeAllViews();
			
			if(TipIterator.hasNext())
			{
				// The "none" row has id 0 and is checked when _CurTipId is 0; it takes Top because
				// the tip rows follow it.
				CheckBoxTableCell TipCell = new CheckBoxTableCell(this, getString(R.string.none), "", 0, _CurTipId == 0, Position.Top, false);
				TipCell.setOnClickListener(this);
				TipViewGroup.addView(TipCell);
			}
			else
			{
				CheckBoxTableCell TipCell = new CheckBoxTableCell(this, getString(R.id.none), "", 0, true, Position.Single, false);
				TipCell.setOnClickListener(this);
				TipViewGroup.addView(TipCell);
			}
			
			while(TipIterator.hasNext())
			{
				 TipInfo CurTip = TipIterator.next();
				 
				 // hasNext after next() tells whether this tip is the last; for tips [A, B] the
				 // rows come out as none (Top), A (Middle), B (Bottom).
				 if(TipIterator.hasNext())
				 {
					 CheckBoxTableCell TipCell = new CheckBoxTableCell(this, Double.toString(CurTip.amount()), "", CurTip.id(), _CurTipId == CurTip.id(), Position.Middle, false);
					 TipCell.setOnClickListener(this);
					 TipViewGroup.addView(TipCell);
				 }
				 else
				 {
					 CheckBoxTableCell TipCell = new CheckBoxTableCell(this, Double.toString(CurTip.amount()), "", CurTip.id(), _CurTipId == CurTip.id(), Position.Bottom, false);
					 TipCell.setOnClickListener(this);
					 TipViewGroup.addView(TipCell);
				 }
			}
		}
	}
	
	/**
	 * Returns null when no handler name is given, there is no callback activity, or it has no
	 * public method taking (boolean, TipInfo). Lookup failures are swallowed and leave null.
	 */
	public Method getFinishHandler(String handlerName)
	{
		Method Handler = null;
		
		if(TextUtils.isEmpty(handlerName) == true)
			return Handler;
		
		String CallbackActivityId = this.group().getCallbackActivity(activityId());
		
		if(TextUtils.isEmpty(CallbackActivityId) == true)
			return Handler;
		
		try 
		{
			_CallBackActivity = this.groupActivityManager().getActivity(CallbackActivityId);
			
			if(_CallBackActivity != null)
			{
				Handler = _CallBackActivity.getClass().getMethod(handlerName, new Class[] {boolean.class, TipInfo.class});
			}
			
		} 
		catch (SecurityException e) 
		{
			
		} 
		catch (NoSuchMethodException e)
		{
			
		}
		
		return Handler;
	}


	@Override
	public void onClick(View view) 
	{
		CheckBoxTableCell SelectedTip = (CheckBoxTableCell)view;
		SelectedTip.setChecked(true);
		// The tag is unboxed as an Integer tip id, so each clickable row's tag must be a non-null
		// Integer.
		_CurTipId = (Integer)SelectedTip.getTag();
		
		ViewGroup TipViewGroup = (ViewGroup)findViewById(R.id.tip_lv);
		
		for(int I = 0; I < TipViewGroup.getChildCount(); I++)
		{
			if(TipViewGroup.getChildAt(I) instanceof CheckBoxTableCell)
			{
				CheckBoxTableCell CurTip = (CheckBoxTableCell)TipViewGroup.getChildAt(I);
				
				// Tags are compared with equals, so Integer ids match by value; rows sharing the
				// clicked id stay checked.
				if(CurTip.getTag().equals(view.getTag()) == false)
				{
					CurTip.setChecked(false);
				}
			}
		}
		
		// The amount is parsed back from the row's label, which was made by Double.toString. For
		// the "none" row the label is a localised word, so its amount is taken as 0 instead.
		TipInfo Tip = new TipInfo(_CurTipId, _CurTipId == 0 ? 0 : Double.valueOf(SelectedTip.description().toString()).doubleValue());
		
		if(_OnFinishHandler != null)
		{
			try 
			{
				// Passes a TipInfo, matching the parameter type the lookup asked for.
				// Reflection errors from the call are swallowed.
				_OnFinishHandler.invoke(_CallBackActivity, true, Tip);
			}
			catch (IllegalArgumentException e) 
			{
				
			} 
			catch (IllegalAccessException e) 
			{
				
			}
			catch (InvocationTargetException e) 
			{
				
			}
		}
	}
}
