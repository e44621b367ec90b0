/*
 * Hosts the class-wise and teacher-wise graph fragments as two tabs of a ViewPager. onCreateView
 * creates both fragments, registers them with a ViewPagerAdapter kept in the static mPagerAdapter,
 * and links the TabLayout. Selecting a tab calls getGradesLabel on the fragment at that position,
 * and onDestroyView clears the static adapter only if it still belongs to this view's pager.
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
 * Shows the class wise and teacher wise graph fragments inside a ViewPager which holds the tabs.
 */

public class KaHOSchoolDoingTabsFragment extends KaHOFragment
{

    /**
     * Static, so it holds the adapter set up by the most recent onCreateView of any instance
     * whose view has not been destroyed.
     */
    public static ViewPagerAdapter mPagerAdapter;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    private FragmentManager mFragmentManager;
    private KaHOSchoolDoingClassWiseGraph mClassGraphFragment;
    private KaHOSchoolDoingTeacherWiseGraph mTeacherGraphFragment;
    private int mTabPosition;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View view  = null;
        view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        try
        {
            mFragmentManager = getFragmentManager();
            //adding the fragments objects
            mClassGraphFragment = new KaHOSchoolDoingClassWiseGraph();
            mTeacherGraphFragment = new KaHOSchoolDoingTeacherWiseGraph();
            // The limit of 3 exceeds the two pages, so both graph fragments stay alive once
            // created instead of being torn down on swipe.
            mViewPager.setOffscreenPageLimit(3);
            // Prevent fragment state from being lost on certain lifecycle events
            setRetainInstance(true);
            setupViewPager(mViewPager);
            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);
            // Calling super keeps the pager's page in step with the tab. A tab selection saves the
            // position and refreshes that fragment, while a reselection only moves the pager and
            // does not refresh.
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
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compared by identity, so destroying an older view does not clear an adapter set by a
        // newer instance.
        if (mPagerAdapter == mViewPager.getAdapter()) {
            mPagerAdapter = null;
        }
    }

    private void setTabSelected(){
        // Positions follow the order of addFragment in setupViewPager: 0 is the class graph and 1
        // is the teacher graph.
        switch (mTabPosition){
            case 0:
                mClassGraphFragment.getGradesLabel();
                break;
            case 1:
                mTeacherGraphFragment.getGradesLabel();
                break;
            default:
                break;
        }
    }


    /***
     * Function to show the tabs
     */
    private void setupViewPager(ViewPager viewPager)
    {
        // Tab titles come from string resources through the inherited mContext, and the adapter is
        // also published through the static field.
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mClassGraphFragment, mContext.getString(R.string.school_doing_class_tabs));
        mPagerAdapter.addFragment(mTeacherGraphFragment, mContext.getString(R.string.school_doing_teacher_tabs));
        viewPager.setAdapter(mPagerAdapter);
    }
}
