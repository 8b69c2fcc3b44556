/*
 * Fades the attached view as the app bar it depends on scrolls up, tying the view's alpha to the
 * app bar's position.
 */
package com.zalraren.imnews.mbcnews.utils.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NoticeBehavior extends BaseVerticalBehavior {
    public NoticeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        if(dependency instanceof AppBarLayout) {

            // Works out as alpha = 1 + 4*y/height, and y is zero or negative as the bar collapses.
            // For example, height 200 and y -25 give 1 - 0.5 = 0.5, so the view is fully
            // transparent after a quarter of the bar's height.
            double alpha = (dependency.getY() * 4 / dependency.getHeight());
            alpha = -alpha;
            alpha = 1 - alpha;
            child.setAlpha((float) alpha);

        }

        // Returning true tells the coordinator the child's appearance changed.
        return true;
    }
}
