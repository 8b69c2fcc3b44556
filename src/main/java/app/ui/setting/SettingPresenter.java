package app.ui.setting;

import android.util.Log;

import androidx.annotation.NonNull;

import com.zalraren.imnews.mbcnews.ui.setting.SettingContract;

import app.main.cache.CombinedNewsDataSource;

/**
 * Reads and writes settings through shared preferences and passes results to the view. It holds no
 * state of its own beyond the repository and the view.
 */
public class SettingPresenter implements SettingContract.Presenter {

    public final CombinedNewsDataSource repository;
    public final SettingContract.View view;

    public SettingPresenter(@NonNull CombinedNewsDataSource repository,
                            SettingContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    @Override
    public void start() {
        // getVersion and getMode are synchronous. loadAlarms finishes later through
        // AlarmDataCallback.
        getVersion();
        getMode();
        loadAlarms();
    }

    @Override
    public void goToTop() {
        // 맨위로 이동
        if (view != null) {
            view.scrollToTop();
        }
    }

    @Override
    public void goToNextPage(String extra) {
        Log.d(SettingPresenter.class.getSimpleName(), "[goToNextPage]");
    }

    @Override
    public void onWebViewOverScrolled(boolean top) {
        Log.d(SettingPresenter.class.getSimpleName(), "[onWebViewOverScrolled]");
    }

    /**
     * APP 버전을 확인 및 업데이트 링크를 가져오고 화면에 업데이트 버튼을 추가
     */
    @Override
    public void getVersion() {
        // 저장된 버전 가져오기
        String version = repository.local.getSharedData("pref_version");
        // 화면의 앱 정보 갱신
        view.showAppInfo(version);
    }

    /**
     * 보기 스타일을 가져옴
     */
    @Override
    public void getMode() {
        // 현재 보기스타일을 확인 (클래식: A, 큐레이션: C)
        String mode = repository.local.getSharedData("pref_ui_mode");
        // Only "A" means classic. Any other stored value, including "C" or an empty string,
        // selects curation.
        boolean isClassicState = mode.equals("A");
        // 스타일을 갱신
        view.updateMode(isClassicState);
    }

    /**
     * 보기 스타일을 저장
     */
    @Override
    public void saveMode(boolean classicDesign) {
        // saveMode writes the same codes that getMode reads: "A" for classic, "C" for curation.
        String mode = classicDesign ? "A" : "C";
        repository.local.putSharedData("pref_ui_mode", mode);
    }

    /**
     * 알림 설정 확인 다이얼로그 띄우기
     *
     * @param newState 변경되는 알림 설정 상태 (false / true)
     */
    @Override
    public void checkedAlarm(boolean newState, SettingContract.AlarmCheckChangedListener checkedChangedListener) {
        // This does not save anything. The view saves only after confirmation, through the
        // listener.
        view.showAlarmDialog(newState, checkedChangedListener);
    }

    /**
     * 저장된 알림 설정을 확인
     *
     * @param topicName 토픽명
     * @return 저장된 알림 설정 상태 (true / false)
     */
    @Override
    public boolean getAlarmState(String topicName) {
        boolean isAlarmOn = false;
        // A topic with no saved value falls back to the global "pref_push" value. Only "T" counts
        // as on. Example: topic unset and pref_push "T" gives true; topic "F" gives false whatever
        // pref_push holds.
        if (repository.local.getSharedData(topicName).isEmpty()) {
            isAlarmOn = repository.local.getSharedData("pref_push").equals
                    ("T");
        } else {
            isAlarmOn = repository.local.getSharedData(topicName).equals
                    ("T");
        }
        return isAlarmOn;
    }

    /**
     * 알림 설정을 저장
     *
     * @param topicName 토픽명
     * @param isEnable 알림 상태 (true : 수신, false : 미수신)
     */
    @Override
    public void saveAlarmState(String topicName, boolean isEnable) {
        // This uses the same "T"/"F" codes that getAlarmState reads. After any save, the topic no
        // longer falls back to pref_push.
        String pref = isEnable ? "T" :
                "F";
        repository.local.putSharedData(topicName, pref);
    }

    /**
     * 알림 설정을 통신
     */
    @Override
    public void loadAlarms() {
        String url = repository.local.getSharedData("PushInfo");
        repository.getAlarms(url, new AlarmDataCallback(this));
    }
}
