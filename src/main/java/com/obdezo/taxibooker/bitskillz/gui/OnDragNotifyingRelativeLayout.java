/*
 * Relative layout that watches touch events passing to its children and tells a listener when a
 * drag starts and ends, without taking the events away. The dragging flag makes each gesture
 * produce one dragStarted on its first move and one dragFinished on the up that ends it.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class OnDragNotifyingRelativeLayout extends RelativeLayout {
    /**
     * True between the first move and the following up; stops repeated callbacks for every move
     * event.
     */
    private boolean dragging=false;
    private int mTouchSlop;

    private DragStateListener onDragStateListener;

    public OnDragNotifyingRelativeLayout(Context context) {
        super(context);
        setup(context);
    }

    public OnDragNotifyingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public OnDragNotifyingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
    }
    @Override
    public boolean onInterceptTouchEvent (final MotionEvent ev){
        // Any ACTION_MOVE counts as a drag start here, however small the movement.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if(dragging) {
                    dragging = false;
                    if(onDragStateListener!=null){
                        onDragStateListener.dragFinished();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if(!dragging) {
                    dragging=true;
                    if(onDragStateListener!=null){
                        onDragStateListener.dragStarted();
                    }
                }
                break;
        }
        // Returning the base result keeps touch dispatch to the children as it would be without
        // this tracking.
        return super.onInterceptTouchEvent(ev);
    }

    public static interface DragStateListener {
        void dragStarted();
        void dragFinished();
    }

    public DragStateListener getOnDragStateListener() {
        return onDragStateListener;
    }

    public void setOnDragStateListener(DragStateListener onDragStateListener) {
        this.onDragStateListener = onDragStateListener;
    }
}
