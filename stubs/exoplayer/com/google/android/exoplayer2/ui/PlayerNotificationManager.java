// Stand-in for ExoPlayer 2's PlayerNotificationManager (not served by any registry): while a player is set,
// it builds the media notification from the MediaDescriptionAdapter, posts it on the given channel and
// reports it to the NotificationListener; setPlayer(null) cancels it.
package com.google.android.exoplayer2.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;

public class PlayerNotificationManager {

    public interface MediaDescriptionAdapter {
        CharSequence getCurrentContentTitle(Player player);

        PendingIntent createCurrentContentIntent(Player player);

        CharSequence getCurrentContentText(Player player);

        Bitmap getCurrentLargeIcon(Player player, BitmapCallback callback);
    }

    public interface NotificationListener {
        void onNotificationPosted(int notificationId, Notification notification, boolean ongoing);

        void onNotificationCancelled(int notificationId, boolean dismissedByUser);
    }

    public final class BitmapCallback {
        public void onBitmap(Bitmap bitmap) {
            if (player != null) {
                post(bitmap);
            }
        }
    }

    private final Context context;
    private final String channelId;
    private final int notificationId;
    private final MediaDescriptionAdapter adapter;
    private final NotificationListener listener;
    private MediaSessionCompat.Token mediaSessionToken;
    private Player player;

    public PlayerNotificationManager(Context context, String channelId, int notificationId,
                                     MediaDescriptionAdapter adapter, NotificationListener listener) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationId = notificationId;
        this.adapter = adapter;
        this.listener = listener;
    }

    public void setMediaSessionToken(MediaSessionCompat.Token token) {
        this.mediaSessionToken = token;
    }

    /**
     * Posts only when a player is set and when the large-icon callback fires. Unlike ExoPlayer's
     * manager, it does not listen to the player, so later playback changes never update the
     * notification, which also has no playback actions.
     */
    public void setPlayer(Player player) {
        if (player == this.player) {
            return;
        }
        boolean wasPosted = this.player != null;
        this.player = player;
        if (player != null) {
            post(adapter.getCurrentLargeIcon(player, new BitmapCallback()));
        } else if (wasPosted) {
            NotificationManagerCompat.from(context).cancel(notificationId);
            listener.onNotificationCancelled(notificationId, false);
        }
    }

    private void post(Bitmap largeIcon) {
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        if (mediaSessionToken != null) {
            style.setMediaSession(mediaSessionToken);
        }
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(adapter.getCurrentContentTitle(player))
                .setContentText(adapter.getCurrentContentText(player))
                .setContentIntent(adapter.createCurrentContentIntent(player))
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setStyle(style)
                .build();
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        // Always reports ongoing as true, whereas ExoPlayer's manager derives it from the playback
        // state.
        listener.onNotificationPosted(notificationId, notification, true);
    }
}
