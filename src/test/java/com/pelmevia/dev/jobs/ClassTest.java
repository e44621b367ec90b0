/*
 * Drives a class's students and attendance tabs and then checks what reached the backend. Each
 * test signs in through openClass, moves between tabs with tab and taps rows with tapRow. It opens
 * each started screen with nextStarted and open, and submits. It then reads the backend's store
 * and hands the finished screen's result back with returnResult, so that the class screen reloads
 * and shows the new counts. The offline test swaps in a shadow SMS manager that splits text
 * itself, so that the app's SMS path can be read back as one JSON message.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOAttendanceDetailActivity;
import com.pelmevia.dev.activities.KaHOAttendanceUpdateActivity;
import com.pelmevia.dev.activities.KaHOMyInputsActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.DateUtility;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** A class's students tab and its attendance (take, offline, detail with comments). */
public class ClassTest extends ClassTestBase {
    /**
     * Collects the codes of students stored as absent (Is_Present "0") for section SAY601 on the
     * date, in store order, joined by commas. For example, one absentee gives "S004", two give
     * "S004,S005", and none gives an empty string.
     */
    private String absentees(String date) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject a : backend.store.where("attendance", "Section_AY_Code", "SAY601", "Attendance_Date", date, "Is_Present", "0")) {
            out.add(a.getString("Student_Code"));
        }
        return String.join(",", out);
    }

    /**
     * Checks that ticking survives a search filter and that the controller holds the picks in list
     * order, not tap order: the filtered student is ticked first but comes second in the expected
     * list.
     */
    @Test public void studentsTabTicksStudentsForMyInputs() throws Exception {
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        RecyclerView list = cls.findViewById(R.id.studentList);
        assertShows(cls, "Isha Nair");
        // Next with nothing ticked must stay on the screen and show the select_student message
        // instead of starting My inputs.
        cls.findViewById(R.id.nextButton).performClick();
        assertShows(cls, cls.getString(R.string.select_student));
        ((EditText) cls.findViewById(R.id.txtSearch)).setText("diya");
        // With the search narrowed, row 0 is the one matching student, so this ticks that student,
        // not the first of the whole list.
        tapRow(list, 0);
        ((EditText) cls.findViewById(R.id.txtSearch)).setText("");
        // After the filter is cleared, row 0 is the first student of the full list, a different
        // one from the filtered pick.
        tapRow(list, 0);
        cls.findViewById(R.id.nextButton).performClick();
        // Only the started intent is checked; My inputs is never opened, and the picks are read
        // from the controller's static selection instead.
        assertEquals(KaHOMyInputsActivity.class.getName(), nextStarted(cls).getComponent().getClassName());
        List<String> picked = new ArrayList<>();
        for (KaHOStudentModel m : KaHOAppController.getSelectedStudentsModel()) picked.add(m.getStudentName());
        assertEquals(List.of("Aarav Verma", "Diya Shah"), picked);
    }

    @Test public void attendanceTabTakesAPeriodsAttendance() throws Exception {
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        tab(cls, 1);
        assertShows(cls, "Morning");
        // "-" is what the period row shows before any attendance is taken that day.
        assertShows(cls, "-");
        tapRow(cls.findViewById(R.id.attendanceList), 0);
        Intent started = nextStarted(cls);
        Activity take = open(KaHOAttendanceUpdateActivity.class, started);
        assertShows(take, "Rohan Das");
        // Row 2 is the student the backend must then record as absent, S004.
        tapRow(take.findViewById(R.id.studentList), 2);
        take.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes only once the submit's answer has been handled on the main looper,
        // so waiting for that also waits for the store to be written.
        waitFor(take::isFinishing);
        assertEquals("S004", absentees(DateUtility.getCurrentDate()));
        // Without handing back the result, the class screen would not reload, and the period row
        // would keep showing "-".
        returnResult(cls, take, started);
        assertShows(cls, "3/4");
        assertShows(cls, "Asha");
    }

    /** The SMS manager as the device has it: Robolectric's, which can't split a message without a telephony service. */
    @Implements(SmsManager.class)
    public static class DeviceSmsManager extends ShadowSmsManager {
        /**
         * Splits the text into chunks of at most MAX_USER_DATA_SEPTETS_WITH_HEADER characters. If
         * that size is N, a text of 2N+1 characters gives three parts, the last of one character,
         * and an empty text gives an empty list.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER) parts.add(text.substring(i, Math.min(text.length(), i + SmsMessage.MAX_USER_DATA_SEPTETS_WITH_HEADER)));
            return parts;
        }
    }

    @Config(shadows = DeviceSmsManager.class)
    @Test public void offlineAttendanceGoesBySmsAndShowsInThePeriodList() throws Exception {
        // The device's SMS manager, made afresh so that it has this test's shadow.
        ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE",
                ReflectionHelpers.callConstructor(SmsManager.class, ReflectionHelpers.ClassParameter.from(Context.class, null),
                        ReflectionHelpers.ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID)));
        // commit writes synchronously, so the number is stored before any screen reads the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINEMSG", Context.MODE_PRIVATE).edit().putString("Mobile_Num", "9876543210").commit();
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        assertShows(cls, "Isha Nair"); // the students list is cached on the way
        tab(cls, 1);
        assertShows(cls, "Morning");
        // The network is cut only after the period list has loaded, so that list came from the
        // backend while the take screen must work from what was cached.
        goOffline();
        tapRow(cls.findViewById(R.id.attendanceList), 0);
        Intent started = nextStarted(cls);
        Activity take = open(KaHOAttendanceUpdateActivity.class, started);
        assertShows(take, "Isha Nair");
        tapRow(take.findViewById(R.id.studentList), 3);
        take.findViewById(R.id.btnSubmit).performClick();
        waitFor(take::isFinishing);
        // The message may have been split into several parts, so they are joined back into one
        // string before being parsed as JSON.
        List<String> parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts();
        JSONObject sms = new JSONObject(String.join("", parts));
        assertEquals("STUDENT_ATTENDANCE_ADD", sms.getString("Module"));
        assertEquals("S005", sms.getJSONObject("Params").getString("Absent_Student_Code"));
        assertEquals("SAY601", sms.getJSONObject("Params").getString("SAY_Code"));
        // The period row shows "3/4" even though the backend received nothing, so the count comes
        // from what the app recorded offline.
        returnResult(cls, take, started);
        assertShows(cls, "3/4");
    }

    /**
     * Rows 2 and 3 are marked absent first, giving "2/4". The edit menu of the take screen then
     * opens the absentee list, where S004 is marked present with a comment, leaving only S005
     * absent.
     */
    @Test public void classTeacherMarksAnAbsenteePresentWithAComment() throws Exception {
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        tab(cls, 1);
        assertShows(cls, "Morning");
        tapRow(cls.findViewById(R.id.attendanceList), 0);
        Intent started = nextStarted(cls);
        Activity take = open(KaHOAttendanceUpdateActivity.class, started);
        assertShows(take, "Rohan Das");
        tapRow(take.findViewById(R.id.studentList), 2);
        tapRow(take.findViewById(R.id.studentList), 3);
        take.findViewById(R.id.btnSubmit).performClick();
        waitFor(take::isFinishing);
        returnResult(cls, take, started);
        assertShows(cls, "2/4");

        tapRow(cls.findViewById(R.id.attendanceList), 0);
        started = nextStarted(cls);
        take = open(KaHOAttendanceUpdateActivity.class, started);
        assertShows(take, "Rohan Das");
        menu(take, R.id.editAttendance);
        Intent editStarted = nextStarted(take);
        Activity edit = open(KaHOAttendanceDetailActivity.class, editStarted);
        RecyclerView absent = edit.findViewById(R.id.studentList);
        assertShows(edit, "Isha Nair");
        tapRow(absent, 0);
        // The checkbox of an absentee row is only shown after that row is tapped.
        waitFor(() -> absent.getChildAt(0).findViewById(R.id.chkSelect).isShown());
        absent.getChildAt(0).findViewById(R.id.chkSelect).performClick();
        ((EditText) absent.getChildAt(0).findViewById(R.id.txtCmnt)).setText("came late, bus");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor(edit::isFinishing);
        assertEquals("S005", absentees(DateUtility.getCurrentDate()));
        JSONObject rohan = backend.store.first("attendance", "Student_Code", "S004", "Attendance_Date", DateUtility.getCurrentDate());
        assertEquals("came late, bus", rohan.getString("Comments"));
        // The result goes back from the detail screen to the take screen, which must then finish
        // with RESULT_OK.
        returnResult(take, edit, editStarted);
        waitFor(take::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
    }

    @Test public void onlyTheClassTeacherTakesAttendanceWithoutAnOverride() throws Exception {
        // The config row is changed before sign-in, so it is in place for any config request the
        // app sends after that.
        backend.store.table("config").getJSONObject(0).put("Class_Teacher_Attendance", "1");
        Activity cls = openClass("ravi@school.example", "ravi123", "6A", true);
        tab(cls, 1);
        assertShows(cls, "Morning");
        tapRow(cls.findViewById(R.id.attendanceList), 0);
        Activity take = open(KaHOAttendanceUpdateActivity.class, nextStarted(cls));
        // For a user who is not the class teacher, the override box appears and the students stay
        // hidden until it is ticked.
        waitFor(() -> take.findViewById(R.id.overrideCHK).isShown());
        assertFalse(texts(take).contains("Aarav Verma"));
        ((CheckBox) take.findViewById(R.id.overrideCHK)).setChecked(true);
        assertShows(take, "Aarav Verma");
        tapRow(take.findViewById(R.id.studentList), 0);
        take.findViewById(R.id.btnSubmit).performClick();
        waitFor(take::isFinishing);
        // Row 0 after the override is S001, the only absentee stored.
        assertEquals("S001", absentees(DateUtility.getCurrentDate()));
    }
}
