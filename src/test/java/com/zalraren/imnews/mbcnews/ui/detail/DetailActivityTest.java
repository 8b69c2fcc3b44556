/*
 * Tests DetailActivity, opened as MainActivity opens it with a URL and a DetailCode, against the
 * test server's articles. The page's side is acted out by hand: loaded fires the web view client's
 * start and finish callbacks, bridge returns the IMNewsApp interface a script would call, and drag
 * feeds a swipe to the pager's touch interception. The tests cover sharing and appending pages,
 * the navigation tabs and the alarm mark, overscroll at both ends, back through a login page, and
 * the bookmark fragment. They also check that the controls are hidden when the keyboard takes up
 * screen height. Each test gets a fresh copy of the server data, and tearDown resets AppState.
 */
package com.zalraren.imnews.mbcnews.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.viewPager.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.detail.webview.DetailWebFragment;

/** Article detail: DetailActivity's pager of article pages; the page's part is played through its client and bridge. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private TestServer server;
    private Application app;
    private SharedPreferences prefs;
    private String first;

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
        first = server.server.baseUrl() + "/article/1.html";
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    /** Opens the detail screen as MainActivity does, with a url and a DetailCode. */
    public static DetailActivity open(String url, int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("extra_detail_url", url).putExtra("extra_detail_code", code);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static WebView page(DetailActivity activity, int position) {
        // Pages are found by a tag holding their position as a string; the web view sits inside
        // that page.
        return activity.detailFragment.viewPager.findViewWithTag(String.valueOf(position)).findViewById(R.id.webView);
    }

    public static CustomWebViewInterface bridge(WebView webView) {
        return (CustomWebViewInterface) shadowOf(webView).getJavascriptInterface("IMNewsApp");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(DetailActivity activity, int item) {
        // Navigation items are clicked by adapter position: 0 to 3 are tabs, 2 is the alarm, and 4
        // shares.
        activity.navigationView.recyclerView.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
    }

    /** The page tells its client it started and finished loading. */
    private static void loaded(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Both callbacks receive the URL the web view last loaded, as a real page load would
        // report it.
        client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }

    private static void drag(CustomViewPager pager, float dx) {
        // A down event at (300, 300) and one move 10 ms later, shifted by dx, with no up. A
        // negative dx pulls toward the next page and a positive dx toward the previous one.
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        pager.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300 + dx, 300, 0));
    }

    @Test
    public void articleSharesItsUrlAndAppendsTheNextPage() {
        DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
        assertEquals(first, shadowOf(page(activity, 0)).getLastLoadedUrl());
        tap(activity, 4);
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose plain text is the article
        // URL.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(first, send.getStringExtra(Intent.EXTRA_TEXT));

        bridge(page(activity, 0)).nextPage("/article/2.html");
        idle();
        activity.detailFragment.viewPager.setCurrentItem(1);
        idle();
        String second = "https://127.0.0.1/article/2.html";
        assertEquals(second, activity.presenter.getCurrentUrl());
        assertEquals(second, shadowOf(page(activity, 1)).getLastLoadedUrl());
        // Page 0 is no longer the last page, so this request adds no entry, as the final URL list
        // shows.
        bridge(page(activity, 0)).nextPage("/article/3.html");
        String third = "http://127.0.0.1:1/article/3.html";
        // A full URL from the last page is appended unchanged.
        bridge(page(activity, 1)).nextPage(third);
        idle();
        assertEquals(List.of(first, second, third), activity.detailFragment.adapter.urls);
    }

    @Test
    public void tabsReturnToMainAtTheirPositionAndAlarmClearsTheMark() {
        // Each tab closes the screen with RESULT_OK and its position in extra_tab_position. Only
        // tab 2, the alarm, clears the new-alarm mark, so the mark is set again before each round.
        for (int tab = 0; tab < 4; tab++) {
            prefs.edit().putString("pref_new_alarm", "T").apply();
            DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
            tap(activity, tab);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(tab, shadowOf(activity).getResultIntent().getIntExtra("extra_tab_position", -1));
            assertEquals(tab == 2 ? "F" : "T", prefs.getString("pref_new_alarm", ""));
        }
        prefs.edit().putString("pref_new_alarm", "T").apply();
        // Opening with the ALARM code selects item 2 and clears the mark right away.
        DetailActivity alarm = open(first, DetailActivity.DetailCode.ALARM.getmCode());
        assertEquals(2, alarm.navigationView.selectedIndex);
        assertEquals("F", prefs.getString("pref_new_alarm", ""));
    }

    @Test
    public void overscrollClosesAndTheLoadedLastPageToasts() {
        DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
        CustomViewPager pager = activity.detailFragment.viewPager;
        // Before the page reports loading, pulling past the only page shows no toast.
        drag(pager, -200);
        assertNull(ShadowToast.getTextOfLatestToast());
        loaded(page(activity, 0));
        drag(pager, -200);
        // Once loaded, the same pull shows the last-page toast but does not close the screen.
        // Pulling the other way from page 0 closes it.
        assertEquals(activity.getString(R.string.detail_last_page), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        drag(pager, 200);
        assertTrue(activity.isFinishing());

        DetailActivity onAir = open(first, DetailActivity.DetailCode.ONAIR.getmCode());
        loaded(page(onAir, 0));
        drag(onAir.detailFragment.viewPager, -200);
        // The toast count stays at the one from the first activity, so an ONAIR detail shows no
        // last-page toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backStepsThroughALoginHistoryElseCloses() {
        DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
        WebView webView = page(activity, 0);
        shadowOf(webView).pushEntryToHistory(first);
        // With a login URL on top of the history, back steps the web view back once instead of
        // closing. The second back closes the screen.
        shadowOf(webView).pushEntryToHistory(server.server.baseUrl() + "/Social/login?returnUrl=article");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarkOpensThePageInDetailWebFragmentWhoseBridgeDisablesRefreshFromItsOwnThread() throws Exception {
        DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
        String bookmark = server.server.baseUrl() + "/article/notice.html";
        // A bookmark replaces the content of fl_main with a DetailWebFragment that loads the
        // bookmark URL.
        bridge(page(activity, 0)).onClickBookMark(bookmark);
        idle();
        DetailWebFragment shown = (DetailWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_main);
        assertEquals(bookmark, shadowOf(shown.webView).getLastLoadedUrl());

        Throwable[] thrown = new Throwable[1];
        // Bridge calls from a page do not come on the main thread, so the call is made on its own
        // thread. Any throwable is kept to be asserted after join, and the main looper is idled so
        // the posted change takes effect.
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge(shown.webView).setEnablePullToRefresh(false);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        assertNull(thrown[0]);
        idle();
        assertFalse(shown.swipeRefresh.isEnabled());
    }

    @Test
    public void keyboardHeightChangesHideAndShowTheControls() {
        DetailActivity activity = open(first, DetailActivity.DetailCode.NORMAL.getmCode());
        // Each keyboard height is subtracted from a 1920-pixel display. Heights 0, 150 and 100
        // keep the navigation and back button visible, while 900 hides them.
        int[] keyboard = {0, 150, 900, 100};
        int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < keyboard.length; i++) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1920 - keyboard[i]);
            // dispatchOnGlobalLayout is not public, so it is called by reflection to run the
            // activity's global layout listener after each display change.
            ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnGlobalLayout");
            assertEquals(expected[i], activity.navigationView.getVisibility());
            assertEquals(expected[i], activity.backButton.getVisibility());
        }
    }
}
