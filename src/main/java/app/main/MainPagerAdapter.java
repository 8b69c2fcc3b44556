/*
 * Backs a FragmentStatePagerAdapter with the public fragments array, which it reads directly for
 * both the page count and page lookup.
 */
package app.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.zalraren.imnews.mbcnews.base.BaseFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts empty, so getCount returns zero until a caller assigns a filled array.
     */
    public BaseFragment[] fragments = new BaseFragment[]{};

    public MainPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as unmoved, so notifyDataSetChanged keeps the existing pages.
        return PagerAdapter.POSITION_UNCHANGED;
    }

}
