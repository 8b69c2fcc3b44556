/*
 * Three public flags steer touch handling. When paging is off or the player area is touched, both
 * touch hooks return false, so the pager neither intercepts nor consumes the event and it goes to
 * the page or the parent. Otherwise every event passes through trackOverScroll before the normal
 * ViewPager handling. downX and overScrollReported carry state from one event of a gesture to the
 * next, so at most one overscroll is reported per gesture.
 */
package com.zalraren.imnews.mbcnews.view.viewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swipe paging can be switched off, that leaves touches to the page while a player
 * area is touched, and that reports a drag past its first (true) or last (false) page.
 */
public class CustomViewPager extends ViewPager {

    public interface OnOverScrollListener {
        void onOverScrolled(boolean isOverScrolled);
    }

    public boolean pagingEnabled = true;
    public boolean disableTouchInPlayerArea = false;
    public OnOverScrollListener overScrollListener;
    public float downX;
    public boolean overScrollReported;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setDisableTouchInPlayerArea(boolean disable) {
        this.disableTouchInPlayerArea = disable;
    }

    public void setOnOverScrollListener(OnOverScrollListener listener) {
        this.overScrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets the touch reach the child page.
        if (!pagingEnabled || disableTouchInPlayerArea) return false;
        trackOverScroll(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so the event goes back up to the parent.
        if (!pagingEnabled || disableTouchInPlayerArea) return false;
        trackOverScroll(event);
        return super.onTouchEvent(event);
    }

    public final void trackOverScroll(MotionEvent event) {
        // ACTION_DOWN starts a gesture: it records the start x and re-arms reporting. Without it,
        // a gesture after a reported one would stay silent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            overScrollReported = false;
            return;
        }
        // Only MOVE events are measured, once per gesture, and only when both a listener and an
        // adapter exist.
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || overScrollReported
                || overScrollListener == null || getAdapter() == null) return;
        float dragged = event.getX() - downX;
        // Example with a slop of 8 px: on page 0, down at x=100 and a move to x=109 give dragged 9
        // > 8, so true is reported. On the last page, a move to x=91 gives -dragged 9, so false is
        // reported. A drag of exactly 8 reports nothing. With a single page, both tests apply to
        // page 0.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (getCurrentItem() == 0 && dragged > slop) {
            overScrollReported = true;
            overScrollListener.onOverScrolled(true);
        } else if (getCurrentItem() == getAdapter().getCount() - 1 && -dragged > slop) {
            overScrollReported = true;
            overScrollListener.onOverScrolled(false);
        }
    }
}
