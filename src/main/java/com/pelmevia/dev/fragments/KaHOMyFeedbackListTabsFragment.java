/*
 * Shows feedback lists in two swipeable tabs, each backed by its own KaHOMyFeedbackListFragment.
 * The first page is tagged with mStrIsTaken "0" and loads through getPendingList, and the second
 * is tagged "1" and loads through getCompletedList. onCreateView builds both pages, hands them to
 * a ViewPagerAdapter on the child fragment manager, then links the TabLayout so that each tab
 * selection records its position and loads the matching list. The adapter sits in a static field
 * so refreshCompletedList can reach the second page.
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

public class KaHOMyFeedbackListTabsFragment extends KaHOFragment{

    //top tabs
    public static ViewPagerAdapter mPagerAdapter;
    public int mTabPosition;

    private KaHOMyFeedbackListFragment mPenFragment;
    private KaHOMyFeedbackListFragment mCompFragment;

    private FragmentManager mFragmentManager;

    public ViewPager mViewPager;
    public TabLayout mTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);

        // Any failure during setup is only printed, and the inflated view is still returned,
        // possibly without working tabs.
        try {

            mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

            mPenFragment = new KaHOMyFeedbackListFragment();

            mPenFragment.mStrIsTaken = "0";

            mCompFragment = new KaHOMyFeedbackListFragment();

            mCompFragment.mStrIsTaken = "1";

            mFragmentManager = getChildFragmentManager();

            mViewPager.setOffscreenPageLimit(2);

            setRetainInstance(true);
            // setupViewPager reads both page fields and mFragmentManager, so it must run after
            // they are assigned; tab linking follows because setupWithViewPager needs the adapter
            // already set.
            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);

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
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    private void setTabSelected() {

        // Positions follow adapter order: 0 is the pending page and 1 the completed page, and any
        // other position does nothing.
        switch (mTabPosition) {

            case 0:
                mPenFragment.getPendingList();

                break;

            case 1:
                mCompFragment.getCompletedList();

                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mPenFragment, mContext.getString(R.string.my_feedback_tabs_pending));
        mPagerAdapter.addFragment(mCompFragment, mContext.getString(R.string.my_feedback_tabs_completd));
        viewPager.setAdapter(mPagerAdapter);
    }

    public static void refreshCompletedList(){

        // Index 1 is the completed-list page because setupViewPager added it second; onCreateView
        // must have run first so that mPagerAdapter is set.
        KaHOMyFeedbackListFragment aFragmentObj = (KaHOMyFeedbackListFragment) mPagerAdapter.getItem(1);
        aFragmentObj.refreshCompletedList();
    }


}
