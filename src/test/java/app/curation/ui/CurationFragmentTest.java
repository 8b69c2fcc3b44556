/*
 * Robolectric tests that start MainActivity in curation mode against TestServer and check the
 * curation home fragment. configure writes the preferences, launchMain opens the screen and waits
 * for curations, and store writes curation rows through the app's own disk executor. titles and
 * color read back what the screen shows. Background loads are awaited with AppState.until, and
 * stopServer resets AppState after each test.
 */
package app.curation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import app.curation.local.LocalNewsDataSource;
import app.dialog.CustomDialog;
import app.util.AppHelper;

/** The curation home: CurationFragment in MainActivity (curation mode) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CurationFragmentTest {
    private TestServer server;
    private Application app;

    @Before
    public void startServer() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        configure(app, server);
    }

    @After
    public void stopServer() {
        server.stop();
        AppState.reset();
    }

    /** The preferences a finished start leaves: config addresses, curation mode, push answered; no front banner. */
    public static void configure(Application app, TestServer server) {
        // Written before launch, so the very first banner request already gets the empty Data
        // list.
        server.write("notice_front.json", "{\"Data\":[]}");
        android.content.SharedPreferences.Editor prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE).edit()
                .putString("pref_ui_mode", "C").putString("pref_push", "F").putString("pref_domain", "https://127.0.0.1");
        // Each entry is key:file, and a file without a dot gets ".html". So "Home:home" stores
        // base + "/home.html" under Home, while "Curation:curation.json" stores base +
        // "/curation.json".
        for (String entry : new String[]{"Home:home", "Report:report", "PushList:pushlist", "Curation:curation.json",
                "NoticeFront:notice_front.json", "FlashNews:flashnews.json", "ONAir:onair.json"}) {
            String[] pair = entry.split(":");
            prefs.putString(pair[0], server.server.baseUrl() + "/" + pair[1] + (pair[1].contains(".") ? "" : ".html"));
        }
        prefs.apply();
    }

    /** Opens the main screen and waits for the home page's curations. */
    public static ActivityController<MainActivity> launchMain() {
        // setup() runs create through resume. The curations come from background work, hence the
        // wait that follows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppState.until(() -> home(main.get()).curations != null);
        return main;
    }

    public static CurationFragment home(MainActivity main) {
        return (CurationFragment) main.homeFragment;
    }

    /** Runs work on the app's own disk thread, after the writes already queued there. */
    public static <T> T onDisk(Callable<T> work) throws Exception {
        // Called first so the shared data source, and with it LocalNewsDataSource.instance, exists
        // before its executor is used.
        AppHelper.getDataSource(RuntimeEnvironment.getApplication());
        FutureTask<T> task = new FutureTask<>(work);
        LocalNewsDataSource.instance.appExecutors.diskIO.execute(task);
        // Waits at most 10 seconds. A failure in the work surfaces as ExecutionException, and work
        // that never runs surfaces as TimeoutException.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Stores curations (title, Default, active; comma separated) in that priority order. */
    public static void store(String... rows) throws Exception {
        List<Curation> curations = new ArrayList<>();
        for (String row : rows) {
            // The -1 limit keeps trailing empty fields, so a row ending in a comma gives an empty
            // fourth field and an empty bgcolor. A row with only three fields also gets an empty
            // bgcolor.
            String[] field = row.split(",", -1);
            Curation curation = new Curation();
            curation.title = field[0];
            curation.defaultBool = field[1];
            // Only "true", in any case, parses as true; any other text is false.
            curation.isActive = Boolean.parseBoolean(field[2]);
            curation.bgcolor = field.length > 3 ? field[3] : "";
            curation.link = "about:blank";
            // Priorities run 1, 2, 3 and so on in argument order.
            curation.priority = curations.size() + 1;
            curations.add(curation);
        }
        onDisk(() -> { LocalNewsDataSource.instance.curationsDao.insertAll(curations); return null; });
    }

    /** The titles joined by commas, an image-URL title shown as "img". */
    public static String titles(List<Curation> curations) {
        // Image tabs carry a URL as their title, so they print as "img"; getTitle must not return
        // null here.
        return curations.stream().map(c -> c.getTitle().startsWith("http") ? "img" : c.getTitle()).collect(Collectors.joining(","));
    }

    private static int color(CurationFragment home) {
        // The toolbar background must be a ColorDrawable, or the cast throws ClassCastException.
        return ((ColorDrawable) home.collapsingToolbar.getBackground()).getColor();
    }

    @Test
    public void homeShowsCurationTabsColouredPagesFlashNewsAndTheOnAirButton() {
        MainActivity main = launchMain().get();
        CurationFragment home = home(main);
        // Waits for both the on-air address and the visible flash news bar before any check.
        AppState.until(() -> !home.onairUrl.isEmpty() && home.newsContainer.getVisibility() == View.VISIBLE);

        // Four tabs match four pages, and the first tab is drawn as an ImageView rather than text.
        assertEquals(4, home.tabLayout.getTabCount());
        assertEquals(4, home.pagerAdapter.getCount());
        assertTrue(home.tabLayout.getTabAt(0).getCustomView() instanceof ImageView);
        home.viewPager.setCurrentItem(1);
        assertEquals("정치", ((TextView) home.tabLayout.getTabAt(1).getCustomView()).getText().toString());
        // Selecting page 1 repaints the toolbar in that page's colour.
        assertEquals(Color.parseColor("#2E7D32"), color(home));
        assertEquals("[속보] 테스트 속보입니다", home.newsText.getText().toString());

        // Live on air, the button runs its frame animation. A click opens DetailActivity with the
        // ONAIR code and the configured onair.html address.
        assertTrue(((AnimationDrawable) home.onairButton.getBackground()).isRunning());
        home.onairButton.performClick();
        Intent onair = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), onair.getComponent().getClassName());
        assertEquals(DetailActivity.DetailCode.ONAIR.getmCode(), onair.getIntExtra("extra_detail_code", -1));
        assertEquals(server.server.baseUrl() + "/onair.html", onair.getStringExtra("extra_detail_url"));
    }

    @Test
    public void onlyActiveCurationsShowTheToolbarColourFallsBackAndHomeReturnsToTheFirstPage() throws Exception {
        // The first row is inactive but Default, the second active with colour "bad", the third
        // inactive, the fourth active with no colour. The three shown are the first, second and
        // fourth, so the inactive Default row stays and the other inactive row is dropped. Page 0
        // uses #111111, while the unparseable and the empty colour both fall back to #4A64D4.
        store("뉴스,Y,false,#111111", "정치,N,true,bad", "경제,N,false,#C62828", "스포츠,N,true,");
        CurationFragment home = home(launchMain().get());
        assertEquals("뉴스,정치,스포츠", titles(home.pagerAdapter.curations));
        assertEquals(3, home.tabLayout.getTabCount());
        assertEquals(Color.parseColor("#111111"), color(home));
        home.viewPager.setCurrentItem(2);
        assertEquals(Color.parseColor("#4A64D4"), color(home));
        home.viewPager.setCurrentItem(0);
        // Reaching page 1 again by way of page 0 still gives the fallback colour.
        home.viewPager.setCurrentItem(1);
        assertEquals(Color.parseColor("#4A64D4"), color(home));

        // Pages are tagged with their position as a String, so page 0's WebView is found under tag
        // "0".
        WebView first = home.viewPager.findViewWithTag("0").findViewById(R.id.webView);
        // The home button returns to page 0 and reloads that page's WebView exactly once.
        home.homeButton.performClick();
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals(1, shadowOf(first).getReloadInvocations());
    }

    @Test
    public void offAirNoFlashNewsThenAPushedOneOfflineDialogAndPollingStopsOnPause() {
        // Off air with LiveURL "x", and a flash news document with no content.
        server.write("onair.json", "{\"IsLive\":\"N\",\"LiveURL\":\"x\"}");
        server.write("flashnews.json", "{}");
        List<String> log = new CopyOnWriteArrayList<>();
        // The handler collects OkHttp's log lines, so the test can wait until a "<-- 200 OK" line
        // for a flashnews address shows the response has come back.
        Logger okhttp = Logger.getLogger("okhttp3.OkHttpClient");
        Handler handler = new Handler() {
            public void publish(LogRecord record) { log.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        okhttp.addHandler(handler);
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        CurationFragment home = home(main);
        AppState.until(() -> home.onairUrl.equals("x") && log.stream().anyMatch(line -> line.startsWith("<-- 200 OK") && line.contains("flashnews")));
        okhttp.removeHandler(handler);
        int[] steps = {0};
        // Runs a few more rounds: the counter check fails at 0, 1, 2 and 3 and passes at 4, giving
        // later results time to be applied before the asserts.
        AppState.until(() -> steps[0]++ > 3);
        // Off air, the button has no frame animation, and the empty flash news hides the bar.
        assertFalse(home.onairButton.getBackground() instanceof AnimationDrawable);
        assertEquals(View.GONE, home.newsContainer.getVisibility());

        // A FlashNews push carries its text in "body", and receiveNotification shows it in the bar
        // at once.
        Bundle push = new Bundle();
        push.putString("action", "FlashNews");
        push.putString("body", "[속보] 푸시 속보");
        push.putString("contents", "https://127.0.0.1/article/flash.html");
        main.receiveNotification(push);
        assertEquals(View.VISIBLE, home.newsContainer.getVisibility());
        assertEquals("[속보] 푸시 속보", home.newsText.getText().toString());

        // With no active network, isNetworkConnected is false, so the on-air click shows the
        // network error in the "news_dialog" dialog and opens no DetailActivity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.onairButton.performClick();
        AppState.until(() -> main.getSupportFragmentManager().findFragmentByTag("news_dialog") != null);
        CustomDialog dialog = (CustomDialog) main.getSupportFragmentManager().findFragmentByTag("news_dialog");
        assertEquals(app.getString(R.string.error_network_not_connected), dialog.content);
        assertNull(shadowOf(main).getNextStartedActivity());

        // cancel() returns false when the task is already cancelled or done, which shows the pause
        // has stopped the poll.
        controller.pause();
        assertFalse(((CurationPresenter) home.presenter).pollTask.cancel());
    }

    @Test
    public void theOnAirPollRunsAgainAtOnceOnResume() {
        ActivityController<MainActivity> controller = launchMain();
        CurationFragment home = home(controller.get());
        AppState.until(() -> !home.onairUrl.isEmpty());
        assertTrue(home.onairButton.getBackground() instanceof AnimationDrawable);
        // While paused the server switches to off air; after resume the poll runs again and the
        // new state arrives.
        controller.pause();
        server.write("onair.json", "{\"IsLive\":\"N\",\"LiveURL\":\"x\"}");
        controller.resume();
        AppState.until(() -> home.onairUrl.equals("x"));
        assertFalse(home.onairButton.getBackground() instanceof AnimationDrawable);
    }
}
