// Stand-in for Google Play services' Task (not served by any registry): an asynchronous Firebase
// call, here always complete and successful. Listeners are called on the main thread once the task is complete.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    public boolean isSuccessful() {
        return true;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
