/*
 * Dashboard that fills four containers with fragments in one transaction: a points graph given the
 * argument "From" = "Dashboard", a timetable, a class view and a class-wise attendance list. On
 * screens other than extra large it adds an options menu whose three items open the lesson plan
 * log, achievement and notification screens. When a started activity returns result code 100, the
 * timetable fragment is looked up by its tag and told to reload its daily tasks. The screen type
 * is read once in onCreate and used later by the menu.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;

import com.pelmevia.dev.fragments.KaHOClassWiseAttendanceListFragment;
import com.pelmevia.dev.fragments.KaHOMyClassFragment;
import com.pelmevia.dev.fragments.KaHOTeacherKaHOPointsFragment;
import com.pelmevia.dev.fragments.KaHOTeacherTimeTableFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOHeadDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Spinner mSpinner;
    private DrawerLayout mLayout;
    public FragmentManager mFragmentManager;
    private String mScreenType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_kaho_hod_dashboard);

            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout,
                    (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            // onCreateOptionsMenu compares against this value, so it has to be set during
            // onCreate.
            mScreenType = KaHOAppController.getScreenType();

            KaHOTeacherKaHOPointsFragment graphFragment = new KaHOTeacherKaHOPointsFragment();
            Bundle bundle = new Bundle();
            // Only the graph fragment receives an argument; the other three are created without
            // any.
            bundle.putString("From", "Dashboard");
            graphFragment.setArguments(bundle);
            KaHOTeacherTimeTableFragment timeTableFragment = new KaHOTeacherTimeTableFragment();
            KaHOMyClassFragment myClassFragment = new KaHOMyClassFragment();
            KaHOClassWiseAttendanceListFragment classWiseAttendanceListFragment = new KaHOClassWiseAttendanceListFragment();

            mFragmentManager = getSupportFragmentManager();
            // The tags let later code find each fragment again, as onActivityResult does with
            // "timetableTag".
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.graphFragment, graphFragment, "graphTag");
            transaction.add(R.id.timetableFragment, timeTableFragment, "timetableTag");
            transaction.add(R.id.myClassFragment, myClassFragment, "myClassTag");
            transaction.add(R.id.classListFragment, classWiseAttendanceListFragment, "classAttendanceListTag");
            // The adds are committed only on a fresh start; after recreation the manager restores
            // the earlier fragments and this transaction is never committed.
            if (savedInstanceState == null) {
                transaction.commit();
            }
        } catch (Exception ex){
            ex.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(KaHOHeadDashboardActivity.this, R.string.internal_error);
        }
    }

    /**
     * Callbacks from the dashboard fragments are not acted on here.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated on extra-large screens, yet the method still returns true at the
        // end.
        if(!mScreenType.equals(KaHOUtility.extraLargeScreen())) {
            getMenuInflater().inflate(R.menu.dashboard_menu, menu);
            MenuItem lessPlanLogMenuItem, notificationMenuItem, achivementMenuItem;
            lessPlanLogMenuItem = menu.findItem(R.id.lessonPlan_menu);
            // Each item has its own listener returning true, which marks the click as handled so
            // onOptionsItemSelected is not called for it.
            lessPlanLogMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openLPActivity();
                    return true;
                }
            });
            achivementMenuItem = menu.findItem(R.id.achievement_menu);
            achivementMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openAchievementActivity();
                    return true;
                }
            });
            notificationMenuItem = menu.findItem(R.id.notification_menu);
            notificationMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openNotificationActivity();
                    return true;
                }
            });
        }
        return true;
    }

    /**
     * Started without a request code, so these three screens send no result back to
     * onActivityResult here.
     */
    private void openLPActivity(){
        Intent intent = new Intent(KaHOHeadDashboardActivity.this, KaHOLessonPlanLogActivity.class);
        startActivity(intent);
    }

    private void openAchievementActivity(){
        Intent intent = new Intent(KaHOHeadDashboardActivity.this, KaHOAchievementActivity.class);
        startActivity(intent);
    }

    private void openNotificationActivity(){
        Intent intent = new Intent(KaHOHeadDashboardActivity.this, KaHONotificationListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // setActivityTag is called for every returned result, before the code is checked.
            super.setActivityTag();
            // Only 100 triggers a reload; 100 is also the code KaHOFreePeriodActivity sends on
            // "Success".
            if (resultCode == 100) {
                KaHOTeacherTimeTableFragment timeTableFragment = (KaHOTeacherTimeTableFragment) mFragmentManager.findFragmentByTag("timetableTag");
                // If no fragment carries the tag, the lookup yields null, the call throws, and the
                // catch shows the internal-error snackbar.
                timeTableFragment.getDailyTaskList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(KaHOHeadDashboardActivity.this, R.string.internal_error);
        }
    }
}
