/*
 * Hosts two list fragments in a swipeable pager with tabs: the teachers list at position 0 and the
 * class-section list at position 1. Each child's mStrIsTeacher flag is set before it is added,
 * which decides how that child loads. Selecting a tab calls the matching child's load method, so
 * the class list is fetched only when its tab is first chosen. The pager adapter is held in a
 * static field, which onDestroyView clears.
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

public class KaHOSchoolTimeTableTabsFragment extends KaHOFragment {

    public TabLayout mTabLayout;

    public ViewPager mViewPager;

    private FragmentManager mFragmentManager;

    public static ViewPagerAdapter mPagerAdapter;

    public int mTabPosition;

    private KaHOSchoolTimeTableListFragment mClassFragment, mTeachersFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);
        try{

            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
            mClassFragment = new KaHOSchoolTimeTableListFragment();
            // The flag is assigned before the child's onCreateView runs, where it decides whether
            // loading starts at once.
            mClassFragment.mStrIsTeacher = "0";
            mTeachersFragment = new KaHOSchoolTimeTableListFragment();
            mTeachersFragment.mStrIsTeacher = "1";
            mFragmentManager = getFragmentManager();
            // With two pages, this keeps both children alive. Their loaded lists therefore survive
            // swiping, and the mOnLoad guard prevents refetching.
            mViewPager.setOffscreenPageLimit(2);
            setRetainInstance(true);
            setupViewPager(mViewPager);

            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mTabLayout.setupWithViewPager(mViewPager);
            // The listener extends the pager's own tab listener, so the super calls still move the
            // pager to the chosen page before the child load is triggered.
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

    /**
     * The case numbers follow the order in setupViewPager: teachers are added first (position 0)
     * and classes second (position 1). Reordering the addFragment calls requires swapping these
     * cases as well.
     */
    private void setTabSelected(){
        switch (mTabPosition){
            case 0:
                mTeachersFragment.getTeachersOnLoad();
                break;
            case 1:
                mClassFragment.getClassesOnLoad();
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);
        mPagerAdapter.addFragment(mTeachersFragment, mContext.getString(R.string.kaho_time_table_teacher_tab_label));
        mPagerAdapter.addFragment(mClassFragment, mContext.getString(R.string.kaho_time_table_class_tab_label));
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static adapter is cleared only if it is still the one attached to this pager. A
        // newer instance's adapter is the same field, but it is a different object, so it is left
        // alone.
        if (mViewPager != null && mPagerAdapter == mViewPager.getAdapter()) {
            mPagerAdapter = null;
        }
    }

}
