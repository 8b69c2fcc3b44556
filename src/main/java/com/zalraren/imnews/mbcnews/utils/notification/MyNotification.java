/*
 * Builds and posts notifications. A Notifier wraps a NotificationCompat.Builder that the caller
 * configures before calling show or showStyled with an id. BIG_TEXT sets expanded text from the
 * first string. BIG_PICTURE loads the first string as an image URL through Glide. It then posts
 * through OnResourceReadyListener, either with the picture and a summary or, if loading fails,
 * with the second string as big text.
 */
package com.zalraren.imnews.mbcnews.utils.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import app.notification.image.NotificationImageListener;
import app.notification.image.NotificationImageTarget;

public class MyNotification {
    public enum Type {
        BIG_PICTURE, BIG_TEXT
    }

    public static MyNotification instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static MyNotification getInstance() {
        if(instance == null) {
            instance = new MyNotification();
        }

        return instance;
    }

    public static class Notifier {
        public Context context;
        public NotificationCompat.Builder builder;

        public Notifier(Context context, String channelId) {
            this.context = context;

            // The channel id is used only on Android O and later, where notifications need a
            // channel; older versions use the builder without one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                builder = new NotificationCompat.Builder(context, channelId);
            }else{
                builder = new NotificationCompat.Builder(context);
            }
        }

        /**
         * 일반 타입
         * */
        public void show(final int id) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting again with the same id replaces the earlier notification with that id.
            notificationManager.notify(id, builder.build());

        }

        /**
         * 스타일 정하기
         * BIG_PICTURE: 앞단(이미지 URL) 뒷단(요약 텍스트, 이미지 로드 실패 시 본문)
         * BIG_TEXT: 앞단(전체내용)
         * */
        public void showStyled(final int id, Type type, final String... strings) {
            // With no strings, no style is applied and the builder is posted as configured.
            if(strings.length == 0) {
                show(id);
            } else {
                switch (type) {
                    case BIG_TEXT:
                        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strings[0]));
                        show(id);
                        break;
                    case BIG_PICTURE:
                        // BIG_PICTURE needs at least two strings, because strings[1] is read in
                        // both callbacks.
                        String imgUrl = strings[0];

                        OnResourceReadyListener listener = new OnResourceReadyListener() {
                            @Override
                            public void onReady(Bitmap bitmap) {
                                builder.setLargeIcon(bitmap)
                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                                .setSummaryText(strings[1]));
                                // The notification is posted from these callbacks, once the image
                                // load completes or fails, not directly by showStyled.
                                show(id);
                            }

                            @Override
                            public void onLoadFailed() {
                                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(strings[1]));
                                show(id);
                            }
                        };
                        // Glide's result reaches the listener above through
                        // NotificationImageListener.
                        Glide.with(context)
                                .asBitmap()
                                .load(imgUrl)
                                .listener(new NotificationImageListener(listener))
                                .into(new NotificationImageTarget());
                        break;
                    // Any other type is posted without a style.
                    default:
                        show(id);
                        break;
                }
            }
        }
    }

    public interface OnResourceReadyListener {
        void onReady(Bitmap bitmap);
        void onLoadFailed();
    }
}
