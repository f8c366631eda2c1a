package com.obdezo.taxibooker.bitskillz.gui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.model.BookingWhen;
import com.obdezo.taxibooker.widget.OnWheelChangedListener;
import com.obdezo.taxibooker.widget.OnWheelClickedListener;
import com.obdezo.taxibooker.widget.OnWheelScrollListener;
import com.obdezo.taxibooker.widget.WheelType;
import com.obdezo.taxibooker.widget.WheelView;
import com.obdezo.taxibooker.widget.adapters.ArrayWheelAdapter;
import com.obdezo.taxibooker.widget.adapters.DayArrayAdapter;
import com.obdezo.taxibooker.widget.adapters.NumericWheelAdapter;

import java.util.Calendar;

/**
 * Dialog that edits a booking time with day, hour, five-minute and AM/PM wheels, writing each
 * settled value back into the draft it was given and handing that draft to the WhenView on Done.
 */
public class TimePickerDialog extends Dialog implements OnWheelChangedListener,OnWheelScrollListener,OnWheelClickedListener,View.OnClickListener{


	private final WhenView whenView;
	/**
	 * Shared with the caller and updated in place after every scroll, so the draft holds the
	 * latest wheel value even before Done is pressed.
	 */
	private BookingWhen _DraftWhen;
	/**
	 * Compared against the button's view tag in onClick, so it must match the tag set on the done
	 * button in the layout.
	 */
	private static String DONE= "titleBarDone";	
	/**
	 * Matched against the tag of the cancel_button view, which this dialog relabels and uses as
	 * the Now button.
	 */
	private static String NOW= "titleBarCancel";
	private Button doneButton;
	private Button nowButton;

	
	private WheelView _HoursView = null ;
	private WheelView _MinutesView = null ;
	private WheelView _AmPmView = null ;

	private WheelView _DayView = null ;
	
	public TimePickerDialog(WhenView whenView, BookingWhen mDraftWhen, int dialogStyle) {

		super(whenView.getContext(), dialogStyle);
		this.whenView = whenView;
		_DraftWhen = mDraftWhen;
	}


	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_date_time_picker);

		initialiseButtonBar();
		initialiseTimePicker();
	}
	
	/**
	 * Initialise the button panel for process
	 */
	private void initialiseButtonBar() {
		nowButton = (Button)findViewById(R.id.cancel_button);
		nowButton.setBackgroundResource(R.drawable.btn_book_taxi);
		nowButton.setText(whenView.getString(R.string.now));
		nowButton.setOnClickListener(this);

		doneButton = (Button)findViewById(R.id.done_button);
		doneButton.setOnClickListener(this);
		
		TextView textView = ((TextView)findViewById(R.id.activity_title));
		textView.setText("Select Booking Time");

	}
	
	/**
	 * Initialise the time picker pane
	 */
	private void initialiseTimePicker() {
		
	   Calendar BookingTime = Calendar.getInstance();
	   BookingTime.setTime(_DraftWhen.time());
	   
   	   _HoursView = (WheelView)findViewById(R.id.hour);
   	   _HoursView.setTag(WheelType.HOUR);
       _HoursView.addChangingListener(this);
       _HoursView.addClickingListener(this);
       _HoursView.addScrollingListener(this);

       // Shows 01 to 12 at indexes 0 to 11; index 11 is twelve o'clock, which Calendar.HOUR stores
       // as 0.
       NumericWheelAdapter HourAdapter = new NumericWheelAdapter(whenView.getContext(), 1, 12,"%02d");
       HourAdapter.setItemResource(R.layout.wheel_text_item);
       HourAdapter.setItemTextResource(R.id.text);
       _HoursView.setViewAdapter(HourAdapter);
       _HoursView.setCyclic(true);
       
  	   _MinutesView = (WheelView)findViewById(R.id.mins);
  	   _MinutesView.setTag(WheelType.MINS);
  	   _MinutesView.addChangingListener(this);
  	   _MinutesView.addClickingListener(this);
  	   _MinutesView.addScrollingListener(this);

       // Step of 5 gives twelve items, so index times 5 is the minute; index 11 is minute 55.
       NumericWheelAdapter MinAdapter = new NumericWheelAdapter(whenView.getContext(), 0, 59,5,"%02d");       
       MinAdapter.setItemResource(R.layout.wheel_text_item);
       MinAdapter.setItemTextResource(R.id.text);
       
       _MinutesView.setViewAdapter(MinAdapter);
       _MinutesView.setCyclic(true);

       _AmPmView = (WheelView)findViewById(R.id.ampm);
       _AmPmView.setTag(WheelType.AMPM);
       _AmPmView.addChangingListener(this);
       _AmPmView.addClickingListener(this);
       _AmPmView.addScrollingListener(this);

       ArrayWheelAdapter<String> AmPmAdapter= new ArrayWheelAdapter<String>(whenView.getContext(), new String[] {"AM", "PM"});
       AmPmAdapter.setItemResource(R.layout.wheel_text_item);
       AmPmAdapter.setItemTextResource(R.id.text);
       _AmPmView.setViewAdapter(AmPmAdapter);
       
       // -1 because the hour wheel starts at 1 while its index starts at 0.
       _HoursView.setCurrentItem(BookingTime.get(Calendar.HOUR)-1);
       // Minutes that are not a multiple of five are rounded up to the next step.
       if (BookingTime.get(Calendar.MINUTE) % 5 != 0)
       {
    	   // For example 4:57 gives 57/5+1 = 12, one past the last index; on the cyclic wheel the
    	   // index reaches 0 and the hour is moved on.
    	   _MinutesView.setCurrentItem(BookingTime.get(Calendar.MINUTE)/5 +1);
    	   // If this moves into next hour we have to increase hour by one.
    	   if (_MinutesView.currentItem() == 0)
    	   {
    		   BookingTime.add(Calendar.HOUR, 1);
    		   _HoursView.setCurrentItem(BookingTime.get(Calendar.HOUR)-1);
    	   }
       }
       else
       {
    	   _MinutesView.setCurrentItem(BookingTime.get(Calendar.MINUTE)/5);
       }
       // Writes the rounded wheel values back so the AM/PM and day wheels are set from the rounded
       // time, not the raw one.
       BookingTime.set(Calendar.HOUR,_HoursView.currentItem() == 11 ? 0 : _HoursView.currentItem() +1);
       BookingTime.set(Calendar.MINUTE, _MinutesView.currentItem()*5);

	   // Calendar.AM is 0 and PM is 1, matching the order of the AM/PM items.
	   _AmPmView.setCurrentItem(BookingTime.get(Calendar.AM_PM));

	   _DayView = (WheelView)findViewById(R.id.day);
      _DayView.setTag(WheelType.DAY);
      _DayView.addChangingListener(this);
      _DayView.addClickingListener(this);
      _DayView.addScrollingListener(this);
	   // The adapter is built from the rounded time, and its selectedIndex places the day wheel on
	   // that date.
	   DayArrayAdapter DayAdapter = new DayArrayAdapter(whenView.getContext(),BookingTime);
	   _DayView.setViewAdapter(DayAdapter);
	   _DayView.setCurrentItem(DayAdapter.selectedIndex());
	} 
	   
	   


@Override
public void onChanged(WheelView wheel, int oldValue, int newValue) {

	WheelType wheelType = (WheelType)wheel.getTag();
	switch (wheelType)
	{
	case HOUR:
		// Crossing between 11 and 12 flips AM/PM.
		if ((newValue == 11 && oldValue == 10)
			|| newValue == 10 && oldValue == 11)
		{
			Calendar BookingTime = Calendar.getInstance();
			BookingTime.setTime(_DraftWhen.time());
			// Reads AM/PM from the wheel rather than the draft, which is only updated when
			// scrolling finishes.
			BookingTime.set(Calendar.AM_PM, _AmPmView.currentItem() == Calendar.PM ? Calendar.AM : Calendar.PM);
			_AmPmView.setCurrentItem(BookingTime.get(Calendar.AM_PM),true);
		}
		break;
	default:
		break;
	}
}

@Override
public void onItemClicked(WheelView wheel, int itemIndex) {
	// Not Implemented
	
}

/**
 * 
 * @param wheel The wheel that is selected
 * This keeps track of the value of the wheels and is translated into a future time.
 */
@Override
public void onScrollingFinished(WheelView wheel) {
	Calendar CurrentTime = Calendar.getInstance();
	// "Now" comes from a fresh BookingWhen so the past-time check and the day offset use the same
	// base.
	CurrentTime.setTime(new BookingWhen().time());
	Calendar BookingTime = Calendar.getInstance();
	// Adding days to a copy of the current time works out month and year correctly.
	Calendar NewCalendar = (Calendar)CurrentTime.clone();
	// Day wheel index is the number of days after today, so index 0 is today.
	NewCalendar.add(Calendar.DATE,_DayView.currentItem());
	BookingTime.set(Calendar.DATE,NewCalendar.get(Calendar.DATE));
	BookingTime.set(Calendar.MONTH, NewCalendar.get(Calendar.MONTH));
	BookingTime.set(Calendar.YEAR,NewCalendar.get(Calendar.YEAR));
	// Index 11 means twelve o'clock, stored in Calendar.HOUR as 0.
	BookingTime.set(Calendar.HOUR, _HoursView.currentItem() == 11 ? 0 : _HoursView.currentItem() +1);
	BookingTime.set(Calendar.MINUTE, _MinutesView.currentItem()*5);
	BookingTime.set(Calendar.AM_PM,_AmPmView.currentItem() == 0 ? Calendar.AM : Calendar.PM);
	
	WheelType wheelType = (WheelType)wheel.getTag();
	// A time in the past (other than from the day wheel) is reset to the current time.
	if (wheelType != WheelType.DAY && (BookingTime.before(CurrentTime)))
	{
		// Start again and set the date to the current time.
		_HoursView.setCurrentItem(CurrentTime.get(Calendar.HOUR)-1,true);
	       if (CurrentTime.get(Calendar.MINUTE) % 5 != 0)
	       {
	    	   _MinutesView.setCurrentItem(CurrentTime.get(Calendar.MINUTE)/5 +1);
	    	   // If this moves into next hour we have to increase hour by one.
	    	   if (_MinutesView.currentItem() == 0)
	    	   {
	    		   // Adds to the Calendar, not the wheel index, so moving past 11:55 also moves
	    		   // AM/PM and the date along.
	    		   CurrentTime.add(Calendar.HOUR, 1);
	    		   _HoursView.setCurrentItem(CurrentTime.get(Calendar.HOUR)-1,true);
	    	   }
	       }
	       else
	       {
	    	   _MinutesView.setCurrentItem(CurrentTime.get(Calendar.MINUTE)/5);
	       }
	       // The draft gets the rounded minute, so a reset time is never earlier than now; for
	       // example 9:42 becomes 9:45.
	       CurrentTime.set(Calendar.MINUTE, _MinutesView.currentItem()*5);
	       _AmPmView.setCurrentItem(CurrentTime.get(Calendar.AM_PM),true);
	       _DayView.setCurrentItem(0, true);
		    _DraftWhen.setTime(CurrentTime.getTime());
	}
	else
	{
	    _DraftWhen.setTime(BookingTime.getTime());
	}
}


@Override
public void onScrollingStarted(WheelView wheel) {
	//Not Implemented	
}


/**
 * This method is invoked when the user taps on a button
 * @param view The view source of the button clicked event
 */
@Override
public void onClick(View view)
{
    String buttonName = (String)view.getTag();
    if (DONE.equals(buttonName))
    {
	      	handleOnDoneClicked();
    }
    else if  (NOW.equals(buttonName))
    {
    	handleOnNowClicked();
    }
}

/**
 * This method handles the Now button from the button panel
 */
private void handleOnNowClicked()
{
	// Use now value by default
    whenView.onNowSelected();
    // Now goes through onNowSelected and does not return the draft, so the wheel values are
    // dropped.
    dismiss();
    
}

/**
 * This method handles the Done button from the button panel
 */
private void handleOnDoneClicked()
{
    // Passes the same draft instance that the wheels have been changing, not a copy.
    whenView.onDateTimeSelected(_DraftWhen);
    dismiss();
}


}
