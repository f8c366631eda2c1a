package com.obdezo.taxibooker.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycle {
    // 空的Item队列
    private List<View> _EmptyItems;

    // 分配Item队列
    private List<View> _Items;

    // 所属的Wheel
    private WheelView _Wheel;

    /**
     * 构造
     * @param wheel 所属的Wheel
     */
    public WheelRecycle(WheelView wheel)
    {
        _Wheel = wheel;
    }

    /**
     * 回收范围外的Item
     * @param items 目前可见的Item
     * @param first 第一次查看的Item
     * @param range 需要保留的Item的Range
     * @return 第一次可见的Item
     */
    public int recycleItems(LinearLayout items, int first, ItemsRange range)
    {
        int index = first;
        for (int I = 0; I < items.getChildCount(); ) {
            if (!range.contains(index))
            {
                recycleView(items.getChildAt(I), index);
                items.removeViewAt(I);
                // Only removals at the front move the first visible index forward. Removals after
                // a kept child leave it unchanged.
                if (I == 0) // first item
                {
                    first++;
                }
            }
            else
            {
                I++; // go to next item
            }
            index++;
        }
        return first;
    }

    /**
     * 从分配的Item队列中获取Item
     * @return Item或者为空
     */
    public View item()
    {
        return cachedView(_Items);
    }

    /**
     * 从空的Item队列中取得一个Item
     * @return Item或者为空
     */
    public View emptyItem()
    {
        return cachedView(_EmptyItems);
    }

    /**
     * 清除所有Item
     */
    public void clearAll()
    {
        // Either queue is still null if nothing has been recycled into it.
        if (_Items != null)
        {
            _Items.clear();
        }
        if (_EmptyItems != null)
        {
            _EmptyItems.clear();
        }
    }

    /**
     * 添加视图到指定的队列
     * @param view 视图
     * @param cache Item队列
     * @return 指定的队列
     */
    private List<View> addView(View view, List<View> cache)
    {
        // The list is created on first use, so callers must store the returned list.
        if (cache == null) {
            cache = new LinkedList<View>();
        }

        cache.add(view);
        return cache;
    }

    /**
     * 回收Item视图
     * @param view 被回收的视图
     * @param index view的Item索引
     */
    private void recycleView(View view, int index)
    {
        int Count = _Wheel.viewAdapter().itemsCount();

        // Positions outside the adapter on a non-cyclic wheel go to a separate empty queue, so
        // item() never returns one of them.
        if ( (index < 0 || index >= Count) && !_Wheel.isCyclic())
        {
            // 范围外且非循环时放入空Item队列
            _EmptyItems = addView(view, _EmptyItems);
        }
        else
        {
            while (index < 0)
            {
                index = Count + index;
            }
            int i = index%Count;

            _Items = addView(view, _Items);
        }
    }

    /**
     * 取得从指定队列获取view
     * @param cache Item的缓存队列
     * @return  Item或者为空
     */
    private View cachedView(List<View> cache)
    {
        // Views are taken from the head in the order recycled. Returns null when the queue is
        // empty or was never created.
        if ( cache != null && cache.size() > 0)
        {
            View view = cache.get(0);
            cache.remove(0);
            return view;
        }
        return null;
    }

}
