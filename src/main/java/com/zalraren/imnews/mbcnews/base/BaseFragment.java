/*
 * Reports how far a NestedScrollView or WebView is scrolled to one listener shared by every
 * fragment that extends this class, as two flags: floating and scrolling. Both scroll callbacks
 * pass their view to updateScrollState, and attaching a fragment clears both flags. While the
 * static listener is null, nothing is reported.
 */
package com.zalraren.imnews.mbcnews.base;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.zalraren.imnews.mbcnews.view.CustomWebView;

public class BaseFragment extends Fragment implements NestedScrollView.OnScrollChangeListener, CustomWebView.OnWebViewScrollListener {

    public interface NavigationChangeListener {
        void isFloating(boolean floating);

        void isScrolling(boolean scrolling);
    }

    public Context attachedContext;
    /**
     * Static, so every fragment instance reports to the listener that was assigned last.
     */
    public static NavigationChangeListener navigationChangeListener;

    /**
     * Branch order matters: a view that cannot scroll in either direction counts as being at the
     * bottom, so only floating is set to false there and scrolling keeps its last value. At the
     * top both flags become false, and anywhere between both become true.
     */
    public final void updateScrollState(ViewGroup viewGroup) {
        if (navigationChangeListener == null)
            return;
        // 제일 아래일 때
        if (!viewGroup.canScrollVertically(1))
            navigationChangeListener.isFloating(false);
        // 제일 위일 때
        else if (!viewGroup.canScrollVertically(-1))
            resetNavigationState();
        // 스크롤 중일 때
        else {
            navigationChangeListener.isScrolling(true);
            navigationChangeListener.isFloating(true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
        // Clears both flags when the fragment attaches, so the listener starts from a known state.
        // If no listener is set yet, this does nothing.
        resetNavigationState();
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        updateScrollState(v);
    }

    @Override
    public void onWebViewScrollChanged(WebView webView, int scrollY, int oldScrollY) {
        updateScrollState(webView);
    }

    public void resetNavigationState() {
        if (navigationChangeListener == null)
            return;
        navigationChangeListener.isFloating(false);
        navigationChangeListener.isScrolling(false);
    }
}
