package com.pelmevia.dev.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/*
    Pager adapter over the fragments added to it, in the order added. getItem gives the stored
    instance. With isIconOnly the tabs get no title (the callers set icons).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private boolean mIsIconOnly;

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public ViewPagerAdapter(FragmentManager manager, boolean isIconOnly) {
        super(manager);
        mIsIconOnly = isIconOnly;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    // Each instance gets its own id, so a page added after a removal is not taken for the old one.
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mFragmentList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = mFragmentList.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    public void removeFragment(Fragment fragment, String title) {
        int position = mFragmentList.indexOf(fragment);
        if (position >= 0) {
            mFragmentList.remove(position);
            mFragmentTitleList.remove(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mIsIconOnly ? null : mFragmentTitleList.get(position);
    }
}
