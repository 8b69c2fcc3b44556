/*
 * Callbacks through which the navigation bar relays its scrolling and floating state.
 */
package com.zalraren.imnews.mbcnews.view.navigation;

public interface FloatingNavigationScrollListener {

    void isScrolling(boolean isScroll);
    void isFloating(boolean isFloating);

}
