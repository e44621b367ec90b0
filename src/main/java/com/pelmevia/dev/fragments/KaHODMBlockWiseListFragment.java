/*
 * Hosts two school-list child fragments, one for teachers and one for students, behind a bottom
 * navigation bar, and routes date filters to whichever one is showing. onCreateView picks the
 * starting tab from the "From" argument. Each tab switch hides both containers and then shows the
 * chosen one, creating its child fragment on first use so later switches keep it. The filter menu
 * item opens a retained KaHODateFilterDialog for each tab. Its apply callback arrives in onClick
 * and is forwarded to the child fragment of the tab currently selected.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;

import org.json.JSONObject;

/**
 * Implements KaHOIApplyFilterClickListener so the filter dialogs can hand their chosen filter back
 * through onClick.
 */
public class KaHODMBlockWiseListFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {
    private BottomNavigationView mNavView;
    private FragmentManager mFragmentManager;
    private KaHODMBlockWiseTeachersSchoolsListFragment mTeachersFragment;
    private KaHODMBlockWiseStudentsSchoolsListFragment mStudentsFragment;
    /**
     * One dialog per tab, so each tab keeps its own filter selection between openings.
     */
    private KaHODateFilterDialog mTeachersListDialog,mStudentsListDialog;
    private MenuItem mMenuItem;
    private JSONObject mSelFilterObj;
    private FrameLayout mFrameLay1,mFrameLay2;
    private Toolbar mToolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_blockwise_list, container, false);

        try {
            // The child manager owns both list fragments and both dialogs, so they are tied to
            // this host rather than the activity.
            mFragmentManager = getChildFragmentManager();
            // Retained filter dialogs outlive this host, so point them at the current instance.
            if(mFragmentManager.getFragments()!=null){
                for(Fragment fragment : mFragmentManager.getFragments()){
                    if(fragment instanceof KaHODateFilterDialog)
                        ((KaHODateFilterDialog) fragment).mApplyBtnClickListener = this;
                }
            }
            mNavView = (BottomNavigationView) view.findViewById(R.id.navigation);
            mFrameLay1 = (FrameLayout) view.findViewById(R.id.container1);
            mFrameLay2 = (FrameLayout) view.findViewById(R.id.container2);

            mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

            // Both containers start hidden so that only the tab chosen below becomes visible.
            hideFrameLayouts();
            Bundle bundle = getArguments();
            // Any value other than "Teachers" opens the students tab. A missing argument throws
            // here, and the catch below skips the navigation listener registration.
            String from = bundle.getString("From");

            if(KaHOAppController.getLoggedInUserManagementType().equals("TRUST")){
                super.setToolBarTitle(mToolbar, "School List");
            }
            else{
                super.setToolBarTitle(mToolbar, "School List");
            }

            if(from.equals("Teachers")){
                // Index 0 is checked for teachers and index 1 for students. getSelectedItemId in
                // the filter handlers relies on the menu order matching R.id.teachers and
                // R.id.students.
                mNavView.getMenu().getItem(0).setChecked(true);
                showTeachersList(bundle);
            }else{
                mNavView.getMenu().getItem(1).setChecked(true);
                showStudentList(bundle);
            }

            // The same arguments bundle is handed to whichever child is created, so both children
            // see the same "From" value. Returning true lets the tapped item become the selected
            // one. An id other than the two cases leaves both containers hidden.
            mNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    hideFrameLayouts();
                    switch (item.getItemId()) {
                        case R.id.students:
                            showStudentList(bundle);
                            break;
                        case R.id.teachers:
                            showTeachersList(bundle);
                            break;
                    }
                    return true;
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    private void showTeachersList(Bundle bundle){
        try {
            mFrameLay1.setVisibility(View.VISIBLE);
            // The child is created and committed only once per host instance; later calls just
            // make container1 visible again, so the existing list keeps its state. replace swaps
            // out whatever container1 already held.
            if(mTeachersFragment==null) {
                mTeachersFragment = new KaHODMBlockWiseTeachersSchoolsListFragment();
                mTeachersFragment.setArguments(bundle);
                mFragmentManager.beginTransaction().replace(R.id.container1, mTeachersFragment, "teachersTag").commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showStudentList(Bundle bundle){
        try {
            mFrameLay2.setVisibility(View.VISIBLE);
            // Same lazy pattern as the teachers tab, using container2 and its own tag.
            if(mStudentsFragment==null) {
                mStudentsFragment = new KaHODMBlockWiseStudentsSchoolsListFragment();
                mStudentsFragment.setArguments(bundle);
                mFragmentManager.beginTransaction().replace(R.id.container2, mStudentsFragment, "studentsTag").commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideFrameLayouts(){
        mFrameLay1.setVisibility(View.GONE);
        mFrameLay2.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu, and the filter item
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        mMenuItem = menu.findItem(R.id.filter_menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    // The dialog is chosen by the tab currently selected, not by the menu item.
                    switch (mNavView.getSelectedItemId()){
                        case R.id.students:
                            if(mStudentsListDialog==null){
                                mStudentsListDialog = new KaHODateFilterDialog();
                                // Retained and non-cancelable, so the dialog survives recreation
                                // and closes only through its own buttons.
                                mStudentsListDialog.setRetainInstance(true);
                                mStudentsListDialog.setCancelable(false);
                                mStudentsListDialog.mApplyBtnClickListener = this;
                                mStudentsListDialog.show(mFragmentManager, "filterDialog");
                            }
                            else{
                                // Reopening an existing dialog records its previous selection,
                                // restores its filters and shows it again instead of adding a
                                // second fragment.
                                mSelFilterObj = mStudentsListDialog.mSelectedObj;
                                mStudentsListDialog.setFilters();
                                mStudentsListDialog.showDialog();
                            }
                            break;
                        case R.id.teachers:
                            if(mTeachersListDialog==null){
                                mTeachersListDialog = new KaHODateFilterDialog();
                                mTeachersListDialog.setRetainInstance(true);
                                mTeachersListDialog.setCancelable(false);
                                mTeachersListDialog.mApplyBtnClickListener = this;
                                mTeachersListDialog.show(mFragmentManager, "filterDialog");
                            }
                            else{
                                mSelFilterObj = mTeachersListDialog.mSelectedObj;
                                mTeachersListDialog.setFilters();
                                mTeachersListDialog.showDialog();
                            }
                            break;
                    }
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returns false in every case, so the selection is never reported as consumed here.
        return false;
    }

    @Override
    public void onClick(Object object) {
        try {
            // A non-JSONObject argument throws here and is caught, so no child fragment receives a
            // filter.
            mSelFilterObj = (JSONObject) object;
            switch (mNavView.getSelectedItemId()){
                case R.id.students:
                    mStudentsFragment.applyFilter(mSelFilterObj);
                    break;
                case R.id.teachers:
                    mTeachersFragment.applyFilter(mSelFilterObj);
                    break;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any dialog that already exists is hidden on resume, and it only reappears through showDialog
     * in the menu handler.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            if(mTeachersListDialog!=null)
                mTeachersListDialog.hideDialog();
            if(mStudentsListDialog!=null)
                mStudentsListDialog.hideDialog();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
