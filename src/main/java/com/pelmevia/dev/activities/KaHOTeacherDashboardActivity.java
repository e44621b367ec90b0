/*
 * Teacher dashboard that combines three fragments, a points graph, the timetable and the teacher's
 * class, under the shared navigation drawer. Options menu items open the lesson plan log, the
 * notification list and the achievement screens. onActivityResult first calls setActivityTag. When
 * the result code is 100, it finds the timetable fragment by the tag "timetableTag" and has it
 * reload its daily tasks. Failures in setup or result handling print the stack trace and show an
 * internal_error snackbar.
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

import com.pelmevia.dev.fragments.KaHOMyClassFragment;
import com.pelmevia.dev.fragments.KaHOTeacherKaHOPointsFragment;
import com.pelmevia.dev.fragments.KaHOTeacherTimeTableFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private DrawerLayout mLayout;
    /**
     * Set in onCreate and later used by onActivityResult to look up the timetable fragment by tag.
     */
    public FragmentManager mFragmentManager;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.activity_kaho_teacher_dashboard);

            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            KaHOTeacherKaHOPointsFragment graphFragment = new KaHOTeacherKaHOPointsFragment();
            Bundle bundle = new Bundle();
            // The argument bundle has to be attached before the fragment is added, because
            // setArguments is not allowed once the fragment is attached.
            bundle.putString("From","Dashboard");
            graphFragment.setArguments(bundle);
            KaHOTeacherTimeTableFragment timeTableFragment = new KaHOTeacherTimeTableFragment();
            KaHOMyClassFragment myClassFragment = new KaHOMyClassFragment();

            mFragmentManager = getSupportFragmentManager();
            // All three fragments are added in one transaction, and only on a fresh start. On
            // recreation the manager restores them under the same tags, and onActivityResult
            // relies on that.
            if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.graphFragment, graphFragment, "graphTag");
            fragmentTransaction.add(R.id.timetableFragment, timeTableFragment, "timetableTag");
            fragmentTransaction.add(R.id.myClassFragment, myClassFragment, "myClassTag");

            fragmentTransaction.commit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reports the failure to the user rather than leaving a partly built dashboard with no
            // explanation.
            KaHOUtility.showSnackBar(this,R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Each of the three menu items gets its own listener. Returning true marks the click as
        // consumed, so these items never reach onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        MenuItem lessonItem = menu.findItem(R.id.lessonPlan_menu);
        lessonItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openLPActivity();
                return true;
            }
        });

        MenuItem notificationItem = menu.findItem(R.id.notification_menu);
        notificationItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openNotificationActivity();
                return true;
            }
        });

        MenuItem achievementItem = menu.findItem(R.id.achievement_menu);
        achievementItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openAchievementActivity();
                return true;
            }
        });

        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Started with startActivity and not startActivityForResult, so these three screens never
     * report back through onActivityResult.
     */
    private void openLPActivity(){
        Intent intent = new Intent(this,KaHOLessonPlanLogActivity.class);
        startActivity(intent);
    }

    private void openAchievementActivity(){
        Intent intent = new Intent(this,KaHOAchievementActivity.class);
        startActivity(intent);
    }

    private void openNotificationActivity(){
        Intent intent = new Intent(this,KaHONotificationListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try
        {
            // Runs for every result, whatever its code, before the reload check.
            super.setActivityTag();
            // Only the custom code 100 triggers a reload. RESULT_OK (-1) and RESULT_CANCELED (0)
            // pass through untouched.
            if(resultCode == 100)
            {
                // If no fragment carries "timetableTag", the cast gives null. The call below then
                // throws, and the catch shows the internal_error snackbar.
                KaHOTeacherTimeTableFragment timeTableFragment = (KaHOTeacherTimeTableFragment) mFragmentManager.findFragmentByTag("timetableTag");
                timeTableFragment.getDailyTaskList();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            KaHOUtility.showSnackBar(this,R.string.internal_error);
        }
    }

}
