/*
 * A bound Android service that owns one ExoPlayer instance, streams audio from a URL and shows a
 * playback notification tied to a media session. The constructor registers the instance with the
 * PlaybackConnector singleton, onCreate builds the player, startPlayNetworkAudio creates the
 * session and notification manager and starts playback, and onDestroy tears these down and clears
 * the singleton reference. Clients in the same process reach the service through LocalBinder.
 * startPlayNetworkAudio uses the player and context that onCreate sets, so it has to run after
 * onCreate.
 */
package com.zalraren.imnews.mbcnews.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.zalraren.imnews.mbcnews.R;
import app.player.notification.NotificationDescriptionAdapter;
import app.player.notification.NotificationEventListener;
import app.player.notification.PlaybackConnector;

public class AudioPlayerService extends Service {

    /**
     * Id under which the player notification is posted; the push service in this document uses 100
     * to 103 for its own notifications.
     */
    public static final int AUDIO_NOTIFICATION_ID = 200;

    public SimpleExoPlayer player;
    public Context context;

    public IBinder binder = new LocalBinder();

    public PlayerNotificationManager notificationManager;
    public MediaSessionCompat mediaSession;

    public class LocalBinder extends Binder {
        /**
         * Returns the enclosing service object itself, so a bound client calls its methods
         * directly without any IPC.
         */
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    public AudioPlayerService() {
        // This runs before onCreate, so the connector can see the service while its player field
        // is still null.
        PlaybackConnector.getInstance().service = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, renderersFactory);

        //Create a default TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

        player = builder.setTrackSelector(trackSelector).build();

        // Foreground mode keeps the player's codecs and other resources held even while idle.
        player.setForegroundMode(true);
    }

    public void startPlayNetworkAudio(String url) {
        mediaSession = new MediaSessionCompat(context, "AudioNews");
        mediaSession.setActive(true);

        notificationManager = new PlayerNotificationManager(context,
                getString(R.string.audio_news_notification_channel_id), AUDIO_NOTIFICATION_ID,
                new NotificationDescriptionAdapter(this), new NotificationEventListener(this));
        // Linking the session token lets the notification offer media-style controls bound to this
        // session.
        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        notificationManager.setPlayer(player);

        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        // With playWhenReady set, playback starts on its own once preparation has buffered enough
        // data.
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        // The notification manager stops observing the player before the player is released.
        notificationManager.setPlayer(null);
        player.release();
        player = null;
        // Clearing the singleton reference stops the connector from pointing at a destroyed
        // service.
        PlaybackConnector.getInstance().service = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent can
        // then be null, and this method does not read it.
        return START_STICKY;
    }
}
