/*
 * Calls the "IMNewsApp" bridge of a detail page directly, as the page's script would. It checks
 * the intents the bridge starts on the DetailActivity, the cookies it clears and the refresh flag
 * it sets on the detail fragment. The activity and bridge come from DetailActivityTest helpers for
 * an article address and page index 0.
 */
package com.zalraren.imnews.mbcnews.utils.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page bridge "IMNewsApp" of a detail page, called as the page's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewInterfaceTest {
    private DetailActivity activity;
    private CustomWebViewInterface bridge;

    @Before
    public void setUp() {
        activity = DetailActivityTest.open("http://127.0.0.1/article/1.html", 0);
        bridge = DetailActivityTest.bridge(DetailActivityTest.page(activity, 0));
    }

    @After
    public void tearDown() {
        AppState.reset();
    }

    private Intent started() {
        // Gives null when nothing was started, which otherSchemesAreIgnored relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageReportsByMailAndPhoneAndOpensTheBrowser() {
        // Each call starts one intent and started() takes them in order: SENDTO for mailto, DIAL
        // for tel, and a browsable VIEW for https.
        bridge.reportByEmail("mailto:report@127.0.0.1");
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:report@127.0.0.1", mail.getDataString());
        bridge.reportByTel("tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        bridge.requestInternetBrowser("https://127.0.0.1/article/1.html");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://127.0.0.1/article/1.html", browser.getDataString());
    }

    @Test
    public void otherSchemesAreIgnored() {
        // Each address has the wrong scheme for its method, or no scheme, and none of the five
        // calls may start anything.
        bridge.reportByEmail("tel:0212345678");
        bridge.reportByTel("mailto:report@127.0.0.1");
        bridge.requestInternetBrowser("intent://send#Intent;scheme=kakaolink;end");
        bridge.requestInternetBrowser("file:///data/data/secret");
        bridge.requestInternetBrowser("no scheme");
        assertNull(started());
    }

    @Test
    public void logoutClearsCookiesAndSwitchesReachTheScreen() {
        CookieManager.getInstance().setCookie("https://127.0.0.1", "session=1");
        bridge.setLogout(true);
        assertNull(CookieManager.getInstance().getCookie("https://127.0.0.1"));
        // The switch is asserted without idling the looper, so it must reach
        // detailFragment.refreshEnabled straight away.
        bridge.setEnablePullToRefresh(false);
        assertFalse(activity.detailFragment.refreshEnabled);
        bridge.setEnablePullToRefresh(true);
        assertTrue(activity.detailFragment.refreshEnabled);
    }
}
