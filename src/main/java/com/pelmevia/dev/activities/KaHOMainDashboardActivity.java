/*
 * Main dashboard that places eleven widget fragments, each into its own container of the dashboard
 * layout, under the shared navigation drawer. The widgets are: timetable, log book, roster duty,
 * homework, lesson plan approvals, teacher observation, task count, task follow-up count, mail,
 * meetings and concern count. All eleven adds go into one transaction, which is committed only on
 * a fresh start; after recreation the fragment manager restores them. Setup errors are printed and
 * reported with the internal_error message, and fragment item clicks are not handled.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHODashboardConcernCountFragment;
import com.pelmevia.dev.fragments.KaHODashboardHomeworkFragment;
import com.pelmevia.dev.fragments.KaHODashboardLessonPlanApprovalsFragment;
import com.pelmevia.dev.fragments.KaHODashboardLogBookFragment;
import com.pelmevia.dev.fragments.KaHODashboardMailFragment;
import com.pelmevia.dev.fragments.KaHODashboardMeetingListFragment;
import com.pelmevia.dev.fragments.KaHODashboardRosterDutyFragment;
import com.pelmevia.dev.fragments.KaHODashboardTaskCountFragment;
import com.pelmevia.dev.fragments.KaHODashboardTaskFollowUpCountFragment;
import com.pelmevia.dev.fragments.KaHODashboardTeacherObservationFragment;
import com.pelmevia.dev.fragments.KaHOTeacherTimeTableFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMainDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {


    /**
     * Public, so other code can reach this activity's support fragment manager; it is set in
     * onCreate.
     */
    public FragmentManager mFragmentManager;
    private DrawerLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_main_dashboard);
            mLayout = findViewById(R.id.drawerLayout);
            // The drawer is set up before any fragment is created, with navigationID defaulting to
            // 0 when the extra is absent.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            // All eleven fragments are built on every onCreate, but they are used only when the
            // transaction below runs.
            KaHOTeacherTimeTableFragment timetableFragment = new KaHOTeacherTimeTableFragment();
            KaHODashboardLogBookFragment logBookFragment = new KaHODashboardLogBookFragment();
            KaHODashboardRosterDutyFragment rosterDutyFragment = new KaHODashboardRosterDutyFragment();
            KaHODashboardHomeworkFragment hwFragment = new KaHODashboardHomeworkFragment();
            KaHODashboardLessonPlanApprovalsFragment lpApprovalFragment = new KaHODashboardLessonPlanApprovalsFragment();
            KaHODashboardTeacherObservationFragment teacherObservationFragment = new KaHODashboardTeacherObservationFragment();
            KaHODashboardTaskCountFragment taskFragment = new KaHODashboardTaskCountFragment();
            KaHODashboardMailFragment mailFragment = new KaHODashboardMailFragment();
            KaHODashboardTaskFollowUpCountFragment taskFollowUpCountFragment = new KaHODashboardTaskFollowUpCountFragment();
            KaHODashboardMeetingListFragment meetingListFragment = new KaHODashboardMeetingListFragment();
            KaHODashboardConcernCountFragment concernCountFragment = new KaHODashboardConcernCountFragment();

            this.mFragmentManager = getSupportFragmentManager();
            // Checking savedInstanceState stops a rotation from adding a second set of widgets on
            // top of the restored ones.
            if (savedInstanceState == null) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // Each container ID fixes where the widget appears in the layout, and the tag
                // string is the name the fragment can later be found by through the fragment
                // manager.
                transaction.add(R.id.timetableFragment, timetableFragment, "timetableTag");
                transaction.add(R.id.logBookFragment, logBookFragment, "logBookTag");
                transaction.add(R.id.rosterDutyFragment, rosterDutyFragment, "rosterDutyTag");
                transaction.add(R.id.homeworkFragment, hwFragment, "hwTag");
                transaction.add(R.id.lpApprovalFragment, lpApprovalFragment, "hwTag");
                transaction.add(R.id.teacherObservationFragment, teacherObservationFragment, "teacherObsTag");
                transaction.add(R.id.taskFragment, taskFragment, "taskCountTag");
                transaction.add(R.id.taskFollowUpCountFragment, taskFollowUpCountFragment, "taskFollowUpCountTag");
                transaction.add(R.id.mailFragment, mailFragment, "mailTag");
                transaction.add(R.id.meetingListFragment, meetingListFragment, "meetingTag");
                transaction.add(R.id.concernCountFragment, concernCountFragment, "concernTag");
                // A single commit applies all eleven adds as one batch.
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing view or a cast error in the drawer setup, ends up
            // here and shows internal_error without closing the screen.
            KaHOUtility.showSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String data) {
    }
}
