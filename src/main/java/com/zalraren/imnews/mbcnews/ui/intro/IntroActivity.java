package com.zalraren.imnews.mbcnews.ui.intro;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zalraren.imnews.mbcnews.MainActivity;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Version;

import app.dialog.CustomDialog;
import app.intro.IntroPresenter;
import app.main.cache.CombinedNewsDataSource;
import app.util.AppHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 앱 초기 실행 시 출력되는 액티비티
 * 튜토리얼과 이용권한 안내 등이 진행 되는 곳
 */
public class IntroActivity extends AppCompatActivity implements IntroContract.View {
    public IntroContract.Presenter presenter;

    /**
     * Tracks the dialog's seven-day check box; read when either update button is pressed.
     */
    public boolean notWatchChecked = false;
    public Handler handler;
    public Runnable delayedRunnable;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the update link opened from the version dialog; returning from it
        // continues the flow.
        if (requestCode == 100) {
            presenter.goToNext();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and up, lays content out behind a transparent status bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }

        TextView tv_copyright = findViewById(R.id.tv_copyright);
        String copyright = "<font>Copyright\u00A9 <b>ExampleNews</b> All rights reserved.</font>";
        tv_copyright.setText(Html.fromHtml(copyright));

        CombinedNewsDataSource appSession = AppHelper.getDataSource(this);
        presenter = new IntroPresenter(appSession, this);
        // 태스크 루트가 아닌 경우 Main 액티비티로 이동
        if (!isTaskRoot()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // Extras and action are copied so a launch carrying data still reaches MainActivity;
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking
            // another.
            if (getIntent() != null && getIntent().getExtras() != null) {
                mainIntent.putExtras(getIntent().getExtras());
                mainIntent.setAction(getIntent().getAction());
            }
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mainIntent);
            finish();
            return;
        }
        // 네트워크 확인 후 정상 일경우 앱정보를 요청하고, 네트워크 에러 일 경우 에러 메시지 출력
        if (AppHelper.isNetworkConnected(this)) {
            presenter.loadAppConfig();
        } else {
            showFail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending showIntro route so it cannot start an activity after this one is
        // destroyed.
        if (handler != null && delayedRunnable != null) handler.removeCallbacks(delayedRunnable);
    }

    @Override
    public void showFail() {
        // 네트워크 에러 발생
        if (!isFinishing()) {
            // If the custom dialog cannot be shown, a plain AlertDialog with the same message is
            // used; either confirm button finishes the activity. When already finishing, it just
            // finishes.
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                CustomDialog newsDialog = new CustomDialog();
                // Set the message in the body
                newsDialog.content = getResources().getString(R.string.error_network_not_connected);
                // Set the button
                String confirm = getResources().getString(R.string.string_confirm);
                newsDialog.positiveText = confirm;
                newsDialog.positiveListener = (dialog, which) -> finish();
                // Display the completed dialog
                newsDialog.show(fragmentManager, "news_dialog");
            } catch (Exception e) {
                AlertDialog.Builder alert = new AlertDialog.Builder(IntroActivity.this);
                alert.setMessage(R.string.error_network_not_connected)
                        .setPositiveButton(R.string.string_confirm, (dialog, which) -> finish()).create();
                alert.show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void showIntro(String action) {
        // Each call replaces the handler and runnable fields, so onDestroy can cancel only the
        // latest one.
        handler = new Handler();
        // After 1.5 seconds, routes by action: null or "" opens MainActivity with the intent's
        // extras and action; "pref_tutorial", "pref_permission" and "pref_ui_mode" open the
        // tutorial, permission and mode screens; any other value opens nothing. Every case then
        // finishes this activity.
        delayedRunnable = () -> {
            if (action == null) {
                Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    mainIntent.putExtras(getIntent().getExtras());
                    mainIntent.setAction(getIntent().getAction());
                }
                startActivity(mainIntent);
            } else if (action.equals("pref_tutorial")) {
                Intent tutorialIntent = new Intent(this, TutorialActivity.class);
                startActivity(tutorialIntent);
            } else if (action.equals("pref_permission")) {
                Intent permissionIntent = new Intent(this, PermissionActivity.class);
                startActivity(permissionIntent);
            } else if (action.equals("pref_ui_mode")) {
                Intent modeIntent = new Intent(this, ModeActivity.class);
                startActivity(modeIntent);
            } else if (action.equals("")) {
                Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    mainIntent.putExtras(getIntent().getExtras());
                    mainIntent.setAction(getIntent().getAction());
                }
                startActivity(mainIntent);
            }
            finish();
        };
        handler.postDelayed(delayedRunnable, 1500);
    }

    @Override
    public void showTextNotice(Notice.NoticeInfo noticeInfo) {
        // Any exception here skips the notice and calls compareVersion, so the version check still
        // runs.
        try {
            if (!isFinishing()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                CustomDialog newsDialog = new CustomDialog();
                // Set the title of the dialog
                newsDialog.title = noticeInfo.getTitle();
                // Set the message in the body
                newsDialog.content = noticeInfo.getContent();
                // Not cancelable, so compareVersion is reached only through the confirm button.
                newsDialog.cancelable = false;
                // Set the button
                String confirm = getResources().getString(R.string.string_confirm);

                newsDialog.positiveText = confirm;
                newsDialog.positiveListener = (dialog, which) -> {
                    presenter.compareVersion();
                    dialog.dismiss();
                };

                // Display the completed dialog
                newsDialog.show(fragmentManager, "news_dialog");
            } else {
                // While finishing, the fragment dialog is not used and a plain non-cancelable
                // AlertDialog carries the notice instead, with the same confirm action.
                AlertDialog.Builder alert = new AlertDialog.Builder(IntroActivity.this);
                alert.setIcon(R.mipmap.ic_app)
                        .setTitle(R.string.app_name)
                        .setMessage(noticeInfo.getContent())
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_confirm, (dialog, which) -> {
                            presenter.compareVersion();
                            dialog.dismiss();
                        }).create();
                alert.show();
            }
        } catch (Exception e) {
            presenter.compareVersion();
        }
    }

    @Override
    public void showVersionDialog(Version.VersionInfo version) {
        try {
            if (version.hasVersionUpdate(this)) {
                // The current time is taken once and reused as the timestamp saved by either
                // button, so the skip window counts from when the dialog was built.
                Date date = new Date(Calendar.getInstance().getTimeInMillis());
                // Holds epoch milliseconds as text, or is empty when never set.
                String notWatch = AppHelper.getDataSource(this).local.getSharedData("pref_version_update_not_watch");
                // An update is optional only when the trimmed option text equals string_select;
                // otherwise it is forced.
                boolean selectable = version.getOption().trim().equals(getResources().getString(R.string.string_select));
                // The update link is stored whenever an update exists, and cleared to "" on the
                // no-update and error paths.
                presenter.save("pref_version", version.getLink());
                // 선택 업데이트 타입이면서 7일간 안보기 했을 경우 버전 업데이트 화면 출력 안함
                if (!notWatch.isEmpty() && selectable && ((date.getTime() - Long.parseLong(notWatch)) / DateUtils.DAY_IN_MILLIS) < 7) {
                    presenter.goToNext();
                } else {
                    String versionMessage;
                    if (selectable) {
                        versionMessage = getResources().getString(R.string.intro_exist_recent_update)
                                + "<br/>" + getResources().getString(R.string.intro_update_selectable);
                    } else {
                        versionMessage = getResources().getString(R.string.intro_exist_recent_update)
                                + "<br/>" + getResources().getString(R.string.intro_update_forcing);
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    CustomDialog newsDialog = new CustomDialog();
                    // Set the title of the dialog
                    newsDialog.title = getResources().getString(R.string.intro_update_title);
                    // Set the message in the body
                    newsDialog.content = versionMessage;
                    newsDialog.cancelable = false;

                    // PositiveButton (업데이트)
                    String updateBtn = getResources().getString(R.string.intro_btn_update);
                    newsDialog.positiveText = updateBtn;
                    // Opens the link for request 100. For an optional update the time is saved if
                    // the box was checked and onActivityResult then continues through goToNext;
                    // for a forced update the activity finishes.
                    newsDialog.positiveListener = (dialog, which) -> {
                        Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(version.getLink());
                        updateIntent.setData(uri);
                        startActivityForResult(updateIntent, 100);
                        if (selectable) {
                            if (notWatchChecked) {
                                presenter.save("pref_version_update_not_watch", String.valueOf(date.getTime()));
                            }
                        } else {
                            finish();
                        }
                    };
                    // NegativeButton (나중에)
                    if (selectable) {
                        String lateBtn = getResources().getString(R.string.intro_btn_update_later);
                        newsDialog.negativeText = lateBtn;
                        newsDialog.negativeListener = (dialog, which) -> {
                            if (notWatchChecked) {
                                presenter.save("pref_version_update_not_watch", String.valueOf(date.getTime()));
                            }
                            presenter.goToNext();
                        };

                        String checkBtn = getResources().getString(R.string.intro_check_box_not_watch_for_7_days);
                        newsDialog.checkText = checkBtn;
                        // The check box only records its state; nothing is saved until a button is
                        // pressed.
                        newsDialog.checkListener = (dialog, which, isChecked) -> {
                            notWatchChecked = isChecked;
                        };
                    }
                    // Display the completed dialog
                    newsDialog.show(fragmentManager, "news_dialog");
                }
            } else {
                presenter.goToNext();
                presenter.save("pref_version", "");
            }
        } catch (Exception e) {
            // A failure anywhere, such as a saved time that does not parse as a long, skips the
            // update prompt, continues and clears the stored link.
            presenter.goToNext();
            presenter.save("pref_version", "");
        }
    }
}
