/*
 * When the process starts, subscribes the device to the "UR" messaging topic once a messaging
 * token is obtained. On Android O and later it also registers two silent notification channels: a
 * high-importance default one and a default-importance one for audio news.
 */
package com.zalraren.imnews.mbcnews;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.utils.notification.MyNotification;

public class NewsApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

            // If the token request fails, the topic subscription is skipped for this launch and
            // not retried here.
            if (!task.isSuccessful()) {
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic("UR");
        });

        MyNotification.getInstance();
        String defaultChannelId = getResources().getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, but sound, vibration and lights are turned off. Private visibility
            // hides the content on a secure lock screen.
            NotificationChannel channel = new NotificationChannel(defaultChannelId, "\uc54c\ub9bc", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setLightColor(Color.GRAY);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        MyNotification.getInstance();
        String audioChannelId = getResources().getString(R.string.audio_news_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The audio news channel uses default importance and is silent as well.
            NotificationChannel channel = new NotificationChannel(audioChannelId, "\uc624\ub514\uc624\ub274\uc2a4", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }
}
