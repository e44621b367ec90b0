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

/**
 * Manages KaHOs MCQ Tabs Fragments
 */
public class KaHOStudentMCQDetailTabsFragment extends KaHOFragment {

    /**
     * Public so other classes can reach the pager and tab strip, which are only set once
     * onCreateView has run.
     */
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    private FragmentManager mFragmentManager;
    private KaHOStudentMCQDetailPendingFragment mPendingFragment;
    private KaHOStudentMCQDetailCompletedFragment mCompletedFragment;
    /**
     * Static so refreshCompletedTab can reach it without an instance. It holds the adapter built
     * by the most recent onCreateView.
     */
    public static ViewPagerAdapter mPagerAdapter;
    private int mTabPosition;

    /**
     * Inflates the view and sets up the tabs.
     *
     * @param inflater           LayoutInflater Object Instance
     * @param container          ViewGroup Object Instance
     * @param savedInstanceState Parameter
     * @return inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);

        // Instantiate viewPager.
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);

        // On any failure the view is still returned, with only the setup that finished before it.
        try {

            /**
             * Store the instance of Fragment Manager.
             */
            mFragmentManager = getFragmentManager();

            /**
             * Create the instances of fragments created explicitly.
             */
            mPendingFragment = new KaHOStudentMCQDetailPendingFragment();
            mCompletedFragment = new KaHOStudentMCQDetailCompletedFragment();

            /**
             * Set the arguments to dynamically created fragments.
             */
            Bundle bundle = getArguments();
            // Both child fragments get the same Bundle instance, which is null when this fragment
            // was given no arguments.
            mPendingFragment.setArguments(bundle);
            mCompletedFragment.setArguments(bundle);

            /**
             * Set Offscreen limit of ViewPager
             */
            mViewPager.setOffscreenPageLimit(3);

            /**
             * Retain the instance of created fragments
             */
            setRetainInstance(true);

            /**
             * Setup View Pager
             */
            setupViewPager(mViewPager);

            /**
             * Setup view pager with TabLayout
             */
            mTabLayout.setupWithViewPager(mViewPager);

            /**
             * Set TabLayout Listener
             */
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The super call keeps the ViewPager's current page in step with the tapped
                    // tab.
                    super.onTabSelected(tab);

                    /**
                     * set current tab position to tab position variable
                     * and then call setTabSelected() which will call according
                     * to selected tab position.
                     */
                    mTabPosition = tab.getPosition();
                    // mTabPosition must be set before setTabSelected, which switches on it.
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

        // Inflate the layout for this fragment
        return view;
    }

    private void setTabSelected() {

        // Index 0 is pending and 1 is completed, matching the order of addFragment calls in
        // setupViewPager. Other positions do nothing.
        switch (mTabPosition) {

            case 0:


                    /* Call the API hit function */

                mPendingFragment.getPendingList();

                break;

            case 1:

                    /* Call the API hit function */

                mCompletedFragment.getCompletedList();

                break;

            default:

                break;
        }

    }

    /**
     * Needs mFragmentManager, both child fragments and mContext to be set first, so it runs after
     * they are assigned in onCreateView.
     */
    private void setupViewPager(ViewPager viewPager) {

        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        // Order of addition fixes tab indexes. setTabSelected and refreshCompletedTab expect the
        // completed fragment at index 1.
        mPagerAdapter.addFragment(mPendingFragment, mContext.getString(R.string.student_mcq_tabs_pending));
        mPagerAdapter.addFragment(mCompletedFragment, mContext.getString(R.string.student_mcq_tabs_completed));

        viewPager.setAdapter(mPagerAdapter);

    }

    /**
     * Refreshes the completed tab by passing a result to its fragment.
     */
    public static void refreshCompletedTab(){

        if (mPagerAdapter == null) {
            return;
        }
        ((KaHOStudentMCQDetailCompletedFragment) mPagerAdapter.getItem(1))
                .onActivityResult(1,
                        Activity.RESULT_OK, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPagerAdapter != null && mPagerAdapter.getItem(1) == mCompletedFragment) {
            mPagerAdapter = null;
        }
    }

}
