/*
 * Builds a four-page tabbed view for a class and tells each child fragment to load its data when
 * its tab is chosen. The child fragments are created once per fragment instance and reused when
 * the view is recreated. setupViewPager registers them in the same order that the positions in
 * setTabSelected assume. A tab tap first passes through ViewPagerOnTabSelectedListener, which
 * moves the pager, and then the matching getDataOnLoad is called.
 */
package com.pelmevia.dev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOClassUpdatePager;

/**
 * Hosts the students, attendance, homework and class inputs tabs and loads a tab's data when that tab is selected.
 */
public class KaHOMyClassUpdateFragment extends KaHOFragment {


    private FragmentManager mFragmentManager;
    private LinearLayout mAssignHWLayout;
    private KaHOAttendanceFragment mAttendanceFragment;
    private KaHOMyStudentsFragment mStudentFragment;
    private KaHOHomeworkUpdateFragment mHomeworkFragment;
    private KaHOClassMyInputsListFragment mInputsFragment;
    public KaHOClassUpdatePager mPagerAdapter;
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    String mSelectedSAY;
    /**
     * Position of the last selected or reselected tab; setTabSelected reads it.
     */
    int mTabPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_scrollable, container, false);

        try {
            // Uses the child manager, so the tab fragments belong to this fragment rather than to
            // the activity.
            mFragmentManager = getChildFragmentManager();
            // Read again from the app-wide selected class each time the view is created.
            mSelectedSAY = KaHOAppController.getSelectedClass().get("SectionAYCode");

            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

            // These null checks reuse the existing child instances when onCreateView runs again on
            // the same fragment instance, instead of handing the pager new ones.
            if (mStudentFragment == null) {
                mStudentFragment = new KaHOMyStudentsFragment();
            }
            if (mAttendanceFragment == null) {
                mAttendanceFragment = new KaHOAttendanceFragment();
            }
            if (mHomeworkFragment == null) {
                mHomeworkFragment = new KaHOHomeworkUpdateFragment();
            }
            if (mInputsFragment == null) {
                mInputsFragment = new KaHOClassMyInputsListFragment();
            }


            // Three pages either side of the shown one, so no page is destroyed while switching tabs.
            mViewPager.setOffscreenPageLimit(3);
            // Keeps this fragment instance, and with it the four child fields, across
            // configuration changes.
            setRetainInstance(true);
            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);
            // Calling super keeps the pager page in step with the tapped tab before the extra
            // loading step runs.
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();

                    // Every selection asks that tab's fragment to load; whether it refetches is
                    // decided by that fragment's getDataOnLoad.
                    setTabSelected();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting only re-syncs the pager and records the position; setTabSelected
                    // is not called, so nothing reloads.
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Positions outside 0 to 3 match no case and make no call.
     */
    private void setTabSelected() {

        // Tab positions: 0 = students, 1 = attendance, 2 = homework, 3 = class inputs
        switch (mTabPosition) {

            case 0:
                mStudentFragment.getDataOnLoad();
                break;
            case 1:
                mAttendanceFragment.getDataOnLoad();
                break;
            case 2:
                mHomeworkFragment.getDataOnLoad();
                break;
            case 3:
                mInputsFragment.getDataOnLoad();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of the addFragment calls defines the tab positions and must match the cases in
        // setTabSelected; tab titles come from string resources.
        mPagerAdapter = new KaHOClassUpdatePager(mFragmentManager);
        mPagerAdapter.addFragment(mStudentFragment, mContext.getString(R.string.my_class_update_tabs_students));
        mPagerAdapter.addFragment(mAttendanceFragment, mContext.getString(R.string.my_class_update_tabs_attendance));
        mPagerAdapter.addFragment(mHomeworkFragment, mContext.getString(R.string.my_class_update_tabs_homework));
        mPagerAdapter.addFragment(mInputsFragment, mContext.getString(R.string.my_class_update_tabs_inputs));

        viewPager.setAdapter(mPagerAdapter);
    }
}
