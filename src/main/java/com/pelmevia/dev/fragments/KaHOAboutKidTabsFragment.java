/*
 * Shows five tabs (observation, compliment, homework, analysis, profile) for the kid currently
 * selected in KaHOAppController, each backed by a child fragment in a ViewPager. onCreateView
 * builds a one-item student list from the controller's selected kid and stores it back on the
 * controller, then creates the pages, links the TabLayout to the pager and sets the starting
 * icons. Selecting a tab swaps in its active icon and asks that page's fragment to load its data.
 * The icon arrays, the order pages are added to the adapter and the switch in setTabSelected all
 * use the same index order, so they must change together.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;
import com.pelmevia.dev.managerclasses.KaHObStudent;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;

/**
 * --------------------------------------------------------------------------------------------------------------------------------
 * * A simple {@link KaHOFragment} subclass.
 * Fragment Class for Kid Tabs
 * --------------------------------------------------------------------------------------------------------------------------------
 */
public class KaHOAboutKidTabsFragment extends KaHOFragment {

    /*---------------------------------------------------------------------------------------------
                                        - Variables -
    ---------------------------------------------------------------------------------------------*/

    // View Pager Variable
    private ViewPager mViewPager;

    // Fragment Manager
    private FragmentManager mFragmentManager;

    // Tab Layout Variables
    private TabLayout mTabLayout;
    private ViewPagerAdapter mAdapter;
    /**
     * Last tab index recorded by onTabSelected. onTabUnselected reads this field instead of its
     * tab argument, so it resets the icon of whichever tab was last recorded here.
     */
    int mTabPosition;

    // Tab Default & Active Icons Array
    private int[] mTabDefaultIcons =  {R.drawable.observation_deactive,R.drawable.compliment_deactive,
            R.drawable.homework_deactive,R.drawable.performance_deactive,R.drawable.profile_deactive};

    /**
     * Both icon arrays are indexed by tab position 0 to 4 and must follow the order pages are
     * added in setupViewPager.
     */
    private int[] mTabActiveIcons = {R.drawable.observation_active,R.drawable.compliment_active,
            R.drawable.homework_active,R.drawable.performance_active,R.drawable.profile_white};

    // Class Objects
    private KaHOStudentsObservationListFragment mObsFragment;
    private KaHOStudentsComplimentListFragment mCompFragment;
    private KaHOStudentHWListFragment mHWFragment;
    private KaHOStudentAnalysisSelectionFragment mAnalysisFragment;
    private KaHOStudentProfileFragment mProfileFragment;

    // Selected Students Model
    private ArrayList<KaHOStudentModel> mSelectedStudentList;

    // Students bCommon Activities
    KaHObStudent mBStudent;

    public KaHOAboutKidTabsFragment() {
        // Required empty public constructor
    }


    /*---------------------------------------------------------------------------------------------
                                         - On Create -
    ---------------------------------------------------------------------------------------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflating the Fragment Layouts
        View view = inflater.inflate(R.layout.fragment_tabs_fixed, container, false);

        // Exceptions in this block are caught and not rethrown, so the inflated view is still
        // returned even if wiring stops part-way.
        try {
            // Initialize the Views
            mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
            mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

            // Get Child Fragment Manager
            mFragmentManager = getChildFragmentManager();

            // With five pages, the farthest page from any other is 4 away, which is within the
            // limit of 5, so no page is dropped while swiping.
            mViewPager.setOffscreenPageLimit(5);

            mSelectedStudentList = new ArrayList<>();
            // The list was just created empty, so after this call it holds exactly one student.
            generateModel();

            // Retain the Instance
            setRetainInstance(true);

            // Setup Pager & Layout
            setupViewPager(mViewPager);
            // setupWithViewPager creates one tab per adapter page, so all five tabs exist before
            // setupAllTabIcons looks them up by index.
            mTabLayout.setupWithViewPager(mViewPager);
            setupAllTabIcons();

            // Change the icon on tab click
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Calling the base listener keeps the pager moving to the tapped tab.
                    super.onTabSelected(tab);
                    mTabPosition = tab.getPosition();
                    mTabLayout.getTabAt(mTabPosition).setIcon(mTabActiveIcons[mTabPosition]);
                    // Runs on every switch to a tab, so the page's data is requested again each
                    // time, not only on its first visit.
                    setTabSelected();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    // Restores the default icon at mTabPosition, the last recorded selection,
                    // rather than at tab.getPosition().
                    mTabLayout.getTabAt(mTabPosition).setIcon(mTabDefaultIcons[mTabPosition]);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // This calls the base class's onTabSelected directly, not the override above,
                    // so reselecting only moves the pager and neither changes the icon nor reloads
                    // data.
                    super.onTabSelected(tab);
                }
            });
        }
        catch(Exception e){
            // Catching Exception
            e.getStackTrace();
        }

        return view;
    }

    // Generate Models
    private void generateModel() {
        // Copies the selected kid's code, name and photo from the controller into a new model.
        KaHOStudentModel model = new KaHOStudentModel();

        model.setStudentCode(KaHOAppController.getSelectedKidCode());
        model.setStudentName(KaHOAppController.getSelectedKidName());
        model.setStudentPhoto(KaHOAppController.getSelectedKidPhoto());

        mSelectedStudentList.add(model);

        // Replaces the controller's selected students with this one-element list, so code that
        // reads them there sees this kid.
        KaHOAppController.setSelectedStudentsModel(mSelectedStudentList);
    }

    private void setTabSelected() {

        // Cases 0 to 4 match the page order added in setupViewPager, and any other index does
        // nothing. A tab tapped before setupViewPager has run would find these fields null.
        switch (mTabPosition) {

            case 0:
                mObsFragment.getDataOnLoad();
                break;

            case 1:
                mCompFragment.getDataOnLoad();
                break;

            case 2:
                mHWFragment.getDataOnLoad();
                break;

            case 3:
                mAnalysisFragment.getDataOnLoad();
                break;

            case 4:
                mProfileFragment.getDataOnLoad();
                break;

            default:
                break;
        }
    }

    /*---------------------------------------------------------------------------------------------
                                         - Set View Pager -
    ---------------------------------------------------------------------------------------------*/
     // Set View Pager
    private void setupViewPager(ViewPager viewPager) {

        try {

            // The pages are kept in fields so setTabSelected can call them directly.
            mObsFragment = new KaHOStudentsObservationListFragment();
            mCompFragment = new KaHOStudentsComplimentListFragment();
            mAnalysisFragment = new KaHOStudentAnalysisSelectionFragment();
            mHWFragment = new KaHOStudentHWListFragment();
            mProfileFragment = new KaHOStudentProfileFragment();

            // Uses the child fragment manager, so the pages belong to this fragment.
            mAdapter = new ViewPagerAdapter(mFragmentManager, true);
            // The order of these addFragment calls sets each page's index: Observation 0,
            // Compliment 1, Homework 2, Analysis 3, Profile 4.
            mAdapter.addFragment(mObsFragment, "Observation");
            mAdapter.addFragment(mCompFragment, "Compliment");
            mAdapter.addFragment(mHWFragment, "Homework");
            mAdapter.addFragment(mAnalysisFragment, "Analysis");
            mAdapter.addFragment(mProfileFragment, "Profile");

            viewPager.setAdapter(mAdapter);
        }
        catch(Exception e){
                // Catching Exception
                e.getStackTrace();
        }
    }


    /*---------------------------------------------------------------------------------------------
                                        - Setup All Tab Icons -
    ---------------------------------------------------------------------------------------------*/

    // Setup All Tab Icons
    public void setupAllTabIcons() {

        // Tab 0 starts with its active icon because the pager opens on page 0, and the rest start
        // with default icons. getTabAt is called directly, so all five tabs must already exist.
        mTabLayout.getTabAt(0).setIcon(mTabActiveIcons[0]);
        mTabLayout.getTabAt(1).setIcon(mTabDefaultIcons[1]);
        mTabLayout.getTabAt(2).setIcon(mTabDefaultIcons[2]);
        mTabLayout.getTabAt(3).setIcon(mTabDefaultIcons[3]);
        mTabLayout.getTabAt(4).setIcon(mTabDefaultIcons[4]);
    }
}
