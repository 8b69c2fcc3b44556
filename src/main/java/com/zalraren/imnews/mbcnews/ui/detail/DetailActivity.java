/*
 * Hosts a web-based article detail fragment beneath a floating bottom navigation bar, a back
 * button and a scroll-to-top button. onCreate reads the URL and detail code from the launching
 * intent, creates or reuses the fragment in fl_main, and builds the presenter around that fragment
 * and the shared data source. Tab choices go back to the caller as a tab index on the original
 * intent with RESULT_OK, while the share item opens a text chooser with the presenter's current
 * URL. Button margins and control visibility follow orientation, the navigation bar's floating
 * state, scrolling and large changes in visible window height.
 */
package com.zalraren.imnews.mbcnews.ui.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.service.NewsBroadCastReceiver;
import com.zalraren.imnews.mbcnews.view.navigation.FloatingBottomNavigationView;
import com.zalraren.imnews.mbcnews.view.navigation.FloatingNavigationScrollListener;

import app.detail.webview.DetailFragment;
import app.detail.webview.DetailPresenter;
import app.main.cache.CombinedNewsDataSource;
import app.main.receiver.NewsReceiverActivity;
import app.util.AppHelper;

/**
 * 본문 상세보기 화면
 */
public class DetailActivity extends NewsReceiverActivity implements NewsBroadCastReceiver.OnReceiveNotification, FloatingBottomNavigationView.FloatingBottomNavigationItemSelectedListener{
    /**
     * Launch mode passed as the integer extra_detail_code; a missing extra reads as NORMAL's 0.
     * ALARM (2) preselects the alarm tab and clears the new-alarm flag.
     */
    public enum DetailCode{
        NORMAL(0), ONAIR(1), ALARM(2);

        public int mCode;

        DetailCode(int code){
            this.mCode = code;
        }

        public int getmCode(){
            return mCode;
        }
    }
    public ImageView topButton, backButton;
    public ViewGroup.MarginLayoutParams topButtonParams, backButtonParams;
    public FloatingBottomNavigationView navigationView;

    public DetailContract.Presenter presenter;

    // for sharing intent
    public boolean sharing = false;
    /**
     * Mirrors the navigation bar's last floating state so a configuration change can recompute
     * margins with it.
     */
    public boolean floating = false;
    /**
     * Cleared while controls are hidden by a window-height change, which keeps scrolling from
     * showing the top button again.
     */
    public boolean topButtonVisible = true;
    public DetailFragment detailFragment;
    public CombinedNewsDataSource appSession;
    public Intent intent;
    /**
     * Stays -1 until the first onConfigurationChanged, so until then the portrait branches of
     * updateButtonMargins and the height listener apply.
     */
    public int orientation = -1;

    public String url = "";

    public int detailCode = -1;

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations drops the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called here, so whether the screen closes is up to the fragment's goToBack.
        detailFragment.goToBack();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation must be stored before updateButtonMargins, which branches on it.
        orientation = newConfig.orientation;
        updateButtonMargins(floating);
        int visibleMode = View.VISIBLE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            visibleMode = View.GONE;
        }
        navigationView.setVisibility(visibleMode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        listener = this;

        appSession = AppHelper.getDataSource(this);
        url = getIntent().getStringExtra("extra_detail_url");
        detailCode = getIntent().getIntExtra("extra_detail_code", DetailCode.NORMAL.getmCode());

        intent = getIntent();
        backButton = findViewById(R.id.iv_back);
        topButton = findViewById(R.id.iv_top);

        backButton.setOnClickListener(v -> detailFragment.goToBack());
        topButton.setOnClickListener(v -> presenter.goToTop());

        topButtonParams = (ViewGroup.MarginLayoutParams) topButton.getLayoutParams();
        backButtonParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();

        navigationView = findViewById(R.id.floating_navigationView);
        navigationView.setOnItemSelectedListener(this);
        navigationView.setOnScrollListener(new FloatingNavigationScrollListener() {

            @Override
            public void isFloating(boolean isFloating) {
                floating = isFloating;
                updateButtonMargins(isFloating);
            }

            @Override
            public void isScrolling(boolean show) {
                topButton.setVisibility((show && topButtonVisible) ? View.VISIBLE : View.GONE);
            }
        });

        // Alarm launches preselect tab index 2, mark the new-alarm flag as seen ("F") and report
        // the alarm detail screen to analytics. Because this runs before the flag is read further
        // down, the alarm icon then starts in its off state.
        if (detailCode == DetailCode.ALARM.getmCode()) {
            navigationView.setSelectedIcon(2);
            String screenName = getResources().getString(R.string.screen_detail_alarm);
            appSession.local.putSharedData("pref_new_alarm", "F");
            FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);
        }

        // After recreation the fragment manager already holds the fragment, so a new one is
        // created, and given the navigation view as its listener, only when none exists.
        detailFragment = (DetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_main);
        if (detailFragment == null) {
            detailFragment = DetailFragment.newInstance(url, detailCode);
            detailFragment.navigationChangeListener = navigationView;
            // 화면에 출력!
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_main, detailFragment);
            // Allows the commit even if state was already saved, at the cost of losing it on a
            // restore.
            transaction.commitAllowingStateLoss();
        }

        // The presenter is built after the fragment lookup so it wraps the fragment actually
        // shown.
        presenter = new DetailPresenter(appSession, detailFragment);
        presenter.setCurrentUrl(url);

        // The stored flag is "T" or "F"; the icon shows on only for "T".
        if(appSession != null) updateAlarmIcon(appSession.local.getSharedData("pref_new_alarm").equals("T"));

        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;
            @Override
            public void onGlobalLayout() {
                // In landscape orientation this feature won't work.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                // Get currently visible frame.
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                // recently visible height
                int visibleHeight = visibleFrame.height();
                // The first callback only records a baseline height. Example with the 150
                // threshold: 1800 to 1000 pixels is a drop of 800, more than 150, so controls are
                // hidden; 1000 back to 1800 shows them again; a change of 100 does nothing.
                if (lastHeight != 0) {
                    // 보이는 영역 높이가 임계치(threshold) 이상 바뀌면 컨트롤 표시 여부를 전환
                    int threshold = 150;
                    if (lastHeight > visibleHeight + threshold) {
                        setControlsVisible(DetailActivity.this, false);
                    } else if (lastHeight + threshold < visibleHeight) {
                        setControlsVisible(DetailActivity.this, true);
                    }
                }
                // Not reached in landscape, so the baseline keeps the last portrait height.
                lastHeight = visibleHeight;
            }
        });
    }

    @Override
    public void onNavigationItemSelected(@NonNull FloatingBottomNavigationView.Navigation navigation) {
        // Screen name is the item title with a shared menu suffix.
        String screenName = navigation.getTitle() + getResources().getString(R.string.screen_menu);
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null);

        switch (navigation.getItemId()) {
            case R.id.menu_home:
                // Home is ignored while a share is in progress.
                if(!sharing) {
                    // Tab positions 0 to 3 (home, report, alarm, setting) go back on the launching
                    // intent itself, so its original extras are returned too.
                    intent.putExtra("extra_tab_position", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.menu_report:
                intent.putExtra("extra_tab_position", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.menu_alarm:
                // Opening the alarm tab marks new alarms as seen before leaving.
                if(appSession != null) appSession.local.putSharedData("pref_new_alarm", "F");
                intent.putExtra("extra_tab_position", 2);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.menu_setting:
                intent.putExtra("extra_tab_position", 3);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.menu_shared:
                // sharing is true only while the chooser is being started, since it is reset right
                // after startActivity returns.
                sharing = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String currentUrl = presenter.getCurrentUrl();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, currentUrl);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.detail_chooser_title)));
                sharing = false;
                break;
        }
    }

    @Override
    public void receiveNotification(Bundle bundle) {
        // Any incoming notification turns the alarm icon on and persists "T" through
        // updateAlarmIcon.
        updateAlarmIcon(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(DetailActivity.class.getSimpleName(), "onWindowFocusChanged hasFocus= " + hasFocus);
    }

    /**
     * Edits the margin objects captured in onCreate, giving both buttons the same side margins.
     * Landscape uses navigation_margin2 as the bottom margin; portrait uses the floating or docked
     * bottom dimension according to isFloating.
     */
    public final void updateButtonMargins(boolean isFloating){
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            int margin2 = (int) getResources().getDimension(R.dimen.navigation_margin2);
            int margin = (int) getResources().getDimension(R.dimen.navigation_margin);
            topButtonParams.setMargins(margin, 0, margin, margin2);
            backButtonParams.setMargins(margin, 0, margin, margin2);
        }else {
            int bottom = (int) (isFloating ? getResources().getDimension(R.dimen.navigation_btn_margin_bottom_floating) : getResources().getDimension(R.dimen.navigation_btn_margin_bottom));
            int margin = (int) getResources().getDimension(R.dimen.navigation_margin);
            topButtonParams.setMargins(margin, 0, margin, bottom);
            backButtonParams.setMargins(margin, 0, margin, bottom);
        }
    }

    /**
     * The alarm item sits at index 2 of the navigation list; the adapter is refreshed so the new
     * drawable is drawn, and the state is saved as "T" or "F" when a data source exists.
     */
    public final void updateAlarmIcon(boolean isAlarmOn){
        Drawable drawable = isAlarmOn ? getResources().getDrawable(R.drawable.selector_menu_alarm_on) : getResources().getDrawable(R.drawable.selector_menu_alarm_off);
        navigationView.navigations.get(2).setIcon(drawable);
        navigationView.adapter.notifyDataSetChanged();
        if(appSession != null) {
            String alarm = isAlarmOn ? "T" : "F";
            appSession.local.putSharedData("pref_new_alarm", alarm);
        }
    }

    /**
     * Static but acts on the passed activity; records visible in topButtonVisible before changing
     * the views so the scroll listener respects it.
     */
    public static void setControlsVisible(DetailActivity activity, boolean visible){
        int visibility = visible ? View.VISIBLE: View.GONE;
        activity.topButtonVisible = visible;
        activity.topButton.setVisibility(visibility);
        activity.backButton.setVisibility(visibility);
        activity.navigationView.setVisibility(visibility);
    }
}
