package app.player.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.player.AudioPlayerService;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;

/**
 * Supplies fixed text and the app icon for the player notification; none of the values depend on
 * the player's current media.
 */
public class NotificationDescriptionAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {
    public final AudioPlayerService service;

    /**
     * 생성자
     *
     * @param service 오디오플레이어서비스
     */
    public NotificationDescriptionAdapter(AudioPlayerService service) {
        this.service = service;
    }

    /**
     * 노티피케이션에 해당하는 컨텐츠 Intent를 생성
     *
     * @param player {@link Player}
     * @return Notification Intent
     */
    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras; the Intent opens DetailActivity with no extras.
        return PendingIntent.getActivity(
                service.getApplicationContext(),
                0,
                new Intent(service.getApplicationContext(), DetailActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 미디어의 부가적인 텍스트 반환
     *
     * @param player {@link Player}
     * @return 현재 미디어 부가적인 텍스트
     */
    @Override
    public CharSequence getCurrentContentText(Player player) {
        return service.getString(R.string.string_audio_news_is_playing);
    }

    /**
     * 미디어의 메인 텍스트 반환
     *
     * @param player {@link Player}
     * @return 현재 미디어 메인 텍스트
     */
    @Override
    public CharSequence getCurrentContentTitle(Player player) {
        return service.getResources().getString(R.string.app_name);
    }

    /**
     * 미디어의 큰 아이콘 반환
     *
     * @param player   {@link Player}
     * @param callback {@link com.google.android.exoplayer2.ui.PlayerNotificationManager.BitmapCallback}
     * @return 현재 미디어 Bitmap
     */
    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        // Decodes the icon synchronously on each call and never uses the callback, so no
        // asynchronous icon update happens.
        return BitmapFactory.decodeResource(service.context.getResources(), R.mipmap.ic_app);
    }
}
