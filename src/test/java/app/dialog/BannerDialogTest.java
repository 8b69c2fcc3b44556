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

import java.time.Instant;

import app.curation.ui.CurationFragment;
import app.main.MainPresenter;

/** The front banner: BannerDialog as MainActivity shows it from the NoticeFront document. */
@RunWith(RobolectricTestRunner.class)
public class BannerDialogTest {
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
        prefs.edit().putString("pref_tutorial", "T").putString("pref_permission", "T").putString("pref_push", "T")
                .putString("Curation", base + "/curation.json").putString("NoticeFront", base + "/notice_front.json")
                .putString("Home", base + "/home.html").putString("ONAir", base + "/onair.json")
                .putString("FlashNews", base + "/flashnews.json").apply();
    }

    @After
    public void stopServer() {
        server.stop();
        AppState.reset();
    }

    private MainActivity launch(String mode) {
        prefs.edit().putString("pref_ui_mode", mode).apply();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private BannerDialog banner(MainActivity activity, int pages) {
        AppState.until(() -> activity.getSupportFragmentManager().findFragmentByTag("BannerDialog") != null);
        BannerDialog banner = (BannerDialog) activity.getSupportFragmentManager().findFragmentByTag("BannerDialog");
        AppState.until(() -> banner.viewPager != null && banner.viewPager.getChildCount() == pages);
        return banner;
    }

    /** Pages to the notice and taps its image (the pager adds the page views in position order). */
    private void tap(BannerDialog banner, int position) {
        banner.viewPager.setCurrentItem(position, false);
        banner.viewPager.getChildAt(position).findViewById(com.zalraren.imnews.mbcnews.R.id.iv_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long bannersShown(MainActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BannerDialog).count();
    }

    @Test
    public void bannerPagesTheNoticesAndATapOnAnOutLinkOpensTheBrowser() {
        MainActivity activity = launch("C");
        BannerDialog banner = banner(activity, 2);
        assertEquals(View.VISIBLE, banner.tabLayout.getVisibility());
        tap(banner, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/article/notice.html", browser.getDataString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BannerDialog"));
    }

    @Test
    public void hideTodayStoresTheSeoulDayAndSkipsTheBannerForThatDay() {
        server.write("notice_front.json", "{\"Data\":[{\"Title\":\"t\",\"Link\":\"" + base + "/article/notice.html\",\"Image\":\"" + base + "/img/banner_1.png\"}]}");
        MainActivity activity = launch("C");
        BannerDialog banner = banner(activity, 1);
        assertEquals(View.GONE, banner.tabLayout.getVisibility());

        long evening = Instant.parse("2024-03-15T20:00:00Z").toEpochMilli();
        banner.calendar.setTimeInMillis(evening);
        banner.checkOffIcon.performClick();
        banner.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/16", prefs.getString("pref_front_banner", ""));

        MainPresenter presenter = (MainPresenter) activity.presenter;
        presenter.calendar.setTimeInMillis(evening);
        presenter.loadFrontBanner();
        presenter.calendar.setTimeInMillis(evening + 24 * 3600 * 1000L);
        presenter.loadFrontBanner();
        banner(activity, 1);
        assertEquals(1, bannersShown(activity));
    }

    @Test
    public void aTapOnANamedCurationSelectsItsTabInCurationMode() {
        MainActivity activity = launch("C");
        CurationFragment home = (CurationFragment) activity.homeFragment;
        AppState.until(() -> home.curations != null && home.viewPager.getAdapter().getCount() == 4);
        tap(banner(activity, 2), 1);
        assertEquals(2, home.viewPager.getCurrentItem());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void classicModeOpensInsideLinksInTheAppAndUntypedLinksInTheBrowser() {
        server.write("notice_front.json", "{\"Data\":["
                + "{\"Link\":\"" + base + "/curation/economy.html\",\"Image\":\"i\",\"LinkType\":\"In Link\",\"CurationText\":\"경제\"},"
                + "{\"Link\":\"" + base + "/article/1.html\",\"Image\":\"i\"}]}");
        MainActivity activity = launch("A");
        tap(banner(activity, 2), 0);
        Intent inside = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), inside.getComponent().getClassName());
        assertEquals(base + "/curation/economy.html", inside.getStringExtra("extra_webview_url"));

        activity.presenter.loadFrontBanner();
        AppState.until(() -> bannersShown(activity) == 1);
        tap(banner(activity, 2), 1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/article/1.html", browser.getDataString());
    }
}
