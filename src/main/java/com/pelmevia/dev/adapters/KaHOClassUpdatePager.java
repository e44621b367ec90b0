/*
 * Holds fragments and their tab titles in two parallel lists filled by addFragment, in the order
 * the tabs appear. The pager reads the count, each fragment and each title by the same position.
 */
package com.pelmevia.dev.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/*
    Pager adapter for the class screens' tabs (students, attendance), titled as added.
 */
public class KaHOClassUpdatePager extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public KaHOClassUpdatePager(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Adding to both lists in one call keeps each title at its fragment's index, which
     * getPageTitle relies on. A title list that fell out of step would give the wrong tab name or
     * an index error.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
