/*
 * Hosts the main screen: a view pager of four pages (a home fragment, two ClassicFragment pages
 * for report and alarm, and a settings page) switched by a floating bottom navigation bar.
 * onCreate builds a MainPresenter over the shared data source and starts it. init, one of the
 * MainContract.View callbacks this activity implements, builds the pages. Each time a page is
 * attached, attachFragment creates a new presenter for it in currentPresenter, which the top
 * button, back key, banner clicks and activity results then act on. Incoming intents either open
 * the detail screen with request code 101 or are routed by action in handleIntent. File picker
 * results (request 3000) are passed back to the shared WebFileChooserHelper callbacks.
 */
package com.zalraren.imnews.mbcnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.base.BasePresenter;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.service.NewsBroadCastReceiver;
import com.zalraren.imnews.mbcnews.ui.classic.ClassicContract;
import com.zalraren.imnews.mbcnews.ui.curation.CurationContract;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.ui.setting.SettingContract;
import com.zalraren.imnews.mbcnews.view.navigation.FloatingBottomNavigationView;
import com.zalraren.imnews.mbcnews.view.navigation.FloatingNavigationScrollListener;
import com.zalraren.imnews.mbcnews.view.viewPager.MainViewPager;

import app.util.AppHelper;
import app.main.MainPagerAdapter;
import app.main.MainPresenter;
import app.main.cache.CombinedNewsDataSource;
import app.main.receiver.NewsReceiverActivity;
import app.classic.ClassicFragment;
import app.classic.ClassicPresenter;
import app.curation.ui.CurationFragment;
import app.curation.ui.CurationPresenter;
import app.ui.setting.SettingFragment;
import app.ui.setting.SettingPresenter;
import app.dialog.BannerDialog;
import app.dialog.CustomDialog;
import app.webview.WebFileChooserHelper;

import java.util.List;

public class MainActivity extends NewsReceiverActivity
        implements MainContract.View
        , NewsBroadCastReceiver.OnReceiveNotification
        , FloatingBottomNavigationView.FloatingBottomNavigationItemSelectedListener
{
    public MainContract.Presenter presenter;

    /**
     * Pages in pager order: 0 home, 1 report, 2 alarm, 3 settings. Index 2 is also used by
     * handleIntent and by the alarm icon in updateTab. Filled by init only when it is not
     * restoring.
     */
    public BaseFragment[] fragments;
    public FloatingBottomNavigationView navigationView;

    public ImageView topButton;

    public MainViewPager viewPager;

    /**
     * Presenter of the page attached most recently. Every attachFragment call replaces it with a
     * new instance, and callers cast it to the curation or classic contract when they need that
     * type.
     */
    public BasePresenter currentPresenter;
    public BaseFragment homeFragment;

    /**
     * Tab the user is on. While this is the alarm tab, updateTab neither changes the alarm icon
     * nor saves the flag.
     */
    public int currentMenuId = R.id.menu_home;

    public CombinedNewsDataSource dataManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        listener = this;

        // Must be set before the presenter is built, since MainPresenter takes it and init,
        // attachFragment and onResume read its local store.
        dataManager = AppHelper.getDataSource(this);

        presenter = new MainPresenter(dataManager, this);

        navigationView = findViewById(R.id.floating_navigationView);
        topButton = findViewById(R.id.iv_top);
        viewPager = findViewById(R.id.viewPager_main);

        // This same params object is changed in place by the scroll listener below, so moving the
        // navigation bar also moves the top button's margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topButton.getLayoutParams();

        // Scrolls whichever page was attached last back to its top.
        topButton.setOnClickListener(v -> {
            currentPresenter.goToTop();
        });

        navigationView.setOnScrollListener(new FloatingNavigationScrollListener() {
            @Override
            public void isFloating(boolean isFloating) {
                // Only the bottom margin depends on whether the bar floats; the side margin is
                // fixed. The dimensions are floats and are cut to whole pixels.
                int bottomMargin = (int) (isFloating
                        ? getResources().getDimension(R.dimen.navigation_btn_margin_bottom_floating)
                        : getResources().getDimension(R.dimen.navigation_btn_margin_bottom));

                int sideMargin = (int) getResources().getDimension(R.dimen.navigation_margin);
                params.setMargins(sideMargin, 0, sideMargin, bottomMargin);
            }

            @Override
            public void isScrolling(boolean isScrolling) {
                // The top button shows only while a page is scrolling.
                topButton.setVisibility(isScrolling ? View.VISIBLE : View.GONE);
            }
        });

        navigationView.setOnItemSelectedListener(this);

        presenter.start();

        Intent intent = getIntent();

        // A call-data URL extra opens the detail screen directly. Request 101 lets that screen's
        // result pick a tab afterwards. Any other intent is routed by its action.
        String url = intent.getStringExtra("tizen_call_data");

        if (url != null) {
            AppHelper.startActivityForResult(this, DetailActivity.class, "extra_detail_url", url, 101);
            // Zero animations make the detail screen appear without a transition.
            overridePendingTransition(0, 0);
        } else {
            handleIntent(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Same routing as onCreate, for intents delivered to an activity that is already running.
        String url = intent.getStringExtra("tizen_call_data");
        if (url != null) {
            AppHelper.startActivityForResult(this, DetailActivity.class, "extra_detail_url", url, 101);
            overridePendingTransition(0, 0);
        } else {
            handleIntent(intent);
        }
    }

    @Override
    public void onNavigationItemSelected(@NonNull final FloatingBottomNavigationView.Navigation navigation) {
        // The analytics screen name is the tab title followed by a fixed suffix string.
        String analyticsName = navigation.getTitle() + getResources().getString(R.string.screen_menu);
        FirebaseAnalytics.getInstance(MainActivity.this).setCurrentScreen(MainActivity.this, analyticsName, null);
        // Defaults to the page at the tab's position; the home case may swap in homeFragment
        // instead.
        BaseFragment fragment = fragments[navigation.getPosition()];
        switch (navigation.getItemId()) {
            case R.id.menu_home:
                presenter.selectMode();

                // Selecting home again resets the existing home page. A classic home reloads the
                // stored "Home" URL; a curation home returns its inner pager to the first item.
                if (homeFragment != null) {
                    if (homeFragment instanceof ClassicFragment) {
                        ((ClassicFragment) homeFragment).reloadWebView(dataManager.local.getSharedData("Home"));
                    } else if (homeFragment instanceof CurationFragment && ((CurationFragment) homeFragment).viewPager != null) {
                        ((CurationFragment) homeFragment).viewPager.setCurrentItem(0);
                    }

                    fragment = homeFragment;
                }

                break;

            case R.id.menu_report:
                // The cast holds because init places ClassicFragment pages at positions 1 and 2.
                if (fragment != null)
                    ((ClassicFragment) fragment).reloadWebView(dataManager.local.getSharedData("Report"));
                break;

            case R.id.menu_alarm:
                // Opening the alarm tab clears the new-alarm flag: "F" is stored, while "T" marks
                // unseen alarms.
                presenter.save("pref_new_alarm", "F");
                if (fragment != null)
                    ((ClassicFragment) fragment).reloadWebView(dataManager.local.getSharedData("PushList"));
                break;

            default:
                break;
        }

        // A new presenter for the page is created before the pager moves. The goToTop call below
        // then acts on that new presenter.
        attachFragment(fragment);

        if (viewPager != null) viewPager.setCurrentItem(navigation.getPosition());
        currentMenuId = navigation.getItemId();

        // Every tab switch starts at the top: the page is scrolled up, the top button is hidden
        // and the bar returns to its docked position.
        if (currentPresenter != null) currentPresenter.goToTop();
        if (topButton != null) topButton.setVisibility(View.GONE);
        if (navigationView != null) navigationView.isFloating(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Stays true only when no result is denied, so an empty results array counts as granted.
        boolean granted = true;

        for (int grantResult : grantResults) {
            // On the first denial the user is offered the app's settings page, and the loop stops
            // after that one dialog.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                granted = false;

                // The fragment dialog is used while the activity is not finishing; otherwise a
                // plain AlertDialog with the same buttons is shown.
                if (!isFinishing()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();

                    CustomDialog newsDialog = new CustomDialog();

                    newsDialog.content = getResources().getString(R.string.report_permission_message);

                    String negative = getResources().getString(R.string.string_close);
                    DialogInterface.OnClickListener negativeClickListener = (dialog, which) -> dialog.dismiss();

                    newsDialog.negativeText = negative;
                    newsDialog.negativeListener = negativeClickListener;

                    String positive = getResources().getString(R.string.setting_title);
                    DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                        // Opens the system details page for this app, addressed by a "package:"
                        // URI, in a new task.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                , Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    };

                    newsDialog.positiveText = positive;
                    newsDialog.positiveListener = positiveClickListener;

                    newsDialog.show(fragmentManager, "news_dialog");
                } else {
                    AlertDialog.Builder builder
                            = new AlertDialog.Builder(this);

                    builder
                            .setIcon(R.mipmap.ic_app)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.report_permission_message)
                            .setNegativeButton(R.string.string_close, (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(R.string.setting_title, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                        , Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            })
                            .create();

                    builder.show();
                }

                break;
            }
        }

        // If granted, the helper opens the file chooser. If denied, the web page's file callback
        // receives an empty array, so its upload request ends with no files.
        WebFileChooserHelper webFileChooserHelper = WebFileChooserHelper.getInstance();

        if (granted) {
            webFileChooserHelper.launchFileChooser(this);
        } else {
            webFileChooserHelper.pendingFileCallback = webFileChooserHelper.fileCallback;
            webFileChooserHelper.pendingFileCallback.onReceiveValue(new Uri[]{});
            webFileChooserHelper.pendingFileCallback = null;
        }
    }

    @Override
    public void showFlashNews(FlashNews flashNews) {
        if (currentPresenter instanceof CurationContract.Presenter) {
            // Only a curation page shows flash news. Its link is saved under pref_flash_news
            // before the page loads it.
            presenter.save("pref_flash_news", flashNews.getLink());
            ((CurationContract.Presenter) currentPresenter).loadFlashNews(flashNews);
        }
    }

    /**
     * 푸시 알림 수신
     */
    @Override
    public void receiveNotification(Bundle bundle) {

        presenter.receiveNotification(bundle);
    }

    @Override
    public void updateTab(boolean newAlarm) {
        // While the alarm tab is open, the icon and the stored flag are left as they are, so a
        // push arriving there does not mark the tab as new.
        if (currentMenuId != R.id.menu_alarm) {
            Drawable drawable;

            if (newAlarm) {
                drawable = getResources().getDrawable(R.drawable.selector_menu_alarm_on);
            } else {
                drawable = getResources().getDrawable(R.drawable.selector_menu_alarm_off);
            }

            // Navigation item 2 is the alarm tab, the same position init gives the alarm page.
            navigationView.navigations.get(2).setIcon(drawable);
            navigationView.adapter.notifyDataSetChanged();

            // The flag is saved as "T" or "F"; onResume reads it back to redraw the icon.
            presenter.save("pref_new_alarm", newAlarm ? "T" : "F");
        }
    }

    @Override
    public void init(Fragment homeFragment, boolean restore) {
        // When restoring, the pages and adapter are not rebuilt; only the stored homeFragment is
        // attached again.
        if (!restore) {
            this.homeFragment = (BaseFragment) homeFragment;

            fragments = new BaseFragment[]{
                    this.homeFragment
                    , ClassicFragment.newInstance(getResources().getString(R.string.menu_report), dataManager.local.getSharedData("Report"))
                    , ClassicFragment.newInstance(getResources().getString(R.string.menu_alarm), dataManager.local.getSharedData("PushList"))
                    , new SettingFragment()
            };

            // Only the visible page is resumed; the others stay created but paused.
            MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            adapter.fragments = fragments;
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
            // A limit equal to the page count (4) keeps every page in memory, so pages keep their
            // state across tab switches.
            viewPager.setOffscreenPageLimit(fragments.length);
        }

        attachFragment(this.homeFragment);
    }

    @Override
    public void updateFrontBanner(List<Notice.NoticeInfo> notices) {
        // The dialog gets the main presenter, so banner actions go back through it. The notice
        // list is put into the dialog's adapter after show() is called.
        BannerDialog dialog = new BannerDialog(presenter);
        dialog.show(getSupportFragmentManager(), BannerDialog.class.getSimpleName());
        dialog.adapter.items = notices;
        dialog.adapter.notifyDataSetChanged();
    }

    @Override
    public void clickFrontBanner(Notice.NoticeInfo noticeInfo) {
        String analyticsName = getResources().getString(R.string.screen_front_banner);
        FirebaseAnalytics.getInstance(MainActivity.this).setCurrentScreen(MainActivity.this, analyticsName, null);
        String target = noticeInfo.getCurationText();
        String link = noticeInfo.getLink();
        boolean isOutLink = noticeInfo.isOutLink();

        // Empty curation text means a plain link, which is opened. Non-empty text selects the
        // matching tab only when a curation page is current; in any other case the link is opened.
        if (target.equals("")) {
            AppHelper.openLink(this, link, isOutLink);
        } else if (currentPresenter instanceof CurationContract.Presenter) {
            ((CurationContract.Presenter) currentPresenter).selectTabBy(noticeInfo);
        } else {
            AppHelper.openLink(this, link, isOutLink);
        }
    }

    @Override
    public void showPushDialogResult(boolean approval) {
        String analyticsName = getResources().getString(approval ? R.string.screen_intro_alarm_ok : R.string.screen_intro_alarm_no);
        // The message is two fixed parts around an approve or refuse phrase, joined by a "<br/>"
        // tag in the fragment dialog and in the AlertDialog alike.
        String message = getResources().getString(R.string.alarm_result_message_1)
                + "<br/>"
                + getResources().getString(approval ? R.string.alarm_result_ok : R.string.alarm_result_no)
                + " "
                + getResources().getString(R.string.alarm_result_message_2);

        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            CustomDialog newsDialog = new CustomDialog();

            newsDialog.title = getResources().getString(R.string.app_name);

            newsDialog.content = message;

            newsDialog.showDate = true;

            // Not cancelable, so the confirm button is the only way out. That button is what saves
            // the choice.
            newsDialog.cancelable = false;

            String positive = getResources().getString(R.string.string_confirm);
            // Only on confirm: the analytics screen is logged, pref_push is saved as "T" or "F",
            // and the front banner is loaded. The banner therefore follows the push choice.
            DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                FirebaseAnalytics.getInstance(MainActivity.this).setCurrentScreen(MainActivity.this, analyticsName, null);
                presenter.save("pref_push", approval ? "T" : "F");
                presenter.loadFrontBanner();
                dialog.dismiss();
            };

            newsDialog.positiveText = positive;
            newsDialog.positiveListener = positiveClickListener;

            newsDialog.show(fragmentManager, "news_dialog");
        } else {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(this);

            builder
                    .setIcon(R.mipmap.ic_app)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.string_confirm, (dialog, which) -> {
                        FirebaseAnalytics.getInstance(MainActivity.this).setCurrentScreen(MainActivity.this, analyticsName, null);
                        presenter.save("pref_push", approval ? "T" : "F");
                        presenter.loadFrontBanner();
                        dialog.dismiss();
                    })
                    .create();

            builder.show();
        }
    }

    @Override
    public void showPushDialog() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            CustomDialog newsDialog = new CustomDialog();

            newsDialog.title = getResources().getString(R.string.alarm_dialog_title);

            newsDialog.content = getResources().getString(R.string.alarm_dialog_content);

            newsDialog.cancelable = false;

            String positive = getResources().getString(R.string.alarm_btn_approval);
            // Either button first shows the result dialog, then tells the presenter whether to
            // subscribe to pushes, then closes this dialog.
            DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                showPushDialogResult(true);
                presenter.setPushTopic(true);
                dialog.dismiss();
            };

            newsDialog.positiveText = positive;
            newsDialog.positiveListener = positiveClickListener;

            String negative = getResources().getString(R.string.alarm_btn_not_permit);
            DialogInterface.OnClickListener negativeClickListener = (dialog, which) -> {
                showPushDialogResult(false);
                presenter.setPushTopic(false);
                dialog.dismiss();
            };

            newsDialog.negativeText = negative;
            newsDialog.negativeListener = negativeClickListener;

            newsDialog.show(fragmentManager, "news_dialog");
        } else {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(this);

            builder
                    .setIcon(R.mipmap.ic_app)
                    .setTitle(R.string.alarm_dialog_title)
                    .setMessage(R.string.alarm_dialog_content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alarm_btn_approval, (dialog, which) -> {
                        showPushDialogResult(true);
                        presenter.setPushTopic(true);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.alarm_btn_not_permit, (dialog, which) -> {
                        showPushDialogResult(false);
                        presenter.setPushTopic(false);
                        dialog.dismiss();
                    })
                    .create();

            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Request 100 with a success result reloads curations. It relies on the current page being
        // a curation page.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    ((CurationContract.Presenter) currentPresenter).loadCurations();
                    break;
            }
        }

        if (requestCode == 3000) {
            // From Lollipop on, the helper's multi-URI callback is used; older versions use its
            // single-URI callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WebFileChooserHelper webFileChooserHelper = WebFileChooserHelper.getInstance();

                if (webFileChooserHelper.pendingFileCallback != null) {
                    // Stays null when the picker is cancelled, and the callback receives that
                    // null.
                    Uri[] results = null;

                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {

                        Intent resultData = data == null ? new Intent() : data;

                        // With no data URI, the camera image URI prepared by the helper is used,
                        // for a photo taken instead of picked.
                        if (resultData.getData() == null) {
                            if (webFileChooserHelper.cameraImageUri != null)
                                resultData.setData(webFileChooserHelper.cameraImageUri);
                        }

                        ClipData clipData = resultData.getClipData();

                        // Several picked files come as clip data: 3 items give a Uri[3]. A single
                        // file goes through the platform parseResult.
                        if (clipData != null) { // checking if multiple files selected or not
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++)
                                results[i] = clipData.getItemAt(i).getUri();
                        } else {
                            results = WebChromeClient.FileChooserParams.parseResult(resultCode, resultData);
                        }
                    }
                    // Each pending callback is answered once and then cleared.
                    webFileChooserHelper.pendingFileCallback.onReceiveValue(results);
                    webFileChooserHelper.pendingFileCallback = null;
                }
            } else {
                WebFileChooserHelper webFileChooserHelper = WebFileChooserHelper.getInstance();

                if (resultCode == Activity.RESULT_OK) {
                    if (webFileChooserHelper.singleFileCallback != null) {
                        try {
                            // Any failure while reading the URI answers the callback with null and
                            // clears it, like a cancel.
                            Uri uri = webFileChooserHelper.parseResultUri(this, data);

                            webFileChooserHelper.singleFileCallback.onReceiveValue(uri);

                            webFileChooserHelper.singleFileCallback = null;
                        } catch (Exception e) {
                            Log.d(WebFileChooserHelper.class.getSimpleName(), "resultFileChooserKitkat Exception e = " + e);
                            webFileChooserHelper.singleFileCallback.onReceiveValue(null);
                            webFileChooserHelper.singleFileCallback = null;
                        }
                    }
                } else {
                    if (webFileChooserHelper.singleFileCallback != null) {
                        webFileChooserHelper.singleFileCallback.onReceiveValue(null);
                    }

                    webFileChooserHelper.singleFileCallback = null;
                }
            }
        } else if (requestCode == 101) {
            // The detail screen can return a tab position. A missing extra gives 0, the home tab.
            if (resultCode == Activity.RESULT_OK && data != null) {
                navigationView.setSelectedItem(data.getIntExtra("extra_tab_position", 0));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {

        // finish() is overridden to ask for confirmation first. The real finish runs through
        // MainActivity.super.finish() from the yes button, or directly once the activity is
        // already finishing.
        if (!isFinishing()) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();

                CustomDialog newsDialog = new CustomDialog();

                newsDialog.content = getResources().getString(R.string.main_dialog_finish_message);
                newsDialog.cancelable = false;

                String negative = getResources().getString(R.string.string_no);
                DialogInterface.OnClickListener negativeClickListener = (dialog, which) -> {
                    dialog.dismiss();
                };

                // The "no" label and its dismiss listener go into the dialog's positive slot, and
                // "yes" with the closing listener into the negative slot. The AlertDialog fallback
                // uses the same layout.
                newsDialog.positiveText = negative;
                newsDialog.positiveListener = negativeClickListener;

                String positive = getResources().getString(R.string.string_yes);
                DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                    MainActivity.super.finish();
                    // The saved flash-news link is cleared once the user confirms leaving.
                    if (presenter != null) presenter.save("pref_flash_news", "");
                    dialog.dismiss();
                };

                newsDialog.negativeText = positive;
                newsDialog.negativeListener = positiveClickListener;

                newsDialog.show(fragmentManager, "news_dialog");
            } catch (Exception e) {
                // Any exception while building or showing the fragment dialog falls back to an
                // AlertDialog with the same message and buttons.
                AlertDialog.Builder builder
                        = new AlertDialog.Builder(this);

                builder
                        .setIcon(R.mipmap.ic_app)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.main_dialog_finish_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.string_no, (dialog, which) -> dialog.dismiss())
                        .setNegativeButton(R.string.string_yes, (dialog, which) -> {
                            MainActivity.super.finish();
                            if (presenter != null) presenter.save("pref_flash_news", "");
                            dialog.dismiss();
                        })
                        .create();

                builder.show();
            }
        } else {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Classic pages handle back through their own presenter. Any other page, a missing
            // presenter or an exception goes to the confirming finish().
            if (currentPresenter == null) {
                finish();
            } else if (currentPresenter instanceof ClassicContract.Presenter) {
                ((ClassicContract.Presenter) currentPresenter).onBackPressed();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    public final void attachFragment(Fragment fragment) {

        // A null page is ignored. For any other page, a new presenter is created on each call, and
        // an unknown page type leaves currentPresenter unchanged but still receives the navigation
        // listener.
        if (fragment == null) return;

        if (fragment instanceof CurationFragment) {
            currentPresenter = new CurationPresenter(dataManager, (CurationContract.View) fragment);
        } else if (fragment instanceof ClassicFragment) {
            currentPresenter = new ClassicPresenter((ClassicContract.View) fragment);
        } else if (fragment instanceof SettingFragment) {
            currentPresenter = new SettingPresenter(dataManager, (SettingContract.View) fragment);
        }

        ((BaseFragment) fragment).navigationChangeListener = navigationView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dataManager != null) {
            // Redraws the alarm icon from the stored flag each time the screen returns; only "T"
            // counts as new.
            updateTab(dataManager.local.getSharedData("pref_new_alarm").equals("T"));
        }
    }

    public final void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // An intent without extras is ignored, whatever its action.
        if (extras != null) {
            String contents = extras.getString("contents");

            // A null action becomes "", which matches no case.
            switch (intent.getAction() == null ? "" : intent.getAction()) {
                // FlashNews with no contents opens the alarm tab. With contents, the URL opens in
                // the detail screen under the alarm code and is saved as the flash-news link.
                case "FlashNews":
                    updateTab(false);

                    if (contents == null || contents.isEmpty()) {
                        viewPager.setCurrentItem(2);
                        navigationView.setSelectedIcon(2);
                        attachFragment(fragments[2]);
                    } else {
                        Intent detail = new Intent(this, DetailActivity.class);
                        detail.putExtra("extra_detail_code", DetailActivity.DetailCode.ALARM.getmCode());
                        detail.putExtra("extra_detail_url", contents);
                        startActivityForResult(detail, 101);

                        presenter.save("pref_flash_news", contents);

                        overridePendingTransition(0, 0);
                    }

                    break;

                // MainNews always opens the alarm tab.
                case "MainNews":

                    updateTab(false);

                    viewPager.setCurrentItem(2);
                    navigationView.setSelectedIcon(2);
                    attachFragment(fragments[2]);

                    break;

                case "ProgramAlert":

                    // ProgramAlert with no contents falls back to a fixed on-air page address and
                    // opens it under the on-air detail code.
                    if (contents == null || contents.isEmpty()) {
                        contents = "https://news-site.example/more/onair/";
                    }

                    Intent detail = new Intent(this, DetailActivity.class);
                    detail.putExtra("extra_detail_code", DetailActivity.DetailCode.ONAIR.getmCode());
                    detail.putExtra("extra_detail_url", contents);
                    startActivityForResult(detail, 101);

                    overridePendingTransition(0, 0);

                    break;
            }
        }
    }
}
