/*
 * Drives audio news end to end under Robolectric: a test opens DetailActivity on the test server's
 * first article, takes the IMNewsApp interface from its web view and calls requestAudioNews as the
 * page's script would. setUp registers the stream with ShadowMediaPlayer and creates
 * AudioPlayerService through a ServiceController, then hands that instance's binder to the
 * application's bindService. A bind made through PlaybackConnector therefore reaches the same
 * service object the test inspects. The tests check the bound connection, the playing player, the
 * foreground notification, and the release on unbind and destroy or the stop on a reported
 * disconnect. tearDown stops the server and calls AppState.reset after each test.
 */
package com.zalraren.imnews.mbcnews.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalraren.imnews.mbcnews.AppState;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.TestServer;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.player.notification.PlaybackConnector;

/** Audio news: the page's IMNewsApp bridge binds AudioPlayerService, which plays the stream with a media notification. */
@RunWith(RobolectricTestRunner.class)
public class AudioNewsTest {
    private TestServer server;
    private Application app;
    private String stream;
    private ServiceController<AudioPlayerService> controller;
    private AudioPlayerService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        stream = server.server.baseUrl() + "/audio/news.mp3";
        // Gives the shadow player a 60000 ms duration and a preparation delay of 0 for this exact
        // stream URL, so the player can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The host's part of binding: the bind reaches a real service through its own binder, and unbinding
        // does not report a disconnect (as on a device).
        controller = Robolectric.buildService(AudioPlayerService.class).create();
        service = controller.get();
        // Any bindService for this component receives this service's own binder, which is why
        // connector.service can later be compared by identity with service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
        // Without this, unbinding would also call onServiceDisconnected, which stops playback and
        // clears connector.service, as disconnectStopsPlayback shows.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        server.stop();
        AppState.reset();
    }

    /** The bridge of the detail page the user reads, as the page's script reaches it. */
    private CustomWebViewInterface bridge() {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("extra_detail_url", server.server.baseUrl() + "/article/1.html");
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Runs the work the activity posted during setup, so the web view is in place before its
        // interface is read.
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView webView = activity.findViewById(R.id.webView);
        return (CustomWebViewInterface) shadowOf(webView).getJavascriptInterface("IMNewsApp");
    }

    /**
     * Starts playback through the bridge, then idles the main looper so the bind and the start it
     * triggers run. It returns the notification under AUDIO_NOTIFICATION_ID, or null if none was
     * posted.
     */
    private Notification playAudio(CustomWebViewInterface bridge) {
        bridge.requestAudioNews(stream, true);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(AudioPlayerService.AUDIO_NOTIFICATION_ID);
    }

    @Test
    public void pagePlaysAudioNewsWithMediaNotificationAndStops() {
        CustomWebViewInterface bridge = bridge();
        Notification notification = playAudio(bridge);

        PlaybackConnector connector = PlaybackConnector.getInstance();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(connector.connection));
        // Identity, not equality: the connector must hold the very instance created in setUp.
        assertSame(service, connector.service);
        assertTrue(service.player.isPlaying());

        assertEquals(app.getString(R.string.audio_news_notification_channel_id), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.string_audio_news_is_playing), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must lead back to DetailActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), tap.getComponent().getClassName());
        // The posted notification is the same object the service passed when going foreground, and
        // foreground has not been stopped.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isForegroundStopped());

        // Passing false unbinds, so the connection moves from the bound list to the unbound list.
        bridge.requestAudioNews(stream, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connector.connection));
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(connector.connection));

        // With its only client gone the host destroys the service: session, notification and player are released.
        controller.destroy();
        // Reads the private mDestroyed flag of the session's mImpl by reflection to confirm the
        // media session was destroyed.
        assertTrue((boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(service.mediaSession, "mImpl"), "mDestroyed"));
        assertNull(shadowOf(notifications).getNotification(AudioPlayerService.AUDIO_NOTIFICATION_ID));
        // The service drops its player reference on destroy.
        assertNull(service.player);
    }

    @Test
    public void disconnectStopsPlayback() {
        playAudio(bridge());
        assertTrue(service.player.isPlaying());

        // The host reports the service lost.
        PlaybackConnector.getInstance().connection.onServiceDisconnected(new ComponentName(app, AudioPlayerService.class));
        assertFalse(service.player.isPlaying());
        // A disconnect stops the player and also clears the connector's service reference.
        assertNull(PlaybackConnector.getInstance().service);
    }
}
