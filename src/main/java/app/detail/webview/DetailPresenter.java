/*
 * Links the detail view to the repository. It reads the UI mode from local shared data to choose
 * the web-view agent type, keeps the URL of the page in view, and forwards navigation, scroll,
 * refresh and loading-state calls to the attached view. The constructor and setView() both
 * register this presenter with the view, so the view can be swapped while the link is kept.
 */
package app.detail.webview;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.ui.detail.DetailContract;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.main.cache.CombinedNewsDataSource;

public class DetailPresenter implements DetailContract.Presenter {

    @NonNull
    public final CombinedNewsDataSource repository;

    @NonNull
    public DetailContract.View view;

    /**
     * Starts empty; DetailFragment sets it on page changes and in-page navigation.
     */
    public String currentUrl = "";

    public DetailPresenter(@NonNull CombinedNewsDataSource repository, @NonNull DetailContract.View view) {
        this.repository = repository;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void getAgent() {
        // "C" selects the curation agent; any other stored value selects classic. The equals call
        // needs the stored value to be non-null.
        String value = repository.local.getSharedData("pref_ui_mode");
        int agentType;

        if(value.equals("C"))
            agentType = CustomWebView.AgentType.CURATION.getType();
        else
            agentType = CustomWebView.AgentType.CLASSIC.getType();

        view.setAgent(agentType);
    }

    @Override
    public String getCurrentUrl() {
        return this.currentUrl;
    }

    @Override
    public void goToMyPickPage(String url) {
        view.goToMyPickPage(url);
    }

    @Override
    public void goToNextPage(String url) {
        view.goToDetailPage(url);
    }

    @Override
    public void goToTop() {
        view.scrollToTop();
    }

    @Override
    public void onWebViewOverScrolled(boolean topOverScrolled) {
        view.onWebViewOverScrolled(topOverScrolled);
    }

    @Override
    public void refreshView() {
        view.reload();
    }

    @Override
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    @Override
    public void setDisableTouchInPlayerArea(boolean isDisable) {
        view.setDisableTouchInPlayerArea(isDisable);
    }

    @Override
    public void setEnablePullToRefresh(boolean isEnable) {
        // Only changes the view's stored permission. The swipe layout picks it up on the next
        // scroll or player-area signal.
        view.changeEnableRefreshValue(isEnable);
    }

    @Override
    public void setLastPageLoadingState(boolean finished) {
        view.onLastPageFinished(finished);
    }

    @Override
    public void setView(DetailContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Same lookup as getAgent(). DetailFragment.onCreate() calls it so agentType is set before
        // the adapter is built.
        String value = repository.local.getSharedData("pref_ui_mode");
        int agentType;

        if(value.equals("C"))
            agentType = CustomWebView.AgentType.CURATION.getType();
        else
            agentType = CustomWebView.AgentType.CLASSIC.getType();

        view.setAgent(agentType);
    }
}
