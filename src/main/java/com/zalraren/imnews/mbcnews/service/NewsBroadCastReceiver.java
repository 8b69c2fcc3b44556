/*
 * Holds one listener fixed at construction. onReceive compares the action constant-first, so an
 * intent with a null action is simply ignored. It then hands on the extras Bundle, which is null
 * when the intent carries no extras.
 */
package com.zalraren.imnews.mbcnews.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Relays the in-app "intent_receive_alarm" broadcast's extras to the screen that registered it.
 */
public class NewsBroadCastReceiver extends BroadcastReceiver {

    public interface OnReceiveNotification {
        void receiveNotification(Bundle bundle);
    }

    public final OnReceiveNotification listener;

    public NewsBroadCastReceiver(OnReceiveNotification listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("intent_receive_alarm".equals(intent.getAction())) {
            listener.receiveNotification(intent.getExtras());
        }
    }
}
