/*
 * Bridges a Glide bitmap request to a MyNotification.OnResourceReadyListener. A failed load is
 * logged with its GlideException and reported through onLoadFailed, and a loaded bitmap is passed
 * straight to onReady.
 */
package app.notification.image;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalraren.imnews.mbcnews.utils.notification.MyNotification;

public class NotificationImageListener implements RequestListener<Bitmap> {
    public final MyNotification.OnResourceReadyListener listener;

    public NotificationImageListener(MyNotification.OnResourceReadyListener listener) {
        this.listener = listener;
    }

    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model,
        Target<Bitmap> target, boolean isFirstResource) {
        Log.d("MyNotification", "onLoadFailed e : " + e);
        listener.onLoadFailed();
        // Both callbacks return false, which leaves the event unhandled here, so Glide still goes
        // on to call the request's target.
        return false;
    }

    @Override public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
        DataSource dataSource, boolean isFirstResource) {
        listener.onReady(resource);
        return false;
    }
}
