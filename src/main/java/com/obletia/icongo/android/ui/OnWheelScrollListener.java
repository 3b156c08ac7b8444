package com.obletia.icongo.android.ui;

/**
 * 
 * 滚轮滚动监听器
 * 
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始的时候
     * 
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动停止的时候.
     * 
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
