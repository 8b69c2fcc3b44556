package com.zalraren.imnews.mbcnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.data.source.local.NewsDatabase;

import app.curation.local.LocalNewsDataSource;
import app.main.cache.CombinedNewsDataSource;
import app.news.remote.RemoteNewsDataSource;
import app.news.remote.RetrofitFactory;
import app.player.notification.PlaybackConnector;
import app.webview.WebFileChooserHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Forgets the app's process-wide singletons, which Robolectric keeps from one test to the next (call
 * it after each test: the next test's application is created before its @Before), and runs the main
 * looper while the stand-in server answers.
 */
public final class AppState {
    private AppState() {
    }

    public static void reset() {
        if (NewsDatabase.instance != null) NewsDatabase.instance.close();
        NewsDatabase.instance = null;
        CombinedNewsDataSource.instance = null;
        LocalNewsDataSource.instance = null;
        RemoteNewsDataSource.INSTANCE = null;
        RetrofitFactory.instance = null;
        PlaybackConnector.instance = null;
        WebFileChooserHelper.instance = null;
        FirebaseMessaging.instance = null;
        FirebaseAnalytics.instance = null;
    }

    /** Runs the main looper, its clock 100 ms a step, until done holds (at most 10 s of real time). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
