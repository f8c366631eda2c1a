/*
 * Offers thirty days starting today, labelled with weekday, day and month in the device locale,
 * and finds the position of a given day. Every label and lookup recomputes its date from the
 * current clock, so the items follow the date if it changes while the wheel is shown.
 */
package com.obdezo.taxibooker.widget.adapters;

import android.content.Context;

import com.obdezo.taxibooker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day wheel items: item i is today plus i days.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {

    // 可选的天数
    private static final int DAYS_COUNT = 30;

    private Calendar _Selected;

    private SimpleDateFormat _Format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());

    /**
     * @param selected the day that selectedIndex() looks for
     */
    public DayArrayAdapter(Context context, Calendar selected)
    {
        super(context);
        _Selected = selected;
        setItemResource(R.layout.wheel_text_item);
        setItemTextResource(R.id.text);
    }

    @Override
    public int itemsCount()
    {
        return DAYS_COUNT;
    }

    @Override
    protected CharSequence getItemText(int index)
    {
        return _Format.format(day(index).getTime());
    }

    /**
     * @return the item of the day given to the constructor, or 0 when it is not among the items
     */
    public int selectedIndex()
    {
        for (int I = 0; I < DAYS_COUNT; I++)
        {
            Calendar Day = day(I);
            // Only the year and day of year are compared, so the time of day in _Selected does not
            // matter.
            if (Day.get(Calendar.YEAR) == _Selected.get(Calendar.YEAR) && Day.get(Calendar.DAY_OF_YEAR) == _Selected.get(Calendar.DAY_OF_YEAR))
            {
                return I;
            }
        }
        // A day before today or beyond the thirty falls back to today's item.
        return 0;
    }

    private Calendar day(int index)
    {
        Calendar Day = Calendar.getInstance();
        // add carries over month and year ends, so indexes near the end of a month give days of
        // the next month.
        Day.add(Calendar.DAY_OF_YEAR, index);
        return Day;
    }
}
