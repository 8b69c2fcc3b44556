/*
 * MVP contract for the detail screen: a View that handles refresh, paging, user agent, player
 * touch and navigation requests, and a Presenter that tracks the current URL and forwards these
 * requests.
 */
package com.zalraren.imnews.mbcnews.ui.detail;

import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.base.BaseView;

/**
 * MVP(Model - View - Presenter) 구조를 위해 Contract로 명명함
 * 해당 Contract에 대한 View, Presenter의 정의 인터페이스를 상속받아서
 * UI Layer에서 구현하도록 강제하도록 함
 */
public interface DetailContract {
    interface View extends BaseView{
        void changeEnableRefreshValue(boolean enable);

        void onLastPageFinished(boolean finished);
        void setEnableRefresh(boolean enable);
        void setPresenter(Presenter presenter);
        void reload();
        void setAgent(int agentType);
        void setDisableTouchInPlayerArea(boolean disable);
        void goToMyPickPage(String url);
        void goToBack();
    }

    interface Presenter extends BasePresenter{
        /**
         * DetailActivity sets this from the launch URL and later reads it back as the text of a
         * share.
         */
        void setCurrentUrl(String url);
        String getCurrentUrl();
        void refreshView();
        void setEnablePullToRefresh(boolean enable);
        void setLastPageLoadingState(boolean finished);
        void setView(View view);
        void getAgent();
        void setDisableTouchInPlayerArea(boolean disable);
        void goToMyPickPage(String url);
    }
}
