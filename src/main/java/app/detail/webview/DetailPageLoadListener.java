/*
 * Receives page-load events from the web view's JavaScript bridge for the detail fragment. Only
 * the pull-to-refresh toggle changes any state; the other callbacks just log.
 */
package app.detail.webview;

import android.util.Log;

import com.zalraren.imnews.mbcnews.utils.webview.CustomWebViewInterface;

/**
 * 상세 페이지에 대한 페이지 로드 이벤트 리스너 구현 클래스
 */
public class DetailPageLoadListener implements CustomWebViewInterface.OnPageLoadListener {

    public final DetailWebFragment fragment;

    public DetailPageLoadListener(DetailWebFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onNextPage(String pageUrl) {

        Log.d(DetailPageLoadListener.class.getSimpleName(), "[onNextPage]");
    }

    @Override
    public void isEnablePullToRefresh(boolean enable) {

        // The flag is stored first so that onWebViewScrollChanged can respect it later, and it is
        // then applied to the swipe layout at once.
        fragment.refreshEnabled = enable;
        fragment.setEnableRefresh(enable);
    }

    @Override
    public void isDisableTouchInPlayerArea(boolean disable) {

        Log.d(DetailPageLoadListener.class.getSimpleName(), "[isDisableTouchInPlayerArea]");
    }

    @Override
    public void onClickBookmark(String url) {

        Log.d(DetailPageLoadListener.class.getSimpleName(), "[onClickBookmark] url : " + url);
    }
}
