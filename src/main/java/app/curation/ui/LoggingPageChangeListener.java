package app.curation.ui;

import android.util.Log;

import androidx.viewpager.widget.ViewPager;

/**
 * Logs scroll events; subclasses supply onPageSelected.
 */
public abstract class LoggingPageChangeListener implements  ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.d(getClass().getSimpleName(), "[onPageScrollStateChanged]");
    }

    @Override
    public void onPageScrolled(int i, float arg1, int arg2) {
        Log.d(getClass().getSimpleName(), "[onPageScrolled]");
    }
}
