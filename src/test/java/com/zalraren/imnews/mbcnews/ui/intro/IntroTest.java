/*
 * Drives the app's start-up through IntroActivity and IntroPresenter under Robolectric, against a
 * TestServer made fresh for each test. A test can replace the server's files with server.write
 * before launching. Each test either seeds the "mbc_news" preferences with onboarding flags or
 * leaves them empty, then launches the intro. It waits with AppState.until for a started activity
 * or for the "news_dialog" fragment, then checks the route, the dialog and what was stored. Every
 * test ends in stopServer.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.dialog.CustomDialog;
import app.intro.IntroPresenter;
import app.curation.local.LocalNewsDataSource;
import app.util.AppHelper;

/** Start-up: IntroActivity and IntroPresenter against the stand-in news server. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private TestServer server;
    private Application app;
    /**
     * The preferences file that start-up writes to; tests read stored config from it and write
     * onboarding flags into it.
     */
    private SharedPreferences prefs;

    @Before
    public void startServer() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test failed, so the next test always gets a new server and
        // a reset AppState.
        server.stop();
        AppState.reset();
    }

    private IntroActivity launch() {
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    private Intent awaitStarted() {
        // Peeking first means waiting takes nothing off the queue; getNextStartedActivity then
        // removes the intent, so a later call waits for the next start.
        AppState.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private CustomDialog awaitDialog(IntroActivity activity) {
        // The dialog appears some time after launch. A second wait holds until its positiveButton
        // is set, so callers can click it or read its views at once.
        AppState.until(() -> activity.getSupportFragmentManager().findFragmentByTag("news_dialog") != null);
        CustomDialog dialog = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("news_dialog");
        AppState.until(() -> dialog.positiveButton != null);
        return dialog;
    }

    private void onboarded() {
        // With all three flags set, goToNext finds nothing missing, so start-up goes past
        // onboarding to the notice and version checks. apply() updates the in-memory preferences
        // at once, so the next launch already sees them.
        prefs.edit().putString("pref_tutorial", "T").putString("pref_permission", "T").putString("pref_ui_mode", "C").apply();
    }

    @Test
    public void freshStartStoresConfigCurationsAndWhitelistThenOpensTutorial() throws Exception {
        // With empty preferences, the missing tutorial flag sends start-up to TutorialActivity,
        // but config and curations are stored before that.
        IntroActivity activity = launch();
        assertEquals(TutorialActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        String base = server.server.baseUrl();
        assertEquals(base + "/home.html", prefs.getString("Home", ""));
        assertEquals(base + "/onair.json", prefs.getString("ONAir", ""));
        assertEquals("https://127.0.0.1", prefs.getString("pref_domain", ""));
        assertTrue(prefs.getString("pref_detail_url", "").contains("\"MatchValue\":\"/article/\""));
        // The default here is null, so getting "" proves the key was written empty rather than
        // left unset.
        assertEquals("", prefs.getString("pref_version", null));

        // Runs the DAO query on a separate thread and blocks on get() for the list.
        List<CurationMenu.Curation> stored = Executors.newSingleThreadExecutor()
                .submit(() -> LocalNewsDataSource.instance.curationsDao.getCurations()).get();
        assertEquals(4, stored.size());
        for (CurationMenu.Curation curation : stored) assertTrue(curation.isActive);
    }

    @Test
    public void goToNextRoutesByTheFirstMissingFlag() {
        List<String> shown = new ArrayList<>();
        IntroPresenter presenter = new IntroPresenter(AppHelper.getDataSource(app), new IntroContract.View() {
            public void showFail() { }
            public void showIntro(String action) { shown.add(action); }
            public void showTextNotice(Notice.NoticeInfo noticeInfo) { }
            public void showVersionDialog(Version.VersionInfo version) { }
        });
        // Flags are added in order, one before each call, so each call reports the first key still
        // missing. That gives tutorial with none set, then permission, then ui_mode, and "" once
        // all three are present.
        presenter.goToNext();
        prefs.edit().putString("pref_tutorial", "T").apply();
        presenter.goToNext();
        prefs.edit().putString("pref_permission", "T").apply();
        presenter.goToNext();
        prefs.edit().putString("pref_ui_mode", "A").apply();
        presenter.goToNext();
        assertEquals(List.of("pref_tutorial", "pref_permission", "pref_ui_mode", ""), shown);
    }

    @Test
    public void onboardedStartOpensMainWithTheLaunchExtras() {
        onboarded();
        // The launch intent carries an extra, to check that MainActivity receives it unchanged.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("contents", "x")).setup().get();
        Intent main = awaitStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("x", main.getStringExtra("contents"));
    }

    @Test
    public void textNoticeConfirmGoesOnToTheVersionCheck() {
        onboarded();
        // A notice with Data stops start-up at a dialog titled by the notice; nothing starts until
        // it is confirmed.
        server.write("notice_text.json", "{\"Data\":[{\"Title\":\"점검 안내\",\"Content\":\"서버 점검이 있습니다.\"}]}");
        IntroActivity activity = launch();
        CustomDialog dialog = awaitDialog(activity);
        assertEquals("점검 안내", dialog.titleView.getText().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());

        dialog.positiveButton.performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateFinishesTheIntroOnUpdate() {
        onboarded();
        // This BuildVersion and UpdateOption give a dialog with no Later button, and the link is
        // stored in pref_version before any click. Confirming views the link and finishes the
        // intro.
        server.write("update.json", "{\"Data\":[{\"BuildVersion\":\"2\",\"Version\":\"1.0\",\"UpdateOption\":\"필수\",\"Link\":\"market://details?id=x\"}]}");
        IntroActivity activity = launch();
        CustomDialog dialog = awaitDialog(activity);
        assertEquals(app.getString(R.string.intro_update_title), dialog.titleView.getText().toString());
        assertEquals(View.GONE, dialog.negativeButton.getVisibility());
        assertEquals("market://details?id=x", prefs.getString("pref_version", ""));

        dialog.positiveButton.performClick();
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=x", update.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionalUpdateLaterWithTheCheckboxSkipsTheDialogForSevenDays() {
        onboarded();
        // This UpdateOption shows Later and a checkbox. Ticking the box and choosing Later stores
        // a non-empty pref_version_update_not_watch and goes to main. A second launch with that
        // value stored reaches main without adding the dialog.
        server.write("update.json", "{\"Data\":[{\"BuildVersion\":\"1\",\"Version\":\"1.1\",\"UpdateOption\":\"선택\",\"Link\":\"market://details?id=x\"}]}");
        IntroActivity activity = launch();
        CustomDialog dialog = awaitDialog(activity);
        assertEquals(View.VISIBLE, dialog.negativeButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.checkBox.getVisibility());

        dialog.checkBox.performClick();
        dialog.negativeButton.performClick();
        assertFalse(prefs.getString("pref_version_update_not_watch", "").isEmpty());
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());

        IntroActivity again = launch();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("news_dialog"));
    }

    @Test
    public void aConfigWithoutDataOrAServerDownShowsTheFailureDialogWhoseConfirmClosesTheIntro() {
        // The config reply is OK but has no Data, and the first pass meets it.
        // server.server.stop() at the end of that pass makes the second launch meet a server that
        // is down. Both passes must show the network-error dialog, whose confirm finishes the
        // intro without starting anything.
        server.write("hybrid/config_android.js", "{\"Result\":\"OK\"}");
        for (int i = 0; i < 2; i++) {
            IntroActivity activity = launch();
            CustomDialog dialog = awaitDialog(activity);
            assertEquals(app.getString(R.string.error_network_not_connected), dialog.contentView.getText().toString());
            dialog.positiveButton.performClick();
            assertTrue(activity.isFinishing());
            assertNull(shadowOf(app).peekNextStartedActivity());
            server.server.stop();
        }
    }

    @Test
    public void applicationCreatesBothChannelsAndSubscribesUrAfterTheToken() {
        // Robolectric creates the Application before the test, so the channels and the
        // subscription come from its start-up. The subscription follows the token Task, whose
        // listener the stub Task posts to the main looper, hence the wait for "UR".
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.audio_news_notification_channel_id)));
        AppState.until(() -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("UR"));
    }
}
