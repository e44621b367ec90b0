/*
 * Hosts a dashboard built from twelve child fragments, each added into its own container through
 * the child fragment manager, and adds a three-item options menu that opens other activities.
 * onCreate turns the options menu on so that onCreateOptionsMenu is called. That method wires each
 * menu item to a helper that starts an activity with an explicit intent built from mContext. On a
 * later onCreateView, finding the timetable child means the whole set is already attached, so no
 * second transaction is made.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelmevia.dev.activities.KaHOAchievementActivity;
import com.pelmevia.dev.activities.KaHOLessonPlanLogActivity;
import com.pelmevia.dev.activities.KaHONotificationListActivity;
import com.pelmevia.dev.activities.R;

public class KaHODBWhatAmIDoingTodayFragment extends KaHOFragment  {

    /**
     * Set to getChildFragmentManager() in onCreateView, so the children follow this fragment's
     * lifecycle rather than the activity's.
     */
    public  FragmentManager mFragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_db_what_am_i_doing_today, container, false);

        try {
            KaHOTeacherTimeTableFragment timeTableFragment  = new KaHOTeacherTimeTableFragment();
            KaHODashboardLogBookFragment logBookFragment    = new KaHODashboardLogBookFragment();
            KaHODashboardRosterDutyFragment rosterDutyFragment = new KaHODashboardRosterDutyFragment();
            KaHODashboardHomeworkFragment hwFragment        = new KaHODashboardHomeworkFragment();
            KaHODashboardLessonPlanApprovalsFragment lpApprovalFragment        = new KaHODashboardLessonPlanApprovalsFragment();
            KaHODashboardTeacherObservationFragment teacherObservationFragment        = new KaHODashboardTeacherObservationFragment();
            KaHODashboardTaskCountFragment taskFragment      = new KaHODashboardTaskCountFragment();
            KaHODashboardMailFragment mailFragment            = new KaHODashboardMailFragment();
            KaHODashboardTaskFollowUpCountFragment taskFollowUpCountFragment = new KaHODashboardTaskFollowUpCountFragment();
            KaHODashboardMeetingListFragment meetingListFragment    = new KaHODashboardMeetingListFragment();
            KaHODashboardConcernCountFragment concernCountFragment    = new KaHODashboardConcernCountFragment();
            KaHODashboardAnnouncementFragment announcementFragment          = new KaHODashboardAnnouncementFragment();

            mFragmentManager    =  getChildFragmentManager();
            // Children already held by the child fragment manager are reused rather than added again.
            if (mFragmentManager.findFragmentByTag("timetableTag") != null) return view;
            // All adds go into one transaction, so the children are attached together when it
            // runs.
            FragmentTransaction mFragmentTransaction    =  mFragmentManager.beginTransaction();

            // Each child goes into the container view with the given id in this fragment's layout,
            // and its tag lets findFragmentByTag find it later; "timetableTag" is the one the
            // early return checks.
            mFragmentTransaction.add(R.id.timetableFragment, timeTableFragment, "timetableTag");
            mFragmentTransaction.add(R.id.logBookFragment, logBookFragment, "logBookTag");
            mFragmentTransaction.add(R.id.rosterDutyFragment, rosterDutyFragment, "rosterDutyTag");
            mFragmentTransaction.add(R.id.homeworkFragment, hwFragment, "hwTag");
            mFragmentTransaction.add(R.id.lpApprovalFragment, lpApprovalFragment, "hwTag");
            mFragmentTransaction.add(R.id.teacherObservationFragment, teacherObservationFragment, "teacherObsTag");
            mFragmentTransaction.add(R.id.taskFragment, taskFragment, "taskCountTag");
            mFragmentTransaction.add(R.id.taskFollowUpCountFragment, taskFollowUpCountFragment, "taskFollowUpCountTag");
            mFragmentTransaction.add(R.id.mailFragment, mailFragment, "mailTag");
            mFragmentTransaction.add(R.id.meetingListFragment, meetingListFragment, "meetingTag");
            mFragmentTransaction.add(R.id.concernCountFragment, concernCountFragment, "concernTag");
            mFragmentTransaction.add(R.id.announcementFragment, announcementFragment, "announcementTag");

            // commit schedules the transaction rather than running it at once, so the children are
            // not yet attached when onCreateView returns.
            mFragmentTransaction.commit();

        } catch (Exception e) {
            // Any failure is printed and the inflated layout is still returned; if commit was not
            // reached, no child is attached.
            e.printStackTrace();
        }

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // findItem returns null for an id that is not in dashboard_menu, and setting a listener on
        // null would throw, so these ids must match the menu resource.
        menu.findItem(R.id.lessonPlan_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Returning true marks the click as handled, so it is not also passed on to
                // onOptionsItemSelected.
                openLPActivity();
                return true;
            }
        });

        menu.findItem(R.id.notification_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                openNotificationActivity();
                return true;
            }
        });

        menu.findItem(R.id.achievement_menu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                openAchievementActivity();
                return true;
            }
        });

    }

    /**
     * Each of these helpers starts its target activity on top of the current one, using mContext
     * as the intent's context.
     */
    private void openLPActivity() {
        Intent i = new Intent(mContext, KaHOLessonPlanLogActivity.class);
        startActivity(i);
    }

    private void openAchievementActivity() {
        Intent i = new Intent(mContext, KaHOAchievementActivity.class);
        startActivity(i);
    }

    private void openNotificationActivity() {
        Intent i = new Intent(mContext, KaHONotificationListActivity.class);
        startActivity(i);
    }
}
