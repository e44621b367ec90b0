/*
 * Builds four swipeable student analysis pages (performance, homework, playground, attendance) as
 * child fragments of one ViewPager, with a TabLayout mirroring it. The incoming "Type" argument
 * decides which page comes first; the other three follow in a fixed order, and all four receive
 * the same argument bundle. Setup has to run in order: create the pages, read the type, build the
 * adapter, then bind the tabs. After that, each page change looks up the fragment at the new
 * position and calls its getDataOnLoad, so a page refreshes when it is swiped to.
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

public class KaHOStudentAnalysisTabsFragment extends KaHOFragment {

    //Public variables
    public TabLayout mTabLayout;
    public ViewPager mViewPager;
    /**
     * Static, so every instance shares it; each onCreateView replaces it, and setTabSelected reads
     * whichever adapter was built most recently.
     */
    public static ViewPagerAdapter mPagerAdapter;

    //Private variables
    private FragmentManager mFragmentManager;
    private KaHOStudentPerformanceFragment mPerfFragment;
    private KaHOStudentHomeWorkAnalysisFragment mHWFragment;
    private KaHOStudentPlayGroundAnalysisFragment mMCQFragment;
    private KaHOStudentAttendanceAnalysisFragment mAttFragment;
    private int currentPage;
    /**
     * Position last reported by onPageSelected; setTabSelected resolves it to a page.
     */
    private int mTabPosition;
    private String mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabs_scrollable,container,false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);

        try {

            // Child manager, so the pages are nested inside this fragment and follow its
            // lifecycle.
            mFragmentManager = getChildFragmentManager();

            mPerfFragment = new KaHOStudentPerformanceFragment();

            mHWFragment = new KaHOStudentHomeWorkAnalysisFragment();

            mAttFragment = new KaHOStudentAttendanceAnalysisFragment();

            mMCQFragment = new KaHOStudentPlayGroundAnalysisFragment();

            Bundle bundle = getArguments();
            // If getArguments returns null this throws; the catch then skips all setup and an
            // empty pager is returned.
            mType = bundle.getString("Type");

            // One Bundle instance is shared by the four pages, so they all see identical keys; the
            // attendance page, for example, also reads "From" from it.
            mPerfFragment.setArguments(bundle);
            mHWFragment.setArguments(bundle);
            mAttFragment.setArguments(bundle);
            mMCQFragment.setArguments(bundle);

            // A limit of 5 is more than the four pages, so every page stays alive while swiping
            // and its views are not torn down.
            mViewPager.setOffscreenPageLimit(5);

            // Keeps this fragment instance, and its fields, across configuration changes instead
            // of recreating it.
            setRetainInstance(true);

            setupViewPager(mViewPager);

            // Bound after setAdapter so the tabs are created from the adapter's page titles.
            mTabLayout.setupWithViewPager(mViewPager);

            // ViewPager reports only changes here, not the initial page, so the first page relies
            // on its own onCreateView to load.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    mTabPosition = position;
                    setTabSelected();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }


    /**
     * Matches by identity against the four page fields, so a page is refreshed only when the
     * adapter's getItem returns the very instance passed to addFragment. Example: with type
     * "ATTENDANCE", swiping to position 2 yields mHWFragment, whose getDataOnLoad runs; a position
     * with no match does nothing.
     */
    private void setTabSelected() {

        Object page = mPagerAdapter.getItem(mTabPosition);

        if (page == mPerfFragment) {
                mPerfFragment.getDataOnLoad();
        } else if (page == mHWFragment) {
                mHWFragment.getDataOnLoad();
        } else if (page == mMCQFragment) {
                mMCQFragment.getDataOnLoad();
        } else if (page == mAttFragment) {
                mAttFragment.getDataOnLoad();
        }

    }


    private void setupViewPager(ViewPager viewPager) {

        mPagerAdapter = new ViewPagerAdapter(mFragmentManager);

        // Switching on a null mType throws NullPointerException; a value other than the four cases
        // adds no pages and leaves an empty adapter.
        switch (mType) {


            case "ASSESSMENT":

                mPagerAdapter.addFragment(mPerfFragment,mContext.getString(R.string.student_performance_assessment_analysis));
                mPagerAdapter.addFragment(mHWFragment,mContext.getString(R.string.fragment_student_analysis_selection_homework_analysis_label));
                mPagerAdapter.addFragment(mMCQFragment,mContext.getString(R.string.fragment_student_analysis_selection_playground_analysis_label));
                mPagerAdapter.addFragment(mAttFragment,mContext.getString(R.string.fragment_student_analysis_selection_attendance_analysis_label));

                break;


            case "ATTENDANCE":

                mPagerAdapter.addFragment(mAttFragment,mContext.getString(R.string.fragment_student_analysis_selection_attendance_analysis_label));
                mPagerAdapter.addFragment(mPerfFragment,mContext.getString(R.string.student_performance_assessment_analysis));
                mPagerAdapter.addFragment(mHWFragment,mContext.getString(R.string.fragment_student_analysis_selection_homework_analysis_label));
                mPagerAdapter.addFragment(mMCQFragment, mContext.getString(R.string.fragment_student_analysis_selection_playground_analysis_label));

                break;


            case "OBJMCQ":

                mPagerAdapter.addFragment(mMCQFragment,mContext.getString(R.string.fragment_student_analysis_selection_playground_analysis_label));
                mPagerAdapter.addFragment(mPerfFragment,mContext.getString(R.string.student_performance_assessment_analysis));
                mPagerAdapter.addFragment(mHWFragment,mContext.getString(R.string.fragment_student_analysis_selection_homework_analysis_label));
                mPagerAdapter.addFragment(mAttFragment,mContext.getString(R.string.fragment_student_analysis_selection_attendance_analysis_label));

                break;


            case "OBJHW":

                mPagerAdapter.addFragment(mHWFragment,mContext.getString(R.string.fragment_student_analysis_selection_homework_analysis_label));
                mPagerAdapter.addFragment(mPerfFragment,mContext.getString(R.string.student_performance_assessment_analysis));
                mPagerAdapter.addFragment(mMCQFragment,mContext.getString(R.string.fragment_student_analysis_selection_playground_analysis_label));
                mPagerAdapter.addFragment(mAttFragment,mContext.getString(R.string.fragment_student_analysis_selection_attendance_analysis_label));
                break;

        }

        // Attached only after all addFragment calls so the pager sees the complete page list.
        viewPager.setAdapter(mPagerAdapter);

    }


}
