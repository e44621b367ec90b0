/*
 * Hosts a three-tab pager of concern lists (pending, resolved and shared with me), each a
 * KaHOConcernListFragment given its filter through mIsResolved. onCreateView builds the pages,
 * hands them to setupViewPager, then binds the TabLayout, and selecting a tab loads that page's
 * list. The adapter is held statically so the static refresh methods can reach a page by index,
 * which works only after a view has been created.
 */
package com.pelmevia.dev.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;

public class KaHOConcernTabsFragmet extends KaHOFragment {

    public ViewPager mViewPager;
    /**
     * Static so the refresh methods can reach it without an instance; it is replaced on each view
     * creation and is null before the first.
     */
    public static ViewPagerAdapter mPagerAdapter;
    private KaHOConcernListFragment mPenFragment;
    private KaHOConcernListFragment mCompFragment;
    private KaHOConcernListFragment mSharedFragment;
    private FragmentManager mFragmentManager;
    public TabLayout mTabLayout;
    public int mTabPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mSharedView = inflater.inflate(R.layout.fragment_tabs_scrollable, container, false);
        try {
            mViewPager = (ViewPager) mSharedView.findViewById(R.id.viewpager);

            // The mIsResolved values "0", "1" and empty set each page's filter before the page is
            // added.
            mPenFragment = new KaHOConcernListFragment();
            mPenFragment.mIsResolved = "0";
            mCompFragment = new KaHOConcernListFragment();
            mCompFragment.mIsResolved = "1";
            mSharedFragment = new KaHOConcernListFragment();
            mSharedFragment.mIsResolved = "";
            mFragmentManager = getChildFragmentManager();
            // With three pages, a limit of 3 keeps all of them alive, so none is recreated while
            // swiping.
            mViewPager.setOffscreenPageLimit(3);
            setRetainInstance(true);
            // Must follow the fragment and manager assignments above and come before
            // setupWithViewPager, which builds the tabs from the pager's adapter.
            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) mSharedView.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);
            // Extending ViewPagerOnTabSelectedListener and calling super keeps taps switching the
            // pager page while also loading the chosen list.
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(
                    mViewPager) {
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
                    // A reselected tab only goes to super.onTabSelected, so setTabSelected is not
                    // called and the list is not reloaded.
                    super.onTabSelected(tab);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSharedView;


    }

    private void setTabSelected() {
        switch (mTabPosition) {
            case 0:
                mPenFragment.getPendingConcern();


                break;

            case 1:
                mCompFragment.getResolveList();
                break;

            case 2:
                mSharedFragment.getSharedWithMeList();
                break;

            default:
                break;
        }
    }

    /**
     * The add order here fixes the indexes used by setTabSelected and the refresh methods: 0 is
     * pending, 1 resolved and 2 shared.
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mPenFragment,
                mContext.getString(R.string.concern_tab_pending));
        mPagerAdapter.addFragment(mCompFragment,
                mContext.getString(R.string.concern_tab_resolved));
        mPagerAdapter.addFragment(mSharedFragment,
                mContext.getString(R.string.concern_tab_shared_with_me));
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Throws NullPointerException if called before any onCreateView has set mPagerAdapter. It
     * passes request code 1, RESULT_OK and null data to page 0's onActivityResult, and codes 2 and
     * 3 go to pages 1 and 2 the same way.
     */
    public static void refreshPendingConcern() {
        ((KaHOConcernListFragment) mPagerAdapter.getItem(0)).onActivityResult(1, Activity.RESULT_OK, null);
    }

    public static void refreshResolvedConcern() {
        ((KaHOConcernListFragment) mPagerAdapter.getItem(1)).onActivityResult(2, Activity.RESULT_OK, null);
    }

    public static void refreshSharedConcern() {
        ((KaHOConcernListFragment) mPagerAdapter.getItem(2)).onActivityResult(3, Activity.RESULT_OK, null);
    }



}
