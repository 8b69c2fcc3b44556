/*
 * Static helpers the screens share. getDataSource builds one CombinedNewsDataSource from a
 * RemoteNewsDataSource and a LocalNewsDataSource (made from the "mbc_news" preferences, a new
 * AppExecutors and the curations DAO). Each part is kept in its class's public static field, so
 * later calls reuse them. The other methods hold no state: a network check, screen and link
 * starts, status bar padding, version lookups through the private packageInfo helper, and a
 * one-column content resolver read.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.pm.PackageInfoCompat;

import com.zalraren.imnews.mbcnews.data.source.local.NewsDatabase;
import com.zalraren.imnews.mbcnews.ui.webview.WebViewActivity;

import app.curation.local.LocalNewsDataSource;
import app.executor.AppExecutors;
import app.main.cache.CombinedNewsDataSource;
import app.news.remote.RemoteNewsDataSource;

/**
 * Shared helpers of the screens: the one data source, network state, screen starts, links and
 * app version.
 */
public class AppHelper {

    /**
     * Builds the shared data source once: remote over Retrofit, local over the "mbc_news"
     * preferences and the curation database.
     */
    public static synchronized CombinedNewsDataSource getDataSource(Context context) {
        // The whole check-and-build runs under the class lock, so racing first calls create only
        // one combined source. A part whose static field is already set by other code is reused
        // rather than replaced.
        if (CombinedNewsDataSource.instance == null) {
            // The singletons keep the application context, not the calling screen.
            Context app = context.getApplicationContext();
            if (RemoteNewsDataSource.INSTANCE == null) RemoteNewsDataSource.INSTANCE = new RemoteNewsDataSource();
            if (LocalNewsDataSource.instance == null) {
                LocalNewsDataSource.instance = new LocalNewsDataSource(new AppExecutors(),
                        app.getSharedPreferences("mbc_news", Context.MODE_PRIVATE),
                        NewsDatabase.getInstance(app).curationsDao());
            }
            CombinedNewsDataSource.instance = new CombinedNewsDataSource(RemoteNewsDataSource.INSTANCE, LocalNewsDataSource.instance);
        }
        return CombinedNewsDataSource.instance;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void startActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. A null key adds no
     * extra; a non-null key is put even with a null value.
     */
    public static void startActivityForResult(Context context, Class<?> target, String key, String value, int requestCode) {
        Intent intent = new Intent(context, target);
        if (key != null) intent.putExtra(key, value);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void openIntent(Context context, String action, String url) {
        // If no app handles the action, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(action, Uri.parse(url)));
    }

    /**
     * An outside link opens in the browser, an inside one in WebViewActivity.
     */
    public static void openLink(Context context, String link, boolean isOutLink) {
        if (isOutLink) {
            openIntent(context, Intent.ACTION_VIEW, link);
        } else {
            context.startActivity(new Intent(context, WebViewActivity.class).putExtra("extra_webview_url", link));
        }
    }

    /**
     * Pads the container by the status bar when the window is laid out under it.
     */
    public static void adjustContainerLayout(Activity activity, ViewGroup container) {
        if (activity == null || container == null) return;
        // Only the SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN bit is tested. When it is clear, the top
        // padding is set to 0, dropping any top padding from the layout, while left, right and
        // bottom padding stay as they are.
        boolean underStatusBar = (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        container.setPadding(container.getPaddingLeft(), underStatusBar ? getStatusBarHeight(activity) : 0,
                container.getPaddingRight(), container.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        // The height is the platform's "status_bar_height" dimension. When the lookup fails the id
        // is 0, and so is the result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * The build number as a numeric string.
     */
    public static String getVersionCode(Context context) {
        // PackageInfoCompat reads the long version code on every API level; a code of 42 becomes
        // "42".
        return String.valueOf(PackageInfoCompat.getLongVersionCode(packageInfo(context)));
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the first row's "_data" column is read. A null cursor or no rows gives null, and a
        // missing column throws IllegalArgumentException. try-with-resources closes any cursor
        // that was returned.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info. Failing to find the app's own package
            // is rethrown as an unchecked IllegalStateException, so callers declare nothing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
