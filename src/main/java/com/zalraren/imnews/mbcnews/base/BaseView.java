/*
 * Contract for the view that the presenter drives: scroll to top, open a detail page from a link,
 * and handle overscroll.
 */
package com.zalraren.imnews.mbcnews.base;

public interface BaseView {

    void scrollToTop();

    void goToDetailPage(String link);

    void onWebViewOverScrolled(boolean topReached);

}
