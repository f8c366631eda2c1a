/*
 * Maps item i to the value min + i * step and formats it. itemsCount is derived from the same
 * range, so every value shown stays between min and max, and a max that is not reached by a whole
 * number of steps is left out.
 */
package com.obdezo.taxibooker.widget.adapters;

import android.content.Context;

/**
 * Items min, min + step, ... up to max, shown with an optional String.format pattern.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int _MinValue;
    private int _MaxValue;
    private int _Step;
    private String _Format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue)
    {
        this(context, minValue, maxValue, 1, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format)
    {
        this(context, minValue, maxValue, 1, format);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format)
    {
        super(context);
        _MinValue = minValue;
        _MaxValue = maxValue;
        _Step = step;
        _Format = format;
    }

    @Override
    public int itemsCount()
    {
        // 0 to 59 in steps of 5 gives 12 items, the last one 55.
        return (_MaxValue - _MinValue) / _Step + 1;
    }

    @Override
    protected CharSequence getItemText(int index)
    {
        // With min 10 and step 5, index 3 shows 25.
        int Value = _MinValue + index * _Step;
        // A pattern such as %02d shows 5 as 05; with no pattern the plain decimal is used.
        return _Format != null ? String.format(_Format, Value) : Integer.toString(Value);
    }
}
