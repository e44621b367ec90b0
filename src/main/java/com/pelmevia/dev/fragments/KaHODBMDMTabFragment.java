/*
 * Hosts two copies of the detail fragment in a tabbed pager, the first in served mode and the
 * second in not-served mode, both given the same "SelObj" argument. The pager adapter is filled in
 * the same order as the positions that setTabSelected switches on, so tab 0 maps to the served
 * list and tab 1 to the not-served list. Selecting a tab moves the pager and asks that tab's
 * fragment to load through getList, which the fragment ignores once it has a reply.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;

public class KaHODBMDMTabFragment extends KaHOFragment {

    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    public static ViewPagerAdapter mPagerAdapter;
    private KaHODBMDMDetailFragment mServedFragment, mNotServedFragment;
    private FragmentManager mFragmentManager;

    public int mTabPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);

        try
        {
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            Bundle arguments  = this.getArguments();
            // The selected item arrives as a JSON string and is passed unchanged to both child
            // fragments.
            String mStrObj = arguments.getString("SelObj");

            mServedFragment = new KaHODBMDMDetailFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putString("Type", "Served");
            bundle1.putString("SelObj",mStrObj);
            mServedFragment.setArguments(bundle1);

            mNotServedFragment = new KaHODBMDMDetailFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putString("Type", "NotServed");
            bundle2.putString("SelObj", mStrObj);
            mNotServedFragment.setArguments(bundle2);

            mFragmentManager = getFragmentManager();

            // A limit of 2 keeps both pages alive once they are created, so a child's loaded list
            // survives swiping between tabs.
            mViewPager.setOffscreenPageLimit(2);
            setRetainInstance(true);
            // The adapter must be set before setupWithViewPager, which builds the tabs from the
            // pager's adapter.
            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setOnTabSelectedListener(
                    new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            super.onTabSelected(tab);
                            // Stored first because setTabSelected reads the position from this
                            // field.
                            mTabPosition = tab.getPosition();
                            setTabSelected();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            super.onTabUnselected(tab);
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                            super.onTabSelected(tab);
                        }
                    }
            );
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    private void setTabSelected() {
        switch (mTabPosition)
        {
            // Case order matches the addFragment order in setupViewPager.
            case 0:
                mServedFragment.getList();
                break;
            case 1:
                mNotServedFragment.getList();
                break;
            // Positions other than 0 and 1 do nothing.
            default:
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mServedFragment, mContext.getString(R.string.dm_dashboard_mdm_served_tab));
        mPagerAdapter.addFragment(mNotServedFragment, mContext.getString(R.string.dm_dashboard_mdm_not_served_tab));
        viewPager.setAdapter(mPagerAdapter);
    }
}
