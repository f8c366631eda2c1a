/*
 * Maps wheel item i to element i of the array given at construction; the array reference is kept,
 * so later changes to its elements show in text produced afterwards.
 */
package com.obdezo.taxibooker.widget.adapters;

import android.content.Context;

/**
 * One item per array element, shown by its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] _Items;

    public ArrayWheelAdapter(Context context, T[] items)
    {
        super(context);
        _Items = items;
    }

    @Override
    public int itemsCount()
    {
        return _Items.length;
    }

    @Override
    protected CharSequence getItemText(int index)
    {
        return _Items[index].toString();
    }
}
