/*
 * Drives MainActivity under Robolectric against a TestServer and checks the front banner it shows
 * from the "NoticeFront" document. Each test first writes its endpoint URLs and flags into the
 * "mbc_news" preferences, then optionally rewrites a served file, then launches in a UI mode.
 * After launch it waits for the "BannerDialog" fragment and its pager pages. It then pages, taps
 * an image, and checks the started intent, the home tab or the stored day. Teardown restores the
 * JVM time zone, stops the server and resets AppState so no test leaks state into the next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.ui.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import app.curation.ui.CurationFragment;

/** The front banner: BannerDialog as MainActivity shows it from the NoticeFront document. */
@RunWith(RobolectricTestRunner.class)
public class BannerDialogTest {
    /**
     * Rebuilt in startServer before every test; base is the server root that every stored endpoint
     * URL is built from.
     */
    private TestServer server;
    private Application app;
    private SharedPreferences prefs;
    private String base;

    @Before
    public void startServer() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
        base = server.server.baseUrl();
        // The three "T" flags and every endpoint are seeded before any launch, and apply() updates
        // the in-memory preferences at once, so an activity built right after reads them.
        prefs.edit().putString("pref_tutorial", "T").putString("pref_permission", "T").putString("pref_push", "T")
                .putString("Curation", base + "/curation.json").putString("NoticeFront", base + "/notice_front.json")
                .putString("Home", base + "/home.html").putString("ONAir", base + "/onair.json")
                .putString("FlashNews", base + "/flashnews.json").apply();
    }

    @After
    public void stopServer() {
        // Passing null resets the JVM default zone to its original value, undoing the zone the
        // hide-today test sets; without it, later tests in the same JVM would run in the shifted
        // zone.
        TimeZone.setDefault(null);
        server.stop();
        AppState.reset();
    }

    private MainActivity launch(String mode) {
        // The mode has to be stored before the build, because setup() runs the activity through
        // create and resume and the mode is read during that.
        prefs.edit().putString("pref_ui_mode", mode).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BannerDialog banner(MainActivity activity, int pages) {
        // Waits in two steps: first until the dialog is added under its tag, then until its pager
        // holds the caller's expected number of page views, which must match the notice count of
        // the served document.
        AppState.until(() -> activity.getSupportFragmentManager().findFragmentByTag("BannerDialog") != null);
        BannerDialog banner = (BannerDialog) activity.getSupportFragmentManager().findFragmentByTag("BannerDialog");
        AppState.until(() -> banner.viewPager != null && banner.viewPager.getChildCount() == pages);
        return banner;
    }

    /** Pages to the notice and taps its image (the pager adds the page views in position order). */
    private void tap(BannerDialog banner, int position) {
        // Passing false skips the smooth scroll, so the page is current before the click.
        banner.viewPager.setCurrentItem(position, false);
        // getChildAt(position) is only right because the pager adds page views in position order.
        banner.viewPager.getChildAt(position).findViewById(com.zalraren.imnews.mbcnews.R.id.iv_dialog).performClick();
        // Runs the main-looper work the click posted, such as the dismissal and the started
        // intent, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long bannersShown(MainActivity activity) {
        // Counts every BannerDialog in the manager, so a second dialog added by a reload or a
        // recreate shows up as 2.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BannerDialog).count();
    }

    @Test
    public void bannerPagesTheNoticesAndATapOnAnOutLinkOpensTheBrowser() {
        MainActivity activity = launch("C");
        // The default notice document has two notices, so the tab indicator is shown.
        BannerDialog banner = banner(activity, 2);
        assertEquals(View.VISIBLE, banner.tabLayout.getVisibility());
        tap(banner, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/article/notice.html", browser.getDataString());
        // Following a link also dismisses the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BannerDialog"));
    }

    @Test
    public void hideTodayStoresTheSeoulDayAndSkipsTheBannerForThatDay() {
        // One notice only, so the single page hides the tab indicator.
        server.write("notice_front.json", "{\"Data\":[{\"Title\":\"t\",\"Link\":\"" + base + "/article/notice.html\",\"Image\":\"" + base + "/img/banner_1.png\"}]}");
        // A device zone whose date differs from Seoul's now: UTC-12 until Seoul's 20:00, UTC+14 after it.
        ZonedDateTime seoul = ZonedDateTime.now(ZoneId.of("Asia/Seoul"));
        // Example: at Seoul 10:00 on the 15th, UTC-12 is 13:00 on the 14th; at Seoul 21:00 on the
        // 15th, UTC+14 is 02:00 on the 16th. Either way, a device-date key would differ from the
        // Seoul-date key.
        TimeZone.setDefault(TimeZone.getTimeZone(seoul.getHour() < 20 ? "Etc/GMT+12" : "Etc/GMT-14"));
        MainActivity activity = launch("C");
        BannerDialog banner = banner(activity, 1);
        assertEquals(View.GONE, banner.tabLayout.getVisibility());

        // Checks "hide today" and then closes; the idle lets the close's work write the
        // preference.
        banner.checkOffIcon.performClick();
        banner.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MM/dd");
        // The stored key is Seoul's month and day in "MM/dd" form, e.g. "03/15", not the device's
        // date.
        assertEquals(seoul.format(day), prefs.getString("pref_front_banner", ""));

        // With today's key stored, this reload adds no banner; the count of 1 below proves it
        // added none.
        activity.presenter.loadFrontBanner();
        // "00/00" matches no real day, so the next load shows the banner again.
        prefs.edit().putString("pref_front_banner", "00/00").apply();
        activity.presenter.loadFrontBanner();
        banner(activity, 1);
        assertEquals(1, bannersShown(activity));
    }

    @Test
    public void aShownBannerSurvivesTheActivityBeingRecreated() {
        prefs.edit().putString("pref_ui_mode", "C").apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        banner(controller.get(), 2);
        // Recreation restores the shown fragment; the count then checks that the new activity's
        // own load does not add a second one.
        controller.recreate();
        banner(controller.get(), 2);
        assertEquals(1, bannersShown(controller.get()));
    }

    @Test
    public void aTapOnANamedCurationSelectsItsTabInCurationMode() {
        MainActivity activity = launch("C");
        CurationFragment home = (CurationFragment) activity.homeFragment;
        // Waits until the home pager has its four curation tabs, so the tab switch has a target.
        AppState.until(() -> home.curations != null && home.viewPager.getAdapter().getCount() == 4);
        tap(banner(activity, 2), 1);
        // The default document's second notice names a curation; tapping it moves the home pager
        // to index 2 and starts no activity.
        assertEquals(2, home.viewPager.getCurrentItem());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void classicModeOpensInsideLinksInTheAppAndUntypedLinksInTheBrowser() {
        // First notice is typed "In Link" and names a curation; the second has no LinkType.
        server.write("notice_front.json", "{\"Data\":["
                + "{\"Link\":\"" + base + "/curation/economy.html\",\"Image\":\"i\",\"LinkType\":\"In Link\",\"CurationText\":\"경제\"},"
                + "{\"Link\":\"" + base + "/article/1.html\",\"Image\":\"i\"}]}");
        MainActivity activity = launch("A");
        tap(banner(activity, 2), 0);
        Intent inside = shadowOf(app).getNextStartedActivity();
        // In classic mode "A" an inside link opens WebViewActivity with the URL in its extra,
        // instead of switching a tab.
        assertEquals(WebViewActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals(base + "/curation/economy.html", inside.getStringExtra("extra_webview_url"));

        // The tap dismissed the first dialog, so the test loads again and waits until exactly one
        // dialog is back before tapping the untyped notice.
        activity.presenter.loadFrontBanner();
        AppState.until(() -> bannersShown(activity) == 1);
        tap(banner(activity, 2), 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/article/1.html", browser.getDataString());
    }
}
