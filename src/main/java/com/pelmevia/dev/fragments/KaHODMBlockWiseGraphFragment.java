package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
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

/**
 * Hosts the teacher and student graph children and receives filter results, as the Apply listener
 * of its date filter dialogs, through onClick.
 */
public class KaHODMBlockWiseGraphFragment extends KaHOFragment implements KaHOIApplyFilterClickListener {

    private FrameLayout mFrameLay1, mFrameLay2;
    private BottomNavigationView mNavView;
    /**
     * One dialog per tab, so each tab keeps its own filter selection between openings.
     */
    private KaHODateFilterDialog mStudentGraphDialog, mTeacherGraphDialog;
    private JSONObject mSelFilterObj;
    private KaHODMBlockWiseStudentsGraphFragment mStudentsFragment;
    private KaHODMBlockWiseTeachersGraphFragment mTeachersFragment;
    private MenuItem mMenuItem;
    private FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dm_blockwise_graph, container, false);
        try {
            // The child manager holds the graph fragments and the dialogs, so a retained dialog
            // can be found here by its tag after this fragment's view is rebuilt.
            mFragmentManager = getChildFragmentManager();
            // A retained filter dialog outlives this host, so point it at the current instance.
            Fragment retainedDialog = mFragmentManager.findFragmentByTag("filterDialog");
            if(retainedDialog instanceof KaHODateFilterDialog) {
                ((KaHODateFilterDialog) retainedDialog).mApplyBtnClickListener = this;
            }

            mNavView = view.findViewById(R.id.navigation);
            mFrameLay1 = view.findViewById(R.id.container1);
            mFrameLay2 = view.findViewById(R.id.container2);

            hideFrameLayouts();

            final Bundle bundle = getArguments();
            // Assumes arguments with a "From" key. "Teachers" opens the teachers tab (menu item
            // 0); any other value opens the students tab. Both children get the same bundle.
            if(bundle.getString("From").equals("Teachers")) {
                mNavView.getMenu().getItem(0).setChecked(true);
                showTeachersList(bundle);
            } else {
                mNavView.getMenu().getItem(1).setChecked(true);
                showStudentList(bundle);
            }

            mNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Both containers are hidden first so that exactly one is visible after the
                    // switch.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void showTeachersList(Bundle bundle) {
        try{
            mFrameLay1.setVisibility(View.VISIBLE);
            // Each child is created only once and then kept. Later tab switches just make its
            // container visible again, preserving the child's state and any filter already
            // applied.
            if(mTeachersFragment == null) {
                mTeachersFragment = new KaHODMBlockWiseTeachersGraphFragment();
                mTeachersFragment.setArguments(bundle);
                mFragmentManager.beginTransaction().replace(R.id.container1, mTeachersFragment, "teachersTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStudentList(Bundle bundle) {
        try {
            mFrameLay2.setVisibility(View.VISIBLE);
            if(mStudentsFragment == null) {
                mStudentsFragment = new KaHODMBlockWiseStudentsGraphFragment();
                mStudentsFragment.setArguments(bundle);
                mFragmentManager.beginTransaction().replace(R.id.container2, mStudentsFragment, "studentsTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideFrameLayouts() {
        mFrameLay1.setVisibility(View.GONE);
        mFrameLay2.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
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
                case R.id.filter_menu: //Filter menu item
                    // The selected tab picks the dialog. The first tap builds a retained,
                    // non-cancelable dialog, registers this fragment as its listener and shows it
                    // under "filterDialog". Later taps reuse the same dialog, restoring its
                    // filters before showing it again.
                    switch (mNavView.getSelectedItemId()) {
                        case R.id.students:
                            if(mStudentGraphDialog == null) {
                                mStudentGraphDialog = new KaHODateFilterDialog();
                                mStudentGraphDialog.setRetainInstance(true);
                                mStudentGraphDialog.setCancelable(false);
                                mStudentGraphDialog.mApplyBtnClickListener = this;
                                mStudentGraphDialog.show(mFragmentManager, "filterDialog");
                            } else {
                                // Keeps the dialog's current selection before it is shown again.
                                mSelFilterObj = mStudentGraphDialog.mSelectedObj;
                                mStudentGraphDialog.setFilters();
                                mStudentGraphDialog.showDialog();
                            }
                            break;
                        case R.id.teachers:
                            if(mTeacherGraphDialog == null) {
                                mTeacherGraphDialog = new KaHODateFilterDialog();
                                mTeacherGraphDialog.setRetainInstance(true);
                                mTeacherGraphDialog.setCancelable(false);
                                mTeacherGraphDialog.mApplyBtnClickListener = this;
                                mTeacherGraphDialog.show(mFragmentManager, "filterDialog");
                            } else {
                                mSelFilterObj = mTeacherGraphDialog.mSelectedObj;
                                mTeacherGraphDialog.setFilters();
                                mTeacherGraphDialog.showDialog();
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false even after handling the filter item.
        return false;
    }

    @Override
    public void onClick(Object object) {
        try {
            // The tab selected at the moment of Apply, not the tab that opened the dialog, decides
            // which child receives the filter. A payload that is not a JSONObject throws here and
            // is caught.
            mSelFilterObj = (JSONObject) object;
            switch (mNavView.getSelectedItemId()) {
                case R.id.students:
                    mStudentsFragment.applyFilter(mSelFilterObj);
                    break;
                case R.id.teachers:
                    mTeachersFragment.applyFilter(mSelFilterObj);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        try {
            super.onResume();
            // On resume any existing dialog is hidden. It stays hidden until the filter item is
            // tapped again, which calls showDialog.
            if(mTeacherGraphDialog != null) {
                mTeacherGraphDialog.hideDialog();
            }

            if(mStudentGraphDialog != null) {
                mStudentGraphDialog.hideDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
