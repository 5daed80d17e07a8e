/*
 * A ViewPager that, while mLocked is set, neither intercepts nor handles touches, so they reach
 * the page's own views. toggleLock flips the flag and isLocked reports it.
 */
package com.ralviria.locker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose paging can be locked, so that a zoomed photo can be panned.
 */
public class HackyViewPager extends ViewPager {

    private boolean mLocked;

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Because && short-circuits, a locked pager never passes the event to ViewPager's own
        // handling.
        return !mLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !mLocked && super.onTouchEvent(event);
    }

    public void toggleLock() {
        mLocked = !mLocked;
    }

    public boolean isLocked() {
        return mLocked;
    }
}
