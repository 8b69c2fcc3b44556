/*
 * Defines the contract between the settings screen and its presenter. The presenter reads and
 * saves the design mode, alarm topic states and app version, and it pushes results back through
 * the view's update and show methods.
 */
package com.zalraren.imnews.mbcnews.ui.setting;

import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.base.BaseView;
import com.zalraren.imnews.mbcnews.data.model.Alarm;

public interface SettingContract {
    interface View extends BaseView {
        void updateMode(boolean classicDesign);
        /**
         * Takes a listener so the on or off choice made in the alarm dialog can be reported back
         * as a boolean.
         */
        void showAlarmDialog(boolean newState, AlarmCheckChangedListener listener);
        void updateAlarms(Alarm.AlarmInfo info);
        void showAppInfo(String version);
    }

    interface Presenter extends BasePresenter {
        void getMode();
        void saveMode(boolean classicDesign);
        void loadAlarms();
        void checkedAlarm(boolean isChecked, AlarmCheckChangedListener listener);
        void saveAlarmState(String topic, boolean isChecked);
        void getVersion();
        boolean getAlarmState(String topic);
    }

    interface AlarmCheckChangedListener{
        void onChanged(boolean isOn);
    }
}
