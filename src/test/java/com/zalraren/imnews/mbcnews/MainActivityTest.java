/*
 * Launches MainActivity through Robolectric with SharedPreferences preset so onboarding is skipped
 * and every page key points at the TestServer. It then checks the navigation tabs, back-press exit
 * dialogs, push consent and the routing of notification intents. controller() writes the view mode
 * and stored push answer before the activity is built, so each test chooses its starting state.
 * dialog() and AppState.until poll the main looper, because dialogs and banners appear only after
 * network answers. stopServer stops the server and resets the singletons after each test.
 */
package com.zalraren.imnews.mbcnews;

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

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.intro.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.classic.ClassicFragment;
import app.classic.ClassicPresenter;
import app.curation.ui.CurationFragment;
import app.dialog.BannerDialog;
import app.dialog.CustomDialog;
import app.ui.setting.SettingPresenter;

/** The main shell, push consent and notification taps: MainActivity and MainPresenter against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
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
        // pref_tutorial and pref_permission set to "T" mark the tutorial and permission steps as
        // already seen.
        SharedPreferences.Editor editor = prefs.edit().putString("pref_tutorial", "T").putString("pref_permission", "T");
        for (String entry : new String[]{"Home/home.html", "Report/report.html", "PushList/pushlist.html", "Curation/curation.json",
                "NoticeFront/notice_front.json", "PushInfo/pushinfo.json", "FlashNews/flashnews.json", "ONAir/onair.json"}) {
            // Each entry is split at its slash into a preference key and a file name, e.g.
            // "Home/home.html" stores key Home with value base + "/home.html"; each entry must
            // hold exactly one slash.
            editor.putString(entry.split("/")[0], base + "/" + entry.split("/")[1]);
        }
        // This is applied before any activity is built, so launch-time reads see the URLs.
        editor.apply();
    }

    @After
    public void stopServer() {
        server.stop();
        AppState.reset();
    }

    private ActivityController<MainActivity> controller(String mode, String push, Intent intent) {
        // A push answer of "" means none is stored yet and leads to the consent dialog; "T" or "F"
        // skips it.
        prefs.edit().putString("pref_ui_mode", mode).putString("pref_push", push).apply();
        // setup() runs create, start, post-create, resume and visible, and idle() then drains
        // tasks posted during them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private MainActivity launch(String mode) {
        return controller(mode, "T", new Intent(app, MainActivity.class)).get();
    }

    private void tab(MainActivity activity, int position) {
        // findViewByPosition returns null for a row not laid out, so this would throw instead of
        // clicking.
        activity.navigationView.recyclerView.getLayoutManager().findViewByPosition(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CustomDialog dialog(MainActivity activity, CustomDialog previous) {
        // The consent and result dialogs share the tag, so the wait also requires a fragment other
        // than previous to pick up the new dialog.
        AppState.until(() -> activity.getSupportFragmentManager().findFragmentByTag("news_dialog") != null
                && activity.getSupportFragmentManager().findFragmentByTag("news_dialog") != previous);
        CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("news_dialog");
        // The buttons are bound only once the dialog's view is created, which can come later than
        // the fragment being added.
        AppState.until(() -> dialog.positiveButton != null);
        return dialog;
    }

    private static String loaded(Object fragment) {
        // This works only for ClassicFragment pages; any other fragment fails the cast.
        return shadowOf(((ClassicFragment) fragment).webView).getLastLoadedUrl();
    }

    private boolean bannerShown(MainActivity activity) {
        // The banner dialog is found by a tag equal to its class's simple name.
        return activity.getSupportFragmentManager().findFragmentByTag(BannerDialog.class.getSimpleName()) != null;
    }

    @Test
    public void curationHomeOpensReportFromTheNavigationAndBackAsksBeforeExit() {
        prefs.edit().putString("pref_flash_news", base + "/article/flash.html").apply();
        MainActivity activity = launch("C");
        // Mode C makes the home page a CurationFragment; the four titles follow in tab order.
        assertTrue(activity.homeFragment instanceof CurationFragment);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) titles.add(activity.navigationView.navigations.get(i).getTitle());
        assertEquals(List.of("홈", "제보", "알림", "설정"), titles);

        tab(activity, 1);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Tab 1 makes the report page current, loaded from the Report key.
        assertTrue(activity.currentPresenter instanceof ClassicPresenter);
        assertEquals(base + "/report.html", loaded(activity.fragments[1]));

        activity.onBackPressed();
        CustomDialog exit = dialog(activity, null);
        // On the exit dialog the negative button carries the yes label, so pressing it finishes
        // the activity and empties pref_flash_news.
        assertEquals(app.getString(R.string.string_yes), exit.negativeButton.getText().toString());
        exit.negativeButton.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", prefs.getString("pref_flash_news", null));
    }

    @Test
    public void navigationReloadsReportAndAlarmClearsTheMarkFollowsDetailResultAndResume() {
        prefs.edit().putString("pref_new_alarm", "T").apply();
        ActivityController<MainActivity> controller = controller("C", "T", new Intent(app, MainActivity.class));
        MainActivity activity = controller.get();
        // A stored "T" for pref_new_alarm shows the alarm tab with its "on" icon.
        assertEquals(R.drawable.selector_menu_alarm_on, shadowOf(activity.navigationView.navigations.get(2).getIcon()).getCreatedFromResId());

        ClassicFragment report = (ClassicFragment) activity.fragments[1];
        // Moving the report page elsewhere first shows that tapping its tab reloads the stored
        // URL.
        report.webView.loadUrl(base + "/article/1.html");
        tab(activity, 1);
        assertEquals(base + "/report.html", loaded(report));

        ClassicFragment alarm = (ClassicFragment) activity.fragments[2];
        alarm.webView.loadUrl(base + "/article/2.html");
        tab(activity, 2);
        assertEquals(base + "/pushlist.html", loaded(alarm));
        // Opening the alarm tab reloads its list and stores "F", clearing the new-alarm mark.
        assertEquals("F", prefs.getString("pref_new_alarm", ""));
        assertEquals(2, activity.viewPager.getCurrentItem());

        alarm.webView.scrollTo(0, 400);
        assertEquals(400, alarm.webView.getScrollY());
        // The top button scrolls the current page back to 0.
        activity.topButton.performClick();
        assertEquals(0, alarm.webView.getScrollY());

        // A result carrying extra_tab_position 3 moves the pager to the settings tab.
        activity.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("extra_tab_position", 3));
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertTrue(activity.currentPresenter instanceof SettingPresenter);

        prefs.edit().putString("pref_new_alarm", "T").apply();
        // Pausing and resuming reads the mark again, so the icon returns to "on".
        controller.pause().resume();
        assertEquals(R.drawable.selector_menu_alarm_on, shadowOf(activity.navigationView.navigations.get(2).getIcon()).getCreatedFromResId());
    }

    @Test
    public void classicHomeStepsBackInThePageThenTheExitDialogsNoKeepsTheApp() {
        // Mode A makes the home page a ClassicFragment loading home.html.
        MainActivity activity = launch("A");
        ClassicFragment home = (ClassicFragment) activity.homeFragment;
        assertEquals(base + "/home.html", loaded(home));
        // Two history entries give the page one step back.
        shadowOf(home.webView).pushEntryToHistory(base + "/home.html");
        shadowOf(home.webView).pushEntryToHistory(base + "/article/1.html");

        // The first back press spends that step inside the page, so no dialog appears.
        activity.onBackPressed();
        assertEquals(1, shadowOf(home.webView).getGoBackInvocations());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("news_dialog"));

        activity.onBackPressed();
        CustomDialog exit = dialog(activity, null);
        // Here the positive button carries the no label, and pressing it keeps the activity
        // running.
        assertEquals(app.getString(R.string.string_no), exit.positiveButton.getText().toString());
        exit.positiveButton.performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushConsentApprovalSubscribesEveryTopicThenTheResultConfirmLoadsTheBanner() {
        // With no stored answer the consent dialog opens first.
        MainActivity activity = controller("C", "", new Intent(app, MainActivity.class)).get();
        CustomDialog consent = dialog(activity, null);
        assertEquals(app.getString(R.string.alarm_dialog_title), consent.titleView.getText().toString());
        consent.positiveButton.performClick();

        // Approving opens a result dialog showing a date and subscribes all four topics, but the
        // banner stays hidden until that result is confirmed.
        CustomDialog result = dialog(activity, consent);
        assertTrue(result.dateView.isShown());
        AppState.until(() -> FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("MN", "FL", "PG_EVENING", "PG_MORNING")));
        assertFalse(bannerShown(activity));

        result.positiveButton.performClick();
        // By the time the result is confirmed, the answer is stored as "T".
        assertEquals("T", prefs.getString("pref_push", ""));
        AppState.until(() -> bannerShown(activity));
    }

    @Test
    public void denialStoresFAndSubscribesNothingAndAStoredAnswerGoesStraightToTheBanner() {
        MainActivity activity = controller("C", "", new Intent(app, MainActivity.class)).get();
        CustomDialog consent = dialog(activity, null);
        // Denying stores "F" and subscribes nothing; the banner still follows the confirmation.
        consent.negativeButton.performClick();
        CustomDialog result = dialog(activity, consent);
        result.positiveButton.performClick();
        assertEquals("F", prefs.getString("pref_push", ""));
        AppState.until(() -> bannerShown(activity));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("MN"));

        // On a launch with a stored answer, consent is skipped and the banner comes straight away.
        MainActivity again = launch("C");
        AppState.until(() -> bannerShown(again));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("news_dialog"));
    }

    @Test
    public void flashNewsTapOpensTheAlarmDetailOfItsUrl() {
        String url = base + "/article/flash.html";
        // A FlashNews action with a URL opens DetailActivity for a result with the alarm code, and
        // remembers the URL in pref_flash_news.
        MainActivity activity = controller("C", "T", new Intent("FlashNews").putExtra("contents", url)).get();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(DetailActivity.DetailCode.ALARM.getmCode(), detail.intent.getIntExtra("extra_detail_code", -1));
        assertEquals(url, detail.intent.getStringExtra("extra_detail_url"));
        assertEquals(url, prefs.getString("pref_flash_news", ""));
    }

    @Test
    public void otherTapsOpenTheAlarmPageTheOnAirDetailOrTheCalledUrl() {
        ActivityController<MainActivity> controller = controller("C", "T", new Intent(app, MainActivity.class));
        MainActivity activity = controller.get();
        for (String action : new String[]{"FlashNews", "MainNews"}) {
            // Returning to tab 0 on each round makes the switch to the alarm tab observable for
            // both actions.
            tab(activity, 0);
            // With empty contents, either action only moves to the alarm tab and its presenter.
            controller.newIntent(new Intent(action).putExtra("contents", ""));
            assertEquals(action, 2, activity.viewPager.getCurrentItem());
            assertEquals(action, activity.fragments[2], ((ClassicPresenter) activity.currentPresenter).view);
        }

        // ProgramAlert opens the on-air detail at a fixed URL rather than a server URL.
        controller.newIntent(new Intent("ProgramAlert").putExtra("contents", ""));
        Intent onair = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.DetailCode.ONAIR.getmCode(), onair.getIntExtra("extra_detail_code", -1));
        assertEquals("https://news-site.example/more/onair/", onair.getStringExtra("extra_detail_url"));

        // An intent with no action whose extra carries a URL opens that URL as a detail page.
        controller.newIntent(new Intent().putExtra("tizen_call_data", base + "/article/2.html"));
        Intent called = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.class.getName(), called.getComponent().getClassName());
        assertEquals(base + "/article/2.html", called.getStringExtra("extra_detail_url"));
    }

    @Test
    public void introNotAtTheTaskRootHandsExtrasAndActionToMain() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent("MainNews").putExtra("contents", "x"));
        // The task-root flag is set before create, because create is where the intro decides to
        // hand off.
        shadowOf(intro.get()).setIsTaskRoot(false);
        intro.create();
        // Off the task root, the intro passes its action and extras on to MainActivity and
        // finishes.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("MainNews", main.getAction());
        assertEquals("x", main.getStringExtra("contents"));
        assertTrue(intro.get().isFinishing());
    }
}
