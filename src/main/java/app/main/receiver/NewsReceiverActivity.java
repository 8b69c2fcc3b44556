/*
 * Base activity that, while resumed, listens for app-internal intent_receive_alarm broadcasts
 * through NewsBroadCastReceiver and forwards the notifications it receives to the listener field.
 */
package app.main.receiver;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalraren.imnews.mbcnews.service.NewsBroadCastReceiver;

public class NewsReceiverActivity extends AppCompatActivity implements NewsBroadCastReceiver.OnReceiveNotification {

    public NewsBroadCastReceiver receiver;
    public NewsBroadCastReceiver.OnReceiveNotification listener;

    @Override
    public void onPause() {
        super.onPause();

        if (receiver != null) {
            unregisterReceiver(receiver);
            // Cleared so that onResume registers a new receiver; the null check there prevents
            // registering twice.
            receiver = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (receiver != null)
            return;

        receiver = new NewsBroadCastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_receive_alarm");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void receiveNotification(Bundle msg) {

        // Without a listener, the message is dropped.
        if (listener != null)
            listener.receiveNotification(msg);

    }

}
