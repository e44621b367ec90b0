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

/**
 * Class to render fragments which display the list of engagement provided by
 * parent and teacher for parent alongwith viewing the details of each one of them
 * on a viewpager with a tab layout
 */
public class KaHOParentEngagementTabsFragment extends KaHOFragment {

    /**
     * Static so that the static refreshCompletedList can reach it. It holds the adapter of the
     * tabs view created most recently.
     */
    public static ViewPagerAdapter mPagerAdapter;
    public ViewPager mViewPager;
    public int mTabPosition;
    public TabLayout mTabLayout;
    private KaHOParentEngagementListFragment mPenFragment, mCompFragment;
    private FragmentManager mFragmentManager;

    public KaHOParentEngagementTabsFragment() {
        // required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        try {
            mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            mPenFragment = new KaHOParentEngagementListFragment();
            // Must be set before the pager creates the list views, because onCreateView reads it.
            mPenFragment.mStrIsCompleted = "0";
            mCompFragment = new KaHOParentEngagementListFragment();
            mCompFragment.mStrIsCompleted = "1";
            mFragmentManager = getChildFragmentManager();
            // Keeps both list pages' views alive, so the tab handlers and onActivityResult work on
            // views that exist.
            mViewPager.setOffscreenPageLimit(2);

            // retain fragment when activity recreated (device config change)
            this.setRetainInstance(true);
            // Must run after both list fragments are built and mFragmentManager is set.
            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager
                    // page in step with the tab.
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

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * When the tab is selected, call respective fragment methods
     */
    private void setTabSelected() {

        // Positions follow the order of addFragment in setupViewPager: 0 is pending, 1 is
        // completed.
        switch (mTabPosition) {
            case 0:
                mPenFragment.getPendingList();
                break;
            case 1:
                mCompFragment.getCompletedList();
                break;
        }
    }

    /**
     * Adds fragments to the view pager
     *
     * @param viewPager ViewPager for rendering the respective fragments
     */
    private void setupViewPager(ViewPager viewPager) {

        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        // The order of these calls fixes the tab positions used in setTabSelected and
        // refreshCompletedList.
        mPagerAdapter.addFragment(mPenFragment, mContext.
                getString(R.string.my_feedback_tabs_pending));
        mPagerAdapter.addFragment(mCompFragment, mContext.
                getString(R.string.my_feedback_tabs_completd));
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Refresh the completed list
     */
    public static void refreshCompletedList() {
        // Index 1 is the completed fragment added second in setupViewPager. This needs a tabs view
        // to have been created first so that mPagerAdapter is set.
        KaHOParentEngagementListFragment listFragment = (KaHOParentEngagementListFragment)
                mPagerAdapter.getItem(1);
        listFragment.refreshCompletedList();
    }
}
