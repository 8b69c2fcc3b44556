/*
 * Feeds push messages to NewsFirebaseMessagingService by building it with a start intent that
 * carries a push's extras. It then reads the results from the shadow NotificationManager, from the
 * "mbc_news" preferences and from open screens. Notification ids follow the click action: 100 for
 * MainNews, 101 for FlashNews, 102 for UrgentNotice and 103 for Other. Every tap opens
 * MainActivity except UrgentNotice, which opens IntroActivity. An image served by the test server
 * gives a big-picture notification, while a failing image falls back to big text. A message
 * without notification extras posts and broadcasts nothing. Two tests with live screens check that
 * FlashNews updates a resumed curation home, and that a news push sets the new-alarm mark only
 * while a DetailActivity is resumed.
 */
package com.zalraren.imnews.mbcnews.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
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
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages: the host delivers a push to NewsFirebaseMessagingService, which posts it and relays news in-app. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private TestServer server;
    private Application app;
    private SharedPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    /** The host's part: a push arrives as the start intent of the messaging service. */
    private void push(String action, String title, String body, String image, String contents) {
        Intent intent = new Intent(app, NewsFirebaseMessagingService.class);
        // A null action leaves out all three notification extras, which is how a data-only message
        // is built. Title and body are only sent together with an action.
        if (action != null) intent.putExtra("notification.title", title).putExtra("notification.body", body).putExtra("notification.click_action", action);
        if (image != null) intent.putExtra("image", image);
        // contents is always present, even as an empty string.
        intent.putExtra("contents", contents);
        // Start flags 0 and start id 1. The service sees the push through onStartCommand, and the
        // looper is idled afterwards so posted work finishes before the asserts.
        Robolectric.buildService(NewsFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null for a missing extra, so a test can assert absence without a
     * NullPointerException.
     */
    private static String text(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }

    @Test
    public void pushIsPostedWithBigTextAndOpensMain() {
        // With no image the notification uses the big-text style, so EXTRA_BIG_TEXT repeats the
        // body.
        push("MainNews", "주요 뉴스", "오늘의 주요 뉴스입니다", null, "https://x/article/1");

        Notification n = notifications.getNotification(100);
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("주요 뉴스", text(n, Notification.EXTRA_TITLE));
        assertEquals("오늘의 주요 뉴스입니다", text(n, Notification.EXTRA_TEXT));
        assertEquals("오늘의 주요 뉴스입니다", text(n, Notification.EXTRA_BIG_TEXT));
        // The tap intent carries the click action as its intent action, plus the contents URL and
        // the title as extras.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("MainNews", tap.getAction());
        assertEquals("https://x/article/1", tap.getStringExtra("contents"));
        assertEquals("주요 뉴스", tap.getStringExtra("title"));
    }

    @Test
    public void idAndTapTargetFollowTheAction() {
        // Three pushes in a row; distinct ids mean each one is posted separately instead of
        // replacing the last.
        push("FlashNews", "속보", "b1", null, "");
        push("UrgentNotice", "긴급", "b2", null, "");
        push("Other", "기타", "b3", null, "");
        assertEquals("속보", text(notifications.getNotification(101), Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(notifications.getNotification(101).contentIntent).getSavedIntent().getComponent().getClassName());
        Intent urgent = shadowOf(notifications.getNotification(102).contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), urgent.getComponent().getClassName());
        assertEquals("UrgentNotice", urgent.getAction());
        Intent other = shadowOf(notifications.getNotification(103).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        // For the Other action the body also travels in the tap intent.
        assertEquals("b3", other.getStringExtra("body"));
    }

    @Test
    public void imageFromServerGivesBigPictureAndAFailedImageBigText() {
        push("MainNews", "사진 뉴스", "사진 본문", server.server.baseUrl() + "/img/noti.png", "");
        // The picture is fetched before posting, so the test waits until id 100 appears instead of
        // checking right after push.
        AppState.until(() -> notifications.getNotification(100) != null);
        Notification picture = notifications.getNotification(100);
        Bitmap bitmap = (Bitmap) picture.extras.get(Notification.EXTRA_PICTURE);
        // The served test image is 16 pixels wide. When a picture is shown, the body moves to the
        // summary text.
        assertEquals(16, bitmap.getWidth());
        assertEquals("사진 본문", text(picture, Notification.EXTRA_SUMMARY_TEXT));

        push("FlashNews", "사진 없음", "대체 본문", server.server.baseUrl() + "/img/missing.png", "");
        AppState.until(() -> notifications.getNotification(101) != null);
        Notification fallback = notifications.getNotification(101);
        // When the image cannot be loaded, no picture is attached and the body falls back to big
        // text.
        assertNull(fallback.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("대체 본문", text(fallback, Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void messageWithoutNotificationPartIsDropped() {
        // No notification part, yet an image key and contents are present: nothing may be posted
        // and no broadcast sent.
        push(null, null, null, "", "https://x/article/1");
        assertEquals(0, notifications.size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void flashNewsReachesResumedCurationMain() {
        // Presets the tutorial, permission, UI mode and push preferences so IntroActivity goes
        // straight on to start the next activity, which the test then builds as MainActivity.
        prefs.edit().putString("pref_tutorial", "T").putString("pref_permission", "T").putString("pref_ui_mode", "C").putString("pref_push", "T").apply();
        Robolectric.buildActivity(IntroActivity.class).setup();
        AppState.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The home has shown the server's flash news.
        AppState.until(() -> ((TextView) main.findViewById(R.id.tv_news)).length() > 0);
        // The alarm mark is still unset (the default "F") before any push.
        assertEquals("F", prefs.getString("pref_new_alarm", "F"));

        push("FlashNews", "속보", "푸시 속보 본문", null, server.server.baseUrl() + "/article/2.html");
        // A FlashNews push sets the alarm mark, stores its contents URL as the flash news, and
        // puts its body into the resumed home's tv_news.
        assertEquals("T", prefs.getString("pref_new_alarm", ""));
        assertEquals(server.server.baseUrl() + "/article/2.html", prefs.getString("pref_flash_news", ""));
        assertEquals("푸시 속보 본문", ((TextView) main.findViewById(R.id.tv_news)).getText().toString());
    }

    @Test
    public void newsBroadcastTurnsOnTheAlarmIconOfAResumedDetailOnly() {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("extra_detail_url", server.server.baseUrl() + "/article/1.html");
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity detail = controller.get();
        push("MainNews", "주요", "본문", null, "");
        assertEquals("T", prefs.getString("pref_new_alarm", ""));
        // Navigation item 2 switches to the alarm-on icon while the detail screen is resumed.
        assertEquals(R.drawable.selector_menu_alarm_on, shadowOf(detail.navigationView.navigations.get(2).getIcon()).getCreatedFromResId());

        prefs.edit().putString("pref_new_alarm", "F").apply();
        // UrgentNotice leaves the mark off even with the detail screen resumed.
        push("UrgentNotice", "긴급", "본문", null, "");
        assertEquals("F", prefs.getString("pref_new_alarm", ""));
        // After pause, even a FlashNews push no longer turns the mark on.
        controller.pause();
        push("FlashNews", "속보", "본문", null, "");
        assertEquals("F", prefs.getString("pref_new_alarm", ""));
    }
}
