/*
 * Lists alarm topics as rows with switches, followed by one last row that holds a nested list of
 * program topics. The fragment fills topics and programInfo and then calls notifyDataSetChanged.
 * Each bind shows the presenter's saved state and applies that subscription again. Flipping a
 * switch opens the presenter's confirmation dialog. Only the dialog's confirm callback logs a
 * screen, saves the state and subscribes or unsubscribes. The nested RecyclerView is kept in
 * programList, which a ProgramHolder sets when it is built and binding then reuses.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.ui.setting.SettingContract;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies saved alarm states and the confirm dialog, and is handed to each nested
     * TopicAdapter.
     */
    public final SettingContract.Presenter presenter;
    /**
     * Replaced as a whole by the fragment. It starts empty, so before data arrives the count is 1,
     * the program row only.
     */
    public List<Alarm.TopicInfo> topics = new ArrayList<>();
    /**
     * Shared by all topic rows, so a topic with no matching name keeps the previous switch's
     * screen name.
     */
    public String screenName = "";
    /**
     * The nested list inside the program row. ProgramHolder's constructor assigns it, and bind
     * gives it a layout manager and adapter.
     */
    public RecyclerView programList;
    /**
     * Program section for the last row; while it is null, that row is left unbound.
     */
    public Alarm.ProgramInfo programInfo;

    public AlarmAdapter(SettingContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        // One extra row for the program section. For example, 2 topics give 3 rows, with the
        // program at position 2.
        return topics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position, equal to topics.size(), is the program row (type 1); every other
        // position is a topic row (type 0).
        if (position == topics.size()) {
            return 1;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder
            (@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType returns only 0 or 1, so one of these branches always builds the holder.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_alarm, parent, false);
            viewHolder = new TopicHolder(convertView);
        } else if (viewType == 1) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_alarm_program, parent, false);
            viewHolder = new ProgramHolder(convertView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicHolder) {
            TopicHolder topicHolder = (TopicHolder) holder;
            // position is below topics.size() here, because the last position always gets a
            // ProgramHolder.
            Alarm.TopicInfo topic = topics.get(position);
            topicHolder.titleView.setText(topic.getTopicTitle());
            topicHolder.contentView.setText(topic.getTopicContent());
            // The switch shows the saved state, and the same state is pushed to messaging on every
            // bind. Rebinding re-applies the subscription rather than changing it. A recycled row's
            // listener still belongs to its previous topic, so it is removed first.
            topicHolder.switchView.setOnCheckedChangeListener(null);
            // getAlarmState reads the topic's stored "T" or "F". With nothing stored, the shared
            // "pref_push" value decides, so a new topic starts at that default.
            topicHolder.switchView.setChecked(presenter.getAlarmState(topic.getTopicName()));
            setTopicSubscribed(presenter.getAlarmState(topic.getTopicName()), topic.getTopicName());
            // The listener is attached after setChecked, so restoring the saved state on this bind
            // triggers no change handler.
            topicHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> topicHolder.onSwitchChanged(topic, buttonView, isChecked));
        } else if (holder instanceof ProgramHolder) {
            // Until updateAlarms supplies programInfo, the program row keeps its inflated layout
            // with no text and no nested list.
            if (programInfo != null) {
                ProgramHolder programHolder = (ProgramHolder) holder;
                programHolder.titleView.setText(programInfo.getTitle());
                programHolder.contentView.setText(programInfo.getContent());
                // programList is the field set by the most recent ProgramHolder constructor, not a
                // view looked up from this holder.
                programList.setLayoutManager(new LinearLayoutManager(programHolder.context, LinearLayoutManager.VERTICAL, false));
                programList.setAdapter(programHolder.topicAdapter);
                // The nested adapter takes the program's topic list by reference, and a full
                // refresh then redraws it.
                programHolder.topicAdapter.topics = programInfo.getTopicList();
                programHolder.topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /* ViewHolder */
    public class TopicHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public SwitchCompat switchView;
        public Context context;

        public TopicHolder(@NonNull View view) {
            super(view);
            context = view.getContext();
            titleView = view.findViewById(R.id.tv_alarm_title);
            contentView = view.findViewById(R.id.tv_alarm_content);
            switchView = view.findViewById(R.id.switch_alarm);
        }

        /**
         * state is the switch's new value, and nothing is saved here. The presenter shows a dialog
         * and calls back with isOn only when the user confirms.
         */
        public void onSwitchChanged(Alarm.TopicInfo topic, CompoundButton buttonView, boolean state) {
            presenter.checkedAlarm(state, isOn -> {
                String topicName = topic.getTopicName();
                // A topic name other than "MN" or "FL" leaves screenName unchanged from the last
                // change.
                if (topicName.equals("MN")) {
                    screenName = context.getResources().getString(isOn ? R.string.screen_alarm_main_on : R.string.screen_alarm_main_off);
                } else if (topicName.equals("FL")) {
                    screenName = context.getResources().getString(isOn ? R.string.screen_alarm_flash_on : R.string.screen_alarm_flash_off);
                }
                // The switch's context is cast to Activity, so the row must be inflated with an
                // activity context.
                FirebaseAnalytics.getInstance(switchView.getContext()).setCurrentScreen((Activity) switchView.getContext(), screenName, null);
                // Saving comes before subscribing, so the next bind reads the same state it
                // applies again.
                presenter.saveAlarmState(topic.getTopicName(), isOn);
                setTopicSubscribed(isOn, topic.getTopicName());
            });
        }
    }

    /* ViewHolder */
    public class ProgramHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TopicAdapter topicAdapter;
        public Context context;

        public ProgramHolder(@NonNull View view) {
            super(view);
            context = view.getContext();
            topicAdapter = new TopicAdapter(presenter);
            titleView = view.findViewById(R.id.tv_alarm_title);
            contentView = view.findViewById(R.id.tv_alarm_content);
            // Writes the outer adapter's shared field, which onBindViewHolder and the fragment's
            // updateAlarms both use.
            programList = view.findViewById(R.id.rv_alarm_program);
        }
    }

    /**
     * 특정 토픽의 알림 구독을 설정 및 해제
     *
     * @param topicName 토픽명
     */
    public void setTopicSubscribed(boolean checked, String topicName) {
        // Called on every bind as well as after each confirmed change, so the same subscription is
        // requested repeatedly.
        if (checked) {
            FirebaseMessaging.getInstance().subscribeToTopic(topicName);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName);
        }
    }
}
