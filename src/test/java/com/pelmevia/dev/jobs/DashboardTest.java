/*
 * Tests the teacher's and principal's dashboards, their cards and the screens they open. Helpers
 * seed store rows, walk the drawer's Dashboard group, tap toolbar menu items, find nested
 * fragments by tag, and send touches to charts. Seeded dates are computed from today in the app's
 * dd/MM/yyyy form, so the tests hold on any run date. Each test seeds rows, signs in and waits for
 * the asynchronous loads. It then checks texts, colours, started intents and their extras.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevia.dev.activities.*;
import com.pelmevia.dev.models.SpinnerModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's and principal's dashboards, their cards and the screens they open. */
public class DashboardTest extends AppTest {

    /** The date the given number of days from today, as the app writes it. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years; for example, day(-3) on 1 March 2026 gives
        // 26/02/2026.
        c.add(Calendar.DATE, offset);
        // The format must match the stored strings exactly, since rows are matched by text.
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    /** A row the other screens would have stored, put straight into the stand-in. */
    void put(String table, String... fieldValues) throws Exception {
        JSONObject row = new JSONObject();
        // Reads arguments as field, value pairs; with an odd count, the last one is dropped, so
        // five arguments give two fields.
        for (int i = 0; i + 1 < fieldValues.length; i += 2) row.put(fieldValues[i], fieldValues[i + 1]);
        backend.store.insert(table, null, row);
    }

    /** The entries under the drawer's Dashboard group. */
    static List<String> dashboardEntries(Activity home) throws Exception {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        List<String> names = new ArrayList<>();
        // Group 0 of the drawer menu is Dashboard; each child is a JSONObject with its label under
        // ChildName.
        for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(0); c++) {
            names.add(((JSONObject) menu.getExpandableListAdapter().getChild(0, c)).getString("ChildName"));
        }
        return names;
    }

    /** Taps an entry under the drawer's Dashboard group and opens the screen it starts. */
    static Activity openDashboard(Activity home, String entry) throws Exception {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        // The group is expanded first, because children of a collapsed group have no flat list
        // position.
        menu.expandGroup(0);
        int c = dashboardEntries(home).indexOf(entry);
        assertTrue(entry, c >= 0);
        // Packs group 0 and the child index, then converts that to the flat position the list view
        // clicks; the view is null and the id 0.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)), 0);
        return openNext(home);
    }

    /** Taps the toolbar's menu item, as the dashboards' menu listeners expect. */
    static void tapMenu(Activity a, int id) {
        // Menu items exist only once the toolbar menu is inflated; performIdentifierAction runs
        // the toolbar's item listener.
        waitFor(() -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** A child fragment of the dashboard slider (tab) or of the activity, by tag. */
    static View fragmentView(Activity a, String... tags) {
        Fragment[] f = new Fragment[1];
        waitFor(() -> {
            // The first tag is looked up in the activity's fragment manager, and each later tag in
            // the previous fragment's child manager.
            f[0] = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tags[0]);
            for (int i = 1; i < tags.length && f[0] != null; i++) f[0] = f[0].getChildFragmentManager().findFragmentByTag(tags[i]);
            // Done only when the innermost fragment exists and has created its view.
            return f[0] != null && f[0].getView() != null;
        });
        return f[0].getView();
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart, which the chart treats as a short tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** Taps the bar chart's slot (one slot a month), in the middle of its content area. */
    static void tapBar(View chart, int slot, int slots) {
        // An 8 dp margin in pixels; for example, density 2.0 gives 16 px.
        float m = 8 * chart.getResources().getDisplayMetrics().density;
        // The content width between the left and right padding plus margin.
        float left = chart.getPaddingLeft() + m, width = chart.getWidth() - chart.getPaddingRight() - m - left;
        // The middle of the slot; for example, width 600 with 12 slots puts slot 6 at left + 6.5 *
        // 50 = left + 325, at half the height.
        tap(chart, left + (slot + 0.5f) * width / slots, chart.getHeight() / 2f);
    }

    /** The Monday of last week, as the date pickers write it. */
    static String lastMonday() {
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DATE, -7);
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2. On Wednesday the 17th, minus 7 gives
        // Wednesday the 10th, then 2 - 4 = -2 gives Monday the 8th. On Sunday the 21st, it gives
        // the 14th, then +1 gives Monday the 15th.
        monday.add(Calendar.DATE, Calendar.MONDAY - monday.get(Calendar.DAY_OF_WEEK));
        return new SimpleDateFormat("dd/MM/yyyy").format(monday.getTime());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String dialogTexts() {
        StringBuilder sb = new StringBuilder();
        // Every text of the latest dialog, one per line.
        collectAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectAll(View v, StringBuilder sb) {
        // Depth-first: a view's own text comes before its children's texts.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectAll(((ViewGroup) v).getChildAt(i), sb);
    }

    // ---- one test a job ----

    /** The points card loads the year's months; picking July shows that month's points per area and their total. */
    @Test public void pointsCardShowsTheMonthPicked() throws Exception {
        Activity dash = signIn("asha@school.example", "asha123");
        Spinner months = dash.findViewById(R.id.spnMonth);
        // The month spinner is ready when all 12 months are loaded.
        waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() == 12);
        for (int i = 0; i < 12; i++) {
            // Selects the month whose option value is "7"; the selection triggers the fetch.
            if (((SpinnerModel) months.getAdapter().getItem(i)).getOptionValue().equals("7")) months.setSelection(i);
        }
        // The total is the sum of the five parts: 15 + 10 + 7 + 4 + 3 = 39.
        waitFor(() -> text(dash, R.id.totalPoints).equals("39"));
        assertEquals("15", text(dash, R.id.implementpoints));
        assertEquals("10", text(dash, R.id.planpoints));
        assertEquals("7", text(dash, R.id.effectivepoints));
        assertEquals("4", text(dash, R.id.indivattentionpoints));
        assertEquals("3", text(dash, R.id.parentappreciationpoints));
    }

    /** A past Monday in the timetable card: a teaching period opens its period detail, done marked; a free one the free period screen. */
    @Test public void timetableCardOpensTheTappedPeriod() throws Exception {
        String date = lastMonday();
        // A teacher task for period 1 on that date is what marks the period as done.
        put("teacherTasks", "Trans_ID", "971", "Teacher_Code", "T001", "Task_Date", date, "PeriodNumber", "1",
                "Period_ID", "9", "Type", "TP", "Section_AY_Code", "SAY601");
        Activity dash = signIn("asha@school.example", "asha123");
        waitFor(() -> ((RecyclerView) dash.findViewById(R.id.timetableList)).getAdapter() != null);
        // A past Monday, set through the date field's picker; the grid then shows that day.
        pickDate(dash.findViewById(R.id.txtDate), date);
        assertShows(dash, "Monday");
        RecyclerView grid = dash.findViewById(R.id.timetableList);

        tapRow(grid, 0);
        Intent period = nextStarted(dash);
        assertEquals(KaHOPeriodDetailActivity.class.getName(), period.getComponent().getClassName());
        JSONObject sent = new JSONObject(period.getStringExtra("TimetableObject"));
        assertEquals("SAY601", sent.getString("SAY"));
        assertEquals(date, sent.getString("TaskDate"));
        assertEquals("971", sent.getString("TeacherTaskID"));
        // Done because of the seeded task; its Trans_ID is passed on as TeacherTaskID.
        assertEquals("1", period.getStringExtra("IsCompleted"));
        // The period screen must open from these extras.
        open(KaHOPeriodDetailActivity.class, period);

        tapRow(grid, 2);
        Intent free = nextStarted(dash);
        assertEquals(KaHOFreePeriodActivity.class.getName(), free.getComponent().getClassName());
        // Row 2 is a free period with no task, so it is not done.
        assertEquals("0", new JSONObject(free.getStringExtra("freePeriodObject")).getString("IsCompleted"));
        open(KaHOFreePeriodActivity.class, free);
    }

    /** The my class card lists the teacher's class; the other tab, for a principal, every class; a tap opens that class. */
    @Test public void myClassCardOpensTheClassTapped() throws Exception {
        Activity dash = signIn("asha@school.example", "asha123");
        ViewGroup buttons = dash.findViewById(R.id.classBtnLayout);
        waitFor(() -> buttons.getChildCount() > 0);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(0).performClick();
        Intent next = nextStarted(dash);
        assertEquals(KaHOMyClassActivity.class.getName(), next.getComponent().getClassName());
        // The tapped class is kept in KaHOAppController before the screen opens.
        assertEquals("SAY601", KaHOAppController.getSelectedClass().get("SectionAYCode"));
        assertEquals("1", KaHOAppController.getSelectedClass().get("IsMyClass"));
        open(KaHOMyClassActivity.class, next);

        Activity head = signIn("meera@school.example", "meera123");
        ViewGroup classes = head.findViewById(R.id.classBtnLayout);
        // The other-classes tab lists every section for the principal.
        head.findViewById(R.id.txtOtherClass).performClick();
        int sections = backend.store.table("sections").length(); // the head teaches none: all are other classes
        waitFor(() -> classes.getChildCount() == sections);
        ((ViewGroup) classes.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(KaHOMyClassActivity.class.getName(), nextStarted(head).getComponent().getClassName());
        assertEquals("SAY701", KaHOAppController.getSelectedClass().get("SectionAYCode"));
        assertEquals("0", KaHOAppController.getSelectedClass().get("IsMyClass"));
    }

    /** Drawer Dashboard > My Dashboard, menu Notifications: today's birthday in the class, the task due today and the one overdue. */
    @Test public void notificationsListToday() throws Exception {
        JSONObject aarav = backend.store.first("students", "Student_Code", "S001");
        // The first six characters of the date are "dd/MM/", so the seeded child's birthday falls
        // today.
        aarav.put("DOB", day(0).substring(0, 6) + "2014");
        put("tasks", "Ticket_ID", "901", "Title", "Submit marks", "Created_By", "P001", "Assigned_To", "T001", "End_Date", day(0), "Status", "Pending");
        put("tasks", "Ticket_ID", "902", "Title", "Sports day plan", "Created_By", "P001", "Assigned_To", "T001", "End_Date", day(-3), "Status", "Pending");
        // A completed task, even one past due, is left out.
        put("tasks", "Ticket_ID", "903", "Title", "Old report", "Created_By", "P001", "Assigned_To", "T001", "End_Date", day(-3), "Status", "Completed");
        Activity mine = openDashboard(signIn("asha@school.example", "asha123"), "My Dashboard");
        assertEquals(KaHOTeacherDashboardActivity.class, mine.getClass());
        tapMenu(mine, R.id.notification_menu);
        Intent next = nextStarted(mine);
        assertEquals(KaHONotificationListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = open(KaHONotificationListActivity.class, next);
        assertShows(list, "Aarav Verma");
        assertShows(list, "Submit marks");
        assertShows(list, "Sports day plan");
        assertFalse(texts(list).contains("Old report"));
        // The list heads today with the month's short name and the day.
        assertShows(list, new SimpleDateFormat("MMM dd").format(Calendar.getInstance().getTime()));
    }

    /** Menu Achievements: a bar a month with points; tapping July's bar shows July's points. */
    @Test public void achievementsShowTheTappedMonth() throws Exception {
        Activity mine = openDashboard(signIn("asha@school.example", "asha123"), "My Dashboard");
        tapMenu(mine, R.id.achievement_menu);
        Intent next = nextStarted(mine);
        assertEquals(KaHOAchievementActivity.class.getName(), next.getComponent().getClassName());
        Activity achievements = open(KaHOAchievementActivity.class, next);
        com.github.mikephil.charting.charts.BarChart chart = achievements.findViewById(R.id.pChart);
        // Also waits for a laid-out width, since tapBar computes positions from it.
        waitFor(() -> chart.getData() != null && chart.getWidth() > 0);
        List<String> months = chart.getData().getXVals();
        assertTrue(months.containsAll(List.of("Jun", "Jul")));
        waitFor(() -> achievements.findViewById(R.id.pointLayout).isShown()); // this month's points first, so their answer can't land after July's
        tapBar(chart, months.indexOf("Jul"), months.size());
        // The same July figures as the points card.
        waitFor(() -> text(achievements, R.id.totalPoints).equals("39"));
        assertEquals("15", text(achievements, R.id.implementpoints));
        // This screen picks months through the chart, so the month spinner is hidden.
        assertEquals(View.GONE, achievements.findViewById(R.id.spnMonth).getVisibility());
    }

    /** The head dashboard's class-wise attendance: per class, taken or not, present and absent for the period picked. */
    @Test public void classWiseAttendanceForThePeriodPicked() throws Exception {
        // Three present and one absent, all for period 2 today.
        for (String[] mark : new String[][]{{"S001", "1"}, {"S002", "1"}, {"S004", "0"}, {"S005", "1"}}) {
            put("attendance", "Section_AY_Code", "SAY601", "Attendance_Date", day(0), "PeriodNum", "2", "Student_Code", mark[0], "Is_Present", mark[1]);
        }
        Activity head = openDashboard(signIn("meera@school.example", "meera123"), "Head Dashboard");
        assertEquals(KaHOHeadDashboardActivity.class, head.getClass());
        assertShows(head, "Class 6");
        // Before a period is picked, no present column is shown.
        assertFalse(texts(head).contains("P\n"));
        Spinner periods = head.findViewById(R.id.periodSpinner);
        // Lets earlier loads finish, so their answers cannot overwrite the pick.
        settled();
        periods.setSelection(1);
        // Counts, then labels, one per line, as texts() joins them: 3 present and 1 absent.
        waitFor(() -> texts(head).contains("3\nP\n1\nA\n"));
        // A section with no marks shows NT.
        assertTrue(texts(head).contains("Sec A\nNT\nSec B\n"));
        settled();
        // Splitting with limit -1 keeps trailing parts, so the part count minus one is the number
        // of times "Class 6" appears.
        assertEquals(1, texts(head).split("Class 6", -1).length - 1); // each class once
    }

    /** My Day: each card lists the principal's today, and a tap opens its screen. */
    @Test public void myDayCardsOpenTheirScreens() throws Exception {
        // Teacher users of the school.
        int teachers = backend.store.where("users", "School_Code", "SCH01", "User_Type", "TEACH").size(); // each diary waits for the head's check
        // The principal's pending follow-ups; the seeded task adds one more.
        int followUps = backend.store.where("tasks", "Created_By", "P001", "Status", "Pending").size();
        put("rosterDuties", "Teacher_Code", "P001", "Duty", "Gate duty", "Duty_Date", day(0), "IsCompleted", "0");
        put("homework", "HW_ID", "905", "Teacher_Code", "T001", "Section_AY_Code", "SAY601", "Subject_Code", "SUB01", "Remarks", "Exercise 4", "HomeWork_Date", day(0));
        put("observations", "Observation_ID", "903", "Teacher_Code", "T002", "Observed_By", "T001", "Observer_Comment", "Lively class", "Observed_On", day(0), "Teacher_Comment", "");
        put("tasks", "Ticket_ID", "901", "Title", "Sign report cards", "Created_By", "T001", "Assigned_To", "P001", "End_Date", day(0), "Status", "Pending");
        put("tasks", "Ticket_ID", "902", "Title", "Fix the timetable", "Created_By", "P001", "Assigned_To", "T002", "End_Date", day(2), "Status", "Pending");
        put("mails", "Mail_Id", "901", "From", "T002", "To", "P001", "Sent_On", day(0) + " 08:10", "Email_Subject", "Leave", "Email_Message", "Off on Friday");
        put("meetings", "Meeting_Request_ID", "901", "Organizer", "T001", "Attendees", "P001,T002", "Subject", "PTA", "Description", "Term review",
                "Meeting_From", day(0) + " 15:00:00", "Meeting_To", day(0) + " 16:00:00");
        for (String[] c : new String[][]{{"901", "Rohan sleeps in class", "T001"}, {"902", "Neha misses homework", "T002"}}) {
            put("concerns", "Concern_ID", c[0], "Concern", c[1], "Created_By", c[2], "Created_Date", day(-5), "Is_Resolved", "0");
            put("concernShares", "Share_ID", c[0], "Concern_ID", c[0], "User_Code", "P001");
        }
        Activity myDay = openDashboard(signIn("meera@school.example", "meera123"), "My Day");
        assertEquals(KaHOMainDashboardActivity.class, myDay.getClass());
        // The expected texts include the app's double spaces.
        for (String shown : new String[]{"You have  " + teachers + "  Teachers Diary check pending", "You have  1  Roster Duty", "Gate duty",
                "You have 1 Homework updates", "Exercise 4", "Approvals waiting for Lesson Plan  1", "You have  1  Teacher Observations",
                "You have 1 task to finish today !", "Sign report cards", "You have " + (followUps + 1) + " task FollowUps !", "Fix the timetable",
                "You have 1 New Mails", "Ravi Kumar  -  Leave", "Your Meetings Today", "PTA", "You have 2 Concern Shares"}) {
            try {
                assertShows(myDay, shown);
            } catch (AssertionError e) {
                // On a miss, the whole screen text is printed to show what was there.
                fail(shown + " not in\n" + texts(myDay));
            }
        }
        tapRow(myDay.findViewById(R.id.logBookList), 0);
        Intent diary = nextStarted(myDay);
        assertEquals(KaHOTeacherDiaryActivity.class.getName(), diary.getComponent().getClassName());
        // The diary gets the selected teacher's row as JSON.
        JSONObject sent = new JSONObject(diary.getStringExtra("SelObj"));
        assertEquals("T001", sent.getString("Teacher_Code"));
        assertEquals("Asha Rao", sent.getString("Teacher_Name"));
        // Each list id paired with the screen its first row should start.
        Object[][] taps = {{R.id.teacherObsList, KaHOMyClassroomObservationListActivity.class},
                {R.id.taskCountList, KaHOTaskActivity.class}, {R.id.taskFollowUpCountList, KaHOTaskActivity.class}, {R.id.mailList, KaHOMailActivity.class},
                {R.id.meetingList, KaHOCalendarActivity.class}, {R.id.concernList, KaHOConcernActivity.class}};
        for (Object[] t : taps) {
            tapRow(myDay.findViewById((Integer) t[0]), 0);
            // nextStarted takes the intents in the order the taps made them.
            assertEquals(((Class<?>) t[1]).getName(), nextStarted(myDay).getComponent().getClassName());
        }
    }

    /** The slider's What Am I Doing Today tab adds today's announcements and the dashboard menu. */
    @Test public void whatAmIDoingTodayTabShowsAnnouncements() throws Exception {
        put("announcements", "Announcement_Id", "901", "Announcement_Subject", "Annual day on Friday", "Announced_By", "P001", "Announced_Date", day(0), "Status", "APPROVED");
        // An announcement from last week is not counted.
        put("announcements", "Announcement_Id", "902", "Announcement_Subject", "Last week's note", "Announced_By", "P001", "Announced_Date", day(-7), "Status", "APPROVED");
        Activity slider = openDashboard(signIn("meera@school.example", "meera123"), "School Dashboards");
        assertEquals(KaHODashboardSliderActivity.class, slider.getClass());
        ((BottomNavigationView) slider.findViewById(R.id.navigation)).setSelectedItemId(R.id.whatAmIDoingToday);
        assertShows(slider, "What Am I Doing Today");
        assertShows(slider, "You have 1 Announcements");
        assertShows(slider, "Annual day on Friday");
        assertFalse(texts(slider).contains("Last week's note"));
        tapRow(slider.findViewById(R.id.announcementList), 0);
        assertEquals(KaHOAnnouncementActivity.class.getName(), nextStarted(slider).getComponent().getClassName());
        tapMenu(slider, R.id.notification_menu);
        assertEquals(KaHONotificationListActivity.class.getName(), nextStarted(slider).getComponent().getClassName());
    }

    /** The teachers, academics and operations tabs: counts, lists and charts; the late comers and not-taken dialogs. */
    @Test public void teachersAcademicsAndOperationsTabs() throws Exception {
        put("homework", "HW_ID", "905", "Teacher_Code", "T001", "Section_AY_Code", "SAY601", "Subject_Code", "SUB01", "Remarks", "Exercise 4", "HomeWork_Date", day(0));
        put("inputs", "Input_ID", "901", "Type", "OBSERVATION", "Teacher_Code", "T001", "Student_Code", "S001", "Date", day(-9));
        put("inputs", "Input_ID", "902", "Type", "COMPLIMENT", "Teacher_Code", "T001", "Student_Code", "S002", "Date", day(-8));
        put("substitutes", "Substitute_Date", day(-20), "PeriodNum", "1", "Absent_Teacher_Code", "T001", "Substitute_Teacher_Code", "T002");
        // Fixed dates: with the seed's absence of 15/12/2026, Rohan has two absent days whatever today is.
        for (String date : new String[]{"14/12/2026", "15/12/2026"}) {
            put("attendance", "Section_AY_Code", "SAY601", "Attendance_Date", date, "PeriodNum", "1", "Student_Code", "S004", "Is_Present", "0");
        }
        put("teacherTasks", "Trans_ID", "908", "Teacher_Code", "T001", "Task_Date", day(0), "PeriodNumber", "1", "Type", "TP", "Section_AY_Code", "SAY601");
        // Calendar.MONTH is zero-based, so one is added for the stored month number.
        put("kahoPoints", "Teacher_Code", "T001", "Month_Number", "" + (Calendar.getInstance().get(Calendar.MONTH) + 1), "KaHO_Name", "Planning", "Points", "21");
        put("attendance", "Section_AY_Code", "SAY601", "Attendance_Date", day(0), "PeriodNum", "1", "Student_Code", "S001", "Is_Present", "1");
        put("lateComers", "Student_Code", "S005", "Attendance_Date", day(0), "Comments", "Bus was late");
        put("rosterDuties", "Teacher_Code", "T001", "Duty", "Gate duty", "Duty_Date", day(0), "IsCompleted", "0");
        put("rosterDuties", "Teacher_Code", "T002", "Duty", "Lunch duty", "Duty_Date", day(0), "IsCompleted", "1");
        Activity slider = openDashboard(signIn("meera@school.example", "meera123"), "School Dashboards");
        BottomNavigationView tabs = slider.findViewById(R.id.navigation);

        tabs.setSelectedItemId(R.id.whatMyTeachersDoing);
        // The tab's view lives in a fragment nested under the slider's fragment.
        View teachers = fragmentView(slider, "sliderTag", "teachDoingTag");
        assertShows(slider, "Ravi Kumar");
        RecyclerView rows = teachers.findViewById(R.id.list);
        View asha = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("Asha Rao", ((TextView) asha.findViewById(R.id.txtTitle)).getText().toString());
        // The seeded 21 planning points for this month.
        assertEquals("21", ((TextView) asha.findViewById(R.id.txtCnt)).getText().toString());
        // Homework and a teacher task today show those blocks; there is no MCQ block.
        assertEquals(View.VISIBLE, asha.findViewById(R.id.layoutHW).getVisibility());
        assertEquals(View.VISIBLE, asha.findViewById(R.id.layoutPeriodUpdate).getVisibility());
        assertEquals(View.GONE, asha.findViewById(R.id.layoutMCQ).getVisibility());

        tabs.setSelectedItemId(R.id.academics);
        assertShows(slider, "Decimals");
        assertShows(slider, "33% children observation done");
        View academics = fragmentView(slider, "sliderTag", "academicTag");
        com.github.mikephil.charting.charts.BarChart portion = academics.findViewById(R.id.portionGraph);
        waitFor(() -> portion.getData() != null);
        assertEquals(List.of("Asha Rao", "Ravi Kumar"), portion.getData().getXVals());
        // The first bar's value, within 0.01.
        assertEquals(67f, portion.getData().getDataSets().get(0).getYVals().get(0).getVal(), 0.01);

        tabs.setSelectedItemId(R.id.operations);
        // Only one section has attendance marked today.
        assertShows(slider, "Class attendance taken - 1/" + backend.store.table("sections").length());
        assertShows(slider, "Rohan Das (6A)  absent for  2 days ");
        assertShows(slider, "(1)");
        // Label, name and count, one per line.
        assertShows(slider, "Substitutes\nRavi Kumar\n1\n");
        assertShows(slider, "1/2");   // roster duties: pending of all
        View operations = fragmentView(slider, "sliderTag", "operationTag");
        operations.findViewById(R.id.txtLateComersCount).performClick();
        // The late comers count opens a dialog with the late student and the comment.
        waitFor(() -> dialogTexts().contains("Bus was late"));
        assertTrue(dialogTexts().contains("Isha Nair"));

        View pie = operations.findViewById(R.id.pieChart1);
        // A point 0.35 chart heights right of centre on the middle line opens a dialog listing a
        // teacher and a class.
        tap(pie, pie.getWidth() / 2f + pie.getHeight() * 0.35f, pie.getHeight() / 2f);
        waitFor(() -> dialogTexts().contains("Ravi Kumar"));
        assertTrue(dialogTexts().contains("6A"));
    }

    // ---- the rules the jobs rest on ----

    /** The dashboards' drawer entries follow the user type: a teacher's two, a principal's three, none for the district. */
    @Test public void dashboardEntriesPerUserType() throws Exception {
        assertEquals(List.of("My Dashboard", "My Day"), dashboardEntries(signIn("asha@school.example", "asha123")));
        assertEquals(List.of("Head Dashboard", "My Day", "School Dashboards"), dashboardEntries(signIn("meera@school.example", "meera123")));
        // A district user gets no dashboard entries.
        assertEquals(List.of(), dashboardEntries(signIn("anil@district.example", "anil123")));
    }

    /** A teacher's My Day: the log book lists today's comments on their diary and opens their own; observations show the observer's comment. */
    @Test public void teacherSeesCommentsOnTheirOwnDiaryAndObservations() throws Exception {
        put("diaryComments", "Teacher_Code", "T001", "Commented_By", "P001", "Comments", "Good plan for fractions", "Comment_Date", day(0));
        put("diaryComments", "Teacher_Code", "T001", "Commented_By", "P001", "Comments", "Yesterday's note", "Comment_Date", day(-1));
        put("observations", "Observation_ID", "903", "Teacher_Code", "T001", "Observed_By", "P001", "Observer_Comment", "Clear board work", "Observed_On", day(-2), "Teacher_Comment", "");
        put("observations", "Observation_ID", "904", "Teacher_Code", "T001", "Observed_By", "P001", "Observer_Comment", "Answered already", "Observed_On", day(-9), "Teacher_Comment", "Thanks");
        Activity myDay = openDashboard(signIn("asha@school.example", "asha123"), "My Day");
        assertShows(myDay, "Good plan for fractions");
        // Only today's diary comments are listed.
        assertFalse(texts(myDay).contains("Yesterday's note"));
        assertShows(myDay, "Observer comments");
        assertShows(myDay, "Clear board work");
        // An observation the teacher already answered is not listed.
        assertFalse(texts(myDay).contains("Answered already"));
        assertShows(myDay, "No new mails");
        tapRow(myDay.findViewById(R.id.logBookList), 0);
        Intent diary = nextStarted(myDay);
        assertEquals(KaHOTeacherDiaryActivity.class.getName(), diary.getComponent().getClassName());
        JSONObject sent = new JSONObject(diary.getStringExtra("SelObj"));
        assertEquals("T001", sent.getString("Teacher_Code"));
        // Here the diary gets only the first name, where the principal's My Day passes the full
        // name.
        assertEquals("Asha", sent.getString("Teacher_Name"));
    }

    /** A period screen that returns result 100 makes the timetable reload the week, so the period shows done. */
    @Test public void aPeriodUpdateReloadsTheDoneMarks() throws Exception {
        String date = lastMonday();
        Activity dash = signIn("asha@school.example", "asha123");
        waitFor(() -> ((RecyclerView) dash.findViewById(R.id.timetableList)).getAdapter() != null);
        pickDate(dash.findViewById(R.id.txtDate), date);
        assertShows(dash, "Monday");
        RecyclerView grid = dash.findViewById(R.id.timetableList);
        tapRow(grid, 1);
        Intent period = nextStarted(dash);
        // Period row 1 is not done at first.
        assertEquals("0", period.getStringExtra("IsCompleted"));
        // The task is stored only after the period screen opened, so only a reload can show it as
        // done.
        put("teacherTasks", "Trans_ID", "972", "Teacher_Code", "T001", "Task_Date", date,
                "PeriodNumber", "2", "Period_ID", "9", "Type", "TP", "Section_AY_Code", "SAY602");
        // Delivers result 100 for the period intent back to the dashboard.
        shadowOf(dash).receiveResult(period, 100, new Intent());
        int done = dash.getResources().getColor(R.color.colorSubmitBtn);
        waitFor(() -> {
            // A cell may be null while the grid rebinds.
            View cell = grid.getLayoutManager().findViewByPosition(1);
            return cell != null && ((TextView) cell.findViewById(R.id.txtClass)).getCurrentTextColor() == done;
        });
        tapRow(grid, 1);
        assertEquals("1", nextStarted(dash).getStringExtra("IsCompleted"));
    }

    /** The operations card counts the pending concerns and their mean age in whole days. */
    @Test public void pendingConcernsAndTheirAverageAge() throws Exception {
        // Every seeded concern is removed, so only the three below count.
        backend.store.remove("concerns", c -> true);
        put("concerns", "Concern_ID", "907", "Concern", "Bullying", "Created_By", "T001", "Created_Date", day(-3), "Is_Resolved", "0");
        put("concerns", "Concern_ID", "908", "Concern", "Lost book", "Created_By", "T002", "Created_Date", day(-6), "Is_Resolved", "0");
        put("concerns", "Concern_ID", "909", "Concern", "Fight", "Created_By", "T002", "Created_Date", day(-30), "Is_Resolved", "1");
        Activity slider = openDashboard(signIn("meera@school.example", "meera123"), "School Dashboards");
        ((BottomNavigationView) slider.findViewById(R.id.navigation)).setSelectedItemId(R.id.operations);
        // Pending ages are 3 and 6 days, a mean of 4.5, shown as 4 whole days; the resolved
        // concern is left out.
        waitFor(() -> texts(slider).contains("2 - Avg 4 days"));
    }
}
