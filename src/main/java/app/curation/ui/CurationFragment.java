/*
 * Shows a swipeable set of curation pages, each a web view built by CurationPagerAdapter, under a
 * collapsing app bar with a tab strip, home, on-air and edit buttons, and an optional flash-news
 * banner. The presenter is created in onCreate and started from onCreateView, and it fills the
 * screen through the CurationContract.View callbacks such as showCuration, showFlashNews,
 * showOnairStatus and showBlinking. Page changes, tab selection and app-bar offset changes update
 * shared fields like currentPosition, verticalOffset and flashNewsShown. Later calls read these
 * fields to find the current page by its position tag and to size the padding and app bar. The
 * presenter timer starts in onResume and is stopped in onPause, onDetach and onDestroy.
 */
package app.curation.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.base.BaseFragment;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.model.FlashNews;
import com.zalraren.imnews.mbcnews.data.model.Notice;
import com.zalraren.imnews.mbcnews.data.model.Onair;
import com.zalraren.imnews.mbcnews.ui.curation.CurationContract;
import com.zalraren.imnews.mbcnews.ui.curation_edit.CurationEditActivity;
import com.zalraren.imnews.mbcnews.ui.detail.DetailActivity;
import com.zalraren.imnews.mbcnews.view.CustomWebView;
import com.zalraren.imnews.mbcnews.view.FontTextView;
import com.zalraren.imnews.mbcnews.view.tab.ScrollTabLayout;
import com.zalraren.imnews.mbcnews.view.viewPager.CustomViewPager;

import app.dialog.CustomDialog;
import app.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class CurationFragment extends BaseFragment implements CurationContract.View, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    public CoordinatorLayout coordinatorLayout;

    public ConstraintLayout containerLayout;

    public Toolbar containerTabToolbar;
    public Toolbar menuToolbar;

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;

    public LinearLayout newsContainer;
    public TextView newsText;
    public ImageView homeButton;
    public ImageView onairButton;
    public ImageView editButton;
    public ImageView prevButton;
    public ImageView nextButton;

    public CustomViewPager viewPager;
    public ScrollTabLayout tabLayout;

    /**
     * Number of active curations after showCuration filters them; updateTabView uses it as the
     * modulus when picking a curation for a tab.
     */
    public int curationCount = 0;

    public CurationContract.Presenter presenter;
    public CurationPagerAdapter pagerAdapter;

    /**
     * Holds only the active curations and stays null until showCuration runs; the page-change and
     * offset callbacks index into it.
     */
    public List<CurationMenu.Curation> curations;
    /**
     * True while a banner is laid out; onOffsetChanged then scales the content padding as the app
     * bar collapses.
     */
    public boolean hasFlashNews = false;
    /**
     * Stores the showOnly flag from the last showFlashNews call; while it is true, the app bar
     * coming back to offset 0 re-runs showFlashNews so a deferred banner gets laid out.
     */
    public boolean flashNewsShown = false;
    public FlashNews flashNews = null;
    /**
     * Pixel values read from dimension resources in onCreate; they are the full paddings used
     * while a banner is visible.
     */
    public int webViewMargin = 0;
    public int tabMarginBottom = 0;

    /**
     * Index of the selected page; its string form is also the tag the adapter puts on each page
     * view, so lookups here depend on it.
     */
    public int currentPosition = 0;
    /**
     * Last app-bar offset: 0 when fully expanded, negative as it collapses.
     */
    public int verticalOffset = 0;
    public int statusBarHeight = 0;
    /**
     * Status bar height plus appbar_height, because the app bar draws under the status bar;
     * showFlashNews swaps in the banner height later.
     */
    public int appBarHeight = 0;

    /**
     * Stays empty until showOnairStatus receives a non-null Onair; the on-air click passes it to
     * DetailActivity.
     */
    public String onairUrl = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View homeView = inflater.inflate(R.layout.fragment_curation, container, false);

        coordinatorLayout = homeView.findViewById(R.id.coordinator);
        containerLayout = homeView.findViewById(R.id.cl_container);
        viewPager = homeView.findViewById(R.id.viewPager_curation);
        tabLayout = homeView.findViewById(R.id.tab_curation);

        containerTabToolbar = homeView.findViewById(R.id.container_tab);
        menuToolbar = homeView.findViewById(R.id.toolbar_menu);
        appBarLayout = homeView.findViewById(R.id.app_bar_layout);
        collapsingToolbar = homeView.findViewById(R.id.collapsing_layout);

        newsContainer = homeView.findViewById(R.id.container_news);
        newsText = homeView.findViewById(R.id.tv_news);
        homeButton = homeView.findViewById(R.id.iv_home);
        onairButton = homeView.findViewById(R.id.iv_onair);
        editButton = homeView.findViewById(R.id.iv_edit);
        prevButton = homeView.findViewById(R.id.iv_prev);
        nextButton = homeView.findViewById(R.id.iv_next);

        // Starts with the static off image; the live state arrives later through showOnairStatus.
        updateOnairButton(false);

        // onCreate runs before onCreateView and creates the presenter there, so start can push
        // data into the views just found.
        if (presenter != null) {
            presenter.start();
        }

        viewPager.addOnPageChangeListener(new LoggingPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // This must be set before the reset calls below, because they find the page by the
                // tag of currentPosition.
                currentPosition = position;

                resetNavigationState();
                // Scrolls the newly selected page to its top without forcing the app bar open.
                resetScroll(false);

                if (tabLayout != null) {
                    tabLayout.attachViewPager(viewPager);
                }

                // The modulo keeps the index inside the list, so each page tints the toolbar with
                // its own curation's background color.
                applyColor(curations.get(position % curations.size()).getBgcolor());
            }
        });

        // Selecting a tab rebuilds its view in the selected style (larger, opaque white), and the
        // tab it replaces gets the smaller translucent style.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d(getClass().getSimpleName(), "[onTabReselected]");
            }
        });

        // Sets the starting height, status bar plus appbar_height; a later showFlashNews call
        // replaces these params.
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, appBarHeight));
        appBarLayout.addOnOffsetChangedListener(this);

        homeButton.setOnClickListener(this);
        onairButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        newsContainer.setOnClickListener(this);

        return homeView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets the app data source and this fragment as its view.
        presenter = new CurationPresenter(AppHelper.getDataSource(attachedContext), this);
        webViewMargin = (int) attachedContext.getResources().getDimension(R.dimen.webview_margin);
        tabMarginBottom = (int) attachedContext.getResources().getDimension(R.dimen.tab_margin_bottom);

        statusBarHeight = AppHelper.getStatusBarHeight(attachedContext);
        appBarHeight = statusBarHeight + (int) attachedContext.getResources().getDimension(R.dimen.appbar_height);

        // The adapter shares the same presenter, so web views and swipe-to-refresh on every page
        // report to it.
        pagerAdapter = new CurationPagerAdapter(presenter, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scrolls the current page to the top and expands the app bar, so the screen comes back in
        // its resting state.
        resetScroll(true);

        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // fracMultiplier is the collapse distance as a fraction of the tab height. For example,
        // with a 120 px tab layout and an offset of -60, it is 0.5, so the banner paddings drop to
        // half. Button alpha is 1 - 3 × 0.5, below zero, so the buttons are already hidden; they
        // reach alpha 0 at offset -40.
        this.verticalOffset = verticalOffset;

        float alphaButton;
        float fracMultiplier = -((float) verticalOffset / tabLayout.getHeight());
        if (hasFlashNews) {
            updateContentPadding((int) (webViewMargin * (1.f - fracMultiplier)),
                    (int) (tabMarginBottom * (1.f - fracMultiplier)));
        }
        alphaButton = 1.f - fracMultiplier * 3;
        onairButton.setAlpha(alphaButton);
        homeButton.setAlpha(alphaButton);
        editButton.setAlpha(alphaButton);

        // Once the bar has collapsed past the tab height and there are more than three curations,
        // the presenter is asked to start the arrow blinking.
        if (-this.verticalOffset > tabLayout.getHeight() && curations.size() > 3) {
            presenter.startBlinking();
        }

        // A showOnly banner request made while collapsed is applied here when the bar is fully
        // expanded again. Passing false clears flashNewsShown, so this runs once.
        if (this.verticalOffset == 0 && flashNewsShown) {
            showFlashNews(flashNews, false);
        }

    }

    @Override
    public void applyColor(String color) {
        // Falls back to #4A64D4 when the color is empty or Color.parseColor rejects it; a null
        // color also ends in the catch through isEmpty. The finally block applies the color to the
        // scrims and background, so the toolbar matches whether it is expanded or collapsed.
        int selectedColor = Color.parseColor("#4A64D4");
        try {
            selectedColor = Color.parseColor(color.isEmpty() ? "#4A64D4" : color);
        } catch (Exception e) {
            selectedColor = Color.parseColor("#4A64D4");
        } finally {
            if (collapsingToolbar != null) {
                collapsingToolbar.setStatusBarScrimColor(selectedColor);
                collapsingToolbar.setBackgroundColor(selectedColor);
                collapsingToolbar.setContentScrimColor(selectedColor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The banner opens DetailActivity in ALARM mode with the flash-news link, but only
            // when both the stored pref_domain value and the link are non-empty. Request code 101
            // and a zero transition animation match the other detail launches.
            case R.id.container_news: {
                String domain = presenter.getSharedData("pref_domain");
                String linkUrl = flashNews.getLink();
                if (!domain.isEmpty() && !linkUrl.isEmpty()) {
                    Intent intent = new Intent(attachedContext, DetailActivity.class);
                    intent.putExtra("extra_detail_code", DetailActivity.DetailCode.ALARM.getmCode());
                    intent.putExtra("extra_detail_url", linkUrl);
                    ((Activity) attachedContext).startActivityForResult(intent, 101);
                    ((Activity) attachedContext).overridePendingTransition(0, 0);
                }
                break;
            }
            // Goes back to the first page and reloads the page found at currentPosition.
            case R.id.iv_home: {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                reload();
                break;
            }
            // With a network, this logs the on-air screen and opens DetailActivity in ONAIR mode
            // with onairUrl. Without one, it shows a confirm-only dialog if the activity is still
            // alive, and otherwise a toast.
            case R.id.iv_onair: {
                if (AppHelper.isNetworkConnected(attachedContext)) {
                    String screenName = getResources().getString(R.string.screen_onair);
                    if (getActivity() != null) {
                        FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), screenName, null);
                    }
                    Intent intent = new Intent(attachedContext, DetailActivity.class);
                    intent.putExtra("extra_detail_code", DetailActivity.DetailCode.ONAIR.getmCode());
                    intent.putExtra("extra_detail_url", onairUrl);
                    ((Activity) attachedContext).startActivityForResult(intent, 101);
                    ((Activity) attachedContext).overridePendingTransition(0, 0);
                } else {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        FragmentManager fragmentManager = getFragmentManager();
                        CustomDialog networkDialog = new CustomDialog();
                        String errorNetworkNotConnected = attachedContext.getResources().getString(R.string.error_network_not_connected);
                        networkDialog.content = errorNetworkNotConnected;
                        String stringConfirm = attachedContext.getResources().getString(R.string.string_confirm);
                        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                            dialog.dismiss();
                        };
                        networkDialog.positiveText = stringConfirm;
                        networkDialog.positiveListener = positiveListener;
                        networkDialog.show(fragmentManager, "news_dialog");
                    } else {
                        Toast.makeText(attachedContext, R.string.error_network_not_connected, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // This logs the edit screen and then leaves the next step to the presenter through
            // loadCurationsWithUpdate.
            case R.id.iv_edit: {
                String screenName = getResources().getString(R.string.screen_edit);
                FirebaseAnalytics.getInstance(attachedContext).setCurrentScreen((Activity) attachedContext, screenName, null);

                presenter.loadCurationsWithUpdate();
                break;
            }
        }
    }

    @Override
    public void showOnairStatus(Onair onair) {
        // A null status shows the off image; otherwise the button animates only when the stream is
        // live, and the URL is kept for the next tap.
        if (onair == null) {
            updateOnairButton(false);
        } else {
            updateOnairButton(onair.isLive());
            onairUrl = onair.getLiveUrl();
        }
    }

    @Override
    public void goToEdit() {
        String screenName = getResources().getString(R.string.screen_edit);
        if (getActivity() != null) {
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), screenName, null);
        }
        // Request code 100 separates the edit screen's result from detail screens, which use 101.
        AppHelper.startActivityForResult(attachedContext, CurationEditActivity.class, null, null, 100);
    }

    @Override
    public void goToDetailPage(String link) {
        AppHelper.startActivityForResult(attachedContext, DetailActivity.class, "extra_detail_url", link, 101);

        ((Activity) attachedContext).overridePendingTransition(0, 0);
    }

    @Override
    public void scrollToTop() {
        resetScroll(true);
    }

    @Override
    public void selectTab(Notice.NoticeInfo noticeInfo) {
        // curationPosition counts the titles that don't match, so it ends at the index of the
        // first match. For titles [A, B, C] and notice text "B", it becomes 1. With no match, or
        // no pager, the notice link is opened instead, and isOutLink chooses how.
        String title = noticeInfo.getCurationText();

        int curationPosition = 0;
        boolean curationExist = false;

        for (int i = 0; i < curations.size(); i++) {
            if (curations.get(i).getTitle().equals(title)) {
                curationExist = true;
                break;
            } else {
                curationPosition += 1;
            }
        }

        if (viewPager != null && curationExist) {
            viewPager.setCurrentItem(curationPosition);
        } else {
            AppHelper.openLink(attachedContext, noticeInfo.getLink(), noticeInfo.isOutLink());
        }

    }

    @Override
    public void showFlashNews(FlashNews news, boolean showOnly) {
        // The news and flag are always stored first, so onOffsetChanged and the banner click can
        // use them later.
        flashNewsShown = showOnly;
        flashNews = news;

        // A showOnly request while the bar is collapsed stops here and waits for offset 0.
        // Otherwise, non-null news shows the banner with the taller appbar_height_news and the
        // full paddings, and null news hides it with the default height and zero padding.
        if (!showOnly || verticalOffset == 0) {

            hasFlashNews = (news != null);

            if (hasFlashNews) {
                newsText.setText(news.getTitle());
                // Selecting the text view lets a marquee-style TextView scroll a long title.
                newsText.setSelected(true);
            }

            int tabMarginBottomInt = hasFlashNews ? tabMarginBottom : 0;
            int webViewMarginInt = hasFlashNews ? webViewMargin : 0;
            int appBarHeightInt = hasFlashNews
                    ? (int) attachedContext.getResources().getDimension(R.dimen.appbar_height_news)
                    : (int) attachedContext.getResources().getDimension(R.dimen.appbar_height);

            newsContainer.setVisibility(hasFlashNews ? View.VISIBLE : View.GONE);

            appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT, statusBarHeight + appBarHeightInt));

            updateContentPadding(webViewMarginInt, tabMarginBottomInt);
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    @Override
    public void showBlinking() {

        // Fades from 0 to 1 over 1000 ms and repeats 5 times in reverse, so there are six passes
        // (about 6 s) ending on the fade-out. The end listener then hides both arrows. One
        // Animation object drives both buttons.
        Animation blinkAnimation = new AlphaAnimation(0, 1);

        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(5);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d(getClass().getSimpleName(), "[onAnimationRepeat]");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Log.d(getClass().getSimpleName(), "[onAnimationStart]");
            }
        });

        prevButton.startAnimation(blinkAnimation);
        nextButton.startAnimation(blinkAnimation);

    }

    @Override
    public void showCuration(List<CurationMenu.Curation> curations) {

        // Keeps only the active curations, in order; the first one's color is applied at once. If
        // the list is empty, get(0) throws.
        this.curations = new ArrayList<>();
        for (CurationMenu.Curation c : curations) {
            if (c.isActiveCuration()) {
                this.curations.add(c);
            }
        }

        curationCount = this.curations.size();
        applyColor(this.curations.get(0).getBgcolor());
        // The adapter reads this field directly, so it must be assigned before
        // notifyDataSetChanged and setAdapter.
        pagerAdapter.curations = this.curations;

        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);

        if (tabLayout != null) {
            // Rebuilds the tabs from the adapter's page titles.
            tabLayout.setupWithViewPager(viewPager);
        }

        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        // Keeps every page alive off screen, so findViewWithTag can find any page and swiping back
        // doesn't reload its web view.
        viewPager.setOffscreenPageLimit(this.curations.size() - 1);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resets scroll and app bar, then restarts the presenter timer stopped in onPause.
        resetScroll(true);
        presenter.startTimer();
        Activity activity = getActivity();

        if (null != activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decor = window.getDecorView();
                // On Lollipop and later, the layout extends under a transparent status bar. On
                // KitKat, a translucent status flag and fitsSystemWindows set to false do the
                // same. Both branches push the menu toolbar down by the status bar height so it
                // isn't covered.
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);

                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) menuToolbar.getLayoutParams();
                params.topMargin = AppHelper.getStatusBarHeight(activity);
                menuToolbar.setLayoutParams(params);

            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                coordinatorLayout.setFitsSystemWindows(false);
                appBarLayout.setFitsSystemWindows(false);
                containerLayout.setFitsSystemWindows(false);
                menuToolbar.setFitsSystemWindows(false);

                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) menuToolbar.getLayoutParams();
                params.topMargin = AppHelper.getStatusBarHeight(activity);
                menuToolbar.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onWebViewOverScrolled(boolean pagingEnabled) {
        // The web view decides when horizontal swipes should change pages.
        viewPager.setPagingEnabled(pagingEnabled);
    }

    @Override
    public void reload() {
        // Finds the visible page by the position tag set in instantiateItem; if it isn't created
        // yet, nothing happens. Otherwise the web view reloads and any pull-to-refresh spinner
        // stops.
        View view = viewPager.findViewWithTag(String.valueOf(currentPosition));
        if (view != null) {
            CustomWebView curationWebView = view.findViewById(R.id.webView);
            curationWebView.reload();
            SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipeLayout);
            swipeLayout.setRefreshing(false);
        }
    }

    public final void updateOnairButton(boolean onairState) {
        // Does nothing once the fragment is detached. The cast below expects btn_onair_anim to be
        // an AnimationDrawable, which must be started to play.
        if (attachedContext != null) {
            int resourceId = onairState ? R.drawable.btn_onair_anim : R.drawable.btn_onair_off;
            onairButton.setBackgroundResource(resourceId);
            if (onairState) {
                AnimationDrawable animation = (AnimationDrawable) onairButton.getBackground();
                animation.start();
            }
        }
    }

    public final void updateContentPadding(int webViewPadding, int tabLayoutPadding) {

        // Top padding moves the pages below the banner, and bottom padding on the tab toolbar
        // makes room for it. The current page's loading spinner gets the same amount at its bottom
        // so it stays centered.
        viewPager.setPadding(0, webViewPadding, 0, 0);
        containerTabToolbar.setPadding(0, 0, 0, tabLayoutPadding);

        View currentPage = viewPager.findViewWithTag(String.valueOf(currentPosition));
        if (currentPage != null) {
            ProgressBar progressBar = currentPage.findViewById(R.id.progressBar_loading);
            progressBar.setPadding(0, 0, 0, webViewPadding);
        }
    }

    public final void resetScroll(boolean showAppBar) {
        if (viewPager != null) {
            // Has no effect until the current page exists. showAppBar also expands the app bar
            // with animation.
            final View currentPage = viewPager.findViewWithTag(String.valueOf(currentPosition));

            if (currentPage != null) {
                NestedScrollView scrollView = currentPage.findViewById(R.id.nestedScrollView);
                scrollView.smoothScrollTo(0, 0);
                if (showAppBar && appBarLayout != null) {
                    appBarLayout.setExpanded(true, true);
                }
            }
        }
    }

    // Rebuilds the tab's custom view: an image for image titles, styled text otherwise.
    public void updateTabView(TabLayout.Tab tab, boolean selected) {
        DisplayMetrics dm = attachedContext.getResources().getDisplayMetrics();
        // Selected tabs use size 20 and opaque white, unselected tabs size 16 and 50% white;
        // fontType is passed as-is to FontTextView.
        int textSize = selected ? 20 : 16;
        String color = selected ? "#ffffff" : "#80ffffff";
        int fontType = selected ? 3 : 2;
        // Clears the old custom view before a fresh one is inflated and set.
        tab.setCustomView(null);

        View tabView = LayoutInflater.from(attachedContext).inflate(R.layout.item_tab_text, null);
        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // getTabTitle returns the off-image URL when the curation has one, so an "http" prefix
        // means the tab shows an image. The on or off image is then chosen by selection state.
        String curationTabTitle = pagerAdapter.getTabTitle(tab.getPosition());

        try {
            if (curationTabTitle.startsWith("http")) {
                String url = selected
                        ? curations.get(tab.getPosition() % curationCount).getTitleImage()
                        : curations.get(tab.getPosition() % curationCount).getTitleImageOff();

                ImageView imageView = tabView.findViewById(R.id.tab_image);
                Glide.with(attachedContext).load(url).into(imageView);
                tab.setCustomView(imageView);
            } else {
                FontTextView tabTextView = tabView.findViewById(R.id.tab_title);
                tabTextView.setText(pagerAdapter.getTabTitle(tab.getPosition()));
                tabTextView.setTypeFace(fontType);
                tabTextView.setTextColor(Color.parseColor(color));
                tabTextView.setTextSize(textSize);
                // Width is (screen width − 2 × tab_margin_side) / 3. For example, 1080 px with 30
                // px margins gives 340 px, so about three text tabs fit across.
                int width = (int) ((dm.widthPixels - 2 * attachedContext.getResources().getDimension(R.dimen.tab_margin_side)) / 3);
                tabTextView.setMaxWidth(width);
                tab.setCustomView(tabTextView);
            }
        } catch (Exception e) {
            // If building the tab throws, a URL title still gets its image view; a plain-text
            // title is left with no custom view.
            if (curationTabTitle != null && curationTabTitle.startsWith("http")) {
                String url = selected
                        ? curations.get(tab.getPosition() % curationCount).getTitleImage()
                        : curations.get(tab.getPosition() % curationCount).getTitleImageOff();

                ImageView imageView = tabView.findViewById(R.id.tab_image);
                Glide.with(attachedContext).load(url).into(imageView);
                tab.setCustomView(imageView);
            }
        }
    }

}
