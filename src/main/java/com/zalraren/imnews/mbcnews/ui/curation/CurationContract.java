/*
 * MVP contract for the curation screen. The View renders a theme color, flash news, curation
 * cards, notice tabs and on-air status, and can blink, reload or open the editor. The Presenter
 * loads those items, starts and stops a timer, triggers blinking, selects a tab from a notice and
 * reads shared values by key.
 */
package com.zalraren.imnews.mbcnews.ui.curation;

import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.base.BaseView;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;

import java.util.List;

public interface CurationContract {

    interface View extends BaseView {
        void applyColor(String color);

        void showFlashNews(FlashNews flashNews, boolean showOnly);

        void showBlinking();

        void showCuration(List<CurationMenu.Curation> items);

        void goToEdit();

        void selectTab(Notice.NoticeInfo noticeInfo);

        void showOnairStatus(Onair onair);

        void reload();
    }

    interface Presenter extends BasePresenter {
        String getSharedData(String key);
        void startTimer();

        void stopTimer();

        void loadFlashNews(FlashNews flashNews);

        void loadCurations();

        void refreshView();

        void loadCurationsWithUpdate();

        void startBlinking();

        void selectTabBy(Notice.NoticeInfo noticeInfo);

        void loadOnairStatus();
    }

}
