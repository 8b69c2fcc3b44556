/*
 * Builds one web-view page per entry in urls and tags each layout with its position so the
 * fragment can find it. Each page wires its web view to the presenter. A JavaScript interface
 * forwards player-area, pull-to-refresh, bookmark and next-page requests. A web view client
 * toggles the progress bar and reports the last page's loading state. When the last page asks for
 * a next page, the URL is appended and the pager notified, so pages are added as the reader goes
 * on.
 */
package app.detail.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.ui.detail.DetailContract;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.webview.NewsWebViewClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class DetailPagerAdapter extends PagerAdapter implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The fragment replaces this with its own list, so appends here and there act on one list.
     * getCount() is its size.
     */
    public List<String> urls = new ArrayList<>();
    public final DetailContract.Presenter presenter;
    public final CustomWebView.OnWebViewScrollListener scrollListener;
    public int agentType;

    /**
     * Holds the swipe layout of the page instantiated most recently, which is not necessarily the
     * shown one.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public String lastUrl;

    public DetailPagerAdapter(DetailContract.Presenter presenter, CustomWebView.OnWebViewScrollListener scrollListener, int agentType) {
        this.presenter = presenter;
        this.scrollListener = scrollListener;
        this.agentType = agentType;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Destroying the web view stops its loading and frees it. A revisited position is built
        // again by instantiateItem().
        container.removeView((View) object);
        ((CustomWebView) ((View) object).findViewById(R.id.webView)).destroy();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The default result keeps existing pages in place on notifyDataSetChanged(), so appended
        // URLs only add pages after them.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout = inflater.inflate(R.layout.item_webview, container, false);
        // This string is the key for DetailFragment's findViewWithTag(); for example, the third
        // page is tagged "2".
        layout.setTag(String.valueOf(position));

        mSwipeRefreshLayout = layout.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        ProgressBar pb = layout.findViewById(R.id.progressBar_loading);
        CustomWebView webView = layout.findViewById(R.id.webView);

        webView.addJavascriptInterface(new CustomWebViewInterface(container.getContext(), new CustomWebViewInterface.OnPageLoadListener() {
            @Override
            public void isDisableTouchInPlayerArea(boolean isDisable) {
                presenter.setDisableTouchInPlayerArea(isDisable);
            }

            @Override
            public void isEnablePullToRefresh(boolean isEnable) {
                presenter.setEnablePullToRefresh(isEnable);
            }

            @Override
            public void onClickBookmark(String url) {
                presenter.goToMyPickPage(url);
            }

            @Override
            public void onNextPage(String url) {
                lastUrl = url;
                ((Activity) container.getContext()).runOnUiThread(() -> {
                    // Only the last page may append, so an earlier page's request does not add
                    // duplicates; checked on the UI thread, where the list grows.
                    if(position == (urls.size() - 1)) {
                        try {
                            String baseUrl = new URI(urls.get(0)).getHost();
                            String nextUrl = url;
                            if(!url.startsWith("http"))
                                nextUrl = "https://" + baseUrl + url;
                            urls.add(nextUrl);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.d(DetailPagerAdapter.class.getSimpleName(), "Exception e = " + e);
                        }
                    }
                });
            }
        }), "IMNewsApp");

        webView.setAgent(agentType);
        webView.setPresenter(presenter);
        webView.setWebViewClient(new NewsWebViewClient(container.getContext(), presenter) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebViewDetailTest", "[onPageFinished] url : " + url);
                pb.setVisibility(View.GONE);

                // position is fixed when the page is built, but urls.size() is read at call time.
                // A page stops reporting once a later page is appended.
                if(position == (urls.size() - 1)) {
                    DetailPagerAdapter.this.presenter.setLastPageLoadingState(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebViewDetailTest", "[onPageStarted] url : " + url);
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(View.VISIBLE);

                // Marks the last page as loading, which suppresses the fragment's last-page toast
                // until onPageFinished runs.
                if(position == (urls.size() - 1)) {
                    DetailPagerAdapter.this.presenter.setLastPageLoadingState(false);
                }
            }
        });
        webView.setOnScrollListener(scrollListener);
        // The layout itself is added and returned as the page object, which matches the identity
        // check in isViewFromObject().
        webView.loadUrl(urls.get(position));
        container.addView(layout);

        return layout;
    }

    @Override
    public void onRefresh() {
        // Every page shares this listener. refreshView() reaches the fragment's reload(), which
        // acts on whichever page is current.
        if(presenter != null)
            presenter.refreshView();
    }

}
