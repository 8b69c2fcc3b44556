/*
 * Shows one web page inside a pull-to-refresh layout, with an optional title header above it.
 * onCreate reads the URL and title from the arguments that newInstance sets, and creates a
 * presenter that sends web view events back to this fragment. onCreateView wires the web view to
 * that presenter, to a client that shows progress and can clear history, and to a script bridge
 * through which the page switches pull-to-refresh on or off. Scroll callbacks allow the swipe
 * gesture only when the page is at its top and the page permits it. onPause and onResume hand the
 * shared static navigation listener back and forth.
 */
package app.classic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.ui.classic.ClassicContract;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.webview.NewsWebViewClient;
import app.util.AppHelper;

public class ClassicFragment extends BaseFragment implements ClassicContract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * An empty title hides the header text and divider in onCreateView; goToDetailPage also
     * compares it with the alarm menu string to choose the intent extras.
     */
    public String title = "";
    public String url;

    public LinearLayout containerLayout;
    public SwipeRefreshLayout swipeLayout;
    public CustomWebView webView;
    public ProgressBar progressBar;

    public ClassicContract.Presenter presenter;
    /**
     * Holds the shared static listener while this fragment is paused, so onResume can put it back.
     */
    public BaseFragment.NavigationChangeListener savedNavigationListener;
    /**
     * reloadWebView sets this when it loads a new URL, and the next onPageFinished reads it, so
     * back navigation starts from that page.
     */
    public boolean clearHistoryOnLoad = false;
    /**
     * The page sets this through the script bridge; the scroll and over-scroll handlers allow
     * swipe refresh only while it is true.
     */
    public boolean pullToRefreshEnabled = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the views, because onCreateView passes it to the web
        // view and to its client.
        presenter = new ClassicPresenter(this);
        if (getArguments() != null) {
            url = getArguments().getString("webview_url");
            title = getArguments().getString("webview_title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_classic, container, false);

        containerLayout = view.findViewById(R.id.container_layout);
        swipeLayout = view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        progressBar = view.findViewById(R.id.progressBar_loading);

        TextView textTitle = view.findViewById(R.id.tv_title);
        View divider = view.findViewById(R.id.divider);

        // A view created again replaces the previous web view, which is destroyed first.
        if (webView != null) webView.destroy();
        webView = view.findViewById(R.id.webView);
        webView.setPresenter(presenter);
        webView.setAgent(CustomWebView.AgentType.CLASSIC.getType());
        webView.setOnScrollListener(this);

        webView.setWebViewClient(new NewsWebViewClient(attachedContext, presenter) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The history is cleared once the new page has finished loading, so the entries
                // before it are dropped rather than the new page.
                if (clearHistoryOnLoad) {
                    view.clearHistory();
                }

                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                // The flag is reset after every finished page, so only the first page that ends
                // after reloadWebView with a URL clears history.
                clearHistoryOnLoad = false;
            }
        });
        webView.addJavascriptInterface(new CustomWebViewInterface(attachedContext, new CustomWebViewInterface.OnPageLoadListener() {
            @Override
            public void onClickBookmark(String url) {
                Log.d(getClass().getSimpleName(), "[onClickBookmark] url : " + url);
            }

            @Override
            public void onNextPage(String url) {
                Log.d(getClass().getSimpleName(), "[onNextPage]");
            }

            @Override
            public void isEnablePullToRefresh(boolean enable) {
                // Bridge calls do not arrive on the UI thread, so the swipe layout is changed
                // through runOnUiThread. If no activity is attached, only the flag is stored, and
                // the next scroll applies it.
                pullToRefreshEnabled = enable;

                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (pullToRefreshEnabled) {
                            setEnableRefresh(true);
                        } else {
                            setEnableRefresh(false);
                        }
                    });
                }
            }

            @Override
            public void isDisableTouchInPlayerArea(boolean disable) {
                Log.d(getClass().getSimpleName(), "[isDisableTouchInPlayerArea]");
            }
        }), "IMNewsApp");

        webView.loadUrl(url);

        // For example, a title of "" gives GONE for both the title text and the divider; any other
        // text gives VISIBLE.
        int visibility = title.isEmpty() ? View.GONE : View.VISIBLE;
        textTitle.setVisibility(visibility);
        divider.setVisibility(visibility);

        textTitle.setText(title);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedNavigationListener != null) {
            BaseFragment.navigationChangeListener = savedNavigationListener;
        }

        // Cookies are written to storage on resume: through CookieSyncManager before Lollipop,
        // through CookieManager.flush from Lollipop on.
        AppHelper.adjustContainerLayout(getActivity(), containerLayout);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The static listener is taken out while paused and restored in onResume, so a paused
        // fragment gets no navigation changes.
        savedNavigationListener = BaseFragment.navigationChangeListener;
        BaseFragment.navigationChangeListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed with the fragment, and the field is set to null so the null
        // checks elsewhere skip it.
        webView.destroy();
        webView = null;
    }

    @Override
    public void onWebViewScrollChanged(WebView view, int scrollY, int oldScrollY) {
        updateScrollState(view);
        // canScrollVertically(-1) is false at the top of the page; there the navigation state is
        // reset and the swipe is allowed if the page permits it. Anywhere else the swipe is turned
        // off, so a downward drag scrolls the page instead.
        if (!view.canScrollVertically(-1)) {
            resetNavigationState();

            if (pullToRefreshEnabled) {
                setEnableRefresh(true);
            }
        } else {
            setEnableRefresh(false);
        }
    }

    @Override
    public void onWebViewOverScrolled(boolean isOverScrolled) {
        // For example, over-scrolled true while the page has refresh turned off gives false, so
        // the swipe stays off.
        setEnableRefresh(isOverScrolled && pullToRefreshEnabled);
    }

    @Override
    public void onRefresh() {
        if (webView != null) {
            // The empty string makes reloadWebView reload the current page and keep its history.
            // The spinner is then stopped at once, and the progress bar shows the load.
            reloadWebView("");
        }

        swipeLayout.setRefreshing(false);
    }

    @Override
    public void goToDetailPage(String url) {
        // Alarm pages also send a detail code extra; every other title goes through the helper.
        // Both paths use request code 101, and the transition animation is turned off afterwards.
        if (title.equals(getResources().getString(R.string.menu_alarm))) {
            Intent intent = new Intent(attachedContext, DetailActivity.class);
            intent.putExtra("extra_detail_code", DetailActivity.DetailCode.ALARM.getmCode());
            intent.putExtra("extra_detail_url", url);
            ((Activity) attachedContext).startActivityForResult(intent, 101);
        } else {
            AppHelper.startActivityForResult(attachedContext, DetailActivity.class, "extra_detail_url", url, 101);
        }

        ((Activity) attachedContext).overridePendingTransition(0, 0);
    }

    @Override
    public void scrollToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    @Override
    public void finish() {
        // Back goes through the web history first, and the activity is finished only when there is
        // no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();

        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * The null check covers calls from the bridge or the scroll handlers when no swipe layout has
     * been set.
     */
    public final void setEnableRefresh(boolean enable) {
        if (swipeLayout != null) {
            swipeLayout.setEnabled(enable);
        }
    }

    /**
     * The bundle keys must match the ones onCreate reads.
     */
    public static ClassicFragment newInstance(String title, String url) {
        Bundle bundle = new Bundle();
        ClassicFragment fragment = new ClassicFragment();
        bundle.putString("webview_title", title);
        bundle.putString("webview_url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null or empty URL reloads the current page and keeps its history; any other URL is loaded,
     * and history is cleared once it finishes.
     */
    public void reloadWebView(String url) {
        if (webView == null) {
            return;
        }

        if (url == null) {
            webView.reload();

        } else if (url.isEmpty()) {
            webView.reload();

        } else {
            clearHistoryOnLoad = true;
            webView.loadUrl(url);
        }
    }
}
