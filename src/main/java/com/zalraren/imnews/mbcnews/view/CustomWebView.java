/*
 * A WebView subclass that sets up JavaScript, storage, cookie and media settings in its
 * constructor. Before each load or reload it checks network connectivity and, when offline, shows
 * a dialog, falling back to a toast. It also coordinates touch handling with its parent: the
 * parent is kept out while a gesture is inside the page and let back in when the page over-scrolls
 * or the finger lifts. The presenter passed to setPresenter backs the WebViewClient and is told of
 * every intercept change. The optional scroll listener receives vertical offsets.
 */
package com.zalraren.imnews.mbcnews.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BasePresenter;

import app.util.AppHelper;
import app.dialog.CustomDialog;
import app.webview.FullscreenWebChromeClient;
import app.webview.NewsWebViewClient;

public class CustomWebView extends WebView {

    public Context context;
    public WebSettings settings;
    /**
     * This flag only gates the dialog in loadUrl; reload shows the dialog whenever it is offline.
     */
    public boolean showDialog = false;
    public BasePresenter presenter;
    /**
     * Holds the last requested URL. It is recorded even when offline so that reload can retry it
     * while the WebView has no current page.
     */
    public String url = "";
    public OnWebViewScrollListener scrollListener;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setWebChromeClient(new FullscreenWebChromeClient(this.context, this));

        // Clearing with true also deletes the WebView's disk cache, so every construction starts
        // without cached resources.
        clearCache(true);
        settings = getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8"); //한글깨지는 문제

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);

        // 이미지 다운로드 차단 해제
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(true);

        //https 에서 http 미디어(이미지, 영상, 음성)만 접근 가능하도록, 스크립트는 차단
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookie control is only available from Lollipop, so it shares the
            // mixed-content version check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        setScrollContainer(true);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        /* 자동재생, ...*/
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public void setEnableShowDialog(boolean show) {
        this.showDialog = show;
    }

    /**
     * Every "Version" substring is removed from the current agent, then the suffix is appended
     * with no separator. For example, "... Version/4.0 Chrome/..." becomes "... /4.0
     * Chrome/...HybridAndroid". Only type 100 (CURATION) gives ".Card". Because the current string
     * is read each time, a second call appends a second suffix.
     */
    public void setAgent(int type) {
        String defaultAgent = settings.getUserAgentString();
        String hybridAgent = (type == AgentType.CURATION.type) ? "HybridAndroid.Card" : "HybridAndroid";
        settings.setUserAgentString(defaultAgent.replace("Version", "") + hybridAgent);
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
        // A new NewsWebViewClient is installed on every call, bound to the presenter passed in.
        this.setWebViewClient(new NewsWebViewClient(context, this.presenter));
    }

    @Override
    public void loadUrl(String url) {
        // The URL is stored before the connectivity check so a later reload can load it.
        this.url = url;
        if (AppHelper.isNetworkConnected(context)) {
            super.loadUrl(url);
        } else {
            if (showDialog) {
                showNetworkErrorDialog(context);
            }
        }
    }

    @Override
    public void reload() {
        if (AppHelper.isNetworkConnected(context)) {
            // getUrl is null while nothing has loaded, for example when the first loadUrl happened
            // offline. In that case the stored URL is loaded instead of calling super.reload.
            if (getUrl() == null) {
                loadUrl(this.url);
            } else {
                super.reload();
            }

        } else {
            showNetworkErrorDialog(context);
        }
    }

    public final void showNetworkErrorDialog(final Context context) {
        try {
            // A context that is not a FragmentActivity makes this cast throw, and the catch below
            // then shows a toast instead of the dialog.
            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
            CustomDialog customDialog = new CustomDialog();
            customDialog.content = context.getResources().getString(R.string.error_network_not_connected);
            String confirmText = context.getResources().getString(R.string.string_confirm);
            DialogInterface.OnClickListener confirmListener = (dialogInterface, which) -> {
                dialogInterface.dismiss();
            };
            customDialog.positiveText = confirmText;
            customDialog.positiveListener = confirmListener;
            customDialog.show(manager, "news_dialog");

        } catch (Exception e) {
            Toast.makeText(context, R.string.error_network_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // GONE is dropped without calling super. Any other value, including INVISIBLE, is reported
        // to WebView as VISIBLE, so the page keeps behaving as shown while the window is merely
        // hidden.
        if (visibility != GONE) {
            super.onWindowVisibilityChanged(View.VISIBLE);
        }
    }

    /**
     * true lets the parent intercept touches and false blocks it. The presenter is informed before
     * the parent is told.
     */
    public final void updateParentIntercept(boolean allowParentIntercept) {
        if (presenter != null) {
            presenter.onWebViewOverScrolled(allowParentIntercept);
        }
        getParent().requestDisallowInterceptTouchEvent(!allowParentIntercept);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        if (scrollListener != null) scrollListener.onWebViewScrollChanged(this, t, oldt);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Reaching a scroll edge hands further dragging back to the parent.
        updateParentIntercept(true);

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Claiming every ACTION_DOWN routes the whole gesture to this view's own onTouchEvent
            // rather than to any child views.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press blocks parent interception and a lift restores it. Together with onOverScrolled,
        // this keeps a drag inside the page until the page hits its edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            updateParentIntercept(false);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            updateParentIntercept(true);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {

        ViewParent wvParent = this.getParent();
        // The view is detached from its parent before it is destroyed.
        if (wvParent != null && wvParent instanceof ViewGroup) {
            ((ViewGroup) wvParent).removeView(this);
        }

        // super.loadUrl is used to skip the connectivity check and leave the stored url untouched.
        super.loadUrl("about:blank");
        try {
            removeAllViews();
        } catch (Exception e) {
            Log.d(CustomWebView.class.getSimpleName(), "destroy() : e " + e.getMessage());
        }
        super.destroy();
    }

    public enum AgentType {
        /**
         * setAgent compares these numbers; only CURATION's 100 selects the card agent suffix.
         */
        CURATION(100), CLASSIC(200);

        public int type;

        AgentType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    public void setOnScrollListener(OnWebViewScrollListener l) {
        this.scrollListener = l;
    }

    public interface OnWebViewScrollListener {
        /**
         * scrollY and oldScrollY are the new and previous vertical offsets taken from
         * onScrollChanged.
         */
        void onWebViewScrollChanged(WebView webView, int scrollY, int oldScrollY);
    }
}
