/*
 * Settings screen with a view-mode selector, alarm switches and app and device info, acting as the
 * view for SettingPresenter. onCreate builds the presenter and the alarm adapter, and onCreateView
 * binds the views and shows a spinner. Each onResume scrolls up, adjusts the layout and calls
 * presenter.start. That call returns through showAppInfo and updateMode, and through updateAlarms
 * when the load succeeds. Mode clicks take effect and are saved at once. Alarm switch changes
 * arrive as showAlarmDialog and only take effect once the dialog is confirmed.
 */
package app.ui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.data.model.Alarm;
import com.zalraren.imnews.mbcnews.ui.setting.SettingContract;

import app.dialog.CustomDialog;
import app.util.AppHelper;

/**
 * 설정 화면
 */
public class SettingFragment extends BaseFragment
        implements SettingContract.View, View.OnClickListener {

    public LinearLayout container;
    public NestedScrollView scrollView;
    public LinearLayout classicContainer;
    public LinearLayout curationContainer;
    public TextView classicLabel;
    public TextView curationLabel;
    public TextView versionText;
    public TextView updateText;
    public TextView contentText;
    public RecyclerView alarmList;
    public ProgressBar progressBar;
    public AlarmAdapter alarmAdapter;
    public SettingContract.Presenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create & set presenter
        presenter = new SettingPresenter(AppHelper.getDataSource(attachedContext), this);
        // The adapter shares this presenter, so its switches end up in this fragment's
        // showAlarmDialog.
        alarmAdapter = new AlarmAdapter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflater parameter is not used. The layout is inflated with container's context,
        // which requires container to be non-null.
        View rootView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.fragment_setting, container, false);

        this.container = rootView.findViewById(R.id.container_layout);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        // Passing this as the scroll listener requires BaseFragment to implement the
        // NestedScrollView listener interface, since this class does not declare it.
        scrollView.setOnScrollChangeListener(this);

        versionText = rootView.findViewById(R.id.tv_infos_version);
        updateText = rootView.findViewById(R.id.tv_infos_update);
        contentText = rootView.findViewById(R.id.tv_infos_content);

        classicContainer = rootView.findViewById(R.id.container_classic);
        curationContainer = rootView.findViewById(R.id.container_curation);

        // Both mode containers go to onClick, which tells them apart by view id.
        classicContainer.setOnClickListener(this);
        curationContainer.setOnClickListener(this);

        classicLabel = rootView.findViewById(R.id.tv_mode_classic);
        curationLabel = rootView.findViewById(R.id.tv_mode_curation);

        alarmList = rootView.findViewById(R.id.rv_alarm);
        alarmList.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        alarmList.setAdapter(alarmAdapter);

        progressBar = rootView.findViewById(R.id.progressBar_loading);
        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume reloads every setting through presenter.start, so version, mode and alarms
        // refresh whenever the screen returns.
        super.onResume();
        // 상단으로 스크롤
        scrollToTop();
        // 레이아웃 재배치
        AppHelper.adjustContainerLayout(getActivity(), container);
        // 프레젠터 시작
        if (presenter != null) presenter.start();
    }

    @Override
    public void goToDetailPage(String url) {
        Log.d(SettingFragment.class.getSimpleName(), "[goToDetailPage]");
    }

    @Override
    public void onWebViewOverScrolled(boolean top) {
        Log.d(SettingFragment.class.getSimpleName(), "[onWebViewOverScrolled]");
    }

    @Override
    public void scrollToTop() {
        // Guards against calls that arrive before onCreateView has found the scroll view.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 알림 설정 확인 다이얼로그 띄우기
     *
     * @param newState 설정 상태에 따른 메시지 노출 분기태그 (false / true)
     */
    @Override
    public void showAlarmDialog(boolean newState, SettingContract.AlarmCheckChangedListener callback) {
        // newState picks both the analytics screen name and the on or off wording of the message.
        String screenName = getResources().getString(newState ? R.string.screen_setting_alarm_ok :
                R.string.screen_setting_alarm_no);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.alarm_result_message_1));
        // The message is the first part, an HTML line break, the on or off phrase, a space and the
        // closing part.
        stringBuilder.append("<br/>");
        stringBuilder.append(getResources().getString(newState ? R.string.alarm_result_ok : R.string.alarm_result_no));
        stringBuilder.append(" ");
        stringBuilder.append(getResources().getString(R.string.alarm_result_message_2));
        String message = stringBuilder.toString();
        // 액티비티가 살아 있으면 커스텀 다이얼로그로 호출
        if (getActivity() != null && !getActivity().isFinishing()) {
            // In both branches the only button is confirm, and only that button runs
            // callback.onChanged. The switch already shows the new state while the dialog is open.
            CustomDialog customDialog = new CustomDialog();
            customDialog.title = getResources().getString(R.string.app_name);
            customDialog.content = message;
            customDialog.cancelable = false;
            customDialog.showDate = true;
            customDialog.positiveText = getResources().getString(R.string.string_confirm);
            // On confirm it logs the screen, runs the adapter's callback with newState (which
            // saves and resubscribes), then dismisses.
            customDialog.positiveListener = (dialogInterface, i) -> {
                FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), screenName, null);
                callback.onChanged(newState);
                dialogInterface.dismiss();
            };
            customDialog.show(getFragmentManager(), "SettingAlertDialog");

        } else {
            // 아니면 기본 다이얼로그로 호출
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext())
                    .setIcon(R.mipmap.ic_app)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.string_confirm, (dialogInterface, i) -> {
                        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), screenName, null);
                        callback.onChanged(newState);
                        dialogInterface.dismiss();
                    });
            alert.create();
            alert.show();
        }
    }

    /**
     * 앱 정보를 표시
     */
    @Override
    public void showAppInfo(String version) {
        // Device model and OS release go into contentText on two lines, each as "label : value".
        StringBuilder stringBuilder = new StringBuilder();
        // Value of this app info device model
        stringBuilder.append(getResources().getString(R.string.setting_model));
        stringBuilder.append(" : ");
        stringBuilder.append(Build.MODEL);
        stringBuilder.append("\n");
        // Value of this app info OS version
        stringBuilder.append(getResources().getString(R.string.setting_sw));
        stringBuilder.append(" : ");
        stringBuilder.append(Build.VERSION.RELEASE);
        String info = stringBuilder.toString();
        contentText.setText(info);
        // Value of this app version
        stringBuilder = new StringBuilder();
        // The version text has the form "v.1.2.3(45)": the version name, then the version code in
        // parentheses.
        stringBuilder.append("v.");
        stringBuilder.append(AppHelper.getVersionName(attachedContext));
        stringBuilder.append("(");
        stringBuilder.append(AppHelper.getVersionCode(attachedContext));
        stringBuilder.append(")");
        versionText.setText(stringBuilder.toString());
        // Visibility of this update button
        updateText.setVisibility(version.equals("") ? View.GONE : View.VISIBLE);
        updateText.setOnClickListener(v -> AppHelper.openIntent(attachedContext, Intent.ACTION_VIEW, version));
    }

    /**
     * 리사이클러 뷰 초기화 및 추가
     */
    @Override
    public void updateAlarms(Alarm.AlarmInfo alarmInfo) {
        // Both adapter inputs are replaced by reference before one full refresh. programList is
        // the nested list found by the adapter's ProgramHolder.
        alarmAdapter.topics = alarmInfo.getAlarmList();
        alarmAdapter.programInfo = alarmInfo.getProgram();
        alarmAdapter.programList.setVisibility(View.VISIBLE);
        alarmAdapter.notifyDataSetChanged();
        // The spinner is hidden only here, so it stays visible when onDataNotAvailable is called
        // instead.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 보기 스타일 적용
     */
    @Override
    public void updateMode(boolean classicDesign) {
        // Reached from presenter.getMode, where a stored "A" means classic and any other value
        // means curation.
        applyMode(classicDesign);
    }

    /**
     * 보기 스타일 선택
     */
    public final void applyMode(boolean classicDesign) {
        // One of each container and label pair is selected and the other is not, never both.
        curationContainer.setSelected(!classicDesign);
        classicContainer.setSelected(classicDesign);
        curationLabel.setSelected(!classicDesign);
        classicLabel.setSelected(classicDesign);
    }

    @Override
    public void onClick(View v) {
        // The switch matches only the two mode containers, and this default keeps screenName set
        // if neither matches.
        String screenName = getResources().getString(R.string.screen_setting_mode_classic);
        switch (v.getId()) {
            case R.id.container_classic:
                screenName = getResources().getString(R.string.screen_setting_mode_classic);
                applyMode(true);
                // Takes effect on screen and is saved as "A" or "C" at once, with no confirm
                // dialog as alarm changes have.
                presenter.saveMode(true);
                break;
            case R.id.container_curation:
                screenName = getResources().getString(R.string.screen_setting_mode_curation);
                applyMode(false);
                presenter.saveMode(false);
                break;
        }
        // attachedContext is cast to Activity, so it must be the hosting activity.
        FirebaseAnalytics.getInstance(attachedContext).setCurrentScreen((Activity) attachedContext,
                screenName, null);
    }
}
