/*
 * Shows a news detail page in a web view with pull-to-refresh, a JavaScript bridge and horizontal
 * swipe gestures. newInstance puts the URL and agent type into the arguments, onCreate reads them
 * back, and onCreateView wires the layout, bridge, listeners and web view client before loading
 * the URL. setPresenter has to run before the view is created, because onCreateView hands the
 * presenter to the web view and its client. Scroll callbacks allow refresh only at the top of the
 * page, and only while refreshEnabled permits it.
 */
package app.detail.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.ui.detail.DetailContract;
import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.webview.NewsWebViewClient;

public class DetailWebFragment extends BaseFragment implements DetailContract.View, SwipeRefreshLayout.OnRefreshListener {

    public CustomWebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;
    public DetailContract.Presenter presenter;
    public CustomWebViewInterface jsInterface;
    public String url;
    /**
     * Written by BookmarkShareListener when the page reports a bookmark or share URL.
     */
    public String bookmarkUrl;
    /**
     * Touch-down position and scroll offset, kept so that the touch-up can decide whether the
     * gesture was a swipe.
     */
    public float touchStartX;
    public float touchStartScrollY;
    public int agentType;
    /**
     * Whether the page allows pull-to-refresh, as set through DetailPageLoadListener; it starts
     * true.
     */
    public boolean refreshEnabled = true;

    /**
     * The argument keys here must match the ones onCreate reads back.
     */
    public static DetailWebFragment newInstance (String url, int agentType) {

        final DetailWebFragment fragment = new DetailWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("webview_url", url);
        bundle.putInt("agent_type", agentType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, url stays null and agentType stays 0.
        if(getArguments() != null) {
            url = getArguments().getString("webview_url");
            agentType = getArguments().getInt("agent_type");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the container's context, so a null container would throw here.
        final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_webview, container, false);
        swipeRefresh = view.findViewById(R.id.swipeLayout);
        progressBar = view.findViewById(R.id.progressBar_loading);
        webView = view.findViewById(R.id.webView);
        // The bridge's page-load listener and its bookmark listener both keep this fragment and
        // write to its fields.
        jsInterface = new CustomWebViewInterface(attachedContext, new DetailPageLoadListener(this));
        jsInterface.bookmarkListener = new BookmarkShareListener(this);
        swipeRefresh.setOnRefreshListener(this);
        webView.setPresenter(presenter);
        webView.setAgent(agentType);
        webView.setOnScrollListener(this);
        // Shows the spinner on every page start and reports the new URL to the presenter, so links
        // followed inside the page keep the presenter's current URL up to date; the spinner hides
        // when the page finishes.
        webView.setWebViewClient(new NewsWebViewClient(attachedContext, presenter) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                DetailWebFragment.this.presenter.setCurrentUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // On release, a move of more than 150 pixels counts as a swipe only if the page did not
        // scroll since touch-down. A swipe to the right closes the activity with a slide
        // animation, and one to the left shows a last-page toast. For example, down at x=100 and
        // up at x=300 with no scroll gives 200 > 150, so the activity finishes.
        webView.setOnTouchListener((v, event) -> {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                this.touchStartX = event.getX();
                this.touchStartScrollY = webView.getScrollY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                if (touchStartScrollY != webView.getScrollY()) return false;
                if (event.getX() - touchStartX > 150) {

                    ((Activity) attachedContext).finish();
                    ((Activity) attachedContext).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else if (touchStartX - event.getX() > 150) {

                    Toast.makeText(attachedContext, getResources().getString(R.string.detail_last_page), Toast.LENGTH_SHORT).show();
                }
            }
            // Returning false leaves every touch to the web view, so scrolling and taps still
            // work.
            return false;
        });

        // Page scripts reach the bridge under the name IMNewsApp.
        webView.addJavascriptInterface(jsInterface, "IMNewsApp");
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, reload sees a null web view and skips the reload.
        webView.destroy();
        webView = null;
    }

    @Override
    public void setPresenter(DetailContract.Presenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void setEnableRefresh(boolean enable) {

        // Bridge callbacks can arrive off the UI thread, so the change to the swipe layout is
        // posted to the UI thread.
        if (swipeRefresh != null) {

            ((Activity) attachedContext).runOnUiThread(() -> swipeRefresh.setEnabled(enable));
        }
    }

    @Override
    public void setDisableTouchInPlayerArea(boolean b) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[setDisableTouchInPlayerArea] b : " + b);
    }

    @Override
    public void scrollToTop() {

        Log.d("MyPickFragment", "scrollToTop");
        webView.scrollTo(0, 0);
    }

    @Override
    public void onRefresh() {

        // With no presenter set, a pull does nothing.
        if (presenter != null) {

            presenter.refreshView();
        }
    }

    @Override
    public void reload() {

        if (webView != null) {

            webView.reload();
        }
        // Stops the pull-to-refresh spinner even when the web view is already gone.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void setAgent(int agentType) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[setAgent] agentType : " + agentType);
    }

    @Override
    public void goToMyPickPage(String url) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[goToMyPickPage] url : " + url);
    }

    @Override
    public void goToDetailPage(String link) {

        // Loads the link in this same web view instead of opening a new screen.
        this.webView.loadUrl(link);
    }

    @Override
    public void goToBack() {

        this.getActivity().finish();
    }

    @Override
    public void onWebViewScrollChanged(WebView scrolledView, int scrollY, int oldScrollY) {

        updateScrollState(scrolledView);
        // canScrollVertically(-1) is false only at the top of the page. There, refresh is turned
        // back on if the page allows it; anywhere else it is turned off, so a pull in mid-page
        // scrolls instead of refreshing.
        if (!scrolledView.canScrollVertically(-1)) {

            resetNavigationState();
            if (refreshEnabled) {

                setEnableRefresh(true);
            }
        } else {

            setEnableRefresh(false);
        }
    }

    @Override
    public void onWebViewOverScrolled(boolean isScrolled) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[onWebViewOverScrolled] isScrolled : " + isScrolled);
    }

    @Override
    public void changeEnableRefreshValue(boolean isEnable) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[changeEnableRefreshValue] isEnable : " + isEnable);
    }

    @Override
    public void onLastPageFinished(boolean finished) {

        Log.d(DetailWebFragment.class.getSimpleName(), "[onLastPageFinished] finished : " + finished);
    }
}
