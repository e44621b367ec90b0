/*
 * Covers pushed MCQ topics and their reflection charts, the school timetable lists and grids,
 * editing a teacher's Monday periods, and the month's attendance counts, each reached from the
 * drawer after signing in. The helpers read names from a list adapter, tap a bar chart with
 * synthesized touch events at a computed position, wait for a period row to be laid out, and
 * submit the timetable through its confirmation dialog. Results are checked against the text on
 * screen and the backend store's "timetable" and "sections" tables. Both timetable-editing tests
 * run on a tall screen so that all four period rows are laid out at once.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.dev.activities.KaHOMCQDetailTabActivity;
import com.pelmevia.dev.activities.KaHOMyAttendanceCalendarActivity;
import com.pelmevia.dev.activities.KaHOSchoolTimeTableDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOMCQListFilterFragment;
import com.pelmevia.dev.fragments.KaHOMCQReflectionFragment;
import com.pelmevia.dev.fragments.KaHOSchoolTimeTableListFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Pushed MCQs and their reflection, the school timetable, editing the timetable and my attendance. */
public class AcademicTestTimetableTest extends AcademicTestBase {
    /** The names a reflection list shows. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each index, so names are read
            // even for rows the ListView has not laid out.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
        }
        return out;
    }

    /** Taps the middle of the chart's bar at that x index (a single data set). */
    private static void tapBar(BarChart chart, int index) {
        // Both the data and a measured width feed the tap coordinate, so the test waits for each.
        waitFor(() -> chart.getData() != null && chart.getWidth() > 0);
        // The margin m is 8dp in pixels, and w is the width left between the two margins. For
        // example, at density 1 and width 400, m = 8 and w = 384; with 2 x values, index 1 gives x
        // = 8 + 1.5 * 384 / 2 = 296, the middle of the second bar.
        float m = 8 * chart.getResources().getDisplayMetrics().density, w = chart.getWidth() - 2 * m;
        float x = m + (index + 0.5f) * w / chart.getData().getXValCount(), y = chart.getHeight() / 2f;
        // Down and up share one position and are 50 ms apart, so the chart reads a tap rather than
        // a drag.
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the chart's selection handling before the caller checks the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aPushedTopicShowsItsReflectionAndTheStudentsToWatch() throws Exception {
        Activity topics = fromDrawer(signIn("asha@school.example", "asha123"), "MCQ");
        assertShows(topics, "Fractions basics");
        assertTrue(texts(topics).contains("3/4"));
        // "Tenses" is listed when the supervisor test filters by Ravi Kumar, so it must not appear
        // in this user's list.
        assertFalse(texts(topics).contains("Tenses"));
        tapRow(topics.findViewById(R.id.mcqList), 0);
        Activity detail = openNext(topics);
        assertTrue(detail instanceof KaHOMCQDetailTabActivity);
        View reflection = fragmentView(detail, KaHOMCQReflectionFragment.class);
        BarChart questions = reflection.findViewById(R.id.quesRefGraph), categories = reflection.findViewById(R.id.catGraph);
        // Waits until the category chart has data, then reads both charts.
        waitFor(() -> categories.getData() != null);
        // Maps the first data set's entries to their y values and appends the category chart's x
        // labels, so both charts are checked in one string.
        assertEquals("[33.0, 67.0] [Concept, Application]", questions.getData().getDataSets().get(0).getYVals().stream().map(e -> e.getVal()).toList()
                + " " + categories.getData().getXVals());
        ListView watch = reflection.findViewById(R.id.watchList), yetToTake = reflection.findViewById(R.id.yetToTakeList);
        waitFor(() -> yetToTake.getAdapter().getCount() > 0);
        assertEquals("[Diya Shah, Rohan Das] [Aarav Verma]", names(watch) + " " + names(yetToTake));

        tapBar(questions, 1);   // Q2: only Rohan got it wrong
        // Tapping the bar narrows the watch list to the students the existing comment names, and
        // the test waits for that reload.
        waitFor(() -> names(watch).equals(List.of("Rohan Das")));
        assertShows(detail, "1/2 + 1/4 = ?");   // the playground tab shows the questions
    }

    @Test public void aSupervisorFiltersThePushedTopicsByTeacher() throws Exception {
        Activity topics = fromDrawer(signIn("meera@school.example", "meera123"), "MCQ");
        // The list starts empty for this user and fills only after the filter is applied.
        assertShows(topics, "No MCQs pushed");
        shadowOf(topics).clickMenuItem(R.id.filter_menu);
        View filter = fragmentView(topics, KaHOMCQListFilterFragment.class);
        select(filter.findViewById(R.id.teacherSpinner), "Ravi Kumar");
        select(filter.findViewById(R.id.clsSpinner), "7");
        select(filter.findViewById(R.id.subSpinner), "English");
        filter.findViewById(R.id.btnSubmit).performClick();
        assertShows(topics, "Tenses");
        assertFalse(texts(topics).contains("Fractions basics"));
    }

    @Test public void theSchoolTimetableOfATeacherAndOfAClass() throws Exception {
        Activity school = fromDrawer(signIn("asha@school.example", "asha123"), "School Timetable");
        assertShows(school, "Ravi Kumar");
        // Row 1 of the teacher list opens that teacher's grid.
        tapRow(fragmentView(school, KaHOSchoolTimeTableListFragment.class).findViewById(R.id.list), 1);
        Activity grid = openNext(school);
        assertTrue(grid instanceof KaHOSchoolTimeTableDetailActivity);
        // A grid cell shows the class and the subject on two lines.
        assertShows(grid, "7A\nEnglish");
        assertTrue(texts(grid).contains("Ravi Kumar's Timetable"));

        ((TabLayout) school.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(school, "7A");
        RecyclerView classes = null;
        // Walks the fragments of the manager that holds the first top-level fragment, and keeps
        // the list whose row count equals the number of rows in the "sections" table, which marks
        // it as the class list.
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) school).getSupportFragmentManager().getFragments().get(0).getFragmentManager().getFragments()) {
            if (f instanceof KaHOSchoolTimeTableListFragment && texts(school).contains("7A") && f.getView().findViewById(R.id.list) != null
                    && ((RecyclerView) f.getView().findViewById(R.id.list)).getAdapter().getItemCount() == backend.store.table("sections").length()) classes = f.getView().findViewById(R.id.list);
        }
        // Row 2 of the class list opens that class's grid; if no fragment matched, classes is
        // still null here.
        tapRow(classes, 2);
        Activity classGrid = openNext(school);
        assertShows(classGrid, "Science\nAsha Rao");
        assertTrue(texts(classGrid).contains("7A - Timetable"));
    }

    /** Opens Edit timetable from the drawer and Monday's periods. */
    private Activity editMonday() throws Exception {
        Activity days = fromDrawer(signIn("asha@school.example", "asha123"), "Edit Timetable");
        // After text appears, the test idles, sleeps 300 ms of real time and idles again: the
        // sleep lets work off the main thread finish and post back, and the idles run what it
        // posted before Monday is tapped.
        waitFor(() -> !texts(days).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        days.findViewById(R.id.monday).performClick();
        Activity monday = openNext(days);
        // Monday is expected to have four period rows.
        waitFor(() -> ((RecyclerView) monday.findViewById(R.id.list)).getAdapter().getItemCount() == 4);
        return monday;
    }

    private static View period(Activity a, int position) {
        RecyclerView rows = a.findViewById(R.id.list);
        // findViewByPosition returns null until a row is laid out, which is why these tests use
        // the tall screen qualifier.
        waitFor(() -> rows.getLayoutManager().findViewByPosition(position) != null);
        return rows.getLayoutManager().findViewByPosition(position);
    }

    private static void submit(Activity a) {
        a.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A tall screen holds all four periods, so no row is recycled while its spinners are set.
    @Config(qualifiers = "h1200dp")
    @Test public void aTeacherGivesAFreePeriodAClass() throws Exception {
        Activity monday = editMonday();
        // Position 2 is the third period, which is stored as PeriodNum "3".
        View third = period(monday, 2);
        // Ticking chkSelect comes first, so the class and subject spinners belong to a selected
        // period.
        third.findViewById(R.id.chkSelect).performClick();
        select(third.findViewById(R.id.clsSpinner), "7A");
        select(third.findViewById(R.id.subSpinner), "Science");
        submit(monday);
        assertToast("Monday's timetable updated");
        waitFor(monday::isFinishing);
        // Week_Day "1" is the Monday row; the next check shows that this teacher's existing first
        // period is kept.
        assertNotNull(backend.store.first("timetable", "Teacher_Code", "T001", "Week_Day", "1", "PeriodNum", "3", "Section_AY_Code", "SAY701", "Subject_Code", "SUB03"));
        assertNotNull(backend.store.first("timetable", "Teacher_Code", "T001", "Week_Day", "1", "PeriodNum", "1", "Section_AY_Code", "SAY601"));
        // The other teacher's period-3 row still exists exactly once, so saving this teacher's
        // period did not touch or duplicate it.
        assertEquals(1, backend.store.where("timetable", "Teacher_Code", "T002", "Week_Day", "1", "PeriodNum", "3").size());
    }

    @Config(qualifiers = "h1200dp")
    @Test public void aClassWithoutASubjectOrTakenByAnotherTeacherIsRefused() throws Exception {
        Activity monday = editMonday();
        View third = period(monday, 2);
        third.findViewById(R.id.chkSelect).performClick();
        select(third.findViewById(R.id.clsSpinner), "6A");
        submit(monday);
        assertShows(monday, "Please select the subject");   // the app's own check
        // The class chosen before stays, and only the subject is added before resubmitting.
        select(period(monday, 2).findViewById(R.id.subSpinner), "Science");
        submit(monday);
        assertShowsNext(monday, "Class 6A has Ravi Kumar in period 3");   // the stand-in's rule
        // The refusal keeps the screen open, and no period-3 row is stored for this teacher.
        assertFalse(monday.isFinishing());
        assertNull(backend.store.first("timetable", "Teacher_Code", "T001", "Week_Day", "1", "PeriodNum", "3"));
    }

    @Test public void myAttendanceFromTheDrawerShowsTheMonthsCounts() throws Exception {
        Activity calendar = fromDrawer(signIn("asha@school.example", "asha123"), "My Attendance");
        assertTrue(calendar instanceof KaHOMyAttendanceCalendarActivity);
        // Joins working, present, absent and leave counts; 13 + 2 + 2 = 17, so the three parts add
        // up to the working days.
        assertEquals("17 13 2 2", ((TextView) calendar.findViewById(R.id.txtWorkingDays)).getText() + " " + ((TextView) calendar.findViewById(R.id.txtPresentDays)).getText()
                + " " + ((TextView) calendar.findViewById(R.id.txtAbsentDays)).getText() + " " + ((TextView) calendar.findViewById(R.id.txtLeaveDays)).getText());
    }
}
