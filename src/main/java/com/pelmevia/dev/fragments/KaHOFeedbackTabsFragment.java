/*
 * Hosts the feedback detail as two tabs over a ViewPager: the instance list at index 0 and the
 * survey template at index 1. Both tabs are given this fragment's own arguments, which carry the
 * "FeedbackObject" JSON. setupViewPager stores the pager adapter in the static mPagerAdapter, so
 * the template tab can call refreshInstanceList after an instance is created. That call passes a
 * result with request code 101 to the instance list.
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

import org.json.JSONObject;

public class KaHOFeedbackTabsFragment extends KaHOFragment {
    /**
     * Set by the tab listener to the index of the tab selected last.
     */
    public int mTabPosition;
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    /**
     * Static so refreshInstanceList can reach it without an instance. It holds the adapter from
     * the most recently created view, and is cleared when that view is destroyed.
     */
    public static ViewPagerAdapter mPagerAdapter;
    private JSONObject mFeedbackSelObj;
    private KaHOFeedbackInstanceListFragment mInstanceListFragment;
    private KaHOFeedbackTemplateFragment mTempFragment;
    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);

        try {
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            Bundle bundle = getArguments();

            bundle.getString("FeedbackObject");
            mInstanceListFragment = new KaHOFeedbackInstanceListFragment();
            mInstanceListFragment.setArguments(bundle);

            mTempFragment = new KaHOFeedbackTemplateFragment();
            mTempFragment.setArguments(bundle);
            mFragmentManager = getFragmentManager();

            // A limit of 2 keeps both pages alive offscreen, so switching tabs rebuilds neither
            // fragment.
            mViewPager.setOffscreenPageLimit(2);
            setRetainInstance(true);

            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the static only while it still holds this view's adapter, so the adapter of a
        // newer instance is not dropped.
        if (mViewPager != null && mPagerAdapter == mViewPager.getAdapter()) {
            mPagerAdapter = null;
        }
        super.onDestroyView();
    }


    private void setupViewPager(final ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        // The order of the addFragment calls sets the tab indexes, and refreshInstanceList depends
        // on the instance list being item 0.
        mPagerAdapter.addFragment(mInstanceListFragment, mContext.getString(R.string.feedback_tabs_instance));
        mPagerAdapter.addFragment(mTempFragment, mContext.getString(R.string.feedback_tabs_template));
        viewPager.setAdapter(mPagerAdapter);
    }

    public static void refreshInstanceList() {
        if (mPagerAdapter == null) {
            return;
        }
        // The cast holds only while index 0 is the instance list; the call goes through that
        // fragment's onActivityResult with request code 101, RESULT_OK and no Intent.
        KaHOFeedbackInstanceListFragment frag = (KaHOFeedbackInstanceListFragment) mPagerAdapter.getItem(0);
        frag.onActivityResult(101, Activity.RESULT_OK, null);
    }

}
