/*
 * Seeds the test backend's store with a day's teacher attendance, student attendance, midday meals
 * and an event, then signs in as the district manager or a trust and checks the dashboard's counts
 * and the screens its charts open. Each test seeds its data before signing in, so the dashboard's
 * first load can already see it. Charts are tapped through tapChart at fractions of their size,
 * and the intent the tap starts is then opened as the expected activity. Staff totals are computed
 * from the store's users rather than fixed, so they follow whatever users the store holds.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.pelmevia.dev.activities.KaHODBFacilityDetailActivity;
import com.pelmevia.dev.activities.KaHODBMDMDetailActivity;
import com.pelmevia.dev.activities.KaHODMBlockWiseGraphActivity;
import com.pelmevia.dev.activities.KaHODMBlockWiseListActivity;
import com.pelmevia.dev.activities.KaHOFacilityDetailBySchoolActivity;
import com.pelmevia.dev.activities.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

/** The district manager's dashboard for a day and its drill-downs. */
public class DistrictTestDashboardTest extends DistrictTestBase {

    /** How many teachers and principals the school has. */
    private int staff(String school) throws Exception {
        // Sums two where queries, one per user type, so users of any other type are not counted; a
        // school with no such users gives 0.
        return backend.store.where("users", "School_Code", school, "User_Type", "TEACH").size()
                + backend.store.where("users", "School_Code", school, "User_Type", "PRINCIPAL").size();
    }

    /** The day's attendance, midday meals and an event, as two schools of North Block sent them. */
    private void schoolsReport(String day) throws Exception {
        // Each pair is a teacher code and the value stored as Is_Absent for that teacher on the
        // given day.
        String[][] teachers = {{"T001", "0"}, {"T002", "1"}, {"P001", "0"}};
        for (String[] t : teachers) {
            backend.store.insert("teacherAttendance", null, new JSONObject().put("Teacher_Code", t[0]).put("Attendance_Date", day).put("Is_Absent", t[1]));
        }
        // A single student attendance record for one period of one section, on the same day.
        backend.store.insert("attendance", null, new JSONObject().put("Attendance_ID", "9").put("Section_AY_Code", "SAY601").put("Attendance_Date", day)
                .put("PeriodNum", "1").put("Student_Code", "S004").put("Is_Present", "1"));
        // One school served meals, with 41 served; the other did not and gives a reason and a
        // remark, so the meal detail screen has one school on each of its tabs.
        backend.store.insert("mdm", null, new JSONObject().put("School_Code", "SCH01").put("MDM_Date", day).put("Is_Served", "1")
                .put("Number_Served", "41").put("Updated_By", "T001"));
        backend.store.insert("mdm", null, new JSONObject().put("School_Code", "SCH02").put("MDM_Date", day).put("Is_Served", "0")
                .put("Number_Served", "0").put("Reason_ID", "2").put("Reason", "Holiday").put("Remarks", "Local festival"));
        // The start time is the day plus a clock time, so its date part matches the day the
        // dashboard is filtered to.
        backend.store.insert("events", null, new JSONObject().put("Created_By", "P001").put("Start_Date_Time", day + " 09:00:00")
                .put("Event_Short_Description", "Science fair"));
    }

    /**
     * Data is seeded for yesterday, so the unfiltered dashboard shows no teachers updated, and the
     * day's figures appear only after the date filter moves the dashboard back a day.
     */
    @Test public void districtManagerReadsTheDashboardForADay() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls over month and year, e.g. the first of a month becomes the last day
        // of the month before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Same dd/MM/yyyy pattern as today() in the base, so this string matches the date the
        // screen prints after filtering.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(yesterday.getTime());
        schoolsReport(day);
        FragmentActivity dm = (FragmentActivity) signIn("anil@district.example", "anil123");
        assertSees(dm, "No Of Schools: 2");       // North Block's schools
        // The summary fills in after the activity is shown, so this polls with waitFor before
        // reading the other figures.
        waitFor(() -> text(dm, R.id.txtSummerySchools).equals("2"));
        // Expected total is the staff of both schools, read from the store.
        assertEquals(String.valueOf(staff("SCH01") + staff("SCH02")), text(dm, R.id.txtSummeryTeachers));
        assertEquals("0", text(dm, R.id.txtTeachersUpdated)); // nothing sent today

        filterByDate(dm, yesterday);
        assertSees(dm, day);
        assertSees(dm, "Science fair");
        // Both schools sent a meal record for the day, one served and one not, and the screen is
        // expected to count both as updated.
        waitFor(() -> text(dm, R.id.txtMdmUpdated).equals("2"));
        assertEquals("1", text(dm, R.id.txtTeachersUpdated));
        assertEquals("1", text(dm, R.id.txtTeachersNotUpdated));
        assertEquals("0", text(dm, R.id.txtMdmNotUpdated));
    }

    /**
     * A tap in the lower part of the chart's left quarter opens the block-wise school list with
     * the teachers item selected in its bottom navigation.
     */
    @Test public void aBlockOfficerSeesTheBlocksSchoolsBehindTheAttendanceBar() throws Exception {
        schoolsReport(today());
        Activity dm = signIn("anil@district.example", "anil123");
        tapChart(dm.findViewById(R.id.teachersBarChart), 0.25f, 0.9f);
        Activity schools = open(KaHODMBlockWiseListActivity.class, nextStarted(dm));
        assertSees(schools, "Hill View School");
        assertEquals(R.id.teachers, ((BottomNavigationView) schools.findViewById(R.id.navigation)).getSelectedItemId());
        RecyclerView list = schools.findViewById(R.id.list);
        assertEquals("Green Valley School", text(row(list, 0), R.id.txtSchoolName));
        // The first row's total is derived from the store, so it tracks the seeded users of that
        // school.
        assertEquals(String.valueOf(staff("SCH01")), text(row(list, 0), R.id.txtTotal));
        assertEquals("1", text(row(list, 0), R.id.txtAbsent));
    }

    /**
     * A trust user's students chart opens a per-block graph list; tapping the first block's bar
     * then narrows the school list to that block, so a school of the other block must not appear.
     */
    @Test public void aTrustSeesEachBlockAndThenItsSchools() throws Exception {
        schoolsReport(today());
        Activity trust = signIn("kiran@trust.example", "kiran123");
        tapChart(trust.findViewById(R.id.studentsBarChart), 0.25f, 0.9f);
        Activity blocks = open(KaHODMBlockWiseGraphActivity.class, nextStarted(trust));
        assertEquals(R.id.students, ((BottomNavigationView) blocks.findViewById(R.id.navigation)).getSelectedItemId());
        RecyclerView list = blocks.findViewById(R.id.list);
        // row() scrolls to each position before reading it, so rows can be checked in any order.
        assertEquals("South Block", text(row(list, 1), R.id.txtTitle));
        assertEquals("North Block", text(row(list, 0), R.id.txtTitle));
        tapChart(row(list, 0).findViewById(R.id.barChart), 0.25f, 0.9f);
        Activity schools = open(KaHODMBlockWiseListActivity.class, nextStarted(blocks));
        assertSees(schools, "Green Valley School");
        assertFalse(texts(schools).contains("River Side School"));
    }

    @Test public void theFacilityBarListsTheSchoolsWithAndWithoutIt() throws Exception {
        Activity dm = signIn("anil@district.example", "anil123");
        // 1.5 / 5 = 0.3 of the height is the middle of the second of five equal bands down the
        // chart.
        tapChart(dm.findViewById(R.id.facilityChart), 0.5f, 1.5f / 5); // Toilets, the second of five facilities
        FragmentActivity tabs = open(KaHODBFacilityDetailActivity.class, nextStarted(dm));
        assertSees(tabs, "Hill View School");               // has toilets
        assertFalse(texts(tabs).contains("Green Valley School")); // under repair
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Tab index 1 is the second tab, which lists the schools the first tab left out.
        tabLayout.getTabAt(1).select();
        assertSees(tabs, "Green Valley School");
    }

    @Test public void theMealChartListsTheSchoolsServedAndNotServed() throws Exception {
        schoolsReport(today());
        Activity dm = signIn("anil@district.example", "anil123");
        // Opens the meal detail with the served schools first; the unserved school's remark shows
        // only on the second tab.
        tapChart(dm.findViewById(R.id.mdmChart), 0.25f, 0.9f);
        FragmentActivity tabs = open(KaHODBMDMDetailActivity.class, nextStarted(dm));
        assertSees(tabs, "Green Valley School");
        assertSees(tabs, "41");
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        tabLayout.getTabAt(1).select();
        assertSees(tabs, "Local festival");
    }

    @Test public void districtFacilityDetailBySchool() throws Exception {
        // Row 1 of the facilities list opens that school's facility detail, and row 4 of the
        // detail is the fifth facility, whose remark is checked.
        Activity detail = fromDrawer(signIn("anil@district.example", "anil123"), "Facilities");
        RecyclerView list = detail.findViewById(R.id.list);
        assertSees(detail, "28/11/2026"); // Hill View's last update
        tapRow(list, 1);
        Activity school = open(KaHOFacilityDetailBySchoolActivity.class, nextStarted(detail));
        assertSees(school, "Toilets");
        RecyclerView facilities = school.findViewById(R.id.list);
        assertEquals("Promised by March", text(row(facilities, 4), R.id.txtRemarks));
    }
}
