/*
 * Tests WebViewActivity as the in-app browser that AppHelper.openLink starts for a link on the
 * TestServer. Robolectric's WebView renders nothing, so pageLoads adds a history entry and calls
 * the activity's WebViewClient as a loading page would. The tests then check the user agent for
 * each UI mode, how close and back step through history, and when pull-to-refresh is allowed.
 */
package com.zalraren.imnews.mbcnews.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


import app.classic.ClassicFragmentTest;
import app.util.AppHelper;

/** In-app browser: AppHelper.openLink starts WebViewActivity; the test plays the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private TestServer server;
    private Application app;
    private String link;

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        link = server.server.baseUrl() + "/update.html";
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    /** Opens an inside link from a screen of the app, then starts the activity it asked for. */
    private WebViewActivity open() {
        AppCompatActivity screen = Robolectric.setupActivity(AppCompatActivity.class);
        AppHelper.openLink(screen, link, false);
        // Under Robolectric, openLink only records the intent; the activity runs only once it is
        // built from that intent below.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        return activity;
    }

    /** Back: the platform's back handling ends in finishAfterTransition (Robolectric's onBackPressed skips it). */
    private static void back(WebViewActivity activity) {
        activity.finishAfterTransition();
    }

    private static void pageLoads(WebViewActivity activity, String url) {
        // The history entry lets getUrl and goBack see the page; the client calls then run the
        // activity's own page-start and page-finish handling.
        shadowOf(activity.webView).pushEntryToHistory(url);
        activity.webView.getWebViewClient().onPageStarted(activity.webView, url, null);
        activity.webView.getWebViewClient().onPageFinished(activity.webView, url);
    }

    @Test
    public void insideLinkOpensTheBrowserWhoseCloseAndBackStepBackThenClose() {
        WebViewActivity activity = open();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(link, web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith("HybridAndroid"));
        pageLoads(activity, link);
        pageLoads(activity, link + "#2");
        pageLoads(activity, link + "#3");

        // History is link, #2, #3. Close on #3 steps back to #2 without finishing, back steps to
        // link, and close with nothing behind it finishes.
        activity.closeButton.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(link + "#2", activity.webView.getUrl());
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals(link, activity.webView.getUrl());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void curationModeUsesTheCurationAgentAndBackClosesAFirstPage() {
        app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit().putString("pref_ui_mode", "C").apply();
        WebViewActivity activity = open();
        // Mode "C" switches the agent suffix to "HybridAndroid.Card". With a single page in
        // history, back finishes at once.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith("HybridAndroid.Card"));
        pageLoads(activity, link);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshOnlyAtTheTopAndWhileThePageAllowsIt() throws Exception {
        WebViewActivity activity = open();
        pageLoads(activity, link);
        SwipeRefreshLayout swipe = activity.swipeLayout;
        CustomWebViewInterface page = (CustomWebViewInterface) shadowOf(activity.webView).getJavascriptInterface("IMNewsApp");
        // This WebView always claims it can scroll. Passed with a scroll y of 400, it reads as a
        // page scrolled down and turns refresh off; the real webView at 0 turns it back on.
        WebView scrolled = new WebView(activity) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };

        activity.onWebViewScrollChanged(scrolled, 0, 400);
        assertFalse(swipe.isEnabled());
        activity.onWebViewScrollChanged(activity.webView, 0, 0);
        assertTrue(swipe.isEnabled());

        // The page's switch wins over the scroll position: while it is off, being at the top does
        // not turn refresh on. Its change lands through the main looper, hence each idle().
        page.setEnablePullToRefresh(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
        activity.onWebViewScrollChanged(activity.webView, 0, 0);
        assertFalse(swipe.isEnabled());
        page.setEnablePullToRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isEnabled());

        // One pull reloads the page once, and the refreshing indicator is off again afterwards.
        ClassicFragmentTest.pullToRefresh(swipe);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }
}
