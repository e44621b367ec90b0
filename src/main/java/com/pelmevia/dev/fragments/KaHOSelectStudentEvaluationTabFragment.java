/*
 * Sets up a two-page tab screen for one evaluation. The same arguments bundle goes to a
 * pending-students page and a read-only completed page. Both pages are added to a pager adapter
 * built on the child fragment manager, and the TabLayout is then bound to the pager.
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
 * Tabs over the students of one evaluation ("EvalObj" argument): pending students to evaluate,
 * and completed ones (read-only).
 */
public class KaHOSelectStudentEvaluationTabFragment extends KaHOFragment {

    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    private FragmentManager mFragmentManager;
    private KaHOStudentSelectionForEvaluationFragment mPendingFragment;
    private KaHOStudentSelectionForEvaluationReadOnlyFragment mCompletedFragment;
    private ViewPagerAdapter mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        try {
            // The child manager nests the pages inside this fragment, so they are torn down with
            // it.
            mFragmentManager = getChildFragmentManager();
            // Both tabs get the same "EvalObj" bundle; each loads its list on creation.
            Bundle bundle = getArguments();
            mPendingFragment = new KaHOStudentSelectionForEvaluationFragment();
            mPendingFragment.setArguments(bundle);
            mCompletedFragment = new KaHOStudentSelectionForEvaluationReadOnlyFragment();
            mCompletedFragment.setArguments(bundle);

            // There are only two pages, so a limit of 2 keeps both alive and switching tabs never
            // recreates a list.
            mViewPager.setOffscreenPageLimit(2);
            // Keeps this fragment object across configuration changes, but onCreateView still runs
            // again and builds fresh pages each time.
            setRetainInstance(true);
            mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
            // The order of adding sets the tab order: pending is page 0 and completed is page 1.
            mPagerAdapter.addFragment(mPendingFragment, mContext.getString(R.string.eval_tab_pending));
            mPagerAdapter.addFragment(mCompletedFragment, mContext.getString(R.string.eval_tab_completed));
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            // On failure the inflated view is still returned, possibly without working tabs.
            e.printStackTrace();
        }
        return view;
    }
}
