/*
 * Sets up each onboarding screen on its own with Robolectric, clicks through it, and checks the
 * flag it saves in the "mbc_news" preferences and the activity it starts next. The tutorial leads
 * to PermissionActivity, permission leads to ModeActivity, and the mode choice leads to
 * MainActivity. Each screen must be finishing once it has started the next one.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Tutorial, permission notice and mode choice: each confirm saves its flag and moves on. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @After
    public void reset() {
        AppState.reset();
    }

    private static String pref(String key) {
        // Absent keys read as "", so a missing save shows up as a mismatch against "T", "C" or
        // "A".
        return RuntimeEnvironment.getApplication().getSharedPreferences("mbc_news", Context.MODE_PRIVATE).getString(key, "");
    }

    private static void assertStarted(Activity activity, Class<?> target) {
        // Takes the next intent from this activity's shadow, so each call consumes one start.
        assertEquals(target.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void tutorialPagesThroughFourImagesAndConfirmOpensPermission() {
        TutorialActivity activity = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = activity.findViewById(R.id.vp_tutorial);
        View next = activity.findViewById(R.id.tv_next);
        View confirm = activity.findViewById(R.id.tv_confirm);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager has pages 0 to 3. Before each of the three Next clicks, Next shows and Confirm
        // is invisible. After the third click the pager is on 3, the last page, where the two
        // buttons swap.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            assertEquals(View.INVISIBLE, confirm.getVisibility());
            next.performClick();
            // Runs pending main-looper work so the page change is applied before the current item
            // is read.
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        assertEquals("T", pref("pref_tutorial"));
        assertStarted(activity, PermissionActivity.class);
    }

    @Test
    public void permissionConfirmOpensModeChoice() {
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("T", pref("pref_permission"));
        assertStarted(activity, ModeActivity.class);
    }

    @Test
    public void modeChoiceStoresCurationOrClassicAndOpensMain() {
        ModeActivity activity = Robolectric.setupActivity(ModeActivity.class);
        activity.findViewById(R.id.container_curation).performClick();
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("C", pref("pref_ui_mode"));
        assertStarted(activity, MainActivity.class);

        ModeActivity defaultChoice = Robolectric.setupActivity(ModeActivity.class);
        // A fresh screen confirmed with no card clicked stores "A", so "A" is the choice without a
        // click, and clicking container_curation selects "C".
        defaultChoice.findViewById(R.id.tv_confirm).performClick();
        assertEquals("A", pref("pref_ui_mode"));
        assertStarted(defaultChoice, MainActivity.class);
    }
}
