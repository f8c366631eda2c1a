/*
 * Turns each index into text through getItemText and puts that text into an item view that is
 * either freshly inflated or recycled; subclasses supply only itemsCount and getItemText. The text
 * view is looked up again on every call, because a recycled view arrives as is. Empty items come
 * from the same layout, hidden, so they stay as tall as real items.
 */
package com.obdezo.taxibooker.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base for adapters whose items are text, inflated from an item layout. The item resource must
 * be set before the wheel asks for views.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context _Context;

    private LayoutInflater _Inflater;

    // 项目布局
    private int _ItemResource;

    // 项目布局中显示文字的TextView, 0 表示整个布局就是TextView
    private int _ItemTextResource;

    protected AbstractWheelTextAdapter(Context context)
    {
        _Context = context;
        _Inflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResource)
    {
        _ItemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource)
    {
        _ItemTextResource = itemTextResource;
    }

    /**
     * @param index item index
     * @return the text shown for the item
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent)
    {
        // Passing the parent with attachToRoot false gives the view the parent's layout parameters
        // without adding it; the wheel adds it itself.
        View Item = convertView != null ? convertView : _Inflater.inflate(_ItemResource, parent, false);
        TextView Text = (TextView)(_ItemTextResource != 0 ? Item.findViewById(_ItemTextResource) : Item);
        // The abstract hook is the only per-item input, so a subclass changes the text without
        // touching views.
        Text.setText(getItemText(index));
        return Item;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent)
    {
        // An invisible item keeps its height but draws nothing.
        View Item = convertView != null ? convertView : _Inflater.inflate(_ItemResource, parent, false);
        Item.setVisibility(View.INVISIBLE);
        return Item;
    }
}
