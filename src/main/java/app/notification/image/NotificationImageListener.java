package app.notification.image;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalraren.imnews.mbcnews.utils.notification.MyNotification;

public class NotificationImageListener implements RequestListener {
    public final MyNotification.OnResourceReadyListener listener;

    public NotificationImageListener(MyNotification.Notifier notifier,
        MyNotification.OnResourceReadyListener listener) {
        this.listener = listener;
    }

    @Override public boolean onLoadFailed(@Nullable GlideException e, Object model,
        Target target, boolean isFirstResource) {
        Log.d("MyNotification", "onLoadFailed e : " + e);
        listener.onLoadFailed();
        return false;
    }

    @Override public boolean onResourceReady(Object resource, Object model, Target target,
        DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        listener.onReady(bitmap);
        return false;
    }
}
