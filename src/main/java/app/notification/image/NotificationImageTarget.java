/*
 * A Glide bitmap target that only logs its callbacks under the MyNotification tag; the loaded
 * bitmap is neither kept nor drawn.
 */
package app.notification.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class NotificationImageTarget extends CustomTarget<Bitmap> {

    /**
     * No bitmap reference is held, so there is nothing to release when the load is cleared.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        Log.d("MyNotification", "onLoadCleared");
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Log.d("MyNotification", "onResourceReady");
    }
}
