/*
 * CoordinatorLayout behaviour that accepts a nested scroll only when its axes are exactly
 * vertical, giving subclasses vertical-only scroll handling.
 */
package com.zalraren.imnews.mbcnews.utils.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BaseVerticalBehavior extends CoordinatorLayout.Behavior<View> {

    public BaseVerticalBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Uses equality rather than a bit test, so an axes value that also includes horizontal is
        // refused.
        return (axes == ViewCompat.SCROLL_AXIS_VERTICAL);
    }
}
