/*
 * Provides two executors: diskIO runs tasks on one background thread, one at a time in submission
 * order. mainThread posts tasks to the main looper, so UI work submitted from any thread runs on
 * the main thread.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    public final Executor diskIO;

    public final Executor mainThread;

    public AppExecutors() {
        this.diskIO = new DiskIoExecutor();

        this.mainThread = new MainThreadExecutor();
    }

    public static class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            handler.post(command);
        }
    }

    public static class DiskIoExecutor implements Executor {

        public final Executor executor;

        public DiskIoExecutor() {
            // A single thread means disk tasks never run concurrently.
            executor = Executors.newSingleThreadExecutor();
        }

        @Override
        public void execute(Runnable r) {
            executor.execute(r);
        }
    }
}
