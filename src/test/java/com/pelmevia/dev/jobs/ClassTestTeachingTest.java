/*
 * Robolectric UI tests for the teaching screens, run against a fake backend. They cover period
 * updates opened as the dashboard's timetable card opens them, the lesson-plan log, homework from
 * compose through marking to the list, and the class and subject mark graphs. Each test signs in
 * and starts an activity from a built or captured intent. It then works that activity's fragments,
 * dialogs and menus, and checks either the rows the backend stored or the chart data on screen.
 * period builds the timetable extras for today's period. tapSlice turns a slice index into touch
 * coordinates on a pie chart.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.pelmevia.dev.activities.KaHOComposeHomeworkActivity;
import com.pelmevia.dev.activities.KaHOFreePeriodActivity;
import com.pelmevia.dev.activities.KaHOHomeworkUpdateActivity;
import com.pelmevia.dev.activities.KaHOLessonPlanLogActivity;
import com.pelmevia.dev.activities.KaHOLessonPlanLogDetailActivity;
import com.pelmevia.dev.activities.KaHOMyClassGraphActivity;
import com.pelmevia.dev.activities.KaHOMySubjectGraphActivity;
import com.pelmevia.dev.activities.KaHOPeriodDetailActivity;
import com.pelmevia.dev.activities.KaHOSelectFromKaHOGalleryActivity;
import com.pelmevia.dev.activities.KaHOViewHWDetailActivity;
import com.pelmevia.dev.activities.KaHOViewHWListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOAddAttachmentDialog;
import com.pelmevia.dev.fragments.KaHOComposeHomeworkFragment;
import com.pelmevia.dev.fragments.KaHOHomeworkUpdateFragment;
import com.pelmevia.dev.fragments.KaHOLPFilterDialogFragment;
import com.pelmevia.dev.fragments.KaHOMyClassGraphFragment;
import com.pelmevia.dev.fragments.KaHOMySubjectGraphFragment;
import com.pelmevia.dev.fragments.KaHOPeriodUpdateFragment;
import com.pelmevia.dev.fragments.KaHOPeriodUpdateWithNoPlan;
import com.pelmevia.dev.fragments.KaHOSelectTagFragment;
import com.pelmevia.dev.helpers.DateUtility;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Period updates, the lesson-plan log, homework, and the class and subject graphs. */
public class ClassTestTeachingTest extends ClassTestBase {
    /** Today's period of Kiran's class 6-C as the dashboard's timetable card opens it. */
    private static Intent period(String subject, String periodNum, String isCompleted, String teacherTaskID) throws Exception {
        Calendar c = Calendar.getInstance();
        // WeekDay maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7. For Monday, (2
        // + 5) % 7 + 1 = 1; for Sunday, (1 + 5) % 7 + 1 = 7; for Saturday, (7 + 5) % 7 + 1 = 6.
        JSONObject tt = new JSONObject().put("TaskDate", DateUtility.getCurrentDate())
                .put("WeekDay", String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)).put("PeriodNum", periodNum)
                .put("TeacherTaskID", teacherTaskID).put("From", "Timetable").put("IsCompleted", isCompleted).put("SAY", "603")
                .put("ClassCode", "6").put("SubjectCode", subject).put("ClassName", "6").put("SectionName", "C").put("PeriodID", "")
                .put("ClassSectionSubject", "6 - C").put("ToolbarTitle", "6 - C P" + periodNum)
                .put("UpdatedClassToolbarTitle", "6 - C P" + periodNum);
        // The whole object goes in as the string extra TimetableObject, and IsCompleted is also
        // passed as its own extra.
        return new Intent(RuntimeEnvironment.getApplication(), KaHOPeriodDetailActivity.class)
                .putExtra("TimetableObject", tt.toString()).putExtra("IsCompleted", isCompleted);
    }

    /** Taps the slice at the index of a pie chart. */
    private static void tapSlice(PieChart chart, int index) {
        // The coordinates below come from the chart's width and height, so the tap must wait until
        // the chart is shown and laid out.
        waitFor(() -> chart.isShown() && chart.getWidth() > 0);
        // m is an 8 dp margin in pixels. The pie is taken to fill the chart inside that margin, so
        // (cx, cy) is its centre and radius is half the shorter side.
        float m = 8 * chart.getResources().getDisplayMetrics().density;
        float w = chart.getWidth() - 2 * m, h = chart.getHeight() - 2 * m, cx = m + w / 2, cy = m + h / 2, radius = Math.min(w, h) / 2;
        List<? extends com.github.mikephil.charting.data.Entry> slices = chart.getData().getDataSet().getYVals();
        // before sums the slices ahead of the target, and total sums all of them; both are needed
        // to turn values into angles.
        float total = 0, before = 0;
        for (int i = 0; i < slices.size(); i++) {
            total += slices.get(i).getVal();
            if (i < index) before += slices.get(i).getVal();
        }
        // The tap angle is the chart's rotation plus the share of the circle up to the middle of
        // the target slice. With values 2, 1, 1, rotation 270 and index 2, that gives 270 + (3 +
        // 0.5) / 4 * 360 = 585 degrees, the same direction as 225.
        double angle = Math.toRadians(ReflectionHelpers.<Float>getField(chart, "mRotationAngle") + (before + slices.get(index).getVal() / 2) / total * 360);
        // When a hole is drawn, its radius is mHoleRadius per cent of the pie radius; otherwise it
        // is 0.
        float hole = ReflectionHelpers.<Boolean>getField(chart, "mDrawHole") ? radius * ReflectionHelpers.<Float>getField(chart, "mHoleRadius") / 100 : 0;
        // The point sits halfway between the hole's edge and the rim, so it lands on the ring.
        // With radius 100 and a 50 per cent hole, it is 75 pixels from the centre.
        float x = cx + (float) Math.cos(angle) * (radius + hole) / 2, y = cy + (float) Math.sin(angle) * (radius + hole) / 2;
        long t = android.os.SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // A down followed by an up at the same spot, 50 ms apart, reads as a tap.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A condition that is already true gives the tap one pass of waitFor before the caller
        // reads the charts.
        waitFor(() -> true);
    }

    @Test public void periodWithAPlanIsUpdated() throws Exception {
        signIn("kiran@school.example", "kiran123");
        Activity detail = open(KaHOPeriodDetailActivity.class, period("SUB01", "1", "0", ""));
        View form = page(detail, KaHOPeriodUpdateFragment.class);
        assertShows(detail, "Fractions");
        assertShows(detail, "6C- P1");
        // The period's own class and period row is listed and ticked.
        assertTrue(((CheckBox) find(detail, "6C- P1")).isChecked());
        Spinner objective = form.findViewById(R.id.objSpinner);
        // The objective spinner fills from a backend answer. Pick 1 is the entry saved below as
        // EO1.
        waitFor(() -> objective.getCount() == 3);
        pick(objective, 1);
        ((EditText) form.findViewById(R.id.txtRemark)).setText("Exercise 3.1");
        ((EditText) form.findViewById(R.id.txtFeedback)).setText("Enjoyed the folding");
        ((EditText) form.findViewById(R.id.txtCommunicationParent)).setText("Told Meena's mother");
        form.findViewById(R.id.usChkBox).performClick();
        ((EditText) form.findViewById(R.id.txtUsage)).setText("Fraction wall video");
        form.findViewById(R.id.compChkBox).performClick(); // not fully covered
        ((EditText) form.findViewById(R.id.txtRFNC)).setText("Ran out of time");
        form.findViewById(R.id.btnUpdate).performClick();
        waitFor(detail::isFinishing);
        // On update, the activity finishes with result code 100.
        assertEquals(100, shadowOf(detail).getResultCode());
        JSONObject task = backend.store.first("teacherTasks", "Teacher_Code", "T003");
        // Period_ID comes from the backend, since the extras carry an empty PeriodID.
        // Section_AY_Code 603 is the SAY extra.
        assertEquals("221", task.getString("Period_ID"));
        assertEquals("603", task.getString("Section_AY_Code"));
        // IsCompleted is 0 because compChkBox was toggled to not fully covered, and the reason
        // typed for it goes to ReasonNotCompletion.
        assertEquals("0", task.getString("IsCompleted"));
        assertEquals("Ran out of time", task.getString("ReasonNotCompletion"));
        assertEquals("Exercise 3.1", task.getString("Student_Homework"));
        assertEquals("Fraction wall video", task.getString("Smartboard_Usage_Detail"));
        assertEquals("EO1", task.getString("Engagement_Objective_ID"));
    }

    @Test public void periodWithoutAPlanTakesTheLessonTaught() throws Exception {
        signIn("kiran@school.example", "kiran123");
        // SUB03 has no plan, so the no-plan form shows.
        Activity detail = open(KaHOPeriodDetailActivity.class, period("SUB03", "2", "0", ""));
        View noPlan = page(detail, KaHOPeriodUpdateWithNoPlan.class);
        noPlan.findViewById(R.id.btnSubmit).performClick();
        // Submitting without a lesson is refused with a message, and nothing is stored.
        assertShows(detail, "Please enter lesson taught");
        ((EditText) noPlan.findViewById(R.id.txtEditLesson)).setText("Parts of a plant");
        ((EditText) noPlan.findViewById(R.id.txtEditNumOfPeriods)).setText("2");
        ((EditText) noPlan.findViewById(R.id.txtRemark)).setText("Draw a leaf");
        noPlan.findViewById(R.id.btnSubmit).performClick();
        waitFor(detail::isFinishing);
        assertEquals(100, shadowOf(detail).getResultCode());
        JSONObject task = backend.store.first("teacherTasks", "Teacher_Code", "T003");
        // The lesson taught is stored as Comments, and this form marks the task as completed.
        assertEquals("Parts of a plant", task.getString("Comments"));
        assertEquals("SUB03", task.getString("Subject_Code"));
        assertEquals("2", task.getString("PeriodNumber"));
        assertEquals("1", task.getString("IsCompleted"));
        assertEquals("Draw a leaf", task.getString("Student_Homework"));
    }

    @Test public void changeOfPlanToMyOtherClassOrAFreePeriod() throws Exception {
        signIn("kiran@school.example", "kiran123");
        Activity detail = open(KaHOPeriodDetailActivity.class, period("SUB01", "1", "0", ""));
        assertShows(detail, "Fractions");
        fragment(detail, com.pelmevia.dev.fragments.KaHOPeriodShowMoreDetailFragment.class); // the form has loaded
        menu(detail, R.id.changePlan);
        Dialog plan = latestDialog();
        plan.findViewById(R.id.myOtherClass).performClick();
        Spinner classes = plan.findViewById(R.id.classSpinner), subjects = plan.findViewById(R.id.subjectSpinner);
        KaHOPeriodUpdateFragment form = fragment(detail, KaHOPeriodUpdateFragment.class);
        waitFor(() -> classes.getCount() == 1); // Kiran's own class, 6-C
        pick(classes, 0);
        // Picking the class sets the form's mSelectedSAY, read by reflection, and refills the
        // subject spinner. Both are waited for before the subject pick.
        waitFor(() -> "603".equals(ReflectionHelpers.getField(form, "mSelectedSAY")) && subjects.getCount() == 2);
        pick(subjects, 1); // Science: no plan for it
        // The subject pick is confirmed through mSelectedSubCode in the same way before the dialog
        // is submitted.
        waitFor(() -> "SUB03".equals(ReflectionHelpers.getField(form, "mSelectedSubCode")));
        settled(); // the picks' answers are in
        plan.findViewById(R.id.submit).performClick();
        page(detail, KaHOPeriodUpdateWithNoPlan.class);
        // The swapped-in no-plan form titles itself with the date's first five characters, then
        // the class and section, the subject's short name and the period.
        assertShows(detail, DateUtility.getCurrentDate().substring(0, 5) + " 6C Sci P1");

        menu(detail, R.id.changePlan);
        Dialog free = latestDialog();
        free.findViewById(R.id.free).performClick();
        // Choosing free and submitting starts the free-period activity instead of changing the
        // form.
        free.findViewById(R.id.submit).performClick();
        Intent next = nextStarted(detail);
        assertEquals(KaHOFreePeriodActivity.class.getName(), next.getComponent().getClassName());
        // The free-period activity gets its own JSON extra, marked as coming from MakeFreePeriod.
        assertEquals("MakeFreePeriod", new JSONObject(next.getStringExtra("freePeriodObject")).getString("From"));
    }

    @Test public void completedPeriodIsReadBack() throws Exception {
        // Stores a completed task first, with Trans_ID 301. The period opened with IsCompleted 1
        // and that task id then reads the saved feedback and homework back.
        backend.store.insert("teacherTasks", "Trans_ID", new JSONObject().put("Trans_ID", "301").put("Teacher_Code", "T003")
                .put("Section_AY_Code", "603").put("Period_ID", "221").put("IsCompleted", "1").put("Feedback", "Loved the strips")
                .put("Student_Homework", "Fold a quarter").put("Smartboard_Usage_Detail", "").put("Comments", "").put("Tags", "")
                .put("ReasonNotCompletion", ""));
        signIn("kiran@school.example", "kiran123");
        Activity detail = open(KaHOPeriodDetailActivity.class, period("SUB01", "1", "1", "301"));
        assertShows(detail, "Fractions");
        assertShows(detail, "Loved the strips");
        assertShows(detail, "Fold a quarter");
    }

    @Test public void lessonPlanLogFilteredAndItsDetail() throws Exception {
        signIn("meera@school.example", "meera123");
        Activity log = open(KaHOLessonPlanLogActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaHOLessonPlanLogActivity.class));
        assertShows(log, "01/12/2026 To 31/12/2026");
        // The filter menu opens a dialog fragment whose teacher spinner fills from a backend
        // answer.
        menu(log, R.id.filter_menu);
        KaHOLPFilterDialogFragment filter = fragment(log, KaHOLPFilterDialogFragment.class);
        View f = filter.getView();
        Spinner teachers = f.findViewById(R.id.teacherSpinner);
        waitFor(() -> teachers.getCount() > 1);
        pick(teachers, teachers.getCount() - 1); // Kiran, the last teacher
        ((EditText) f.findViewById(R.id.txtContains)).setText("Decimals");
        // After filtering, the same date range is listed, and its row's parent is the clickable
        // item.
        f.findViewById(R.id.btnSubmit).performClick();
        assertShows(log, "01/12/2026 To 31/12/2026");
        View row = find(log, "01/12/2026 To 31/12/2026");
        ((View) row.getParent()).performClick();
        Activity detail = openNext(log);
        assertEquals(KaHOLessonPlanLogDetailActivity.class, detail.getClass());
        assertShows(detail, "Fractions");
        // BtnNext steps the detail on to the next lesson in the plan.
        detail.findViewById(R.id.BtnNext).performClick();
        assertShows(detail, "Decimals");
    }

    @Test public void homeworkComposedMarkedAndListed() throws Exception {
        // The last argument opens the class screen itself; tab 2 is the homework update list,
        // which must load before its menu is used.
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        tab(cls, 2);
        page(cls, KaHOHomeworkUpdateFragment.class);
        menu(cls, R.id.btnAddHomework);
        // The compose intent is kept so the compose result can be returned to the class screen
        // later.
        Intent composeStarted = nextStarted(cls);
        Activity compose = open(KaHOComposeHomeworkActivity.class, composeStarted);
        View form = page(compose, KaHOComposeHomeworkFragment.class);
        Spinner subject = form.findViewById(R.id.spnSubject);
        waitFor(() -> subject.getCount() == 2); // Asha's subjects in 6-A: Mathematics, Science
        // Index 1 is the second of the two subjects, saved below as SUB03.
        pick(subject, 1);
        ((EditText) form.findViewById(R.id.txtRemarks)).setText("Label the parts of a flower");
        pickTag(fragment(compose, KaHOSelectTagFragment.class).getView(), "Project");
        menu(compose, R.id.attachment);
        fragment(compose, KaHOAddAttachmentDialog.class).getView().findViewById(R.id.galleryLayout).performClick();
        Intent gallery = nextStarted(compose);
        Activity galleryFiles = open(KaHOSelectFromKaHOGalleryActivity.class, gallery);
        tapRow(CommunicationTest.list(galleryFiles, R.id.fileList), 2); // the annual day's video
        waitFor(galleryFiles::isFinishing);
        // The gallery's pick is handed back to the compose activity before submit, so the homework
        // carries the video.
        returnResult(compose, galleryFiles, gallery);
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(compose::isFinishing);
        JSONObject hw = backend.store.first("homework", "Remarks", "Label the parts of a flower");
        assertEquals("SUB03", hw.getString("Subject_Code"));
        assertEquals("Project", hw.getString("Tags"));
        returnResult(cls, compose, composeStarted);

        assertShows(cls, "Label the parts of a flower");
        tapRow(page(cls, KaHOHomeworkUpdateFragment.class).findViewById(R.id.homeworkList), 0);
        Intent updateStarted = nextStarted(cls);
        Activity update = open(KaHOHomeworkUpdateActivity.class, updateStarted);
        assertShows(update, "Rohan Das (6A)");
        tapRow(update.findViewById(R.id.studentList), 2); // Rohan hasn't handed it in
        update.findViewById(R.id.btnSubmit).performClick();
        waitFor(update::isFinishing);
        // Only the tapped student is stored as pending; the other students count as handed in.
        assertEquals("1", backend.store.first("homeworkSubmissions", "HW_ID", hw.getString("HW_ID"), "Student_Code", "S004").getString("IsPending"));
        assertEquals("0", backend.store.first("homeworkSubmissions", "HW_ID", hw.getString("HW_ID"), "Student_Code", "S001").getString("IsPending"));
        // Returning the update's result makes the class screen refresh its pending list.
        returnResult(cls, update, updateStarted);
        View pending = page(cls, KaHOHomeworkUpdateFragment.class);
        waitFor(() -> pending.findViewById(R.id.noDataLayout).isShown()); // the refresh is in: nothing left to update
        // The marked homework has left the pending list.
        assertFalse(texts(cls).contains("Label the parts of a flower"));

        // The view-homework menu item lists all homework, marked or not.
        menu(cls, R.id.viewHomeWork);
        Activity list = open(KaHOViewHWListActivity.class, nextStarted(cls));
        assertShows(list, "Label the parts of a flower");
        tapRow(list.findViewById(R.id.viewHWList), 0);
        Activity detail = openNext(list);
        assertEquals(KaHOViewHWDetailActivity.class, detail.getClass());
        assertShows(detail, "Science");
        assertShows(detail, "3");
        ((View) find(detail, "annual-day.mp4").getParent()).performClick(); // the gallery's video opens in the player
        // A video attachment opens with File_Type VIDEO.
        assertEquals("VIDEO", nextStarted(detail).getStringExtra("File_Type"));
    }

    @Test public void classAndSubjectGraphsDrillDownToStudents() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        Activity classGraph = fromDrawer(home, "Class graph");
        assertEquals(KaHOMyClassGraphActivity.class, classGraph.getClass());
        BarChart subjects = classGraph.findViewById(R.id.subjectchart);
        // loaded runs before and after the assessment pick, so the chart is read only once the
        // Term 1 data has replaced the first load.
        loaded(page(classGraph, KaHOMyClassGraphFragment.class));
        pick(classGraph.findViewById(R.id.assessmentSpinner), "Term 1");
        loaded(page(classGraph, KaHOMyClassGraphFragment.class));
        // The subject chart adds a Total column after the subjects.
        assertEquals(List.of("Mathematics", "English", "Total"), subjects.getBarData().getXVals());
        assertEquals(88f, subjects.getBarData().getDataSets().get(2).getYVals().get(0).getVal(), 0f); // the top mark in Mathematics
        // Tapping the Mathematics bar fills both the grade pie and the per-student mark chart for
        // that subject.
        tapBar(subjects, 0);
        PieChart grades = classGraph.findViewById(R.id.gradechart);
        waitFor(() -> grades.getData() != null && grades.getData().getXVals().equals(List.of("A", "B", "D"))); // 88, 72, 35 in Mathematics
        BarChart students = classGraph.findViewById(R.id.markchart);
        waitFor(() -> students.getBarData() != null && students.getBarData().getDataSets().get(0).getYVals().get(0).getVal() == 72f); // every mark in Mathematics
        // Slice 2 is D, the third grade in the pie's order, and it narrows the student chart to
        // the one student with that grade.
        tapSlice(grades, 2);
        waitFor(() -> students.getBarData() != null && students.getBarData().getXVals().equals(List.of("S004"))); // the D in Mathematics

        Activity subjectGraph = fromDrawer(home, "Subject graph");
        assertEquals(KaHOMySubjectGraphActivity.class, subjectGraph.getClass());
        BarChart classes = subjectGraph.findViewById(R.id.classchart);
        // The same before-and-after loaded steps apply to the subject graph.
        loaded(page(subjectGraph, KaHOMySubjectGraphFragment.class));
        pick(subjectGraph.findViewById(R.id.assessmentSpinner), "Term 1");
        loaded(page(subjectGraph, KaHOMySubjectGraphFragment.class));
        assertEquals(List.of("6 Mathematics"), classes.getBarData().getXVals()); // the classes and subjects Asha teaches, with marks
        tapBar(classes, 0);
        settled(); // a cached answer shows at once, and the fresh one follows it
        BarChart sections = subjectGraph.findViewById(R.id.sectionchart);
        waitFor(() -> sections.getBarData() != null && sections.getBarData().getXVals().equals(List.of("6A", "6C"))); // 6-A and Kiran's 6-C
        PieChart sectionGrades = subjectGraph.findViewById(R.id.gradechart);
        BarChart sectionStudents = subjectGraph.findViewById(R.id.markchart);
        waitFor(() -> sectionStudents.getBarData() != null && sectionStudents.getBarData().getXValCount() == 3); // 6-A's, shown first
        // Tapping the second section switches both the grade pie and the student chart to that
        // section.
        tapBar(sections, 1);
        waitFor(() -> sectionGrades.getData() != null && sectionGrades.getData().getXVals().equals(List.of("B", "C"))); // 66 and 47
        waitFor(() -> sectionStudents.getBarData().getXValCount() == 2);
        // Slice 1 is C, which leaves one student, S008.
        tapSlice(sectionGrades, 1);
        waitFor(() -> sectionStudents.getBarData().getXVals().equals(List.of("S008")));
        // Switching back and forth between sections checks that the student chart ends on the last
        // tapped section's three students, whatever answers arrive in between.
        tapBar(sections, 0);
        settled(); // 6-A again: its stored answers show first, then the fresh ones
        tapBar(sections, 1);
        settled();
        tapBar(sections, 0);
        waitFor(() -> sectionStudents.getBarData().getXValCount() == 3); // the student chart follows the tapped class
    }
}
