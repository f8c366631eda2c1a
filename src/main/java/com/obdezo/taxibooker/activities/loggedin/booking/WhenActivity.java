/*
 * Lets the user pick a booking day and a 12-hour time on four wheels (day, hour, five-minute
 * steps, AM/PM), editing a draft BookingWhen built from the "When" extra. onCreate resolves the
 * reflective callback and makes the draft, and onResume sets the wheels from the draft's time,
 * rounding minutes up to a five-minute step. When a wheel stops, onScrollingFinished rebuilds the
 * time from all four wheels; unless the day wheel moved, a result earlier than now is pulled
 * forward to now, and the draft is updated. onChanged flips AM/PM as the hour wheel moves between
 * 11 and 12, and doneClicked or cancelClicked report to the callback.
 */
package com.obdezo.taxibooker.activities.loggedin.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.widget.OnWheelChangedListener;
import com.obdezo.taxibooker.widget.OnWheelClickedListener;
import com.obdezo.taxibooker.widget.OnWheelScrollListener;
import com.obdezo.taxibooker.widget.WheelType;
import com.obdezo.taxibooker.widget.WheelView;
import com.obdezo.taxibooker.widget.adapters.ArrayWheelAdapter;
import com.obdezo.taxibooker.widget.adapters.DayArrayAdapter;
import com.obdezo.taxibooker.widget.adapters.NumericWheelAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class WhenActivity extends ActivityEx implements OnWheelChangedListener, OnWheelScrollListener, OnWheelClickedListener
{
	/**
	 * Built from the intent extra; the wheels never write to it, only to _DraftWhen.
	 */
	private BookingWhen		_BookingWhen;
	
	
	private Method	_OnFinishHandler = null;
	private Activity _CallBackActivity = null;
	
	/**
	 * A separate BookingWhen built from _BookingWhen; it is what doneClicked hands to the
	 * callback.
	 */
	private BookingWhen	_DraftWhen;
	
	/**
	 * These four views are looked up and given their adapters and listeners in each onResume.
	 */
	private WheelView _HoursView = null; 
	private WheelView _MinutesView = null; 
	private WheelView _AmPmView = null; 
	private WheelView _DayView = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_when);
        
        View TitleRowView = findViewById(R.id.title_view);
        this.registerForContextMenu(TitleRowView);
        
		Intent Sender = this.getIntent();
		 
		this.setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
		
		// Must run before either button is clicked, because it also sets _CallBackActivity, the
		// target of both invoke calls.
		_OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
		_BookingWhen = (BookingWhen) Sender.getExtras().get("When");
		_DraftWhen = new BookingWhen(_BookingWhen);
		
		String Title = this.group().getCurrentActivityTitle();
        TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
        TitleView.setText(Title);
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Calendar BookingTime = Calendar.getInstance();
		BookingTime.setTime(_DraftWhen.time());
		
		_HoursView = (WheelView)findViewById(R.id.hour);
		_HoursView.setTag(WheelType.HOUR);
        _HoursView.addChangingListener(this);
        _HoursView.addClickingListener(this);
        _HoursView.addScrollingListener(this);
        // Hour item index i shows i + 1, so items 0 to 11 show 1 to 12.
        NumericWheelAdapter HourAdapter = new NumericWheelAdapter(this, 1, 12);
        HourAdapter.setItemResource(R.layout.wheel_text_item);
        HourAdapter.setItemTextResource(R.id.text);
        _HoursView.setViewAdapter(HourAdapter);
        _HoursView.setCyclic(true);
        
        
        _MinutesView = (WheelView)findViewById(R.id.mins);
        _MinutesView.setTag(WheelType.MINS);
        _MinutesView.addChangingListener(this);
        _MinutesView.addClickingListener(this);
        _MinutesView.addScrollingListener(this);
        // Minute items step by 5, so item i stands for i * 5 minutes, 0 to 55.
        NumericWheelAdapter MinAdapter = new NumericWheelAdapter(this, 0, 59, 5, "%02d");
        MinAdapter.setItemResource(R.layout.wheel_text_item);
        MinAdapter.setItemTextResource(R.id.text);
        _MinutesView.setViewAdapter(MinAdapter);
        _MinutesView.setCyclic(true);
 
        _AmPmView = (WheelView)findViewById(R.id.ampm);
        _AmPmView.setTag(WheelType.AMPM);
        _AmPmView.addChangingListener(this);
        _AmPmView.addClickingListener(this);
        _AmPmView.addScrollingListener(this);
        ArrayWheelAdapter<String> AmPmAdapter = new ArrayWheelAdapter<String>(this, new String[] {"AM", "PM"});        
        AmPmAdapter.setItemResource(R.layout.wheel_text_item);
        AmPmAdapter.setItemTextResource(R.id.text);
        _AmPmView.setViewAdapter(AmPmAdapter);
        
        // Calendar.HOUR runs 0 to 11, and subtracting 1 aligns it with the 1-to-12 labels.
        _HoursView.setCurrentItem(BookingTime.get(Calendar.HOUR) - 1);
        
        // Rounds minutes up to the next 5-minute step, for example 7 gives item 2 (10). Minute 56
        // to 59 gives 12, which wraps to item 0, so the time moves on one hour, with AM/PM and date.
        if((BookingTime.get(Calendar.MINUTE) % 5) != 0)
        {
        	_MinutesView.setCurrentItem((BookingTime.get(Calendar.MINUTE) / 5) + 1);
        	
        	if(_MinutesView.currentItem() == 0)
        	{
        		BookingTime.add(Calendar.HOUR, 1);
        		_HoursView.setCurrentItem(BookingTime.get(Calendar.HOUR) - 1);
        	}
        }  
        else
        {
        	_MinutesView.setCurrentItem(BookingTime.get(Calendar.MINUTE) / 5);
        }
        
        // Maps the hour item back to Calendar.HOUR: item 11, shown as 12, gives 0, and item 2,
        // shown as 3, gives 3.
        BookingTime.set(Calendar.HOUR, _HoursView.currentItem() == 11 ? 0 : _HoursView.currentItem() + 1);
        BookingTime.set(Calendar.MINUTE, _MinutesView.currentItem() * 5);
        // AM/PM item 0 is AM and 1 is PM, matching the values of Calendar.AM and Calendar.PM.
        _AmPmView.setCurrentItem(BookingTime.get(Calendar.AM_PM));
        
        _DayView = (WheelView)findViewById(R.id.day);
        _DayView.setTag(WheelType.DAY);
        _DayView.addChangingListener(this);
        _DayView.addClickingListener(this);
        _DayView.addScrollingListener(this);
        // The day wheel is built around the rounded time, and the adapter's selectedIndex picks
        // its starting row.
        DayArrayAdapter DayAdapter = new DayArrayAdapter(this, BookingTime);
        _DayView.setViewAdapter(DayAdapter);
        _DayView.setCurrentItem(DayAdapter.selectedIndex());
	}
	
	 @Override
    public boolean onContextItemSelected(MenuItem item) 
    {  
    	return super.onContextItemSelected(item);
    }
	 
	public void cancelClicked(View v)
	{
		if(_OnFinishHandler != null)
		{
			try 
			{
				// false marks a cancel; the call passes (false, null) to fit the (boolean,
				// BookingWhen) lookup, and reflection errors are swallowed.
				_OnFinishHandler.invoke(_CallBackActivity, false, (BookingWhen)null);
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

	
	public void doneClicked(View v)
	{
		if(_OnFinishHandler != null)
		{
			try 
			{
				// Passes the edited draft with true; reflection errors are swallowed.
				_OnFinishHandler.invoke(_CallBackActivity, true, _DraftWhen);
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


	/**
	 * Same contract as the tip screen's lookup, but the method must take (boolean, BookingWhen);
	 * null means the buttons do nothing.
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
				Handler = _CallBackActivity.getClass().getMethod(handlerName, new Class[] {boolean.class, BookingWhen.class});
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
	public void onItemClicked(WheelView wheel, int itemIndex)
	{
		
	}

	@Override
	public void onScrollingStarted(WheelView wheel)
	{
		
	}

	@Override
	public void onScrollingFinished(WheelView wheel)
	{
		Calendar CurrentTime = Calendar.getInstance();
		// The time of a newly built BookingWhen is the earliest allowed time, and the day wheel
		// counts days from its date.
		CurrentTime.setTime((new BookingWhen()).time());
		
		// Starts from the current moment, so its seconds and milliseconds stay as they are; only
		// date, hour, minute and AM/PM are set below.
		Calendar BookingTime = Calendar.getInstance();
		
		Calendar NewCalendar = (Calendar) CurrentTime.clone();
		NewCalendar.add(Calendar.DAY_OF_MONTH, _DayView.currentItem());
		
		BookingTime.set(Calendar.DAY_OF_MONTH, NewCalendar.get(Calendar.DAY_OF_MONTH));
		BookingTime.set(Calendar.MONTH, NewCalendar.get(Calendar.MONTH));
		BookingTime.set(Calendar.YEAR, NewCalendar.get(Calendar.YEAR));
 
		BookingTime.set(Calendar.HOUR, _HoursView.currentItem() == 11 ? 0 : _HoursView.currentItem() + 1);
        BookingTime.set(Calendar.MINUTE, _MinutesView.currentItem() * 5);
        BookingTime.set(Calendar.AM_PM, _AmPmView.currentItem() == 0 ? Calendar.AM : Calendar.PM);
        
        WheelType Type = (WheelType)wheel.getTag();
        
        // Moving the day wheel never triggers the pull-forward, so an earlier time on day 0 is
        // kept as picked.
        if(Type != WheelType.DAY && BookingTime.before(CurrentTime))
        {
        	_HoursView.setCurrentItem(CurrentTime.get(Calendar.HOUR) - 1, true);

        	if((CurrentTime.get(Calendar.MINUTE) % 5) != 0)
            {
            	_MinutesView.setCurrentItem((CurrentTime.get(Calendar.MINUTE) / 5) + 1);
            	
            	if(_MinutesView.currentItem() == 0)
            	{
            		CurrentTime.add(Calendar.HOUR, 1);
            		_HoursView.setCurrentItem(CurrentTime.get(Calendar.HOUR) - 1, true);
            	}
            }  
            else
            {
            	_MinutesView.setCurrentItem(CurrentTime.get(Calendar.MINUTE) / 5);
            }
        	
        	// With a wrap, the hour was already advanced above, so 10:57 becomes 11:00.
        	CurrentTime.set(Calendar.MINUTE, _MinutesView.currentItem() * 5);
        	
        	_AmPmView.setCurrentItem(CurrentTime.get(Calendar.AM_PM), true);
        	
        	// Snaps the draft to the rounded earliest time and resets the day wheel to its first
        	// day.
        	_DayView.setCurrentItem(0, true);
        	_DraftWhen.setTime(CurrentTime.getTime());
        }
        else
        {
        	_DraftWhen.setTime(BookingTime.getTime());
        }
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		WheelType Type = (WheelType)wheel.getTag();
		
		switch(Type)
		{
		case AMPM:
			
			break;
			
		case DAY:
			
			break;
			
		case HOUR:
			// Items 10 and 11 show 11 and 12, so crossing between them passes noon or midnight on
			// a 12-hour clock and the AM/PM wheel is flipped.
			if((newValue == 11 && oldValue == 10) || (newValue == 10 && oldValue == 11))
			{
				Calendar BookingTime = Calendar.getInstance();
				BookingTime.setTime(_DraftWhen.time());
				
				// Sets the opposite of the wheel's current half-day: PM (1) gives AM, AM (0) gives
				// PM.
				BookingTime.set(Calendar.AM_PM, _AmPmView.currentItem() == Calendar.PM ? Calendar.AM : Calendar.PM);
				
		        _AmPmView.setCurrentItem(BookingTime.get(Calendar.AM_PM), true);
			}
			
			break;
			
		case MINS:
						
			break;
			
		}
		
	}
}
