/*
 * Receives the alarm settings load started by SettingPresenter.loadAlarms and passes the data to
 * the presenter's view for display. On failure it only logs, and the screen stays as it was.
 */
package app.ui.setting;

import android.util.Log;

import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.data.source.NewsDataSource;

public class AlarmDataCallback implements NewsDataSource.LoadDataCallback<Alarm.AlarmInfo> {

    public final SettingPresenter presenter;

    public AlarmDataCallback(SettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDataLoaded(Alarm.AlarmInfo alarmInfo) {
        presenter.view.updateAlarms(alarmInfo);
    }

    @Override
    public void onDataNotAvailable() {
        Log.d(AlarmDataCallback.class.getSimpleName(), "[onDataNotAvailable]");
    }
}
