/*
 * Hosts two KaHOApprovalListFragment pages in a ViewPager, pending approvals at index 0 and
 * rejected at index 1, with a TabLayout bound to the pager. Selecting a tab asks that page to
 * load, which the page does only until its first response arrives. The static mPagerAdapter lets
 * refreshPendingApprovalTab and refreshRejectedApprovalTab reach the pages by index, so those
 * indices depend on the order of the addFragment calls in setupViewPager.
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

public class KaHOApprovalTabsFragment extends KaHOFragment {

    /**
     * Static so the static refresh methods can reach the pages. It is null until onCreateView has
     * run and after the owning instance is destroyed, and otherwise refers to the most recently
     * created instance.
     */
    public static ViewPagerAdapter mPagerAdapter;
    private KaHOApprovalListFragment mPendingApprovalFragment;
    private KaHOApprovalListFragment mRejectedApprovalFragment;
    private FragmentManager mFragmentManager;
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    private int mTabPosition;

    public KaHOApprovalTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        mPendingApprovalFragment = new KaHOApprovalListFragment();
        // Set before the page's onCreateView runs, since that method calls equals on it and loads
        // at once only for "CREATED".
        mPendingApprovalFragment.mStrApprovalType = "CREATED";

        mRejectedApprovalFragment = new KaHOApprovalListFragment();
        mRejectedApprovalFragment.mStrApprovalType = "REJECTED";

        // initialize fragment manager
        mFragmentManager = getFragmentManager();

        // A limit of 2 covers both pages, so neither is destroyed off screen and each keeps its
        // loaded rows and load state.
        mViewPager.setOffscreenPageLimit(2);
        setRetainInstance(true);
        // set view pager as per views
        setupViewPager(mViewPager);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(mViewPager);
        // The listener extends ViewPagerOnTabSelectedListener, so calling super keeps a tab tap
        // moving the pager before the page is asked to load.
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

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only when it still points to this instance's adapter, so a
        // newer instance's adapter is kept.
        if (mViewPager != null && mPagerAdapter == mViewPager.getAdapter()) {
            mPagerAdapter = null;
        }
        super.onDestroy();
    }

    private void setTabSelected() {
        // Positions follow the addFragment order: 0 pending, 1 rejected.
        switch(mTabPosition) {
            case 0:
                mPendingApprovalFragment.getPendingApproval();
                break;
            case 1:
                mRejectedApprovalFragment.getRejectedApproval();
                break;
            default:
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mPendingApprovalFragment, mContext.getString(R.string.pending_approval));
        mPagerAdapter.addFragment(mRejectedApprovalFragment, mContext.getString(R.string.rejected_approval));

        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Returns without effect when no tabs fragment holds the adapter; otherwise resets the pending
     * page to page one and reloads it.
     */
    public static void refreshPendingApprovalTab() {
        if (mPagerAdapter == null) {
            return;
        }
        KaHOApprovalListFragment fragment = (KaHOApprovalListFragment) mPagerAdapter.getItem(0);
        fragment.refreshView();
    }

    public static void refreshRejectedApprovalTab() {
        if (mPagerAdapter == null) {
            return;
        }
        KaHOApprovalListFragment fragment = (KaHOApprovalListFragment) mPagerAdapter.getItem(1);
        fragment.refreshView();
    }

}
