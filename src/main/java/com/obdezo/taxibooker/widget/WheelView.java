/*
 * Touch events go to a GestureDetector: drags call doScroll directly, while flings and animated
 * setCurrentItem calls start the Scroller, and computeScroll turns its positions into doScroll
 * deltas on each frame. doScroll keeps _ScrollingOffset under one item height and moves
 * _CurrentItem one step for each item passed, telling change listeners every time. Once the
 * Scroller stops and the finger is up, computeScroll animates a snap to the nearest item, and only
 * then reports the scroll finished. onMeasure and onDraw rebuild the item views around
 * _CurrentItem, and layoutItems takes _ItemHeight from the first item; until that height is known,
 * scrolling, taps and animations do nothing.
 */
package com.obdezo.taxibooker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obdezo.taxibooker.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel that shows the adapter's items around the current one and scrolls by touch
 * and fling. The item views live in a detached LinearLayout that is drawn shifted by the scroll
 * offset; views leaving the visible range go to WheelRecycle for reuse.
 */
public class WheelView extends View {

    // 无法从高度推算时的可见Item数量
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Duration in milliseconds of animated moves and of the snap to the nearest item.
     */
    private static final int SCROLL_DURATION = 400;

    private WheelViewAdapter _Adapter;
    private boolean _Cyclic;
    /**
     * Kept within 0 to itemsCount() - 1 by wrap and by the clamp in setViewAdapter.
     */
    private int _CurrentItem;

    private LinearLayout _ItemsLayout;
    // _ItemsLayout中第一个Item的索引
    private int _FirstItem;
    /**
     * Measured height of the first item view; it stays 0 until the first layout, and every
     * position calculation uses this single height for all items.
     */
    private int _ItemHeight;
    private WheelRecycle _Recycle = new WheelRecycle(this);

    // Pixels the items are shifted down from their rest position; less than one item either way.
    private int _ScrollingOffset;
    /**
     * Fraction of a pixel of dragging not yet applied; it is reset on every touch down.
     */
    private float _DragRemainder;
    /**
     * Scroller position already applied; each fling or startScroll begins at 0, so this is reset
     * with it and only the difference reaches doScroll.
     */
    private int _LastScrollY;
    /**
     * Set by the first drag, fling or animation and cleared only when computeScroll finishes, so
     * each scroll gives listeners exactly one started and one finished call.
     */
    private boolean _Scrolling;
    /**
     * True while a finger is down; computeScroll then does nothing, so the snap waits for the
     * release.
     */
    private boolean _Dragging;
    private Scroller _Scroller;
    private GestureDetector _GestureDetector;

    // 当前Item的背景条
    private Paint _CenterPaint = new Paint();

    private List<OnWheelChangedListener> _ChangingListeners = new LinkedList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> _ScrollingListeners = new LinkedList<OnWheelScrollListener>();
    private List<OnWheelClickedListener> _ClickingListeners = new LinkedList<OnWheelClickedListener>();

    public WheelView(Context context)
    {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        _ItemsLayout = new LinearLayout(context);
        _ItemsLayout.setOrientation(LinearLayout.VERTICAL);
        _Scroller = new Scroller(context);
        _CenterPaint.setColor(0x30000000);
        _GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Stops a running fling or animation so the touch takes over; returning true lets
                // the detector go on to report scrolls and flings.
                _Scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                startScrolling();
                // Keeps the fractions so slow drags still move.
                _DragRemainder -= distanceY;
                // The cast truncates toward zero, so three moves of 0.4 pixels give deltas 0, 0
                // and 1 and leave 0.2.
                int Delta = (int)_DragRemainder;
                _DragRemainder -= Delta;
                doScroll(Delta);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                startScrolling();
                _LastScrollY = 0;
                // Starts at 0 with an unbounded vertical range, so the fling runs until its speed
                // dies out; a downward fling shows earlier items.
                _Scroller.fling(0, 0, 0, (int)velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                if (_ItemHeight > 0)
                {
                    // With height 300, item height 50 and offset 0, a tap at y 260 gives 110
                    // pixels below centre, which rounds to 2 items, so current + 2 is reported.
                    int Distance = (int)e.getY() - getHeight() / 2 - _ScrollingOffset;
                    int Index = _CurrentItem + Math.round((float)Distance / _ItemHeight);
                    // On a non-cyclic wheel, taps on the empty slots past the ends are ignored.
                    if (isValidItemIndex(Index))
                    {
                        for (OnWheelClickedListener Listener : _ClickingListeners)
                        {
                            Listener.onItemClicked(WheelView.this, wrap(Index));
                        }
                    }
                }
                return true;
            }
        });
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        _ChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener)
    {
        _ScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener)
    {
        _ClickingListeners.add(listener);
    }

    public WheelViewAdapter viewAdapter()
    {
        return _Adapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter)
    {
        _Adapter = adapter;
        if (_Adapter != null && _CurrentItem >= _Adapter.itemsCount())
        {
            // With 10 items and current item 12, the new adapter's 4 items make it 3; an empty
            // adapter gives 0.
            _CurrentItem = Math.max(0, _Adapter.itemsCount() - 1);
        }
        // Drops views built by the old adapter so none of them are reused.
        resetItems();
    }

    public boolean isCyclic()
    {
        return _Cyclic;
    }

    /**
     * A cyclic wheel follows its last item with the first, and wraps out-of-range items set on it.
     */
    public void setCyclic(boolean cyclic)
    {
        _Cyclic = cyclic;
        resetItems();
    }

    public int currentItem()
    {
        return _CurrentItem;
    }

    public void setCurrentItem(int index)
    {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. Animated, the wheel
     * scrolls there (the short way round when cyclic), reporting each item it passes.
     */
    public void setCurrentItem(int index, boolean animated)
    {
        if (_Adapter == null || _Adapter.itemsCount() == 0 || !isValidItemIndex(index))
        {
            return;
        }
        index = wrap(index);
        if (index == _CurrentItem)
        {
            return;
        }

        if (animated && _ItemHeight > 0)
        {
            int Count = _Adapter.itemsCount();
            int Items = index - _CurrentItem;
            if (_Cyclic && Math.abs(Items) > Count / 2)
            {
                // With 10 items, moving from 1 to 9 gives 8, which becomes -2, so the wheel runs
                // backward through 0 to 9.
                Items += Items > 0 ? -Count : Count;
            }
            startScrolling();
            _LastScrollY = 0;
            // Scrolling down by n item heights moves n items earlier, hence the minus sign;
            // subtracting the current offset makes the wheel land exactly on the item with no
            // remainder.
            _Scroller.startScroll(0, 0, 0, -Items * _ItemHeight - _ScrollingOffset, SCROLL_DURATION);
        }
        else
        {
            // Also taken when animation is asked for before the first layout, because without an
            // item height no distance can be scrolled.
            _Scroller.forceFinished(true);
            _ScrollingOffset = 0;
            changeItem(index);
        }
        invalidate();
    }

    private boolean isValidItemIndex(int index)
    {
        // On a cyclic wheel every index is valid as long as the adapter has items.
        return _Adapter != null && _Adapter.itemsCount() > 0 && (_Cyclic || (index >= 0 && index < _Adapter.itemsCount()));
    }

    private int wrap(int index)
    {
        int Count = _Adapter.itemsCount();
        // Adding Count before the second modulo makes negatives wrap upward: with 10 items, -1
        // gives 9 and 23 gives 3. Count is never 0 here, because every caller checks first.
        return (index % Count + Count) % Count;
    }

    private void changeItem(int index)
    {
        int Old = _CurrentItem;
        _CurrentItem = index;
        for (OnWheelChangedListener Listener : _ChangingListeners)
        {
            // Called once for each item passed, so a long scroll reports every step on the way.
            Listener.onChanged(this, Old, index);
        }
    }

    private void startScrolling()
    {
        if (!_Scrolling)
        {
            _Scrolling = true;
            for (OnWheelScrollListener Listener : _ScrollingListeners)
            {
                Listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Shifts the items by delta pixels, moving the current item one step per item height passed.
     */
    private void doScroll(int delta)
    {
        if (_ItemHeight == 0 || _Adapter == null || _Adapter.itemsCount() == 0)
        {
            return;
        }
        int Count = _Adapter.itemsCount();
        _ScrollingOffset += delta;
        // Integer division truncates toward zero, so the remainder keeps the offset's sign: with
        // item height 50, offset 30 plus delta 45 leaves one item and offset 25, and 0 minus 130
        // leaves -2 items and offset -30.
        int Items = _ScrollingOffset / _ItemHeight;
        _ScrollingOffset -= Items * _ItemHeight;

        // A positive count means the items moved down, bringing earlier items to the centre, so
        // the current index decreases.
        for (int Step = Items > 0 ? 1 : -1; Items != 0; Items -= Step)
        {
            int Next = _CurrentItem - Step;
            if (!_Cyclic && (Next < 0 || Next >= Count))
            {
                // Items stays non-zero after this break, which the check below uses to stop the
                // wheel.
                break;
            }
            changeItem(wrap(Next));
        }
        // A non-cyclic wheel stops at its ends.
        if (!_Cyclic && ((_CurrentItem == 0 && _ScrollingOffset > 0) || (_CurrentItem == Count - 1 && _ScrollingOffset < 0) || Items != 0))
        {
            // Dropping the offset pins the end item at the centre, and stopping the Scroller ends
            // any fling that pushed past it.
            _ScrollingOffset = 0;
            _Scroller.forceFinished(true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled() || _Adapter == null)
        {
            // The event is still consumed so no other view gets the gesture.
            return true;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _Dragging = true;
                _DragRemainder = 0;
                if (getParent() != null)
                {
                    // Keeps a scrolling parent from taking over vertical drags on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing this lets computeScroll run the fling or snap on the next frame.
                _Dragging = false;
                break;
        }
        _GestureDetector.onTouchEvent(event);
        // The redraw makes the framework call computeScroll, which keeps a fling or snap advancing
        // frame by frame.
        invalidate();
        return true;
    }

    /**
     * Runs the fling or animation, then snaps to the nearest item and reports the end of the
     * scroll.
     */
    @Override
    public void computeScroll()
    {
        if (!_Scrolling || _Dragging)
        {
            return;
        }
        if (_Scroller.computeScrollOffset())
        {
            int Y = _Scroller.getCurrY();
            int Delta = Y - _LastScrollY;
            _LastScrollY = Y;
            // doScroll may stop the Scroller at a non-cyclic end, and then the next frame goes
            // straight to the snap.
            doScroll(Delta);
        }
        else if (_ScrollingOffset != 0)
        {
            int Delta = -_ScrollingOffset;
            if (Math.abs(_ScrollingOffset) > _ItemHeight / 2)
            {
                // With item height 50, offset 30 is past half, so the delta is 20 and the wheel
                // moves to the previous item; offset 10 gives -10 and returns to the same item,
                // and offset -30 gives -20 and moves to the next item.
                Delta = _ScrollingOffset > 0 ? _ItemHeight - _ScrollingOffset : -_ItemHeight - _ScrollingOffset;
            }
            _LastScrollY = 0;
            _Scroller.startScroll(0, 0, 0, Delta, SCROLL_DURATION);
            invalidate();
        }
        else
        {
            // Reached only when the Scroller is done and the offset is 0, so listeners hear of the
            // end once the item is settled.
            _Scrolling = false;
            for (OnWheelScrollListener Listener : _ScrollingListeners)
            {
                Listener.onScrollingFinished(this);
            }
        }
    }

    private void resetItems()
    {
        // Clears recycled views too, so views from the old adapter or mode are not handed out
        // again; requestLayout leads to a new measure, which rebuilds the items.
        _Recycle.clearAll();
        _ItemsLayout.removeAllViews();
        _ScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Fills _ItemsLayout with the items around the current one.
     * @return true when views were added or removed
     */
    private boolean buildItems()
    {
        // With height 300 and item height 50, half is 4, so nine positions from current - 4 are
        // kept, one spare on each side beyond what is visible for the offset; before layout the
        // spread falls back to 3 on each side.
        int Half = _ItemHeight > 0 && getHeight() > 0 ? getHeight() / (2 * _ItemHeight) + 1 : VISIBLE_ITEMS / 2 + 1;
        ItemsRange Range = new ItemsRange(_CurrentItem - Half, 2 * Half + 1);
        int OldCount = _ItemsLayout.getChildCount();

        _FirstItem = _Recycle.recycleItems(_ItemsLayout, _FirstItem, Range);
        // Only a change in child count counts as a change here; the loops below add to it.
        boolean Changed = _ItemsLayout.getChildCount() != OldCount;
        if (_ItemsLayout.getChildCount() == 0)
        {
            // An empty layout restarts at the first position of the range, so the second loop
            // fills the whole range forward.
            _FirstItem = Range.first();
        }
        for (; _FirstItem > Range.first(); Changed = true)
        {
            // Inserting at 0 keeps the children in index order while the first index steps down.
            _ItemsLayout.addView(itemView(--_FirstItem), 0);
        }
        // Appends after the last child until the end of the range is reached.
        for (int I = _FirstItem + _ItemsLayout.getChildCount(); I <= Range.last(); I++, Changed = true)
        {
            _ItemsLayout.addView(itemView(I));
        }
        return Changed;
    }

    private View itemView(int index)
    {
        if (!isValidItemIndex(index))
        {
            // A non-cyclic wheel shows placeholders for positions past its ends, so the current
            // item can still sit in the middle.
            return _Adapter.getEmptyItem(_Recycle.emptyItem(), _ItemsLayout);
        }
        // The recycler's view is passed as convertView so the adapter can reuse it instead of
        // inflating a new one.
        return _Adapter.getItem(wrap(index), _Recycle.item(), _ItemsLayout);
    }

    private void layoutItems(int width)
    {
        // The width is fixed to the space inside the padding and the height is left unspecified,
        // so the layout takes the full natural height of all its items.
        _ItemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        _ItemsLayout.layout(0, 0, _ItemsLayout.getMeasuredWidth(), _ItemsLayout.getMeasuredHeight());
        if (_ItemsLayout.getChildCount() > 0)
        {
            _ItemHeight = _ItemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int Padding = getPaddingLeft() + getPaddingRight();
        int Width = MeasureSpec.getSize(widthMeasureSpec);
        int Height = MeasureSpec.getSize(heightMeasureSpec);

        if (_Adapter != null && _Adapter.itemsCount() > 0)
        {
            // Items are built before measuring so the first child can supply the item height; on
            // the first pass that height is still 0.
            buildItems();
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
            {
                _ItemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int Wanted = _ItemsLayout.getMeasuredWidth() + Padding;
                // For a wrap-content width, the widest item plus padding is used, capped by the
                // offered size under AT_MOST.
                Width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(Width, Wanted) : Wanted;
            }
            layoutItems(Width);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            // Five item heights plus padding; with no adapter the height is 0, leaving only the
            // padding.
            int Wanted = _ItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
            Height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(Height, Wanted) : Wanted;
        }
        setMeasuredDimension(Width, Height);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_Adapter == null || _Adapter.itemsCount() == 0)
        {
            return;
        }
        // Lays out again when children changed or the layout was never laid out, which its zero
        // width shows.
        if (buildItems() || _ItemsLayout.getWidth() == 0)
        {
            layoutItems(getWidth());
        }

        // Puts the current item's centre on the wheel's centre, shifted by the scroll offset.
        int Top = (_CurrentItem - _FirstItem) * _ItemHeight + (_ItemHeight - getHeight()) / 2;
        canvas.save();
        // With current item 5, first item 1, item height 50 and view height 300, Top is 4 * 50 +
        // (50 - 300) / 2 = 75, so the current item's top lands at 125 and its centre at 150; a
        // positive offset then pushes everything down.
        canvas.translate(getPaddingLeft(), -Top + _ScrollingOffset);
        _ItemsLayout.draw(canvas);
        canvas.restore();

        int Center = getHeight() / 2;
        // Drawn after the items, so the band lies over the centre item, one item height tall and
        // as wide as the view.
        canvas.drawRect(0, Center - _ItemHeight / 2, getWidth(), Center + _ItemHeight / 2, _CenterPaint);
    }
}
