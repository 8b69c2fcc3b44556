/*
 * Base page-change listener that logs scroll-state and scroll events under the subclass's simple
 * name, leaving onPageSelected to each subclass.
 */
package app.curation.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

public abstract class LoggingPageChangeListener implements  ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(getClass().getSimpleName(), "[onPageScrollStateChanged]");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(getClass().getSimpleName(), "[onPageScrolled]");
    }
}
