/*
 * Presenter for the main screen that reads preferences and remote data through
 * CombinedNewsDataSource and drives MainContract.View. start runs the screen's setup in order: it
 * applies the stored UI mode, then either asks for push consent or loads the front banner, then
 * marks the tab when a new alarm is stored. Remote loads report back through callbacks, which
 * either update the view or only log on failure. currentMode persists between selectMode calls, so
 * a repeated mode is passed to the view as a restore.
 */
package app.main;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import app.classic.ClassicFragment;
import app.curation.ui.CurationFragment;
import app.main.cache.CombinedNewsDataSource;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.MainContract;
import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainPresenter implements MainContract.Presenter {

    public final CombinedNewsDataSource dataSource;
    public final MainContract.View view;
    public Calendar calendar = Calendar.getInstance();
    public String currentMode = "";


    public MainPresenter(@NonNull CombinedNewsDataSource source, @NonNull MainContract.View v) {
        dataSource = source;
        view = v;
    }

    @Override
    public void clickFrontBanner(Notice.NoticeInfo info) {
        view.clickFrontBanner(info);
    }

    @Override
    public void loadFrontBanner() {
        // Builds today's date as MM/dd in Seoul time, so the banner check follows the Korean
        // calendar day whatever the device zone is.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        format.setTimeZone(calendar.getTimeZone());
        String today = format.format(date);

        String lastDate = dataSource.getSharedData("pref_front_banner");

        // When the stored pref_front_banner value equals today's MM/dd string, no request is made.
        if (lastDate.equals(today))
            return;

        String url = dataSource.getSharedData("NoticeFront");
        dataSource.getFrontNotice(url, new NewsDataSource.LoadDataCallback<Notice>() {

            @Override
            public void onDataLoaded(Notice data) {
                view.updateFrontBanner(data.getDatas());
            }

            @Override
            public void onDataNotAvailable() {
                Log.d(getClass().getSimpleName(), "[loadFrontBanner]");
            }

        });
    }

    @Override
    public void loadPushDialog() {
        String pushPref = dataSource.getSharedData("pref_push");

        // An empty pref_push value shows the push dialog; any other value goes straight to the
        // banner.
        if (pushPref.equals(""))
            view.showPushDialog();
        else
            loadFrontBanner();
    }

    @Override
    public void receiveNotification(Bundle msg) {

        String action = msg.getString("action");
        String body = msg.getString("body");
        String contents = msg.getString("contents");

        // Missing extras become empty strings, so the equals check below cannot fail on null.
        action = action == null ? "" : action;
        body = body == null ? "" : body;
        contents = contents == null ? "" : contents;

        // Only a FlashNews action shows a flash item, but every notification, whatever its action,
        // still marks the tab.
        if (action.equals("FlashNews")) {
            FlashNews flashNews = new FlashNews(body, contents);
            view.showFlashNews(flashNews);
        }

        view.updateTab(true);
    }

    @Override
    public void save(String key, String value) {
        dataSource.putSharedData(key, value);
    }

    @Override
    public void selectMode() {

        String uiMode = dataSource.getSharedData("pref_ui_mode");
        // restore is true when the stored mode matches the last one applied; it starts false because
        // currentMode begins empty.
        boolean restore = currentMode.equals(uiMode);

        // Mode C installs the curation screen, and mode A installs the classic screen with the
        // stored Home URL. Any other value leaves the view as it is but is still recorded as
        // currentMode.
        if (uiMode.equals("C"))
            view.init(new CurationFragment(), restore);
        else if (uiMode.equals("A")) {

            view.init(ClassicFragment.newInstance("", dataSource.getSharedData("Home")), restore);

        }

        currentMode = uiMode;
    }

    @Override
    public void setPushTopic(boolean approved) {

        // Only subscribes; a false answer unsubscribes nothing.
        if (!approved)
            return;

        String url = dataSource.getSharedData("PushInfo");

        dataSource.getAlarms(url, new NewsDataSource.LoadDataCallback<Alarm.AlarmInfo>() {

            @Override
            public void onDataLoaded(Alarm.AlarmInfo data) {

                // Joins the general alarm topics and the program topics by appending to the list
                // returned from getAlarmList, then subscribes to each topic by name.
                List<Alarm.TopicInfo> topics = data.getAlarmList();
                topics.addAll(data.getProgram().getTopicList());

                for (Alarm.TopicInfo topic : topics) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic.getTopicName());
                }
            }

            @Override
            public void onDataNotAvailable() {
                Log.d(getClass().getSimpleName(), "[setPushTopic]");
            }

        });

    }

    @Override
    public void start() {

        // The mode is applied before the push and banner checks, so the view is set up first.
        selectMode();

        String pushPref = dataSource.getSharedData("pref_push");

        if (pushPref.equals(""))
            view.showPushDialog();
        else
            loadFrontBanner();

        String newAlarm = dataSource.getSharedData("pref_new_alarm");

        // Only the exact value T marks the tab here.
        if (newAlarm.equals("T"))
            view.updateTab(true);

    }

}
