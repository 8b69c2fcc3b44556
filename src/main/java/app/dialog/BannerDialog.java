/*
 * Shows a list of notice banners as swipeable pages in a bottom sheet with a transparent
 * background, plus a "hide today" toggle and a close button. The adapter's items are read when the
 * view is created: one page per notice, with a tab indicator only when there is more than one
 * page. Tapping a banner image passes its notice to the presenter and dismisses the sheet. On
 * dismissal, if the toggle is on, today's month and day in Seoul time are saved through the
 * presenter under a fixed key.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.zalraren.imnews.mbcnews.MainContract;
import com.zalraren.imnews.mbcnews.R;
import com.zalraren.imnews.mbcnews.data.model.Notice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The sheet can be closed only through the close button, a banner tap, or the bottom sheet's own
 * dismissal paths, since outside touches are disabled in onCreateDialog.
 */
public class BannerDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ConstraintLayout container;
    public ViewPager viewPager;
    public BannerPagerAdapter adapter;

    public ImageView checkOffIcon;
    public ImageView checkOnIcon;

    public TextView closeButton;

    /**
     * Mirrors whether the check-on icon is visible; onDismiss reads it to decide whether to save
     * today's date.
     */
    public boolean hideToday = false;
    /**
     * One Calendar instance is kept and reset to the current time on each dismissal.
     */
    public Calendar calendar = Calendar.getInstance();

    public MainContract.Presenter presenter;

    public BannerDialog(MainContract.Presenter presenter) {
        // The adapter starts with an empty list. The tab strip's visibility is fixed from its
        // count when the view is created.
        this.adapter = new BannerPagerAdapter();
        this.presenter = presenter;
    }

    /** Used when the system restores the sheet; it then closes, as the activity shows the banner again. */
    public BannerDialog() {
        this(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a presenter the sheet is closed at once, so a banner tap never reaches a missing
        // presenter.
        if (presenter == null) dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_banner_check_on:
            case R.id.iv_banner_check_off:
                // Both icon ids share one case and only the on icon's visibility flips. hideToday
                // is read back from that icon, so the flag and the visible state cannot drift
                // apart.
                this.checkOnIcon.setVisibility(this.checkOnIcon.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                this.hideToday = this.checkOnIcon.getVisibility() == View.VISIBLE;
                break;

            case R.id.tv_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The frame view is looked up in the show listener, once the sheet is displayed; the null
        // check covers the case where it is absent.
        dialog.setOnShowListener(di -> {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Touches outside the sheet no longer dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_banner, container, false);
        view.setBackgroundColor(Color.TRANSPARENT);

        viewPager = view.findViewById(R.id.vp_dialog);
        tabLayout = view.findViewById(R.id.tab_indicator);

        checkOffIcon = view.findViewById(R.id.iv_banner_check_off);
        checkOnIcon = view.findViewById(R.id.iv_banner_check_on);

        this.container = view.findViewById(R.id.container_bottom);
        this.closeButton = view.findViewById(R.id.tv_close);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        if (adapter != null) {
            // With zero or one page, for example a single banner, the indicator is hidden; from
            // two pages upward it is shown.
            tabLayout.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        }

        this.checkOnIcon.setOnClickListener(this);
        this.checkOffIcon.setOnClickListener(this);

        this.closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Remember the day (Seoul time) on which the banner was hidden.
        if (this.presenter != null && this.hideToday) {
            // The Date is a single instant, so the zone set on the formatter alone decides the
            // day. Seoul is nine hours ahead of UTC, so a dismissal at 16:00 UTC is saved as the
            // next day's MM/dd.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
            Date date = calendar.getTime();
            SimpleDateFormat dateForm = new SimpleDateFormat("MM/dd");
            dateForm.setTimeZone(calendar.getTimeZone());
            presenter.save("pref_front_banner", dateForm.format(date));
        }

        super.onDismiss(dialog);
    }

    /**
     * One page per notice. Each page is built fresh in instantiateItem and removed in destroyItem.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        public List<Notice.NoticeInfo> items = new ArrayList<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Notice.NoticeInfo data = items.get(position);
            // The ViewPager's own background is also made transparent whenever a page is added.
            container.setBackgroundColor(Color.TRANSPARENT);

            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_banner_dialog, container, false);
            ImageView imageView = view.findViewById(R.id.iv_dialog);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            imageView.setBackgroundResource(android.R.color.transparent);

            // Only the top-left corner of the image is rounded, with radius 50 and margin 0.
            Glide.with(container.getContext())
                    .load(data.getImage())
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(50, 0, RoundedCornersTransformation.CornerType.TOP_LEFT)))
                    .listener(new RequestListener() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // The bottom bar with the toggle and close button is made visible once
                            // any banner image finishes loading.
                            BannerDialog.this.container.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imageView);

            // The notice is captured per page, so each image reports its own item before the sheet
            // closes.
            imageView.setOnClickListener(v -> {
                presenter.clickFrontBanner(data);
                dismiss();
            });

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the ViewPager discard and rebuild every page on
            // notifyDataSetChanged, so changes to items are shown.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by their root view, which instantiateItem returns as the key.
            return view == object;
        }
    }
}
