/*
 * Calls the WebChromeClient of the app's pages directly and checks the results. In classic mode
 * "A", the report page in MainActivity runs the file chooser. The DetailActivity pages, opened
 * through DetailActivityTest, cover full-screen video, pop-up windows and page permission
 * requests. choose() calls onShowFileChooser with a callback that appends to received, then
 * returns the activity MainActivity started for a result. A result fed back through receiveResult
 * reaches that callback in call order. Denied permissions and page camera requests go through a
 * CustomDialog tagged "news_dialog". ShadowFileChooserParams is registered in @Config so
 * parseResult works without a WebView provider.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.classic.ClassicFragment;
import app.dialog.CustomDialog;

/** File upload from the report page, full-screen video and pop-up windows: the page's WebChromeClient calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenWebChromeClientTest.ShadowFileChooserParams.class)
public class FullscreenWebChromeClientTest {
    /**
     * The camera and storage permissions the chooser path checks; a request must list them in this
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    private TestServer server;
    private Application app;
    /**
     * One entry per chooser callback, in the order of choose() calls; JUnit makes a new instance
     * per test, so it starts empty.
     */
    private final List<Uri[]> received = new ArrayList<>();

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        String base = server.server.baseUrl();
        // Mode "A" makes fragments[1] the ClassicFragment that choose() casts to; the pages point
        // at the TestServer.
        app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit().putString("pref_ui_mode", "A")
                .putString("Home", base + "/home.html").putString("Report", base + "/report.html")
                .putString("PushList", base + "/pushlist.html").apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The report page's file input asks its chrome client for files; returns what main started for a result. */
    private ShadowActivity.IntentForResult choose(MainActivity main) {
        WebView report = ((ClassicFragment) main.fragments[1]).webView;
        // received::add serves as the ValueCallback, and the params argument is null.
        shadowOf(report).getWebChromeClient().onShowFileChooser(report, received::add, null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void chosenFilesGoBackToTheReportPage() {
        // Both permissions are granted up front, so the chooser starts without a permission
        // request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = main();
        ShadowActivity.IntentForResult chooser = choose(main);
        assertEquals(3000, chooser.requestCode);
        // The chooser wraps an ACTION_PICK intent and offers image and video capture as initial
        // intents, in that order.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Parcelable[] options = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) options[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, ((Intent) options[1]).getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo output is a FileProvider content uri under "files/", ending in the created
        // file's name.
        assertEquals("content://com.zalraren.imnews.mbcnews.fileprovider/files/" + photo.getLastPathSegment(), photo.toString());

        Uri a = Uri.parse("content://media/external/images/media/1"), b = Uri.parse("content://media/external/images/media/2");
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        // A result with clip data delivers every item, in order: [a, b].
        assertArrayEquals(new Uri[]{a, b}, received.get(0));
        shadowOf(main).receiveResult(choose(main).intent, Activity.RESULT_OK, new Intent().setData(b));
        assertArrayEquals(new Uri[]{b}, received.get(1));
        // A cancelled result delivers null to the page.
        shadowOf(main).receiveResult(choose(main).intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
    }

    @Test
    public void aDeniedPermissionShowsTheSettingsDialogAndAnEmptyResult() {
        // Only storage is granted, so choosing requests both permissions.
        shadowOf(app).grantPermissions(PERMISSIONS[1]);
        MainActivity main = main();
        choose(main);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // A denied camera permission answers the page with an empty array rather than null.
        assertEquals(0, received.get(0).length);
        CustomDialog dialog = (CustomDialog) main.getSupportFragmentManager().findFragmentByTag("news_dialog");
        assertEquals(main.getString(R.string.report_permission_message), dialog.content);
        dialog.positiveButton.performClick();
        // The dialog's confirm opens the app's details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        DetailActivity activity = DetailActivityTest.open(server.server.baseUrl() + "/article/1.html", 0);
        // Portrait is requested first so the test can check it is restored after the video ends.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebChromeClient chrome = shadowOf(DetailActivityTest.page(activity, 0)).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        List<String> hidden = new ArrayList<>();
        chrome.onShowCustomView(video, () -> hidden.add("hidden"));
        // The video is wrapped in a container added to the decor view, so its grandparent is the
        // decor.
        assertSame(decor, video.getParent().getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Landscape is set while the video is up; hiding must still return to the portrait saved
        // before.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        chrome.onHideCustomView();
        assertNull(((View) video.getParent()).getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // onHideCustomView also calls the page's hide callback exactly once.
        assertEquals(List.of("hidden"), hidden);
    }

    @Test
    public void aPopUpsPlayLinkOpensDetailOthersOpenOutside() {
        DetailActivity activity = DetailActivityTest.open(server.server.baseUrl() + "/article/1.html", 0);
        WebView webView = DetailActivityTest.page(activity, 0);
        // The transport travels in a Message on the main looper; onCreateWindow returns true and
        // puts the new WebView into it.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView popup = transport.getWebView();
        String play = "https://imnews.zalraren.com/page/play_popup?id=1";
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, NewsWebViewClientTest.request(play));
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(play, detail.intent.getStringExtra("extra_detail_url"));
        // A play_popup link opens DetailActivity for result code 101, carrying the URL in
        // "extra_detail_url".
        assertEquals(101, detail.requestCode);

        String other = "https://127.0.0.1/event";
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, NewsWebViewClientTest.request(other));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        // Any other pop-up link leaves the app through ACTION_VIEW.
        assertEquals(other, outside.getDataString());
    }

    @Test
    public void aPagesCameraRequestWaitsForTheUsersAnswerAndInsecureScriptsStayBlocked() {
        DetailActivity activity = DetailActivityTest.open(server.server.baseUrl() + "/article/1.html", 0);
        WebView page = DetailActivityTest.page(activity, 0);
        // The page loads mixed content in compatibility mode.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());

        List<String> answers = new ArrayList<>();
        // Records each answer so the test can check both the order and what was granted.
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://127.0.0.1/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        // The first pass denies through the negative button and the second grants through the
        // positive one; each dialog names the request's host first.
        for (boolean allow : new boolean[]{false, true}) {
            shadowOf(page).getWebChromeClient().onPermissionRequest(request);
            shadowOf(Looper.getMainLooper()).idle();
            CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("news_dialog");
            assertTrue(dialog.content.startsWith("127.0.0.1 "));
            (allow ? dialog.positiveButton : dialog.negativeButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("deny", "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    /** Robolectric has no WebView provider: answers parseResult as the provider does, with the one data uri of an OK result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns a one-element array only for RESULT_OK with a data uri; any other result,
            // including a null intent, gives null.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }
}
