/*
 * Displays the URL passed in the intent in a custom web view, with a loading bar, a close button
 * and pull-to-refresh. The user-agent type is chosen from the stored UI mode. Pull-to-refresh is
 * allowed only when the page is at its top and the page's script has not turned it off through the
 * IMNewsApp JavaScript bridge. refreshEnabled holds the page's choice, while scroll callbacks
 * toggle the swipe layout itself. finish is overridden so closing steps back through web history
 * first.
 */
package com.zalraren.imnews.mbcnews.ui.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.util.AppHelper;
import app.main.cache.CombinedNewsDataSource;
import app.webview.NewsWebViewClient;

public class WebViewActivity extends AppCompatActivity implements CustomWebView.OnWebViewScrollListener, SwipeRefreshLayout.OnRefreshListener {
    public CustomWebView webView;
    public ProgressBar progressBar;
    public ImageView closeButton;
    public SwipeRefreshLayout swipeLayout;

    public String url;
    public CombinedNewsDataSource dataSource;
    /**
     * Last value the page sent through the bridge; scroll handling re-enables the swipe layout
     * only while this is true.
     */
    public boolean refreshEnabled = true;

    @Override
    public void finish() {
        // Every finish call, including the close button, goes back one history entry while one
        // exists; the activity closes only when there is no history left.
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar_loading);
        closeButton = findViewById(R.id.iv_close);
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        url = getIntent().getStringExtra("extra_webview_url");
        dataSource = AppHelper.getDataSource(this);
        int type;

        // A stored "C" selects the curation agent; any other value selects the classic one.
        if(dataSource.local.getSharedData("pref_ui_mode").equals("C")) {
            type = CustomWebView.AgentType.CURATION.getType();
        } else {
            type = CustomWebView.AgentType.CLASSIC.getType();
        }
        webView.setAgent(type);
        webView.setOnScrollListener(this);
        // Keeps NewsWebViewClient's behaviour and only adds showing the progress bar when a page
        // starts and hiding it when it finishes.
        webView.setWebViewClient(new NewsWebViewClient(this, null) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        webView.addJavascriptInterface(new CustomWebViewInterface(this, new CustomWebViewInterface.OnPageLoadListener() {
            @Override
            public void onClickBookmark(String url) {
                Log.d(this.getClass().getSimpleName(), "[onClickBookmark] url : "+url);
            }

            @Override
            public void onNextPage(String url) {
                Log.d(this.getClass().getSimpleName(), "[onNextPage]");
            }

            @Override
            public void isEnablePullToRefresh(boolean isEnable) {
                refreshEnabled = isEnable;
                // JavaScript interface methods run off the UI thread, so the swipe layout change
                // is posted to the UI thread.
                runOnUiThread(() -> setRefreshEnabled(refreshEnabled));
            }

            @Override
            public void isDisableTouchInPlayerArea(boolean isDisable) {
                Log.d(this.getClass().getSimpleName(), "[isDisableTouchInPlayerArea]");
            }
        }), "IMNewsApp");
        // Loading starts after the client and bridge are attached, so the first page's events and
        // script calls are handled.
        webView.loadUrl(url);

        closeButton.setOnClickListener(v -> finish());
    }

    @Override
    public void onRefresh() {
        if(webView!=null) {
            webView.reload();
        }

        // The refresh spinner is cleared at once instead of waiting for the reload; the progress
        // bar shows the loading state instead.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onWebViewScrollChanged(WebView view, int scrollY, int oldScrollY) {
        // canScrollVertically(-1) is false only at the top. There the page's preference decides,
        // and anywhere lower refresh is disabled so a downward drag scrolls the content.
        if (!view.canScrollVertically(-1)) {
            if(refreshEnabled) {
                setRefreshEnabled(true);
            }
        } else {
            setRefreshEnabled(false);
        }
    }

    public final void setRefreshEnabled(boolean enabled) {
        if(swipeLayout != null) {
            swipeLayout.setEnabled(enabled);
        }
    }
}
