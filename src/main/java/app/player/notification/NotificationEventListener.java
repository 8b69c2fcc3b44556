package app.player.notification;

import android.app.Notification;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.zalraren.imnews.mbcnews.player.AudioPlayerService;

/**
 * Ties the service's foreground state to the player notification's lifecycle.
 */
public class NotificationEventListener implements PlayerNotificationManager.NotificationListener {
    public final AudioPlayerService service;

    /**
     * 노티피케이션 리스너 생성자
     *
     * @param service 오디오플레이어서비스
     */
    public NotificationEventListener(AudioPlayerService service) {
        this.service = service;
    }

    /**
     * 포스트의 이벤트를 확인한다.
     *
     * @param notificationId 노티피케이션 아이디
     * @param notification   {@link Notification}
     * @param ongoing        {@link Boolean}
     */
    @Override
    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
        // Each posted notification, ongoing or not, re-promotes the service to the foreground with
        // the same id, keeping it alive while audio plays.
        service.startForeground(notificationId, notification);
    }

    /**
     * 제거에 대한 이벤트를 확인한다.
     *
     * @param notificationId 노티피케이션 아이디
     * @param dismissedByUser {@link Boolean}
     */
    @Override
    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
        // Removing the notification, whether by the user or not, ends the service.
        service.stopSelf();
    }
}
