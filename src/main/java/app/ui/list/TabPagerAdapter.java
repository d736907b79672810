/*
 * Supplies a fixed set of fragments as pages for a ViewPager, with optional titles from a separate
 * list. The fragments are copied into this adapter's own list, so later changes to the caller's
 * list do not change the pages, while titles can be assigned at any time.
 */
package app.ui.list;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> fragments = new ArrayList<>();
    public List<String> titles;


    public TabPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fs) {
        // With this behavior only the current page's fragment reaches the resumed state; the other
        // pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // fs must not be null, since addAll throws NullPointerException on null.
        fragments.addAll(fs);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles that are null or fewer than the pages give an empty title for the rest; with two
        // titles and three pages, page 2 has no title.
        return titles != null && titles.size() > position ? titles.get(position) : "";
    }

}
