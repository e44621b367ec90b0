/*
 * Shows two tabs, students and attendance, in a ViewPager backed by the child fragment manager.
 * onCreateView creates both child fragments if they are absent, fills the pager adapter, and binds
 * the TabLayout to the pager. It also installs a listener that asks the child on a newly selected
 * tab to reload through getDataOnLoad. The selected position is kept in mTabPosition, and mapping
 * it to a child relies on the order in which setupViewPager adds them.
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

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.KaHOClassUpdatePager;

public class KaHOOtherClassFragment extends KaHOFragment {
    public KaHOClassUpdatePager mPagerAdapter;
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    private FragmentManager mFragmentManager;

    private KaHOMyStudentsFragment mStudentFragment;
    private KaHOAttendanceFragment mAttendanceFragment;

    int mTabPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_scrollable, container, false);

        try {

            mFragmentManager = getChildFragmentManager();
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            // Created only when null, so a later onCreateView on the same instance rebuilds the
            // pager with the same child objects.
            if (mStudentFragment == null) {
                mStudentFragment = new KaHOMyStudentsFragment();
            }
            if (mAttendanceFragment == null) {
                mAttendanceFragment = new KaHOAttendanceFragment();
            }
            // With only two pages, a limit of three keeps both children alive off screen, so
            // switching tabs destroys neither.
            mViewPager.setOffscreenPageLimit(3);
            // A retained instance keeps these fields, including both children, when the host
            // activity is recreated.
            setRetainInstance(true);
            // Must run after the children and mFragmentManager are set, and before
            // setupWithViewPager, which builds the tabs from the adapter's pages and titles.
            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);


            // Subclassing ViewPagerOnTabSelectedListener and calling super keeps the pager moving
            // to the tapped tab.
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
                    // A reselect moves the pager and records the position, but does not reload the
                    // child.
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setTabSelected() {
        switch (mTabPosition)
        {
            // Positions follow the addFragment order in setupViewPager: 0 is students and 1 is
            // attendance. Any other position does nothing.
            case 0:
                mStudentFragment.getDataOnLoad();
                break;
            case 1:
                mAttendanceFragment.getDataOnLoad();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new KaHOClassUpdatePager(mFragmentManager);
        mPagerAdapter.addFragment(mStudentFragment, mContext.getString(R.string.my_class_update_tabs_students));
        mPagerAdapter.addFragment(mAttendanceFragment, mContext.getString(R.string.my_class_update_tabs_attendance));
        viewPager.setAdapter(mPagerAdapter);
    }
}
