/*
 * Opens a school session through session(row) in the base and walks the district manager through
 * that session's drawer screens: the school's performance pies down to students, teacher analysis
 * by month, the school menu and the way back out. Data a screen needs beyond the seeded store is
 * inserted into the backend's store before the session is opened. A teacher's engagements screen
 * and the school list's search are also checked here. Chart labels are read with labels(), which
 * waits until the chart has data.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOMiddayMealListActivity;
import com.pelmevia.dev.activities.KaHOSchoolDoingClassWiseDetailActivity;
import com.pelmevia.dev.activities.KaHOSchoolDoingTeacherWiseDetailActivity;
import com.pelmevia.dev.activities.KaHOSchoolMenuDashboardActivity;
import com.pelmevia.dev.activities.KaHOTeacherEngagementDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOSchoolDoingTeacherWiseGraph;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The school session and what a district manager does in it; the teachers' engagements. */
public class DistrictTestSessionTest extends DistrictTestBase {

    /**
     * Row 0 of the school list is the school named on the dashboard; in a session the Facilities
     * entry shows that school's answers without a visible submit button, and Go Back clears the
     * session flag.
     */
    @Test public void districtManagerOpensASchoolSessionAndGoesBack() throws Exception {
        Activity dashboard = session(0);
        assertSees(dashboard, "Green Valley School - Dashboard");

        Activity facilities = fromDrawer(dashboard, "Facilities"); // the school's answers, read only
        assertSees(facilities, "Under repair");
        assertNotEquals(View.VISIBLE, facilities.findViewById(R.id.btnSubmit).getVisibility());

        fromDrawer(dashboard, "Go Back");
        assertFalse(KaHOAppController.mIsSchoolSessionSet);
    }

    /**
     * Class-wise drill-down: the first pie's first slice opens the detail, whose section pie fills
     * the subject bars, whose first bar fills the student chart, so the taps must come in this
     * order.
     */
    @Test public void schoolDoingClassWiseDownToTheStudents() throws Exception {
        Activity doing = fromDrawer(session(0), "School Doing");
        RecyclerView pies = doing.findViewById(R.id.graphList);
        View classSix = row(pies, 0).findViewById(R.id.pieChart);
        assertEquals(List.of("A", "B", "D"), labels(classSix)); // the half-yearly, conducted last
        tapFirstSlice(classSix);
        Activity detail = open(KaHOSchoolDoingClassWiseDetailActivity.class, nextStarted(doing));
        assertSees(detail, "Grade A analysis in class 6");
        tapFirstSlice(detail.findViewById(R.id.peiChart));        // section A
        View subjects = detail.findViewById(R.id.barChart1);
        assertEquals(List.of("Mathematics", "English"), labels(subjects));
        // A quarter of the width lands on the first of the two bars.
        tapChart(subjects, 0.25f, 0.9f);                          // Mathematics
        assertEquals(List.of("Isha Nair"), labels(detail.findViewById(R.id.barChart2)));
    }

    /**
     * The second tab is the teacher-wise view; the filter dialog's assessment spinner loads after
     * the dialog opens, so the test waits for more than one entry before searching it by text.
     */
    @Test public void schoolDoingTeacherWiseForAnotherAssessment() throws Exception {
        Activity doing = fromDrawer(session(0), "School Doing");
        ((TabLayout) doing.findViewById(R.id.tabs)).getTabAt(1).select();
        assertSees(doing, "Ravi Kumar - English");
        shadowOf(doing).clickMenuItem(R.id.filter_menu);
        Dialog filter = latestDialog();
        Spinner assessments = filter.findViewById(R.id.assessmentSpinner);
        waitFor(() -> assessments.getAdapter() != null && assessments.getAdapter().getCount() > 1);
        // Scans every entry and selects the one whose text matches; if none does, the selection
        // stays as loaded.
        for (int i = 0; i < assessments.getAdapter().getCount(); i++) {
            if (String.valueOf(assessments.getAdapter().getItem(i)).equals("Unit test 3")) assessments.setSelection(i);
        }
        // Idling the main looper lets the spinner's selection take effect before Apply is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.btnSubmit).performClick();
        // The graph list is inside a fragment that may be nested, so fragmentView searches every
        // fragment manager breadth-first.
        RecyclerView pies = fragmentView((FragmentActivity) doing,
                KaHOSchoolDoingTeacherWiseGraph.class).findViewById(R.id.graphList);
        // After filtering, a single subject pie remains for the chosen assessment.
        waitFor(() -> pies.getAdapter().getItemCount() == 1);
        View mathematics = row(pies, 0).findViewById(R.id.pieChart);
        assertEquals(List.of("A", "C"), labels(mathematics));
        tapRow(pies, 0);
        Activity detail = open(KaHOSchoolDoingTeacherWiseDetailActivity.class, nextStarted(doing));
        assertSees(detail, "Grade A analysis in subject Mathematics in all classes");
        View classes = detail.findViewById(R.id.peiChart);
        assertEquals(List.of("6"), labels(classes));
        tapFirstSlice(classes);
        assertEquals(List.of("A"), labels(detail.findViewById(R.id.barChart1)));          // section 6-A
        // Half the width is the centre of the chart, where its only bar is.
        tapChart(detail.findViewById(R.id.barChart1), 0.5f, 0.9f);
        assertEquals(List.of("Rohan Das"), labels(detail.findViewById(R.id.barChart2)));  // 81 in the unit test
    }

    /**
     * Calendar.MONTH is zero-based, so one is added: January gives 0 + 1, stored as "1".
     */
    @Test public void teacherAnalysisByMonth() throws Exception {
        String month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
        // Each triple is a teacher code, an area name and points; the first teacher's 10 and 5 add
        // up to the total of 15 checked below.
        String[][] points = {{"T001", "Execution", "10"}, {"T001", "Planning", "5"}, {"T002", "Execution", "7"}};
        for (String[] p : points) {
            backend.store.insert("kahoPoints", null, new JSONObject().put("Teacher_Code", p[0]).put("Month_Number", month)
                    .put("KaHO_Name", p[1]).put("Points", p[2]));
        }
        Activity analysis = fromDrawer(session(0), "Teacher Analysis");
        View chart = analysis.findViewById(R.id.pChart);
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), labels(chart));
        tapChart(chart, 0.5f, 0.25f); // Asha
        // The figures change only after the tap is handled, so the test waits for the planning
        // points before reading the others.
        waitFor(() -> text(analysis, R.id.planpoints).equals("5"));
        assertEquals("10", text(analysis, R.id.implementpoints));
        assertEquals("15", text(analysis, R.id.totalPoints));
    }

    @Test public void theSchoolMenuOpensTheSchoolsScreens() throws Exception {
        // Each tile of the school menu starts one screen, checked by the started intent's class
        // name; the meal list opened inside the session has its add button hidden.
        Activity menu = fromDrawer(session(1), "School Menu"); // Hill View School
        menu.findViewById(R.id.dashboardLayout).performClick();
        assertEquals(KaHOSchoolMenuDashboardActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.mdmLayout).performClick();
        Intent meals = nextStarted(menu);
        assertEquals(KaHOMiddayMealListActivity.class.getName(), meals.getComponent().getClassName());
        Activity log = open(KaHOMiddayMealListActivity.class, meals);
        assertSees(log, "30"); // Hill View's meal of 15/12/2026
        assertNotEquals(View.VISIBLE, log.findViewById(R.id.addMdm).getVisibility());
    }

    @Test public void teacherSeesHowParentsTookTheirEngagements() throws Exception {
        // A teacher, not a manager, opens the engagements list; its first row opens that
        // engagement's detail with a parent's answer.
        Activity engagements = fromDrawer(signIn("asha@school.example", "asha123"), "Engagements");
        assertSees(engagements, "Plant a seed and watch it grow");
        assertSees(engagements, "1/2"); // taken of pushed
        tapRow(engagements.findViewById(R.id.List), 0);
        Activity detail = open(KaHOTeacherEngagementDetailActivity.class, nextStarted(engagements));
        assertSees(detail, "We planted beans");
    }

    /**
     * The search narrows the two schools to one by a lowercase part of its name. The school is
     * then moved to another block in the store before the tap, and opening it must be refused: no
     * activity starts and no session flag is set.
     */
    @Test public void theSchoolListSearchesAndASchoolOutsideTheBlockStaysClosed() throws Exception {
        FragmentActivity list = (FragmentActivity) fromDrawer(signIn("anil@district.example", "anil123"), "Schools");
        RecyclerView schools = list.findViewById(R.id.list);
        waitFor(() -> schools.getAdapter().getItemCount() == 2);
        shadowOf(list).clickMenuItem(R.id.filter_menu);
        Dialog search = latestDialog();
        ((EditText) search.findViewById(R.id.search)).setText("hill");
        search.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> schools.getAdapter().getItemCount() == 1);
        assertSees(list, "Hill View School");

        backend.store.first("school", "School_Code", "SCH02").put("Block_ID", "B02"); // moved to another block meanwhile
        tapRow(schools, 0);
        settled(); // the refusal is in: nothing opens
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(KaHOAppController.mIsSchoolSessionSet);
    }

    @Test public void teacherAnalysisIsOfferedOnlyWithTeachersUnderTheUser() throws Exception {
        // The manager's flag is changed in the store before the session opens, so the session
        // drawer is built without Teacher Analysis while School Doing stays.
        backend.store.first("users", "User_Code", "M001").put("Has_Teachers_Under_Me", "0");
        List<String> menu = drawerTitles(session(0));
        assertTrue(menu.contains("School Doing"));
        assertFalse(menu.contains("Teacher Analysis"));
    }
}
