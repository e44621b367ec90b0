/*
 * Covers the staff screens: substitutes for an absent teacher, free periods recorded from the
 * dashboard's timetable card, teacher attendance with an SMS, and a supervisor's comments on a
 * teacher's diary. Each test first shapes the backend's store (timetable rows, absences, tasks),
 * signs in, opens the screen, then checks what is shown and what was stored. Results are delivered
 * by hand through activity shadows. List taps wait first, through settled and row, until the rows
 * are laid out for the current adapter.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOFreePeriodActivity;
import com.pelmevia.dev.activities.KaHOPeriodDetailActivity;
import com.pelmevia.dev.activities.KaHOSubstituteAddActivity;
import com.pelmevia.dev.activities.KaHOTeacherDiaryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOFreePeriodAddFragment;
import com.pelmevia.dev.fragments.KaHOSelectTagFragment;
import com.pelmevia.dev.fragments.KaHOSubstituteListFragment;
import com.pelmevia.dev.fragments.KaHOTeacherTimeTableFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/** Substitutes, free periods, teacher attendance and the teacher diary. */
public class AcademicTestStaffTest extends AcademicTestBase {
    // ---- substitutes ----

    /** Ravi is absent today and teaches periods 1 (7A) and 2 (6A) today; Asha has 6A in period 1. */
    private void raviAbsentToday() throws Exception {
        // Week_Day is stored as text, so the day number (0 on a Sunday, per weekDay) is turned
        // into a string for both the filter and the new rows.
        String day = "" + weekDay(today());
        // Today's existing rows for both teachers are removed first, so the three rows below alone
        // describe their day.
        backend.store.remove("timetable", t -> t.optString("Week_Day").equals(day) && t.optString("Teacher_Code").matches("T001|T002"));
        backend.store.insert("timetable", null, new JSONObject("{Week_Day:'" + day + "',PeriodNum:'1',Teacher_Code:'T002',Section_AY_Code:'SAY701',Subject_Code:'SUB02'}"));
        backend.store.insert("timetable", null, new JSONObject("{Week_Day:'" + day + "',PeriodNum:'2',Teacher_Code:'T002',Section_AY_Code:'SAY601',Subject_Code:'SUB02'}"));
        backend.store.insert("timetable", null, new JSONObject("{Week_Day:'" + day + "',PeriodNum:'1',Teacher_Code:'T001',Section_AY_Code:'SAY601',Subject_Code:'SUB01'}"));
        // Marks T002 absent today with Is_Absent 1.
        backend.store.insert("teacherAttendance", null, new JSONObject().put("Teacher_Code", "T002").put("Attendance_Date", today()).put("Is_Absent", "1"));
    }

    /** The list is laid out for its current adapter (a tap then finds each row's position). */
    private static boolean settled(RecyclerView list) {
        // All three must hold: no layout pending, no adapter changes waiting to apply, and the
        // list on screen; otherwise a tap position may reach a stale row.
        return !list.isLayoutRequested() && !list.hasPendingAdapterUpdates() && list.isShown();
    }

    private static View row(RecyclerView list, int position) {
        // The layout manager can still be null before the list is set up, so it is checked before
        // the bound row is asked for.
        waitFor(() -> list.getLayoutManager() != null && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test public void theAbsentTeachersPeriodsGetSubstitutes() throws Exception {
        raviAbsentToday();
        Activity list = fromDrawer(signIn("meera@school.example", "meera123"), "Substitutes");
        assertShows(list, "Ravi Kumar");
        tapRow(fragmentView(list, KaHOSubstituteListFragment.class).findViewById(R.id.substituteList), 0);
        Intent started = nextStarted(list);
        Activity add = open(KaHOSubstituteAddActivity.class, started);
        RecyclerView periods = add.findViewById(R.id.periodList);
        select(row(periods, 0).findViewById(R.id.spnTeacher), "Meera Iyer");   // Asha teaches in period 1
        select(row(periods, 1).findViewById(R.id.spnTeacher), "Asha Rao");
        add.findViewById(R.id.btnSubmit).performClick();
        assertToast("2 substitute(s) assigned");
        waitFor(add::isFinishing);
        // Both assignments are read back and joined so one assertion checks the two substitute
        // codes.
        assertEquals("P001 T001", backend.store.first("substitutes", "PeriodNum", "1").getString("Substitute_Teacher_Code") + " "
                + backend.store.first("substitutes", "PeriodNum", "2", "Section_AY_Code", "SAY601").getString("Substitute_Teacher_Code"));

        // Delivers the add screen's result to the list so it reloads; the wait below then expects
        // a single settled row.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView absent = fragmentView(list, KaHOSubstituteListFragment.class).findViewById(R.id.substituteList);
        waitFor(() -> absent.getAdapter().getItemCount() == 1 && settled(absent));
        // tapRowAgain lets a second pass first, so this tap on the same list is not taken together
        // with the earlier one as a double tap.
        tapRowAgain(absent, 0);
        Activity done = openNext(list);
        assertShows(done, "Asha Rao");
        assertFalse(done.findViewById(R.id.btnSubmit).isShown());   // already substituted: names only
    }

    @Test public void onlyTheTeachersFreeThenAreOffered() throws Exception {
        raviAbsentToday();
        Activity list = fromDrawer(signIn("meera@school.example", "meera123"), "Substitutes");
        tapRow(fragmentView(list, KaHOSubstituteListFragment.class).findViewById(R.id.substituteList), 0);
        Activity add = openNext(list);
        RecyclerView periods = add.findViewById(R.id.periodList);
        Spinner first = row(periods, 0).findViewById(R.id.spnTeacher);
        waitFor(() -> first.getAdapter() != null);
        assertEquals(2, first.getAdapter().getCount());   // "Select teacher" and Meera: Asha has 6A then
        add.findViewById(R.id.btnSubmit).performClick();   // nothing picked
        assertShows(add, "Please select a period and a teacher");
        // A refused submit stores no substitute.
        assertTrue(backend.store.table("substitutes").length() == 0);
    }

    // ---- free periods ----

    /** The dashboard's timetable card on the last school day, its free fourth period tapped. */
    private Object[] freeFourthPeriod(Activity dashboard) throws Exception {
        // Sets the card to the last weekday, which lastSchoolDay finds counting back from today,
        // so the timetable shows a school day's periods even on a weekend.
        View card = fragmentView(dashboard, KaHOTeacherTimeTableFragment.class);
        pickDate(card.findViewById(R.id.txtDate), lastSchoolDay());
        RecyclerView cells = card.findViewById(R.id.timetableList);
        // Four cells must be bound and settled before index 3, the fourth period, is tapped.
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() == 4 && settled(cells));
        tapRowAgain(cells, 3);
        Intent started = nextStarted(dashboard);
        return new Object[]{open(KaHOFreePeriodActivity.class, started), started};
    }

    @Test public void aFreePeriodIsRecordedAndReadBackFromTheTimetableCard() throws Exception {
        Activity dashboard = signIn("asha@school.example", "asha123");
        Object[] f = freeFourthPeriod(dashboard);
        Activity free = (Activity) f[0];
        View form = fragmentView(free, KaHOFreePeriodAddFragment.class);
        RecyclerView periods = form.findViewById(R.id.classList);
        waitFor(() -> periods.getAdapter() != null && periods.getAdapter().getItemCount() > 0);
        // The last class row is expected to be checked already when the form opens.
        assertTrue(((CheckBox) row(periods, periods.getAdapter().getItemCount() - 1).findViewById(R.id.chkClass)).isChecked());
        ((EditText) form.findViewById(R.id.txtRemarks)).setText("Corrected the 6A books");
        pickTags(fragmentView(free, KaHOSelectTagFragment.class), "Corrections");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(free::isFinishing);
        // The task row is found by teacher and period 4; the joined string checks its date, type
        // FP, remarks and the code stored for the picked tag.
        JSONObject done = backend.store.first("teacherTasks", "Teacher_Code", "T001", "PeriodNumber", "4");
        assertEquals(lastSchoolDay() + " FP Corrected the 6A books TG101", done.getString("Task_Date") + " " + done.getString("Type") + " "
                + done.getString("Comments") + " " + done.getString("Tags"));
        // 100 is the result code the free-period screen sets after saving; the same code is
        // delivered to the dashboard below.
        assertEquals(100, shadowOf(free).getResultCode());

        // The old adapter is kept so the wait can see the card reload, which shows as a new
        // adapter after the result arrives.
        RecyclerView.Adapter<?> before = ((RecyclerView) fragmentView(dashboard, KaHOTeacherTimeTableFragment.class).findViewById(R.id.timetableList)).getAdapter();
        shadowOf(dashboard).receiveResult((Intent) f[1], 100, new Intent());
        waitFor(() -> ((RecyclerView) fragmentView(dashboard, KaHOTeacherTimeTableFragment.class).findViewById(R.id.timetableList)).getAdapter() != before);
        // Opening the same cell again reads the saved task back into the form.
        Activity readBack = (Activity) freeFourthPeriod(dashboard)[0];
        assertShows(readBack, "Corrected the 6A books");
        assertTrue(texts(readBack).contains("Corrections"));
    }

    @Test public void changeOfPlanToOwnClassOpensThePeriodAndToAnotherTeachersClassPrefixesTheRemarks() throws Exception {
        Activity free = (Activity) freeFourthPeriod(signIn("asha@school.example", "asha123"))[0];
        View form = fragmentView(free, KaHOFreePeriodAddFragment.class);
        // For the teacher's own other class, change of plan starts the period detail screen with a
        // timetable extra rather than saving a task.
        form.findViewById(R.id.txtChangePlan).performClick();
        Dialog own = latestDialog();
        own.findViewById(R.id.myOtherClass).performClick();
        select(own.findViewById(R.id.classSpinner), "6B");
        select(own.findViewById(R.id.subjectSpinner), "Mathematics");
        own.findViewById(R.id.submit).performClick();
        Intent period = nextStarted(free);
        assertEquals(KaHOPeriodDetailActivity.class.getName(), period.getComponent().getClassName());
        JSONObject planned = new JSONObject(period.getStringExtra("TimetableObject"));
        // The extra carries section SAY602 for the chosen class, the subject, period 4 and the
        // FreePeriod origin.
        assertEquals("SAY602 SUB01 4 FreePeriod", planned.getString("SAY") + " " + planned.getString("SubjectCode") + " " + planned.getString("PeriodNum") + " " + planned.getString("From"));

        // For another teacher's class the dialog only records the class; the remarks are then
        // stored with it as a prefix.
        form.findViewById(R.id.txtChangePlan).performClick();
        Dialog other = latestDialog();
        other.findViewById(R.id.othersClass).performClick();
        select(other.findViewById(R.id.classSpinner), "7A");
        other.findViewById(R.id.submit).performClick();
        ((EditText) form.findViewById(R.id.txtRemarks)).setText("Covered for Ravi");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(free::isFinishing);
        assertEquals("Engaged for class 7A : Covered for Ravi", backend.store.first("teacherTasks", "PeriodNumber", "4").getString("Comments"));
    }

    // ---- teacher attendance ----

    /** The device can send SMS: an SMS service answers SmsManager's look-ups (sending itself is Robolectric's ShadowSmsManager). */
    @SuppressWarnings("unchecked")
    private static void smsCapable() throws Exception {
        // Stores the number the attendance SMS is later checked to go to.
        RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINEMSG", Context.MODE_PRIVATE).edit().putString("Mobile_Num", "9800000099").commit();
        // ISms is a hidden platform interface, so it is loaded by name and implemented with a
        // dynamic proxy.
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        android.os.Binder binder = new android.os.Binder();
        // The proxy answers asBinder with one fresh Binder, any int-returning call with 1, boolean
        // calls with false, and everything else with null.
        Object service = java.lang.reflect.Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, m, args) ->
                m.getName().equals("asBinder") ? binder : m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // Registering the proxy under the isms name lets SmsManager's service look-ups find it.
        org.robolectric.shadows.ShadowServiceManager.addBinderService("isms", (Class<? extends android.os.IInterface>) iSms, (android.os.IInterface) service);
    }

    @Test public void teacherAttendanceIsSavedAndSentBySms() throws Exception {
        smsCapable();
        Activity home = signIn("asha@school.example", "asha123"), attendance = fromDrawer(home, "Teacher Attendance");
        assertShows(attendance, "Meera Iyer");
        tapRow(attendance.findViewById(R.id.attendanceList), 1);   // Ravi
        attendance.findViewById(R.id.btnAdd).performClick();
        // Tapping row 1 marks one teacher absent, which is the "1 absent" in the toast.
        assertToast("Attendance of " + today() + " saved, 1 absent");
        // Is_Absent is stored as 1 for the tapped teacher and as 0 for the one left unticked.
        assertEquals("1 0", backend.store.first("teacherAttendance", "Teacher_Code", "T002").getString("Is_Absent") + " "
                + backend.store.first("teacherAttendance", "Teacher_Code", "T001").getString("Is_Absent"));
        assertEquals("9800000099", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        // Reopening the screen shows the saved state: row 1 ticked, row 0 not.
        Activity again = fromDrawer(home, "Teacher Attendance");
        assertTrue(((CheckBox) row(again.findViewById(R.id.attendanceList), 1).findViewById(R.id.chkSelect)).isChecked());
        assertFalse(((CheckBox) row(again.findViewById(R.id.attendanceList), 0).findViewById(R.id.chkSelect)).isChecked());
    }

    @Test public void offlineNeitherTheAttendanceNorTheSmsIsSent() throws Exception {
        smsCapable();
        Activity attendance = fromDrawer(signIn("asha@school.example", "asha123"), "Teacher Attendance");
        assertShows(attendance, "Ravi Kumar");
        tapRow(attendance.findViewById(R.id.attendanceList), 1);
        // Sets the controller's static network type so the save path sees no network.
        com.pelmevia.dev.activities.KaHOAppController.mNetworkType = "NoNetwork";
        // Counting rows before the tap lets the check below prove that nothing was added.
        int before = backend.store.table("teacherAttendance").length();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();   // SmsManager's shadow outlives a test
        attendance.findViewById(R.id.btnAdd).performClick();
        assertToast("No network connection");
        assertEquals(before, backend.store.table("teacherAttendance").length());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    // ---- teacher diary ----

    @Test public void aSupervisorReadsATeachersDiaryAndComments() throws Exception {
        // The diary is read on the last weekday so that day has periods to show.
        String day = lastSchoolDay();
        // Seeds a free-period task in period 4 for T001 with one tag.
        backend.store.insert("teacherTasks", "Trans_ID", new JSONObject().put("Teacher_Code", "T001").put("Task_Date", day).put("PeriodNumber", "4")
                .put("Type", "FP").put("Section_AY_Code", "").put("Comments", "Prepared the quiz").put("Tags", "TG102"));
        signIn("meera@school.example", "meera123");
        // Opens the diary directly with the extras the code passes for a chosen teacher: name and
        // code as JSON, and navigation ID 0.
        Intent logBookRow = new Intent(RuntimeEnvironment.getApplication(), KaHOTeacherDiaryActivity.class)
                .putExtra("SelObj", "{\"Teacher_Name\":\"Asha Rao\",\"Teacher_Code\":\"T001\"}").putExtra("navigationID", 0);
        Activity diary = open(KaHOTeacherDiaryActivity.class, logBookRow);
        // Steps back one day per press from today until the seeded day, with no press if they
        // match; each earlier date is the parsed date minus one day in milliseconds, formatted
        // dd/MM/yyyy.
        for (String d = today(); !d.equals(day); d = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(parse(d).getTime() - DateUtils.DAY_IN_MILLIS))) {
            diary.findViewById(R.id.BtnPrev).performClick();
        }
        RecyclerView periods = diary.findViewById(R.id.teacherDiaryList);
        // Waits until the day's four periods are listed.
        waitFor(() -> periods.getAdapter().getItemCount() == 4);
        // Periods without a task show "Not updated".
        assertTrue(texts(diary).contains("Not updated"));
        // Scrolling to index 3 binds the fourth period's row so its task text and tag name can be
        // found.
        periods.scrollToPosition(3);
        assertShows(diary, "Prepared the quiz");
        assertTrue(texts(diary).contains("Lesson planning"));
        // The comment action is an options-menu item, clicked through the activity's shadow.
        shadowOf(diary).clickMenuItem(R.id.addComment);
        Dialog comment = latestDialog();
        ((EditText) comment.findViewById(R.id.txtComment)).setText("Good use of the free period");
        comment.findViewById(R.id.btnSubmit).performClick();
        assertShows(diary, "Good use of the free period");
        JSONObject c = backend.store.first("diaryComments", "Teacher_Code", "T001");
        // The comment is dated with the viewed day, not today, and its author is P001, the same
        // code stored when this supervisor is picked as a substitute.
        assertEquals(day + " P001", c.getString("Comment_Date") + " " + c.getString("Commented_By"));
    }
}
