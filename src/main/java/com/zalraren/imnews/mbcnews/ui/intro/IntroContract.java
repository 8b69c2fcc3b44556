/*
 * Contract between the launch screen and its presenter: View methods show errors, notices and
 * version dialogs and route onward, while Presenter methods load data, compare versions, advance
 * and store preference values.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Version;

public interface IntroContract {
    interface View {
        void showFail();
        void showIntro(String action);
        void showTextNotice(Notice.NoticeInfo noticeInfo);
        void showVersionDialog(Version.VersionInfo version);
    }

    interface Presenter {
        void loadAppConfig();
        void loadCurations();
        void loadDetailUrl();
        void loadTextNotice();
        void compareVersion();
        void goToNext();
        void save(String key, String value);
    }
}
