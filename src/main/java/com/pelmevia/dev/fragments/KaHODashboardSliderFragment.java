/*
 * Shows a dashboard with five bottom-navigation tabs, each owning a stacked FrameLayout container
 * in this fragment's layout. onCreateView finds the host activity's toolbar and the containers,
 * shows container1 and attaches the Performance child fragment, then installs a listener that
 * hides every container, reveals the chosen one, retitles the toolbar and creates that tab's child
 * fragment on its first selection. After a tab's fragment exists, later selections only toggle
 * container visibility. hideFrameLayouts needs the container fields assigned before it runs.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;

/**
 * Dashboard host with five stacked containers, one per bottom navigation tab, that show one child
 * fragment at a time. Performance in container1 is created at load, the others on their first tap.
 */
public class KaHODashboardSliderFragment extends KaHOFragment {
    public ViewPager mViewPager;
    public TabLayout mTabLayout;
    public static ViewPagerAdapter mPagerAdapter;
    public int mTabPosition;

    private FragmentManager mFragmentManager;

    private Toolbar mToolbar;
    private BottomNavigationView mNavView;

    /**
     * The five containers overlap, so one hideFrameLayouts call plus one setVisibility(VISIBLE)
     * decides which tab's fragment is on screen.
     */
    FrameLayout mFrameLay1;
    FrameLayout mFrameLay2;
    FrameLayout mFrameLay3;
    FrameLayout mFrameLay4;
    FrameLayout mFrameLay5;

    /**
     * Tab fragments are created lazily and kept here; a non-null field means its container already
     * holds that fragment, so a tap only needs to change visibility.
     */
    KaHODBWhatAmIDoingTodayFragment mWADTFragment;
    KaHODBWhatMyTeacherDoingFragment mMyTeachDoingFragment;
    KaHODashboardMyClassAndPerformanceFragment mMyClassPerfFragment;
    KaHODBParentalFragment mParentEngFragment;
    KaHODBAcademicsFragment mAcademicFragment;
    KaHODBOperationsFragment mOperationFragment;

    private boolean mOnLoad;
    private TextView[] dots;
    private LinearLayout dotsLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard_slider, container, false);

        // Any failure during setup is printed and swallowed, and the inflated view is still
        // returned, possibly without the tab listener installed.
        try{
            // The toolbar belongs to the host activity, not to this layout, so it is looked up
            // through getActivity() and needs the fragment to be attached.
            mToolbar = getActivity().findViewById(R.id.toolbar);
            super.setToolBarTitle(mToolbar, R.string.kaho_db_what_myclass_perf_label);

            // The child fragment manager scopes the tab fragments to this fragment, so they are
            // saved and restored along with it.
            mFragmentManager = getChildFragmentManager();
            mNavView = view.findViewById(R.id.navigation);

            mFrameLay1 = view.findViewById(R.id.container1);
            mFrameLay2 = view.findViewById(R.id.container2);
            mFrameLay3 = view.findViewById(R.id.container3);
            mFrameLay4 = view.findViewById(R.id.container4);
            mFrameLay5 = view.findViewById(R.id.container5);

            // Hiding all containers and then showing container1 makes Performance the starting
            // tab, which matches the toolbar title set above.
            hideFrameLayouts();
            mFrameLay1.setVisibility(View.VISIBLE);
            // Looking up the tag "perfTag" first reuses a Performance fragment the manager
            // restored after recreation instead of adding a second copy into container1.
            mMyClassPerfFragment = (KaHODashboardMyClassAndPerformanceFragment) mFragmentManager.findFragmentByTag("perfTag");
            if (mMyClassPerfFragment == null) {
                mMyClassPerfFragment = new KaHODashboardMyClassAndPerformanceFragment();
                mFragmentManager.beginTransaction().add(R.id.container1, mMyClassPerfFragment, "perfTag").commit();
            }

            mNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Each selection starts by hiding all five containers, so after a matching
                    // case exactly one is visible.
                    hideFrameLayouts();
                    switch (item.getItemId()) {
                        case R.id.performance:
                            mFrameLay1.setVisibility(View.VISIBLE);
                            setToolBarTitle(mToolbar, R.string.kaho_db_what_myclass_perf_label);

                            // The null check means each tab's fragment is committed once per view
                            // lifetime; for example, tapping Academics twice creates
                            // KaHODBAcademicsFragment on the first tap only, and the second tap
                            // just shows container4 with its existing content.
                            if (mMyClassPerfFragment == null) {
                                mMyClassPerfFragment = new KaHODashboardMyClassAndPerformanceFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container1, mMyClassPerfFragment, "perfTag").commit();
                            }
                            break;
                        case R.id.whatAmIDoingToday:
                            mFrameLay2.setVisibility(View.VISIBLE);
                            setToolBarTitle(mToolbar, R.string.kaho_db_what_am_i_doing_today_label);
                            if (mWADTFragment == null) {
                                mWADTFragment = new KaHODBWhatAmIDoingTodayFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container2, mWADTFragment, "wadtTag").commit();
                            }
                            break;
                        case R.id.whatMyTeachersDoing:
                            mFrameLay3.setVisibility(View.VISIBLE);
                            setToolBarTitle(mToolbar, R.string.kaho_db_what_my_teachers_doing_label);
                            if (mMyTeachDoingFragment == null) {
                                mMyTeachDoingFragment = new KaHODBWhatMyTeacherDoingFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container3, mMyTeachDoingFragment, "teachDoingTag").commit();
                            }
                            break;
                        case R.id.academics:
                            mFrameLay4.setVisibility(View.VISIBLE);
                            setToolBarTitle(mToolbar, R.string.kaho_db_academics_label);
                            if (mAcademicFragment == null) {
                                mAcademicFragment = new KaHODBAcademicsFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container4, mAcademicFragment, "academicTag").commit();
                            }
                            break;
                        case R.id.operations:
                            mFrameLay5.setVisibility(View.VISIBLE);
                            setToolBarTitle(mToolbar, R.string.kaho_db_operations_label);
                            if (mOperationFragment == null) {
                                mOperationFragment = new KaHODBOperationsFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container5, mOperationFragment, "operationTag").commit();
                            }
                            break;
                    }
                    // Returning true makes BottomNavigationView mark the tapped item as selected;
                    // an id matching no case still returns true and leaves all containers hidden.
                    return true;
                }
            });

        } catch(Exception e){
            e.printStackTrace();
        }

        return view;
    }

 /**
  * Must run only after onCreateView has assigned all five container fields, otherwise it throws
  * NullPointerException.
  */
 private void hideFrameLayouts()
    {
        mFrameLay1.setVisibility(View.GONE);
        mFrameLay2.setVisibility(View.GONE);
        mFrameLay3.setVisibility(View.GONE);
        mFrameLay4.setVisibility(View.GONE);
        mFrameLay5.setVisibility(View.GONE);
    }
}
