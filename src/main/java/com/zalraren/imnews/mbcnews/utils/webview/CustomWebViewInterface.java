/*
 * Bridges calls from web page script to native actions. Each @JavascriptInterface method can be
 * called by script once the object is added to a WebView. Most of them forward their argument to
 * the OnPageLoadListener given at construction, or to the separately assigned bookmarkListener,
 * and do nothing while that listener is null. The rest act through the stored Context: they clear
 * cookies, open the mail, dialer or browser app after hasScheme accepts the URI's scheme, or bind
 * and unbind the audio player service through the shared PlaybackConnector. A few methods only log
 * their argument.
 */
package com.zalraren.imnews.mbcnews.utils.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.zalraren.imnews.mbcnews.player.AudioPlayerService;

import app.player.notification.PlaybackConnector;

public class CustomWebViewInterface {
    public Context context;
    public OnPageLoadListener listener;
    /**
     * The constructor does not set this field, so it stays null until a caller assigns it
     * directly, and until then setShareBookMark does nothing.
     */
    public bookMarkListener bookmarkListener;

    public CustomWebViewInterface(Context context, OnPageLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface bookMarkListener {
        void onSaveShareBookMark(String url);
    }

    /**
     * Android runs JavaScript-interface methods on a WebView background thread, not the main
     * thread, so every listener called from this class receives its callback off the UI thread.
     */
    @JavascriptInterface
    public void setShareBookMark(String url) {
        if(bookmarkListener != null) {
            bookmarkListener.onSaveShareBookMark(url);
        }
    }

    /**
     * event 발생 인터페이스
     */
    public interface OnPageLoadListener {
        void onNextPage(String url);
        void onClickBookmark(String url);
        void isEnablePullToRefresh(boolean enable);
        /**
         * The flag arrives unchanged from setEnableTouchInPlayerArea, so true here means touch
         * should be disabled.
         */
        void isDisableTouchInPlayerArea(boolean disable);
    }
 
    @JavascriptInterface
    public void setEnableGotoTop(boolean gotoTop) {
        Log.d(CustomWebViewInterface.class.getSimpleName(), "[setEnableGotoTop] gotoTop : " + gotoTop);
    }

    @JavascriptInterface
    public void onClickBookMark(String url) {
        if (listener != null) {
            listener.onClickBookmark(url);
        }
    }

    @JavascriptInterface
    public void setEnableReady(boolean isReady) {
        Log.d(CustomWebViewInterface.class.getSimpleName(), "[setEnableReady] isReady : " + isReady);

    }

    @JavascriptInterface
    public void setEnablePullToRefresh(boolean enable) {
        if (listener != null) {
            listener.isEnablePullToRefresh(enable);
        }
    }

    /**
     * The boolean is passed through as-is, so despite the method name, true asks the listener to
     * disable touch in the player area.
     */
    @JavascriptInterface
    public void setEnableTouchInPlayerArea(boolean disable) {
        if (listener != null) {
            listener.isDisableTouchInPlayerArea(disable);
        }
    }

    @JavascriptInterface
    public void setLogin(boolean isLogin) {
        Log.d(CustomWebViewInterface.class.getSimpleName(), "[setLogin] isLogin : " + isLogin);

    }

    /**
     * The isLogout argument is not read, so every call clears all cookies whatever value the page
     * passes.
     */
    @JavascriptInterface
    public void setLogout(boolean isLogout) {
        // From API 22 the asynchronous removeAllCookies is followed by flush so the removal is
        // written to storage. Older versions instead wrap the removal in a CookieSyncManager
        // start, stop and sync sequence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }

    }


    @JavascriptInterface
    public void nextPage(String url) {
        Log.d(CustomWebViewInterface.class.getSimpleName(), "[nextPage] url : " + url);

        if (listener != null) {
            listener.onNextPage(url);
        }
    }

    @JavascriptInterface
    public void prevPage(String url) {
        Log.d(CustomWebViewInterface.class.getSimpleName(), "[prevPage] url : " + url);

    }


    /**
     * 앱에서 메일앱으로 이동
     */
    @JavascriptInterface
    public void reportByEmail(String url) {

        Uri uri = Uri.parse(url);
        // Only mailto URIs reach ACTION_SENDTO; any other scheme, or a URI with no scheme, returns
        // silently.
        if (!hasScheme(uri, "mailto")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        context.startActivity(intent);
    }

    /**
     * 앱에서 전화앱으로 이동
     */
    @JavascriptInterface
    public void reportByTel(String url) {
        Uri uri = Uri.parse(url);
        if (!hasScheme(uri, "tel")) {
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }

    /**
     * 기기의 디폴트 인터넷앱으로 연결
     */
    @JavascriptInterface
    public void requestInternetBrowser(String url) {
        Uri uri = Uri.parse(url);
        if (!hasScheme(uri, "http", "https")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CATEGORY_BROWSABLE restricts resolution to activities that accept links opened from a
        // browser context.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        context.startActivity(intent);

    }

    /**
     * The comparison ignores case, so a scheme written as HTTPS matches "https". A relative URI
     * such as "page.html" has a null scheme and returns false before the loop runs.
     */
    private static boolean hasScheme(Uri uri, String... schemes) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        for (String s : schemes) {
            if (s.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }



    /**
     * 오디오 재생
     */
    @JavascriptInterface
    public void requestAudioNews(String url, boolean isOnOff) {
        // When true, the call binds AudioPlayerService with BIND_AUTO_CREATE, which creates the
        // service if it is not running, and stores the URL on the singleton connector. When false,
        // it unbinds the same connector's connection.
        if (isOnOff) {
            PlaybackConnector connector = PlaybackConnector.getInstance();
            // setPackage pins the intent to this app's own package.
            context.bindService(new Intent(context, AudioPlayerService.class).setPackage(context.getPackageName()), connector.connection, Context.BIND_AUTO_CREATE);
            connector.url = url;
        } else {
            PlaybackConnector connector = PlaybackConnector.getInstance();
            // unbindService throws when the connection is not bound. Swallowing the exception lets
            // the page turn audio off twice, or turn it off before ever turning it on, without
            // effect.
            try {
                context.unbindService(connector.connection);
            } catch (Exception e) {
            }
        }
    }
}
