/*
 * Lists a program's alarm topics inside the settings program row, one title and switch per topic.
 * The outer adapter's ProgramHolder creates it with the shared presenter, assigns its topics and
 * refreshes it. Each bind shows the saved state and applies that subscription again. A switch
 * change is saved and subscribed only after the presenter's dialog is confirmed.
 */
package app.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.ui.setting.SettingContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared with the raw Adapter type, so bind receives a plain ViewHolder and casts it.
 */
public class TopicAdapter extends RecyclerView.Adapter {

    public final SettingContract.Presenter presenter;
    /**
     * Replaced by reference from the program info in AlarmAdapter's bind; empty until then, which
     * gives zero rows.
     */
    public List<Alarm.TopicInfo> topics = new ArrayList<>();
    /**
     * Shared by all rows, and each confirmed change overwrites it.
     */
    public String screenName = "";

    public TopicAdapter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate
                (R.layout.item_setting_alarm_program_detail, parent, false);
        // There is one view type, so every holder is a DetailHolder and the cast in bind always
        // succeeds.
        return new DetailHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailHolder detailHolder = (DetailHolder) holder;
        Alarm.TopicInfo topic = topics.get(position);
        detailHolder.titleView.setText(topic.getTopicTitle());
        // The saved state is shown first, then re-applied to messaging, just as in AlarmAdapter.
        // A recycled row's listener still belongs to its previous topic, so it is removed first.
        detailHolder.switchView.setOnCheckedChangeListener(null);
        detailHolder.switchView.setChecked(presenter.getAlarmState(topic.getTopicName()));
        setTopicSubscribed(presenter.getAlarmState(topic.getTopicName()),topic.getTopicName());
        // The listener is attached after setChecked, so restoring the saved state on this bind
        // triggers no change handler.
        detailHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> detailHolder.onSwitchChanged(topic, buttonView, isChecked));
    }

    public class DetailHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public SwitchCompat switchView;
        public Context context;

        public DetailHolder(@NonNull final View view) {
            super(view);
            context = view.getContext();
            titleView = view.findViewById(R.id.tv_alarm_title);
            switchView = view.findViewById(R.id.switch_alarm);
        }

        /**
         * Nothing is saved here. The confirm callback from showAlarmDialog receives isOn and then
         * logs, saves and subscribes.
         */
        public void onSwitchChanged(Alarm.TopicInfo topic, CompoundButton buttonView,
                             boolean state) {
            presenter.checkedAlarm(state, isOn -> {
                // Every program topic uses the same program on or off screen name, unlike the
                // per-topic names in AlarmAdapter.
                screenName = context.getResources().getString(isOn ? R.string.screen_alarm_program_on : R.string.screen_alarm_program_off);
                FirebaseAnalytics.getInstance(switchView.getContext()).
                        setCurrentScreen((Activity) switchView.getContext(), screenName, null);
                // Storing "T" or "F" makes the next bind's getAlarmState read this value instead
                // of the "pref_push" default.
                presenter.saveAlarmState(topic.getTopicName(), isOn);
                setTopicSubscribed(isOn, topic.getTopicName());
            });
        }
    }

    /**
     * 특정 토픽의 알림 구독을 설정 및 해제
     *
     * @param topicName 토픽명
     */
    public void setTopicSubscribed(boolean checked, String topicName) {
        // Same logic as AlarmAdapter.setTopicSubscribed. It runs on every bind and after each
        // confirmed change.
        if (checked) {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }
    }
}
