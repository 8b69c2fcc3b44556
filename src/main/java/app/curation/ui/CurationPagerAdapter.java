/*
 * Builds one page per curation for the fragment's ViewPager. Each page inflates a scrolling web
 * view layout and is tagged with its position string so the fragment can find it. It loads the
 * curation link and wires the shared presenter into the web view, its client and swipe-to-refresh.
 * The fragment replaces the curations list directly and then calls notifyDataSetChanged. Titles
 * are the image URL when one exists, otherwise the text title.
 */
package app.curation.ui;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.ui.curation.CurationContract;
import com.zalraren.imnews.mbcnews.view.CustomWebView;

import app.webview.NewsWebViewClient;

import java.util.ArrayList;
import java.util.List;

public class CurationPagerAdapter extends PagerAdapter implements SwipeRefreshLayout.OnRefreshListener {

    public final CurationContract.Presenter presenter;

    public final NestedScrollView.OnScrollChangeListener scrollListener;

    public List<CurationMenu.Curation> curations = new ArrayList<>();

    public CurationPagerAdapter(CurationContract.Presenter presenter, NestedScrollView.OnScrollChangeListener scrollListener) {
        this.presenter = presenter;
        this.scrollListener = scrollListener;
    }

    /**
     * An empty list gives "". An on-image is used only for selected, an off-image only for
     * unselected, and either case falls back to the text title when that URL is empty.
     */
    public String getTitleOrImage(int position, boolean selected) {
        CurationMenu.Curation curation = getCuration(position);
        if(curation == null)
            return "";

        if(!curation.getTitleImage().isEmpty() && selected)
            return curation.getTitleImage();
        else if(!curation.getTitleImageOff().isEmpty() && !selected)
            return curation.getTitleImageOff();
        else
            return curation.getTitle();

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem returned, since that view is also the
        // page's key object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return curations.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitleOrImage(position, false);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_scrolling_webview, container, false);
        // The fragment finds pages with findViewWithTag(String.valueOf(position)), so this tag
        // must keep that form.
        view.setTag(String.valueOf(position));

        CurationMenu.Curation curation = getCuration(position);
        if (curation != null) {
            final ImageView bgLoading = view.findViewById(R.id.bg_loading);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar_loading);
            final CustomWebView webView = view.findViewById(R.id.webView);

            webView.setAgent(CustomWebView.AgentType.CURATION.getType());
            webView.setPresenter(presenter);
            // The loading background follows the progress bar: visible while a page loads, gone
            // once it finishes.
            webView.setWebViewClient(new NewsWebViewClient(container.getContext(), presenter) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    bgLoading.setVisibility(progressBar.getVisibility());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                    bgLoading.setVisibility(progressBar.getVisibility());
                }
            });

            // Only the first page may show dialogs from its web view.
            if (position == 0)
                webView.setEnableShowDialog(true);

            webView.loadUrl(curation.getLink());
            NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
            // The scroll listener and refresh handler are shared by all pages, so a pull on any
            // page calls presenter.refreshView.
            nestedScrollView.setOnScrollChangeListener(scrollListener);

            SwipeRefreshLayout swipeLayout = view.findViewById(R.id.swipeLayout);
            swipeLayout.setOnRefreshListener(this);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void onRefresh() {
        presenter.refreshView();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Existing page views are kept when notifyDataSetChanged runs, so a page keeps its loaded
        // web view.
        return PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public String getTabTitle(int position) {
        return getTitleOrImage(position, false);
    }

    public final CurationMenu.Curation getCuration(int position) {
        // Returns null when the list is empty; otherwise the position wraps. With 4 curations,
        // position 5 maps to index 1.
        if (curations.isEmpty())
            return null;
        return curations.get(position % curations.size());
    }
}
