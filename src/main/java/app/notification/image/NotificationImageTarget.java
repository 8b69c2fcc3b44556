package app.notification.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalraren.imnews.mbcnews.utils.notification.MyNotification;

public class NotificationImageTarget extends CustomTarget {
    public NotificationImageTarget(MyNotification.Notifier notifier) {

    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        Log.d("MyNotification", "onLoadCleared");
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        Log.d("MyNotification", "onResourceReady");
    }
}
