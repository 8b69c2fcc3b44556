/*
 * Shows a swipeable four-image tutorial and, when the user confirms on the last page, records that
 * it was seen and opens the permission screen. Page selection drives onPageSelected, which stores
 * the current index and swaps the next button and tab indicator for the confirm button on the last
 * page. The next button advances the pager by one from that stored index. The adapter's image
 * array alone decides how many pages exist and where the last page is.
 */
package com.zalraren.imnews.mbcnews.ui.intro;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.zalraren.imnews.mbcnews.R;

import app.util.AppHelper;

public class TutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public PageAdapter adapter = new PageAdapter();
    public TextView nextButton;
    public TextView confirmButton;
    public TabLayout tabIndicator;
    public ViewPager viewPager;
    /**
     * Kept in sync only by onPageSelected; starts at 0 to match the pager's first page before any
     * selection happens.
     */
    public int currentPage = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm:
                // Stores "T" under pref_tutorial before leaving, and finish removes this screen so
                // back navigation cannot return to it.
                AppHelper.getDataSource(this).local.putSharedData("pref_tutorial", "T");
                AppHelper.startActivity(TutorialActivity.this, PermissionActivity.class);
                finish();
                break;

            case R.id.tv_next:
                // Never runs past the end in practice because the next button is hidden on the
                // last page; e.g. on page 2 of 0..3 this moves to 3.
                viewPager.setCurrentItem(currentPage+1);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        viewPager = findViewById(R.id.vp_tutorial);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        tabIndicator = findViewById(R.id.tab_indicator);
        tabIndicator.setupWithViewPager(viewPager);

        nextButton = findViewById(R.id.tv_next);
        confirmButton = findViewById(R.id.tv_confirm);

        nextButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d(TutorialActivity.class.getSimpleName(), "[onPageScrollStateChanged]");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d(TutorialActivity.class.getSimpleName(), "[onPageScrolled]");
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // With four images the last index is 3: at position 3 next and the indicator become
        // invisible and confirm visible, and at 0 to 2 the reverse.
        nextButton.setVisibility(position == adapter.images.length - 1 ? View.INVISIBLE : View.VISIBLE);
        tabIndicator.setVisibility(currentPage == adapter.images.length - 1 ? View.INVISIBLE : View.VISIBLE);
        confirmButton.setVisibility(currentPage == adapter.images.length - 1 ? View.VISIBLE: View.INVISIBLE);
    }

    public class PageAdapter extends PagerAdapter {
        public int[] images = new int[]{
                R.drawable.tutorial_1,
                R.drawable.tutorial_2,
                R.drawable.tutorial_3,
                R.drawable.tutorial_4
        };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The page count comes from the image array, so adding a drawable there adds a page.
            return this.images.length;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // Each page gets a new ImageView that is added to the container and returned as the
            // page key, which isViewFromObject matches by identity and destroyItem removes.
            ImageView imageView = new ImageView(container.getContext());

            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(container.getContext()).load(images[position]).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
            return view == obj;
        }
    }

}
