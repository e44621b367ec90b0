/*
 * Hosts a student's input screen as up to six icon tabs in a ViewPager: observation, compliment
 * and concern compose pages, then homework, analysis and profile pages. onCreateView builds all
 * six through setupViewPager and addMoreTabs. When KaHOAppController reports more than one
 * selected student, it drops the last three, leaving only the compose pages. Selecting a tab swaps
 * its icon between two parallel icon arrays, retitles the toolbar and asks that page to load its
 * data. showSingleStudent restores the three extra tabs and reloads every page, while
 * showMultipleStudents refreshes only the compose pages.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;

import org.json.JSONArray;

public class KaHOMyInputsFragment extends KaHOFragment {

    private KaHOComposeObservationFragment mObsFragment;
    private KaHOComposeComplimentFragment mCompFragment;
    private KaHOComposeConcernFragment mConFragment;
    private KaHOStudentHWListFragment mHWFragment;
    private KaHOStudentAnalysisSelectionFragment mAnalysisFragment;
    private KaHOStudentProfileFragment mProfileFragment;

    private FragmentManager mFragmentManager;
    private ViewPagerAdapter mAdapter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    private Toolbar mToolbar;

    private Bundle mBundle;

    /**
     * Index of the selected tab, 0 before any selection; it indexes both icon arrays and the
     * switch in setTabSelected.
     */
    int mTabPosition;

    private KaHOStudentModel mStudentModel;

    private ArrayList<KaHOStudentModel> mSelectedStudentList;

    KaHObStudent mBStudent;

    private JSONArray mStudentProfileArray;

    /**
     * Indexed by tab position, so the order must match the order pages are added to the adapter;
     * mTabActiveIcons holds the selected variant at the same index, e.g. position 3 pairs
     * homework_deactive with homework_active.
     */
    private int[] mTabDefaultIcons = {R.drawable.observation_deactive,
            R.drawable.compliment_deactive,
            R.drawable.concern_deactive,
            R.drawable.homework_deactive,
            R.drawable.performance_deactive,
            R.drawable.profile_deactive,
    };

    private int[] mTabActiveIcons = {R.drawable.observation_active, R.drawable.compliment_active,
            R.drawable.concern_active, R.drawable.homework_active,
            R.drawable.performance_active, R.drawable.profile_white
    };



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_myinput, container, false);

        try {

            // The toolbar comes from the host activity rather than this fragment's layout; its
            // navigation button passes "false" to mListener.
            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mTabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
            mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnItemClick("false");
                }
            });

            mFragmentManager = getChildFragmentManager();
            // A limit of 6 keeps every one of the at most six pages alive while swiping, so page
            // state survives switching tabs.
            mViewPager.setOffscreenPageLimit(6);

            mSelectedStudentList = KaHOAppController.getSelectedStudentsModel();
            setRetainInstance(true);

            setupViewPager(mViewPager);
            // Tabs are created from the adapter here, so icons can only be set after this call.
            mTabLayout.setupWithViewPager(mViewPager);

            setupAllTabIcons();

            // With several students only the compose tabs apply; notifyDataSetChanged makes the
            // linked TabLayout rebuild its tabs without icons, which is why setupSpecTabIcons runs
            // afterwards for the remaining three.
            if (mSelectedStudentList.size() > 1) {

                mAdapter.removeFragment(mHWFragment, "Homework");
                mAdapter.removeFragment(mAnalysisFragment, "Analysis");
                mAdapter.removeFragment(mProfileFragment, "Profile");
                mAdapter.notifyDataSetChanged();
                setupSpecTabIcons();
            }

            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);

                    mTabPosition = tab.getPosition();

                    // Example: tapping the Concern tab sets mTabPosition to 2 and its icon to
                    // concern_active.
                    mTabLayout.getTabAt(mTabPosition).setIcon(mTabActiveIcons[mTabPosition]);

                    setTabSelected();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);

                    // TabLayout reports the unselect before the new selection, so mTabPosition
                    // still names the tab being left, and that tab gets its inactive icon back.
                    mTabLayout.getTabAt(mTabPosition).setIcon(mTabDefaultIcons[mTabPosition]);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                }
            });

        }
        catch (Exception e){
            Log.e("KaHOMyInputsFragment", "View setup failed", e);
        }
        return v;
    }

    private void setTabSelected() {

        // Each case sets the toolbar title through the superclass and calls getDataOnLoad on the
        // page at that position; cases 3 to 5 are reachable only while those tabs exist.
        switch (mTabPosition) {
            case 0:
                super.setActionBarWithActions(mToolbar, R.string.compose_observation_observation);
                mObsFragment.getDataOnLoad();
                break;

            case 1:
                super.setActionBarWithActions(mToolbar, R.string.compose_compliment_compliment);

                mCompFragment.getDataOnLoad();

                break;

            case 2:
                super.setActionBarWithActions(mToolbar, R.string.compose_concern_concern);
                mConFragment.getDataOnLoad();

                break;

            case 3:
                super.setActionBarWithActions(mToolbar, R.string.student_homework_list_student_homework);
                mHWFragment.getDataOnLoad();
                break;

            case 4:
                super.setActionBarWithActions(mToolbar, R.string.student_performance_student_performance);
                mAnalysisFragment.getDataOnLoad();
                break;

            case 5:
                super.setActionBarWithActions(mToolbar, R.string.student_profile_student_profile);
                mProfileFragment.getDataOnLoad();
                break;
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        try {

            mObsFragment = new KaHOComposeObservationFragment();
            mCompFragment = new KaHOComposeComplimentFragment();
            mConFragment = new KaHOComposeConcernFragment();

            // The compose pages are added first, so they keep positions 0 to 2 when the last three
            // are removed.
            mAdapter = new ViewPagerAdapter(mFragmentManager, true);

            mAdapter.addFragment(mObsFragment, "Observation");
            mAdapter.addFragment(mCompFragment, "Compliment");
            mAdapter.addFragment(mConFragment, "Concern");
            // Puts homework, analysis and profile at positions 3 to 5, matching the icon arrays
            // and the switch.
            addMoreTabs();
            viewPager.setAdapter(mAdapter);
        }
        catch (Exception e){
            e.getStackTrace();
        }
    }

    public void setupAllTabIcons() {

        // Needs all six tabs present, since getTabAt returns null for a position that does not
        // exist.
        mTabLayout.getTabAt(0).setIcon(mTabActiveIcons[0]);
        mTabLayout.getTabAt(1).setIcon(mTabDefaultIcons[1]);
        mTabLayout.getTabAt(2).setIcon(mTabDefaultIcons[2]);
        mTabLayout.getTabAt(3).setIcon(mTabDefaultIcons[3]);
        mTabLayout.getTabAt(4).setIcon(mTabDefaultIcons[4]);
        mTabLayout.getTabAt(5).setIcon(mTabDefaultIcons[5]);

    }

    public void setupSpecTabIcons() {

        mTabLayout.getTabAt(0).setIcon(mTabActiveIcons[0]);
        mTabLayout.getTabAt(1).setIcon(mTabDefaultIcons[1]);
        mTabLayout.getTabAt(2).setIcon(mTabDefaultIcons[2]);

    }

    public void showMultipleStudents() {
        try {

            // Only the compose pages are refreshed here; if one call throws, the rest are skipped
            // and the message is logged at debug level.
            mObsFragment.showMultipleStudentList();
            mCompFragment.showMultipleStudentList();
            mConFragment.showMultipleStudentList();

        } catch (Exception e) {
            Log.d("list Err", e.getMessage());
        }

    }

    /**
     * Creates fresh instances on each call and replaces the fields, so re-adding after a removal
     * puts new pages in the pager.
     */
    public void addMoreTabs() {
        mAnalysisFragment = new KaHOStudentAnalysisSelectionFragment();
        mHWFragment = new KaHOStudentHWListFragment();
        mProfileFragment = new KaHOStudentProfileFragment();

        mAdapter.addFragment(mHWFragment, "Homework");
        mAdapter.addFragment(mAnalysisFragment, "Analysis");
        mAdapter.addFragment(mProfileFragment, "Profile");

    }

    public void showSingleStudent() {

        // Pages are re-added and the adapter notified before icons are set, because the tab
        // rebuild clears icons; data loading comes last, once the pages are back in the pager.
        try {
            addMoreTabs();
            mAdapter.notifyDataSetChanged();

            setupAllTabIcons();

            showMultipleStudents();
            // The homework page receives the selected-student list captured in onCreateView.
            mHWFragment.showHWList(mSelectedStudentList);
            mAnalysisFragment.mOnLoad = true;
            mAnalysisFragment.getDataOnLoad();
            mProfileFragment.mOnLoad = true;
            mProfileFragment.getDataOnLoad();
        }
        catch (Exception e){
            Log.e("KaHOMyInputsFragment", "Single student refresh failed", e);
        }
    }
}
