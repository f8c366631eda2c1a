package com.obdezo.taxibooker.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views of a WheelView.
 */
public interface WheelViewAdapter {
    /**
     * @return the number of items
     */
    int itemsCount();

    /**
     * @param index item index, 0 to itemsCount() - 1
     * @param convertView a recycled item view to reuse, or null
     * @param parent the layout the view goes into
     * @return the view showing the item
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * A placeholder view, as tall as an item, for positions past the ends of a non-cyclic wheel.
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
