/*
 * Hosts two mail list fragments in a ViewPager with tabs, inbox at position 0 and sent at position
 * 1, choosing fragment subclasses by the logged-in user type. Selecting a tab asks that fragment
 * to load its list if it has not loaded yet. The pager adapter is kept in a static field so list
 * fragments can ask the other tab to reload after a mail is composed, which only works once
 * onCreateView has run setupViewPager.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;

/**
 * KaHOMailTabsFragment
 * Fragment that handles the Inbox & Sent Fragment Functionality using Viewpager
 */
public class KaHOMailTabsFragment extends KaHOFragment {

    /**
     * Static so refreshInboxTab and refreshSentItemsTab can reach the tab fragments without an
     * instance of this class.
     */
    public static ViewPagerAdapter mPagerAdapter;
    public ViewPager mViewPager;
    public TabLayout mTabLayout;

    private KaHOMailListFragment mSentMalFragment;
    private KaHOMailListFragment mInboxMailFragment;

    private FragmentManager mFragmentManager;
    private int mTabPosition;

    /**
     * onCreateView - Initialize the Views for the fragment
     *
     * @param inflater           Layout Inflater
     * @param container          Container
     * @param savedInstanceState Bundle Instance
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_mail, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        try {
            mFragmentManager = getFragmentManager();

            /// Initializes the fragment based on User Type
            String userType = KaHOAppController.getLoggedInUserType();
            // Any other user type leaves both fragments null, so setting mIsInbox throws and the
            // catch below returns the view with no pager adapter.
            switch (userType) {
                case "PRINCIPAL":
                    mInboxMailFragment = new KaHOPrincipalMailFragment();
                    mSentMalFragment = new KaHOPrincipalMailFragment();
                    break;
                case "TEACH":
                    mInboxMailFragment = new KaHOTeacherMailFragment();
                    mSentMalFragment = new KaHOTeacherMailFragment();
                    break;
                case "PARENT":
                    mInboxMailFragment = new KaHOParentMailFragment();
                    // A parent's sent list uses the teacher fragment class, not the parent one.
                    mSentMalFragment = new KaHOTeacherMailFragment();
                    break;
            }

            // These must be set before the fragments build their views, because onCreateView in
            // the list fragment reads mIsInbox.
            mInboxMailFragment.mIsInbox = "1";
            mSentMalFragment.mIsInbox = "0";

            // With only two pages, a limit of 3 keeps both list fragments alive, so a loaded tab
            // keeps its rows when the user switches away.
            mViewPager.setOffscreenPageLimit(3);

            setRetainInstance(true);
            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);


            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    // The position is stored before setTabSelected reads it, so the fetch goes to
                    // the fragment for the tab just chosen.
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

        return view;
    }

    /**
     * setTabSelected - To fetch the selected Tab fragment Data
     */
    private void setTabSelected() {
        // 0 is the inbox and 1 is the sent tab, matching the order in which setupViewPager adds
        // them.
        switch (mTabPosition) {
            case 0:
                mInboxMailFragment.getInboxItem();
                break;
            case 1:
                mSentMalFragment.getSentItem();
                break;
        }
    }

    /**
     * setupViewPager - To setup the Tabs with Inbox & Sent Fragment
     *
     * @param viewPager viewpager
     */
    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        // The order of these calls sets the positions that setTabSelected and the static refresh
        // methods rely on.
        mPagerAdapter.addFragment(mInboxMailFragment, mContext.getString(R.string.mail_tabs_inbox));
        mPagerAdapter.addFragment(mSentMalFragment, mContext.getString(R.string.mail_tabs_sent));
        viewPager.setAdapter(mPagerAdapter);
    }

    /**
     * refreshInboxTab - To Refresh the Inbox Tab
     */
    public static void refreshInboxTab() {
        // Position 0 is the inbox fragment added first in setupViewPager.
        KaHOMailListFragment fragment = (KaHOMailListFragment) mPagerAdapter.getItem(0);
        fragment.refreshInboxItem();
    }

    /**
     * refreshSentItemsTab - To Refresh the Sent Tab
     */
    public static void refreshSentItemsTab() {
        KaHOMailListFragment fragment = (KaHOMailListFragment) mPagerAdapter.getItem(1);
        fragment.refreshSentItem();
    }
}
