package com.obdezo.taxibooker.widget;

/**
 * 滚轮拖动的监听
 */
public interface OnWheelScrollListener {
    /**
     * 当滚动开始时被调用
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 当滚动结束时被调用
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
