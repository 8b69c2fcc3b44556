/*
 * Robolectric tests that place ClassicFragment in a bare AppCompatActivity and drive its WebView
 * by hand. They push history entries and call the WebViewClient's page callbacks, tap links
 * through shouldOverrideUrlLoading, and call the page's "IMNewsApp" JavaScript interface. setUp
 * starts a TestServer and stores a detail-URL rule with MatchValue "/article/", the links the
 * tests expect to open DetailActivity. tearDown stops the server and resets AppState, so tests
 * share no state.
 */
package app.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

import app.webview.NewsWebViewClientTest;

/** Classic pages: ClassicFragment in a host activity, the test playing the web page. */
@RunWith(RobolectricTestRunner.class)
public class ClassicFragmentTest {
    private TestServer server;
    private Application app;
    private String base;

    @Before
    public void setUp() {
        server = new TestServer();
        // base is the server root; every page address in the tests is built from it.
        base = server.server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory preferences at once, so the fragment created later in the
        // test already sees the rule.
        app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit()
                .putString("pref_detail_url", "{\"Data\":[{\"MatchValue\":\"/article/\"}]}").apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    private ClassicFragment show(String title, String url) {
        // setup() takes the host through create, start and resume. commitNow attaches the fragment
        // synchronously, and idling the main looper runs whatever the attach posted.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ClassicFragment fragment = ClassicFragment.newInstance(title, url);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Plays a page load: the entry joins the history, then the page starts and finishes. */
    private static void pageLoads(ClassicFragment fragment, String url) {
        // The history entry is pushed first, so later canGoBack checks count this page.
        shadowOf(fragment.webView).pushEntryToHistory(url);
        fragment.webView.getWebViewClient().onPageStarted(fragment.webView, url, null);
        // The progress bar must show while the page loads and hide once it finishes.
        assertEquals(View.VISIBLE, fragment.progressBar.getVisibility());
        fragment.webView.getWebViewClient().onPageFinished(fragment.webView, url);
        assertEquals(View.GONE, fragment.progressBar.getVisibility());
    }

    private static boolean tap(WebView view, String url) {
        // A true result means the client handled the link itself instead of letting the WebView
        // load it.
        return view.getWebViewClient().shouldOverrideUrlLoading(view, NewsWebViewClientTest.request(url));
    }

    /** Pulls down as the user would: the layout calls its refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener is read from the private mListener field by reflection and called directly,
        // as a finished pull would call it. If the library renames that field, getDeclaredField
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void alarmPageLoadsWithTheClassicAgentAndOpensWhitelistedLinksAsAlarmDetail() {
        String title = app.getString(R.string.menu_alarm);
        ClassicFragment fragment = show(title, base + "/pushlist.html");
        ShadowWebView web = shadowOf(fragment.webView);
        assertEquals(base + "/pushlist.html", web.getLastLoadedUrl());
        // With the alarm menu title, the page uses a user agent ending in "HybridAndroid" and
        // shows the title bar.
        assertTrue(fragment.webView.getSettings().getUserAgentString().endsWith("HybridAndroid"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_title).getVisibility());
        pageLoads(fragment, base + "/pushlist.html");

        // An /article/ link is handled and opens DetailActivity with the ALARM code, which the
        // home test below never gets.
        assertTrue(tap(fragment.webView, base + "/article/flash.html"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(base + "/article/flash.html", detail.getStringExtra("extra_detail_url"));
        assertEquals(DetailActivity.DetailCode.ALARM.getmCode(), detail.getIntExtra("extra_detail_code", -1));
    }

    @Test
    public void homePageHasNoTitleBarAndOpensWhitelistedLinksAsPlainDetail() {
        // An empty title hides both the title and its divider.
        ClassicFragment fragment = show("", base + "/home.html");
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.tv_title).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.divider).getVisibility());
        pageLoads(fragment, base + "/home.html");

        // A link without /article/ returns false and starts nothing, leaving the WebView to load
        // it. An /article/ link opens DetailActivity with no detail code.
        assertFalse(tap(fragment.webView, base + "/report.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(tap(fragment.webView, base + "/article/1.html"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/article/1.html", detail.getStringExtra("extra_detail_url"));
        assertFalse(detail.hasExtra("extra_detail_code"));
    }

    @Test
    public void pullToRefreshOnlyAtTheTopAndWhileThePageAllowsItAndReloads() throws Exception {
        ClassicFragment fragment = show(app.getString(R.string.menu_report), base + "/report.html");
        pageLoads(fragment, base + "/report.html");
        SwipeRefreshLayout swipe = fragment.swipeLayout;
        CustomWebViewInterface page = (CustomWebViewInterface) shadowOf(fragment.webView).getJavascriptInterface("IMNewsApp");
        // This WebView claims it can always scroll, as a page moved away from the top does.
        WebView scrolled = new WebView(fragment.getActivity()) {
            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }
        };

        // At scroll y 400 on a scrollable view, pull to refresh turns off; back at 0 on the real
        // view, it turns on again.
        fragment.onWebViewScrollChanged(scrolled, 0, 400);
        assertFalse(swipe.isEnabled());
        fragment.onWebViewScrollChanged(fragment.webView, 0, 0);
        assertTrue(swipe.isEnabled());

        // The page switches the gesture off, and the idle runs whatever that call posted to the
        // main thread before the check. While switched off, neither a scroll to 0 nor an
        // overscroll at the top turns it back on.
        page.setEnablePullToRefresh(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
        fragment.onWebViewScrollChanged(fragment.webView, 0, 0);
        fragment.webView.onOverScrolled(0, 0, false, true);
        assertFalse(swipe.isEnabled());
        page.setEnablePullToRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(swipe.isEnabled());

        // One pull gives exactly one reload and ends the refreshing state.
        pullToRefresh(swipe);
        assertEquals(1, shadowOf(fragment.webView).getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void reloadWebViewLoadsANewUrlAsTheNewRootAndOtherwiseReloads() {
        ClassicFragment fragment = show("", base + "/home.html");
        ShadowWebView web = shadowOf(fragment.webView);
        pageLoads(fragment, base + "/home.html");
        pageLoads(fragment, base + "/curation/main.html");
        // Two loads leave two history entries, so canGoBack is true.
        assertTrue(fragment.webView.canGoBack());

        // Empty and null addresses both give a plain reload, for two reloads in all, with the
        // history kept.
        fragment.reloadWebView("");
        fragment.reloadWebView(null);
        assertEquals(2, web.getReloadInvocations());
        assertFalse(web.wasClearHistoryCalled());

        // A new address is loaded, and once that page finishes the history is cleared, so the page
        // becomes the root. canGoBack stays false until another page is loaded.
        fragment.reloadWebView(base + "/pushlist.html");
        assertEquals(base + "/pushlist.html", web.getLastLoadedUrl());
        pageLoads(fragment, base + "/pushlist.html");
        assertTrue(web.wasClearHistoryCalled());
        assertFalse(fragment.webView.canGoBack());
        pageLoads(fragment, base + "/pushlist.html");
        pageLoads(fragment, base + "/article/flash.html");
        assertTrue(fragment.webView.canGoBack());
    }
}
