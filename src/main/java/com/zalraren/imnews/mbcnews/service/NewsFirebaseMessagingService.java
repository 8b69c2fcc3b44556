/*
 * Turns each incoming push message into a system notification and, for MainNews or FlashNews
 * actions, also sends an in-app broadcast. Title, body and click action come from the notification
 * part, image and contents from the data map, each becoming "" when absent, and all five go into
 * one Bundle used for both the broadcast and the launch intent. The click action picks the target
 * activity and the notification id, and whether an image URL is present picks big-picture or
 * big-text style in MyNotification.Notifier.
 */
package com.zalraren.imnews.mbcnews.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.ui.intro.IntroActivity;
import com.zalraren.imnews.mbcnews.utils.notification.MyNotification;

import java.util.Map;

public class NewsFirebaseMessagingService extends FirebaseMessagingService {
    //firebase MessagingService

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //푸시메세지 수신시 처리되는 메소드
        final RemoteMessage.Notification noti = remoteMessage.getNotification();
        final Map<String, String> data = remoteMessage.getData();

        // A message without a notification part is ignored, so data-only pushes show nothing.
        if (noti != null && data != null && getApplicationContext() != null) {
            // Turning nulls into "" lets the equals checks below run without null tests.
            String title = noti.getTitle() == null ? "" : noti.getTitle();
            String body = noti.getBody() == null ? "" : noti.getBody();
            String action = noti.getClickAction() == null ? "" : noti.getClickAction();
            String image = data.get("image") == null ? "" : data.get("image");
            String contents = data.get("contents") == null ? "" : data.get("contents");

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("body", body);
            bundle.putString("image", image);
            bundle.putString("contents", contents);
            bundle.putString("action", action);

            //MainNews || FlashNews 일 경우 이 앱에 broadcast
            if (action.equals("MainNews") || action.equals("FlashNews")) {
                // Only these two actions reach in-app receivers registered for
                // "intent_receive_alarm"; all others go only to the notification.
                Intent intentReceive = new Intent ("intent_receive_alarm");
                intentReceive.putExtras(bundle);
                sendBroadcast(intentReceive);
            }

            //푸시 알림 보내기에서 입력한 값을 action 이름으로 intent 를 생성한다.
            final Intent intent;

            // UrgentNotice opens IntroActivity; every other action, including an empty one, opens
            // MainActivity.
            if (action.equals("UrgentNotice"))
                intent = new Intent(getApplicationContext(), IntroActivity.class);
            else
                intent = new Intent(getApplicationContext(), MainActivity.class);

            intent.setAction(action)
                    .putExtras(bundle);                             //data 넘김

            // With both flags, an instance of the target activity already in the task is reused
            // and gets the intent, instead of a new copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //푸시 메세지별 아이디 설정
            int id;

            // One fixed id per action, so a new push of the same kind replaces the earlier
            // notification: two FlashNews pushes both use 101 and only the newer stays. Unknown
            // actions share 103.
            if (action.equals("MainNews"))
                id = 100;
            else if (action.equals("FlashNews"))
                id = 101;
            else if (action.equals("UrgentNotice"))
                id = 102;
            else
                id = 103;

            // Extras are not part of PendingIntent matching, so a later push with the same action
            // and target activity overwrites the earlier intent's extras through
            // FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            MyNotification.Notifier notifier = new MyNotification.Notifier(
                    getApplicationContext(), getResources().getString(R.string.default_notification_channel_id));

            //메시지 생성( 푸시 메세지 제목, icon, 메시지 내용)
            notifier.builder.
                    setContentTitle(title).
                    setSmallIcon(R.mipmap.ic_app).
                    setContentText(body).
                    setAutoCancel(true).
                    setContentIntent(pendingIntent).
                    setPriority(NotificationCompat.PRIORITY_MAX);

            //채널 아이디로 그룹 설정
            String channelId = getResources().getString(R.string.default_notification_channel_id);
            // Grouping on the channel id puts every notification from this service into one group.
            notifier.builder.setGroup(channelId);
            notifier.builder.setWhen(System.currentTimeMillis());

            //알림 실행 ( 알림 id, 상단바에 표시하는 글씨[짧게 표시] )
            if (image.isEmpty()) {
                // An empty image value means big-text style with the body; otherwise the image URL
                // and body go to big-picture style.
                notifier.showStyled(id, MyNotification.Type.BIG_TEXT, body);
            } else {
                notifier.showStyled(id, MyNotification.Type.BIG_PICTURE, image, body);
            }

        }
    }

}
