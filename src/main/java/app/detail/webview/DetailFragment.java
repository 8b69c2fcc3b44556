/*
 * Shows a detail screen as a ViewPager of web pages, one per entry in urls, starting with the URL
 * given to newInstance(). The pager adapter shares the urls list and sends page events to the
 * presenter, which calls back into this fragment as its view. Pages are found by their tag, which
 * is the page index as a string, so currentPage must follow the selected page for reload, scroll,
 * back and refresh to reach the right web view. Scroll and player-area signals combine with
 * refreshEnabled and atTop to switch pull-to-refresh and paging.
 */
package app.detail.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.detail.DetailContract;
import com.zalraren.imnews.mbcnews.view.CustomWebView;
import com.zalraren.imnews.mbcnews.view.viewPager.CustomViewPager;

import app.curation.ui.LoggingPageChangeListener;
import app.player.notification.PlaybackConnector;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends BaseFragment implements DetailContract.View {

    public CustomViewPager viewPager;

    public DetailPagerAdapter adapter;

    public DetailContract.Presenter presenter;

    public String webViewUrl;
    public int detailCode;
    public Context context;

    /**
     * Index of the selected page. Its string form is the tag the adapter puts on each page layout,
     * and every page lookup here uses it.
     */
    public int currentPage = 0;

    public int agentType;

    /**
     * refreshEnabled is the pull-to-refresh permission set through changeEnableRefreshValue().
     * atTop records whether the current web view was last seen at its top. Refresh is turned on
     * only when both are true.
     */
    public boolean refreshEnabled = true;
    public boolean atTop = true;

    /**
     * Set through the presenter from the adapter's page-started (false) and page-finished (true)
     * callbacks for the last page. The last-page toast shows only while it is true.
     */
    public boolean lastPageFinished = false;

    public DetailFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Arguments go in a Bundle so they survive the fragment being recreated; onCreate() reads them
     * back.
     */
    public static DetailFragment newInstance(String url, int detailCode) {
        Bundle bundle = new Bundle();
        DetailFragment fragment = new DetailFragment();
        bundle.putString("webview_url", url);
        bundle.putInt("detail_code", detailCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The adapter gets this same list instance in onCreateView(). Pages the adapter appends
     * therefore appear here too, and urls.get(position) stays in step with the pager.
     */
    public List<String> urls = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            webViewUrl = getArguments().getString("webview_url");
            detailCode = getArguments().getInt("detail_code");
            urls.add(webViewUrl);
        }
        // Skipped when no presenter is set. Otherwise start() sets agentType through setAgent(),
        // which onCreateView() reads for the screen name and the adapter.
        if(presenter != null)
            presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_detail, container, false);

        String screenName;

        if(agentType == CustomWebView.AgentType.CURATION.getType()) {
            screenName = getResources().getString(R.string.screen_detail_curation);
        }
        else {
            screenName = getResources().getString(R.string.screen_detail_classic);
        }

        // Reports the screen name to Firebase Analytics. The context is cast to Activity here and
        // elsewhere, so the host must be an Activity.
        FirebaseAnalytics.getInstance(context).setCurrentScreen((Activity) context, screenName, null);

        adapter = new DetailPagerAdapter(presenter, this, agentType);
        viewPager = v.findViewById(R.id.viewPager_detail);
        // Over-scroll true closes the activity with a slide transition. Otherwise, the last-page
        // toast shows only for non-on-air detail codes, and only after the last page has finished
        // loading.
        viewPager.setOnOverScrollListener(isOverScrolled -> {
            if(isOverScrolled) {
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            else if(detailCode != DetailActivity.DetailCode.ONAIR.getmCode() && lastPageFinished) {
                Toast.makeText(context, getResources().getString(R.string.detail_last_page), Toast.LENGTH_SHORT).show();
            }
        });
        viewPager.addOnPageChangeListener(new LoggingPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(DetailFragment.class.getSimpleName(), "[onPageSelected]");
                viewPager.setDisableTouchInPlayerArea(false);
                // Looks up the page being left before currentPage changes. scrollToTop() also
                // still sees the old index, so it is the page being left that scrolls to the top,
                // and that page gets setPlayerState(1) run in its script.
                View beforeLayout = viewPager.findViewWithTag(String.valueOf(currentPage));
                if(currentPage != position && beforeLayout != null) {
                    resetNavigationState();
                    scrollToTop();

                    presenter.setCurrentUrl(urls.get(position));
                    CustomWebView beforeWebView = beforeLayout.findViewById(R.id.webView);
                    beforeWebView.loadUrl("javascript:setPlayerState(1)");
                }
                // Updated last, so every tag lookup above refers to the previous page.
                currentPage = position;
            }
        });

        // The adapter starts with its own empty list. Assigning the shared list and calling
        // notifyDataSetChanged() afterwards makes the pager take up the real count.
        viewPager.setAdapter(adapter);
        this.adapter.urls = urls;
        adapter.notifyDataSetChanged();

        return v;
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void changeEnableRefreshValue(boolean enable) {
        this.refreshEnabled = enable;
    }

    @Override
    public void goToBack() {
        // Scans the whole back/forward history of the current page for a URL containing login. On
        // a match the web view steps back if it can; otherwise the activity finishes. Nothing
        // happens when no page has the current tag.
        View v = viewPager.findViewWithTag(String.valueOf(currentPage));
        if(v != null) {
            CustomWebView webView = v.findViewById(R.id.webView);
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int historySize = backForwardList.getSize();
            boolean isLoginPage = false;
            if(historySize >= 1) {
                for(int i = 0; i < historySize; i++) {
                    WebHistoryItem item = backForwardList.getItemAtIndex(i);
                    String historyUrl = item.getUrl();
                    if(historyUrl.contains("/Social/login") || historyUrl.contains("login")) {
                        isLoginPage = true;
                        break;
                    }
                }
            }

            if(isLoginPage && webView.canGoBack())
                webView.goBack();
            else
                ((Activity) context).finish();
        }
    }

    @Override
    public void goToDetailPage(String url) {
        // A URL containing play_popup clears the shared list down to that URL and installs a new
        // adapter, so the pager rebuilds from one page. Any other URL becomes the presenter's
        // current URL and loads in the current page's web view.
        if (url.contains("play_popup")) {
            urls.clear();
            urls.add(url);
            adapter = new DetailPagerAdapter(presenter, this, agentType);
            viewPager.setAdapter(adapter);
            adapter.urls = urls;
            adapter.notifyDataSetChanged();
        }
        else {
            View v = viewPager.findViewWithTag(String.valueOf(currentPage));
            if (v != null) {
                presenter.setCurrentUrl(url);
                CustomWebView webView = v.findViewById(R.id.webView);
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void goToMyPickPage(String url) {
        // The presenter's view is switched to the new fragment before the swap, so later presenter
        // calls reach it. commitAllowingStateLoss() lets the replace in R.id.fl_main commit even
        // after state was saved.
        DetailWebFragment detailWebFragment = DetailWebFragment.newInstance(url, agentType);
        presenter.setView(detailWebFragment);
        detailWebFragment.navigationChangeListener = navigationChangeListener;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_main, detailWebFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Unbinds the playback service connection. unbindService() throws if the connection is not
        // bound, which the empty catch absorbs.
        super.onDestroy();
        PlaybackConnector connector = PlaybackConnector.getInstance();
        Context context = getContext();
        try {
            context.unbindService(connector.connection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLastPageFinished(boolean finished) {
        this.lastPageFinished = finished;
    }

    @Override
    public void onWebViewOverScrolled(boolean status) {
        // The same flag both allows paging and gates refresh; refresh additionally needs atTop and
        // refreshEnabled.
        viewPager.setPagingEnabled(status);
        setEnableRefresh(atTop && status && refreshEnabled);
    }

    @Override
    public void onWebViewScrollChanged(WebView webView, int scrollY, int oldScrollY) {
        // Without a navigation listener nothing updates, atTop included. When the view cannot
        // scroll down, it has reached its bottom: navigation stops floating and atTop is left as
        // it was. For example, a page too short to scroll never reaches the top branch.
        if (navigationChangeListener == null)
            return;

        if (!webView.canScrollVertically(1)) {
            navigationChangeListener.isFloating(false);
            return;
        }

        if (!webView.canScrollVertically(-1)) {
            resetNavigationState();
            atTop = true;
            if(refreshEnabled)
                setEnableRefresh(true);
        } else {
            atTop = false;
            setEnableRefresh(false);
            navigationChangeListener.isScrolling(true);
            navigationChangeListener.isFloating(true);
        }
    }

    @Override
    public void reload() {
        // Acts only on the current page. It reloads the page, stops its refresh spinner and
        // unbinds the playback connection.
        View currentLayout = viewPager.findViewWithTag(String.valueOf(currentPage));
        if (currentLayout != null) {
            CustomWebView currentWebView = currentLayout.findViewById(R.id.webView);
            currentWebView.reload();

            SwipeRefreshLayout swipeRefreshLayout = currentLayout.findViewById(R.id.swipeLayout);
            swipeRefreshLayout.setRefreshing(false);

            //백그라운드 오디오 플레이어가 열려있는 경우 닫기
            PlaybackConnector connector = PlaybackConnector.getInstance();
            Context context = getContext();
            try {
                context.unbindService(connector.connection);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void scrollToTop() {
        View currentLayout = viewPager.findViewWithTag(String.valueOf(currentPage));
        if(currentLayout != null) {
            CustomWebView currentWebView = currentLayout.findViewById(R.id.webView);
            currentWebView.scrollTo(0,0);
        }
    }

    @Override
    public void setAgent(int agentType) {
        this.agentType = agentType;
    }

    @Override
    public void setDisableTouchInPlayerArea(boolean disableTouch) {
        viewPager.setDisableTouchInPlayerArea(disableTouch);
        // Refresh follows disableTouch here too, gated by atTop and refreshEnabled. For example,
        // with atTop and refreshEnabled true, disableTouch false turns refresh off.
        setEnableRefresh(atTop && disableTouch && refreshEnabled);
    }


    /**
     * Posted to the UI thread so callers on any thread can use it. The page lookup runs when the
     * post executes, so it uses currentPage at that moment.
     */
    @Override
    public void setEnableRefresh(boolean enable) {
        ((Activity) context).runOnUiThread(() -> {
            View currentLayout = viewPager.findViewWithTag(String.valueOf(currentPage));
            if(currentLayout != null) {
                SwipeRefreshLayout swipeRefreshLayout = currentLayout.findViewById(R.id.swipeLayout);
                swipeRefreshLayout.setEnabled(enable);
            }
        });

    }
}
