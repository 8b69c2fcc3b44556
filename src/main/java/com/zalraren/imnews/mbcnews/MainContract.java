/*
 * Declares the two sides of the main screen. View is what MainActivity implements for tabs,
 * banners, push dialogs, flash news and page setup. Presenter is what it calls to start, store
 * string preferences, load banners, set the push topic and pass pushes on.
 */
package com.zalraren.imnews.mbcnews;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;

import java.util.List;

public interface MainContract {
    interface View {

        void updateTab(boolean newAlarm);

        void updateFrontBanner(List<Notice.NoticeInfo> noticeInfoList);

        void clickFrontBanner(Notice.NoticeInfo noticeInfo);

        void showPushDialog();

        void showPushDialogResult(boolean approval);

        void showFlashNews(FlashNews flashNews);

        void init(Fragment fragment, boolean restore);
    }

    interface Presenter {
        void start();

        void loadFrontBanner();

        void loadPushDialog();

        void selectMode();

        void save(String key, String data);

        void clickFrontBanner(Notice.NoticeInfo noticeInfo);

        void setPushTopic(boolean approved);

        void receiveNotification(Bundle data);
    }
}
