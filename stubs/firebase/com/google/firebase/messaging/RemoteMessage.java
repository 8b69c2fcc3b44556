// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by any registry): a push read from
// the extras of the intent that delivers it. "notification.title", "notification.body" and
// "notification.click_action" form the notification part; every other string extra is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * String extras outside the "notification." prefix become data; a Notification is built only when
 * a title, body or click-action key is present, otherwise getNotification gives null.
 */
public class RemoteMessage {
    public static final String TITLE = "notification.title";
    public static final String BODY = "notification.body";
    public static final String CLICK_ACTION = "notification.click_action";

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("notification.")) {
                data.put(key, (String) value);
            }
        }
        if (extras.containsKey(TITLE) || extras.containsKey(BODY) || extras.containsKey(CLICK_ACTION)) {
            notification = new Notification(extras.getString(TITLE), extras.getString(BODY),
                    extras.getString(CLICK_ACTION));
        } else {
            notification = null;
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String clickAction;

        Notification(String title, String body, String clickAction) {
            this.title = title;
            this.body = body;
            this.clickAction = clickAction;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getClickAction() {
            return clickAction;
        }
    }
}
