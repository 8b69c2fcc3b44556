/*
 * MVP contract for the classic screen: the presenter handles back presses, and the view can finish
 * itself.
 */
package com.zalraren.imnews.mbcnews.ui.classic;

import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.base.BaseView;

public interface ClassicContract {

    interface View extends BaseView {

        void finish();
    }

    interface Presenter extends BasePresenter {
        void onBackPressed();
    }
}
