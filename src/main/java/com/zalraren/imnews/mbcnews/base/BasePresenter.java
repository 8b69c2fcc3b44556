/*
 * Contract for a presenter: go back to the top, open the next page from a link, start, and react
 * to the web view overscrolling.
 */
package com.zalraren.imnews.mbcnews.base;

public interface BasePresenter {

    void goToTop();

    void goToNextPage(String link);

    void start();

    void onWebViewOverScrolled(boolean topReached);
}
