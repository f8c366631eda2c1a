package com.obdezo.taxibooker.widget;

/**
 * Range
 */
public class ItemsRange {
    private int _First;
    private int _Count;

    public ItemsRange()
    {
        this(0, 0);
    }

    public ItemsRange(int first, int count)
    {
        _First = first;
        _Count = count;
    }

    /**
     * 首值
     * @return 首值
     */
    public int first()
    {
        return _First;
    }

    /**
     * 尾值
     * @return 尾值
     */
    public int last()
    {
        // Inclusive end: first 3, count 4 gives last 6.
        return first() + count() - 1;
    }

    /**
     * 数量
     * @return 数量
     */
    public int count()
    {
        return _Count;
    }

    /**
     * 判断索引是否在范围内
     * @param index 索引
     * @return true -范围内
     */
    public boolean contains(int index)
    {
        // Both ends are inclusive. With count 0, last is first - 1, so no index is contained.
        return index >= first() && index <= last();
    }

}
