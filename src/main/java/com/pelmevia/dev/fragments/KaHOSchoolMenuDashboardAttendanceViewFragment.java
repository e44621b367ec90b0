/*
 * Splits the attendance view into a teachers tab and a students tab chosen with a bottom
 * navigation bar. Each tab has a child fragment in its own frame layout: container1 for teachers
 * and container2 for classes. Switching tabs only toggles which frame is visible, so both
 * fragments stay attached once created. The filter menu opens a separate date filter dialog for
 * the selected tab. That dialog's apply callback, onClick, routes the chosen filter to the tab
 * that is selected at that moment. The bar's selected item id is the shared state that picks both
 * the dialog and the target fragment.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.interfaces.KaHOIApplyFilterClickListener;

import org.json.JSONObject;

public class KaHOSchoolMenuDashboardAttendanceViewFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {
    private BottomNavigationView mNavView;
    private FrameLayout mFrameLay1;
    private FrameLayout mFrameLay2;
    private FragmentManager mFragmentManager;
    /**
     * Lives in container1 under the tag "teachersTag", so it can be found again after the fragment
     * is recreated.
     */
    private KaHOSchoolMenuDashboardTeacherAttendanceFragment mTeachersFragment;
    /**
     * Stays null until the students tab is first selected; it is not looked up by tag.
     */
    private KaHOSchoolMenuDashboardClassAttendanceFragment mClassesFragment;
    private MenuItem mMenuItem;
    private KaHODateFilterDialog mTeachersFilterDialog;
    private KaHODateFilterDialog mClassesFilterDialog;
    private JSONObject mSelFilterObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_menu_dashboard_attendance_view, container, false);
        try {

            // The child manager makes the tab fragments and dialogs belong to this fragment rather
            // than to the activity.
            mFragmentManager = getChildFragmentManager();
            mNavView = view.findViewById(R.id.navigation);
            mFrameLay1 = view.findViewById(R.id.container1);
            mFrameLay2 = view.findViewById(R.id.container2);
            // Both frames are hidden first and then container1 is shown, so the teachers tab is
            // what appears on open.
            hideFrameLayouts();

            mFrameLay1.setVisibility(View.VISIBLE);
            mTeachersFragment = (KaHOSchoolMenuDashboardTeacherAttendanceFragment) mFragmentManager.findFragmentByTag("teachersTag");
            // The teachers fragment is added at once unless already restored. The classes fragment
            // is created only the first time its tab is selected.
            if (mTeachersFragment == null) {
                mTeachersFragment = new KaHOSchoolMenuDashboardTeacherAttendanceFragment();
                mFragmentManager.beginTransaction().add(R.id.container1, mTeachersFragment, "teachersTag").commit();
            }

            mNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Hiding both containers and then showing one is the whole tab switch. A
                    // fragment is created and committed only when its field is still null, so each
                    // tab keeps its state across switches. Returning true marks the tapped item as
                    // selected.
                    hideFrameLayouts();

                    switch (item.getItemId()) {
                        case R.id.teachers:
                            mFrameLay1.setVisibility(View.VISIBLE);
                            if (mTeachersFragment == null) {
                                mTeachersFragment = new KaHOSchoolMenuDashboardTeacherAttendanceFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container1, mTeachersFragment, "teachersTag").commit();
                            }

                            break;
                        case R.id.students:
                            mFrameLay2.setVisibility(View.VISIBLE);
                            if (mClassesFragment == null) {
                                mClassesFragment = new KaHOSchoolMenuDashboardClassAttendanceFragment();
                                // The tag is spelled "classessTag"; a lookup by tag must use this
                                // exact spelling.
                                mFragmentManager.beginTransaction().replace(R.id.container2, mClassesFragment, "classessTag").commit();
                            }

                            break;
                    }

                    return true;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    /**
     * Needs both frame fields set, so it may only run after the views are found in onCreateView.
     */
    private void hideFrameLayouts() {
        mFrameLay1.setVisibility(View.GONE);
        mFrameLay2.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_menu, menu);
        mMenuItem = menu.findItem(R.id.filter_menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.filter_menu:
                    // The dialog is chosen by the tab selected now, and each tab keeps its own
                    // dialog, so teacher and class filters are remembered separately. Both dialogs
                    // are shown under the same "filterDialog" tag.
                    switch (mNavView.getSelectedItemId()) {
                        case R.id.teachers:
                            // The first open creates a retained, non-cancelable dialog that
                            // reports back to this fragment. Later opens copy its last selection,
                            // call setFilters and then showDialog to reopen it.
                            if (mTeachersFilterDialog == null) {
                                mTeachersFilterDialog = new KaHODateFilterDialog();
                                mTeachersFilterDialog.setRetainInstance(true);
                                mTeachersFilterDialog.setCancelable(false);
                                mTeachersFilterDialog.mApplyBtnClickListener = KaHOSchoolMenuDashboardAttendanceViewFragment.this;
                                mTeachersFilterDialog.show(mFragmentManager, "filterDialog");
                            } else {
                                mSelFilterObj = mTeachersFilterDialog.mSelectedObj;
                                mTeachersFilterDialog.setFilters();
                                mTeachersFilterDialog.showDialog();
                            }
                            break;
                        case R.id.students:
                            if (mClassesFilterDialog == null) {
                                mClassesFilterDialog = new KaHODateFilterDialog();
                                mClassesFilterDialog.setRetainInstance(true);
                                mClassesFilterDialog.setCancelable(false);
                                mClassesFilterDialog.mApplyBtnClickListener = KaHOSchoolMenuDashboardAttendanceViewFragment.this;
                                mClassesFilterDialog.show(mFragmentManager, "filterDialog");
                            } else {
                                mSelFilterObj = mClassesFilterDialog.mSelectedObj;
                                mClassesFilterDialog.setFilters();
                                mClassesFilterDialog.showDialog();
                            }
                            break;
                    }

                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returning false lets the menu event continue to other handlers after the filter item is
        // handled.
        return false;
    }

    @Override
    public void onClick(Object object) {
        try {
            mSelFilterObj = (JSONObject) object;

            switch (mNavView.getSelectedItemId()) {
                case R.id.teachers:
                    mTeachersFragment.applyFilter(mSelFilterObj);
                    break;
                case R.id.students:
                    mClassesFragment.applyFilter(mSelFilterObj);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Each dialog is hidden on resume only if it was created, so a tab whose filter was
            // never opened is skipped.
            if (mTeachersFilterDialog != null) {
                mTeachersFilterDialog.hideDialog();
            }

            if (mClassesFilterDialog != null) {
                mClassesFilterDialog.hideDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
