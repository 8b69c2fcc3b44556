/*
 * Checks where the link-routing WebViewClient of a detail page sends each link, and how it handles
 * offline loads, SSL errors and an OAuth callback. setUp opens a DetailActivity on article 1 of
 * the TestServer, takes page 0's WebView, and reads back the client that the activity installed on
 * it. Each test calls that client's callbacks directly, as the WebView would. It then checks the
 * boolean returned, the URL loaded, the intent started or the dialog tagged "news_dialog".
 * tearDown stops the server and resets the process-wide singletons so the next test starts clean.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.dialog.CustomDialog;
import app.player.notification.PlaybackConnector;

/** Link routing: the NewsWebViewClient of a detail page, asked by the page (shouldOverrideUrlLoading) where a link goes. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebViewClientTest {
    private TestServer server;
    private Application app;
    private DetailActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // The server is created first because the activity is opened on a URL built from its
        // baseUrl.
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        activity = DetailActivityTest.open(server.server.baseUrl() + "/article/1.html", 0);
        webView = DetailActivityTest.page(activity, 0);
        // Reading the client from the shadow gives the exact instance the activity installed, so
        // the tests exercise its real routing.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void tearDown() {
        // Resetting after the server stops also closes the database singleton, which Robolectric
        // would otherwise carry into the next test.
        server.stop();
        AppState.reset();
    }

    /** A tapped link, as the WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        // Main frame, no redirect, with a gesture, GET and no headers, so the client sees an
        // ordinary user tap.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * True means the client took the link over and the WebView must not load it; false means the
     * WebView loads it as usual.
     */
    private boolean click(String url) {
        return client.shouldOverrideUrlLoading(webView, request(url));
    }

    private Intent started() {
        // Each call pops one started intent and returns null when none is left, so consecutive
        // calls see separate starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private CustomDialog dialog() {
        // The dialog is added by a fragment transaction posted to the main looper, so the looper
        // is idled before the lookup, which returns null if nothing was shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("news_dialog");
    }

    @Test
    public void whitelistedLinksOpenAsDetailOthersLoadAsUsual() throws Exception {
        String home = server.server.baseUrl() + "/home.html";
        // With no detail whitelist stored yet, even a server page is left to the WebView.
        assertFalse(click(home));
        // Storing newsview.json under pref_detail_url makes article links count as detail pages,
        // handled in this same WebView.
        app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit()
                .putString("pref_detail_url", Files.readString(server.data.resolve("newsview.json"))).apply();
        String article = server.server.baseUrl() + "/article/2.html";
        assertTrue(click(article));
        // The article is loaded into the current WebView and recorded by the presenter, not opened
        // as a new activity.
        assertEquals(article, shadowOf(webView).getLastLoadedUrl());
        assertEquals(article, activity.presenter.getCurrentUrl());
        assertFalse(click(home));
        assertNull(started());
    }

    @Test
    public void appLinksOpenTheInstalledAppElseTheMarket() {
        String kakao = "intent://send?msg=1#Intent;scheme=kakaolink;package=com.kakao.talk;end";
        // The intent link names its package; with nothing installed that resolves, the client
        // opens that package's market details page.
        assertTrue(click(kakao));
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.kakao.talk", market.getDataString());

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.kakao.talk";
        launcher.activityInfo.name = "com.kakao.talk.Main";
        // Registering a launcher activity for the package makes it resolvable, so the second tap
        // opens the app itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk"), launcher);
        assertTrue(click(kakao));
        Intent opened = started();
        assertEquals("com.kakao.talk", opened.getPackage());
        // The data is rebuilt from the link: its scheme= value replaces intent, and the part after
        // #Intent is dropped, giving the scheme followed by //send?msg=1.
        assertEquals("kakaolink://send?msg=1", opened.getDataString());
    }

    @Test
    public void pdfSocialMailAndPhoneLinksLeaveTheApp() {
        // PDF files and share URLs go to ACTION_VIEW with the URL unchanged.
        for (String url : new String[]{"https://127.0.0.1/files/report.pdf",
                "https://www.facebook.com/sharer/sharer.php?u=x", "https://twitter.com/intent/tweet?url=x"}) {
            assertTrue(click(url));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // A mailto link starts ACTION_SENDTO, and a tel link starts ACTION_DIAL with the same
        // number.
        assertTrue(click("mailto:news@127.0.0.1"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(click("tel:0212345678"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
    }

    @Test
    public void leavingTheOnAirPageUnbindsTheAudio() {
        PlaybackConnector connector = PlaybackConnector.getInstance();
        click(server.server.baseUrl() + "/more/onair/");
        // Tapping toward the on-air page keeps the playback connection bound.
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(connector.connection));
        click(server.server.baseUrl() + "/home.html");
        // Tapping toward any other page unbinds it.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connector.connection));
    }

    @Test
    public void offlineShowsTheNetworkDialogAndStopsTheLoad() {
        // A null active network reads as offline: the tap is taken over so nothing loads, and the
        // network dialog is shown instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(click(server.server.baseUrl() + "/home.html"));
        assertEquals(activity.getString(R.string.error_network_not_connected), dialog().content);
        assertNull(started());
    }

    @Test
    public void sslErrorDialogProceedsOrCancels() {
        // The handler records each call in order, so one list shows which button led to which
        // outcome.
        List<String> calls = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        };
        // The SslError is null here, which shows the dialog does not depend on error details.
        client.onReceivedSslError(webView, handler, null);
        CustomDialog dialog = dialog();
        assertEquals(activity.getString(R.string.webview_sslError_dialog_msg), dialog.content);
        dialog.positiveButton.performClick();
        client.onReceivedSslError(webView, handler, null);
        // dialog() idles again, so this finds the second dialog rather than the first.
        dialog().negativeButton.performClick();
        assertEquals(List.of("proceed", "cancel"), calls);
    }

    @Test
    public void anOAuthCallbackClearsTheHistory() {
        // Finishing an ordinary page leaves the history alone.
        client.onPageFinished(webView, server.server.baseUrl() + "/article/1.html");
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        String callback = server.server.baseUrl() + "/Social/OAuthCallback?code=1";
        // The callback URL itself is loaded normally; the history is cleared only once that page
        // finishes.
        assertFalse(click(callback));
        client.onPageFinished(webView, callback);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }
}
