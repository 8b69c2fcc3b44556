package com.zalraren.imnews.mbcnews.view.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip that follows its pager: the tab of the current page is selected and so scrolled into
 * view.
 */
public class ScrollTabLayout extends TabLayout {

    public ScrollTabLayout(Context context) {
        super(context);
    }

    public ScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachViewPager(ViewPager viewPager) {
        Tab tab = getTabAt(viewPager.getCurrentItem());
        if (tab != null && !tab.isSelected()) tab.select();
    }
}
