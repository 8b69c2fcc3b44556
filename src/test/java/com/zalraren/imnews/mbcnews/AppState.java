package com.zalraren.imnews.mbcnews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.data.source.local.NewsDatabase;

import app.curation.local.LocalNewsDataSource;
import app.main.cache.CombinedNewsDataSource;
import app.news.remote.RemoteNewsDataSource;
import app.news.remote.RetrofitFactory;
import app.player.notification.PlaybackConnector;
import app.webview.WebFileChooserHelper;

/** Forgets the app's process-wide singletons, which Robolectric keeps from one test to the next. */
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
}
