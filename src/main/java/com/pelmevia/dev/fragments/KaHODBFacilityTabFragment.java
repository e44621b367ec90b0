/*
 * Hosts two facility detail fragments in a tabbed ViewPager, one given Type "Available" and one
 * "NotAvailable", both built from the same "SelObj" argument. setupViewPager adds them in that
 * order, so tab position 0 is the available list and 1 the other. Selecting a tab calls getList on
 * the matching fragment, which loads its list only if it has not had a response yet.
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

public class KaHODBFacilityTabFragment extends KaHOFragment
{

    public static ViewPagerAdapter mPagerAdapter;
    private KaHODBFacilityDetailFragment mAvailableFragment,mNotAvailableFragment;
    public ViewPager mViewPager;
    public int mTabPosition;
    public TabLayout mTabLayout;
    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        try
        {
            mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);

            // The same selected facility JSON string is passed to both tabs, so they query the
            // same Facility_ID and differ only in Type.
            String strSel=getArguments().getString("SelObj");

            mAvailableFragment = new KaHODBFacilityDetailFragment();
            Bundle mAvaTabBundle = new Bundle();
            mAvaTabBundle.putString("Type", "Available");
            mAvaTabBundle.putString("SelObj", strSel);
            mAvailableFragment.setArguments(mAvaTabBundle);

            mNotAvailableFragment = new KaHODBFacilityDetailFragment();
            Bundle mNotAvaTabBundle = new Bundle();
            mNotAvaTabBundle.putString("Type", "NotAvailable");
            mNotAvaTabBundle.putString("SelObj", strSel);
            mNotAvailableFragment.setArguments(mNotAvaTabBundle);

            mFragmentManager = getFragmentManager();
            // With a limit of 2 both pages stay alive while the other is shown, so a list loaded
            // once is not recreated when switching tabs.
            mViewPager.setOffscreenPageLimit(2);
            setRetainInstance(true);

            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) mView.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    super.onTabSelected(tab);
                    // The position is stored before setTabSelected reads it to pick the fragment.
                    mTabPosition = tab.getPosition();
                    setTabSelected();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                    super.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {
                    super.onTabSelected(tab);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return mView;
    }

    private void setTabSelected()
    {
        // Positions match the order of addFragment calls in setupViewPager; any other position
        // does nothing.
        switch (mTabPosition)
        {
            case 0:
                mAvailableFragment.getList();
                break;
            case 1:
                mNotAvailableFragment.getList();
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // The titles are added in the same order as the fragments, so tab 0 is labelled as the
        // available tab and tab 1 as the not-available tab.
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mAvailableFragment, mContext.getString(R.string.dm_dashboard_facility_available_tab));
        mPagerAdapter.addFragment(mNotAvailableFragment, mContext.getString(R.string.dm_dashboard_facility_not_available_tab));
        viewPager.setAdapter(mPagerAdapter);
    }
}
