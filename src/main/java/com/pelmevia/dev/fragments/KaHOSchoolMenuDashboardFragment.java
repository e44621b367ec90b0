/*
 * Hosts the school dashboard as three child fragments, attendance, MDM and EIS, in three stacked
 * containers switched by a bottom navigation bar. Each handled selection shows exactly one
 * container. Attendance is added when the view is created, and the other two are created on the
 * first selection of their tab. All three are looked up by tag first, so recreated child fragments
 * are reused rather than added again. The filter menu item opens a KaHODateFilterDialog kept per
 * tab; its apply listener is this fragment's onClick, which forwards the chosen JSON filter to the
 * fragment of the currently selected tab.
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

public class KaHOSchoolMenuDashboardFragment extends KaHOFragment implements KaHOIApplyFilterClickListener  {

    private FragmentManager mFragmentManager;
    private BottomNavigationView mNavView;
    private FrameLayout mFrameLay1, mFrameLay2, mFrameLay3;

    private KaHOSchoolMenuDashboardAttendanceFragment mAttendanceFragment;
    private KaHOSchoolMenuDashboardMdmFragment mMdmFragment;
    private KaHOSchoolMenuDashboardEISFragment mEisFragment;

    /**
     * One dialog per tab. Each is created on the first filter tap for its tab and then reused, so
     * each tab keeps its own dialog instance.
     */
    private KaHODateFilterDialog mAttendanceFilterDialog, mMdmFilterDialog, mEISFilterDialog;

    private MenuItem mMenuItem;
    /**
     * Holds the last filter object, set either from a reused dialog's mSelectedObj when it is
     * reopened or from the object passed to onClick.
     */
    private JSONObject mSelFilterObj;
    public KaHOSchoolMenuDashboardFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
       View rootView = inflater.inflate(R.layout.fragment_school_menu_dashboard, container, false);
        try {

            // The child fragment manager makes the tab fragments and dialogs children of this
            // fragment, so they are saved and restored along with it.
            mFragmentManager = getChildFragmentManager();
            mNavView = (BottomNavigationView)rootView.findViewById(R.id.navigation);
            mFrameLay1 = (FrameLayout)rootView.findViewById(R.id.container1);
            mFrameLay2 = (FrameLayout)rootView.findViewById(R.id.container2);
            mFrameLay3 = (FrameLayout)rootView.findViewById(R.id.container3);
            // Hiding all three containers and then showing container1 makes attendance the visible
            // tab whenever the view is built.
            hideFrameLayouts();
            mFrameLay1.setVisibility(View.VISIBLE);

            // After recreation the child fragment manager may already hold these fragments.
            // Looking them up by tag first stops a second copy being added over the restored one.
            mAttendanceFragment = (KaHOSchoolMenuDashboardAttendanceFragment) mFragmentManager.findFragmentByTag("attendanceTag");
            mMdmFragment = (KaHOSchoolMenuDashboardMdmFragment) mFragmentManager.findFragmentByTag("mdmTag");
            mEisFragment = (KaHOSchoolMenuDashboardEISFragment) mFragmentManager.findFragmentByTag("eisTag");
            if(mAttendanceFragment == null) {
                mAttendanceFragment = new KaHOSchoolMenuDashboardAttendanceFragment();
                mFragmentManager.beginTransaction().add(R.id.container1, mAttendanceFragment, "attendanceTag").commit();
            }

            mNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Every selection first hides all containers, then the matching case shows
                    // one. An item id matching no case leaves all three hidden.
                    hideFrameLayouts();
                    switch (item.getItemId()) {
                        case R.id.attendance:
                            mFrameLay1.setVisibility(View.VISIBLE);
                            // The fragment is created only when the field is null. After the first
                            // visit, switching tabs just toggles container visibility, and the
                            // fragment keeps its state.
                            if(mAttendanceFragment == null)
                            {
                                mAttendanceFragment = new KaHOSchoolMenuDashboardAttendanceFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container1, mAttendanceFragment, "attendanceTag").commit();
                            }
                            break;
                        case R.id.mdm:
                            mFrameLay2.setVisibility(View.VISIBLE);
                            if(mMdmFragment == null)
                            {
                                mMdmFragment = new KaHOSchoolMenuDashboardMdmFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container2, mMdmFragment, "mdmTag").commit();
                            }
                            break;
                        case R.id.eis:
                            mFrameLay3.setVisibility(View.VISIBLE);
                            if(mEisFragment == null)
                            {
                                mEisFragment = new KaHOSchoolMenuDashboardEISFragment();
                                mFragmentManager.beginTransaction().replace(R.id.container3, mEisFragment, "eisTag").commit();
                            }
                            break;
                    }
                    // Returning true lets the bottom bar show the tapped item as selected.
                    // onOptionsItemSelected and onClick read that selection through
                    // getSelectedItemId.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }
    private void hideFrameLayouts() {
        mFrameLay1.setVisibility(View.GONE);
        mFrameLay2.setVisibility(View.GONE);
        mFrameLay3.setVisibility(View.GONE);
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
        try
        {
            switch (item.getItemId())
            {
                case R.id.filter_menu:
                    // The dialog opened depends on the tab currently selected in the bottom bar,
                    // so each tab's filter choices stay separate.
                    switch (mNavView.getSelectedItemId()) {
                        case R.id.attendance:
                            // Show date filter here
                            if(mAttendanceFilterDialog == null)
                            {
                                // On the first tap the dialog is created and retained across
                                // configuration changes. It is made non-cancelable, so back
                                // presses and outside taps do not dismiss it, and it gets this
                                // fragment as the apply listener before being shown.
                                mAttendanceFilterDialog = new KaHODateFilterDialog();
                                mAttendanceFilterDialog.setRetainInstance(true);
                                mAttendanceFilterDialog.setCancelable(false);
                                mAttendanceFilterDialog.mApplyBtnClickListener = this;
                                // All three dialogs are shown under the same tag, filterDialog, in
                                // the child fragment manager.
                                mAttendanceFilterDialog.show(mFragmentManager, "filterDialog");
                            }
                            else {
                                // Later taps reuse the existing dialog. Its current mSelectedObj
                                // is copied first, then setFilters and showDialog are called on it
                                // instead of showing a new fragment.
                                mSelFilterObj = mAttendanceFilterDialog.mSelectedObj;
                                mAttendanceFilterDialog.setFilters();
                                mAttendanceFilterDialog.showDialog();
                            }
                            break;
                        case R.id.mdm:
                            // Show mdm filter date
                            if(mMdmFilterDialog == null)
                            {
                                mMdmFilterDialog = new KaHODateFilterDialog();
                                mMdmFilterDialog.setRetainInstance(true);
                                mMdmFilterDialog.setCancelable(false);
                                mMdmFilterDialog.mApplyBtnClickListener = this;
                                mMdmFilterDialog.show(mFragmentManager, "filterDialog");
                            }
                            else {
                                mSelFilterObj = mMdmFilterDialog.mSelectedObj;
                                mMdmFilterDialog.setFilters();
                                mMdmFilterDialog.showDialog();
                            }
                            break;
                        case R.id.eis:
                            // Show eis filter date
                            if(mEISFilterDialog == null)
                            {
                                mEISFilterDialog = new KaHODateFilterDialog();
                                mEISFilterDialog.setRetainInstance(true);
                                mEISFilterDialog.setCancelable(false);
                                mEISFilterDialog.mApplyBtnClickListener = this;
                                mEISFilterDialog.show(mFragmentManager, "filterDialog");
                            }
                            else {
                                mSelFilterObj = mEISFilterDialog.mSelectedObj;
                                mEISFilterDialog.setFilters();
                                mEISFilterDialog.showDialog();
                            }
                            break;
                    }
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Returns false on every path, including after the filter item has been handled.
        return false;
    }


    @Override
    public void onClick(Object obj)
    {
        try
        {
            // The cast throws ClassCastException if the dialog passes anything other than a
            // JSONObject. The catch prints it, and no fragment receives the filter.
            mSelFilterObj = (JSONObject)obj;
            // Forwards the filter to the selected tab's fragment. If that tab's field is still
            // null, the resulting exception is caught and printed.
            switch (mNavView.getSelectedItemId())
            {
                case R.id.attendance:
                    mAttendanceFragment.applyFilter(mSelFilterObj);
                    break;
                case R.id.eis:
                    this.mEisFragment.applyFilter(mSelFilterObj);
                    break;
                case R.id.mdm:
                    this.mMdmFragment.applyFilter(mSelFilterObj);
                    break;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try
        {
            // Existing dialogs are hidden with hideDialog rather than removed, so the same
            // instances are reused by the else branches of onOptionsItemSelected.
            super.onResume();
            if(mAttendanceFilterDialog != null) {
                mAttendanceFilterDialog.hideDialog();
            }
            if(mMdmFilterDialog != null) {
                mMdmFilterDialog.hideDialog();
            }
            if(mEISFilterDialog != null) {
                mEISFilterDialog.hideDialog();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
