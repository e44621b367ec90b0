/*
 * Hosts three KaHOTaskListFragment pages in a ViewPager with tabs, in the order pending ("0"), to
 * be followed ("2") and completed ("1"). Selecting a tab moves the pager and asks that page to
 * load, and the page fetches only if it has not loaded yet. The pager adapter is kept in a static
 * field so the static refresh methods, which the list fragments call after a compose screen
 * returns, can reach a page by index, reset it and reload it. Those indices must match the order
 * of the addFragment calls.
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

/**
 * Fragment to implement the TabLayout for Pending, To Be Followed and Completed Tasks
 */
public class KaHOTaskTabsFragment extends KaHOFragment
{
    /**
     * Static so the refresh methods can reach it without an instance; it is set only in
     * setupViewPager, so refresh calls need onCreateView to have run first.
     */
    public static ViewPagerAdapter mPagerAdapter;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    private KaHOTaskListFragment mPenFragment, mCompFragment, mToBeFollowedFragment;
    private FragmentManager mFragmentManager;
    public int mTabPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_tabs_scrollable, container, false);

        try
        {
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            mPenFragment = new KaHOTaskListFragment();
            // The type is set before the pager creates the page's view, because the list fragment
            // reads it in onCreateView.
            mPenFragment.mStrTaskType = "0";

            mToBeFollowedFragment = new KaHOTaskListFragment();
            mToBeFollowedFragment.mStrTaskType = "2";

            mCompFragment = new KaHOTaskListFragment();
            mCompFragment.mStrTaskType = "1";

            mFragmentManager = getChildFragmentManager();
            // A limit of 3 keeps all three pages created while off screen, so the refresh methods
            // can reach their views.
            mViewPager.setOffscreenPageLimit(3);

            setRetainInstance(true);
            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager)
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();
                    // super has already moved the pager to this tab; setTabSelected then asks that
                    // page to load.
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
                    // Reselecting moves the pager to the tab again but skips setTabSelected, so
                    // nothing reloads.
                    super.onTabSelected(tab);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * To set tab position and tab selected
     */
    private void setTabSelected()
    {
        // Positions follow setupViewPager's order. Each get...Task call fetches only while that
        // page's mOnLoad is still true.
        switch (mTabPosition)
        {
            case 0:
                mPenFragment.getPendingTask();
                break;

            case 1:
                mToBeFollowedFragment.getTaskToBeFollowed();
                break;

            case 2:
                mCompFragment.getCompTask();
                break;

            default:
                break;
        }
    }

    /**
     * Pass the three Fragments(Pending, To Be Followed and Completed).
     */
    private void setupViewPager(ViewPager viewPager)
    {
        // Built on the child fragment manager, so the three pages are owned by this fragment.
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mPenFragment, mContext.getString(R.string.task_tabs_pending));
        mPagerAdapter.addFragment(mToBeFollowedFragment, mContext.getString(R.string.task_tabs_tobe_followed));
        mPagerAdapter.addFragment(mCompFragment, mContext.getString(R.string.task_tabs_completed));
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Call initializeListView() and getPendingTask()  method to refresh the tab
     */
    public static void refreshPendingTask()
    {
        // Index 0 is the pending page in setupViewPager's order. initializeListView sets mOnLoad,
        // so the next call fetches page 1 again.
        KaHOTaskListFragment fragment = (KaHOTaskListFragment) mPagerAdapter.getItem(0);
        fragment.initializeListView();
        fragment.getPendingTask();
    }

    /**
     * Call initializeListView() and getTaskToBeFollowed()  method to refresh the tab
     */
    public static void refreshToBeFollowedTask()
    {
        // Index 1 is the to-be-followed page; the reset makes the next call fetch page 1 again.
        KaHOTaskListFragment fragment = (KaHOTaskListFragment) mPagerAdapter.getItem(1);
        fragment.initializeListView();
        fragment.getTaskToBeFollowed();
    }

    /**
     * Call initializeListView() and getCompTask()  method to refresh the tab
     */
    public static void refreshCompletedTask()
    {
        // Index 2 is the completed page; the reset makes the next call fetch page 1 again.
        KaHOTaskListFragment fragment = (KaHOTaskListFragment) mPagerAdapter.getItem(2);
        fragment.initializeListView();
        fragment.getCompTask();
    }
}
