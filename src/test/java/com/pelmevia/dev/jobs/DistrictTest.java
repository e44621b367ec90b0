/*
 * Robolectric UI tests that sign in through the real screens, drive the facility survey and the
 * midday meal log and form by clicking views, and then check the rows the in-process backend
 * stored. Each test starts from the seeded data in `DistrictTestBase` and reaches a screen through
 * `signIn` and `fromDrawer`. Saving happens asynchronously, so `waitFor` polls for stored rows,
 * attached fragments or a finishing form before anything is asserted. The offline tests call
 * `goOffline` and then read the app's cache, the SMS shadow and the static event log instead of
 * the backend.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOCreateMiddayMealActivity;
import com.pelmevia.dev.activities.KaHOSchoolFacilitiesSurveyActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOCreateMiddayMealFragment;
import com.pelmevia.dev.managerclasses.KaHOCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** The facility survey, the midday meal log and a new day, the event log of what went out offline. */
public class DistrictTest extends DistrictTestBase {

    /**
     * Row positions are 0-based and run one behind the facility IDs, so list position 2 is stored
     * as `Facility_ID` 3 and position 3 as `Facility_ID` 4, as the assertions below read them.
     */
    @Test public void teacherAnswersTheFacilitySurvey() throws Exception {
        Activity survey = fromDrawer(signIn("asha@school.example", "asha123"), "Facilities");
        assertTrue(survey instanceof KaHOSchoolFacilitiesSurveyActivity);
        assertSees(survey, "Under repair"); // the school's earlier answer
        RecyclerView list = survey.findViewById(R.id.list);
        row(list, 2).findViewById(R.id.yesLayout).performClick(); // Electricity: yes
        ((EditText) row(list, 2).findViewById(R.id.remarks)).setText("Solar panels");
        row(list, 3).findViewById(R.id.yesLayout).performClick(); // Library: yes; every row is bound again
        ((EditText) row(list, 3).findViewById(R.id.remarks)).setText("New shelves");
        survey.findViewById(R.id.btnSubmit).performClick();
        // Submitting the survey opens a general comment dialog, and only its own submit button
        // sends the answers.
        Dialog comment = latestDialog();
        ((EditText) comment.findViewById(R.id.remarks)).setText("Checked today");
        comment.findViewById(R.id.btnSubmit).performClick();
        // The save runs off the test thread, so the stored row is polled for rather than read
        // straight after the click.
        waitFor(() -> backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "3") != null);
        JSONObject answer = backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "3");
        assertEquals("1", answer.getString("Is_Available"));
        assertEquals("Solar panels", answer.getString("Remarks")); // each row keeps its own remark
        assertEquals("New shelves", backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "4").getString("Remarks"));
        // `Facility_ID` 2 was not touched, and it still holds its seeded remark after the submit.
        assertEquals("Under repair", backend.store.first("schoolFacilities", "School_Code", "SCH01", "Facility_ID", "2").getString("Remarks"));
        // `Updated_By` is the signed-in teacher's code, not the email used to sign in.
        assertEquals("T001", answer.getString("Updated_By"));
        assertEquals("Checked today", backend.store.first("facilityComments", "School_Code", "SCH01").getString("General_Comment"));
    }

    /** The log's add button: the request that opens the new-day form. */
    /** The meal form's file list, once the form shows one. */
    private static RecyclerView mealFiles(FragmentActivity form) {
        // Blocks until the fragment tagged `selectFileTag` is attached. Callers also use this as
        // the point from which the form's file section exists.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("selectFileTag") != null);
        return form.getSupportFragmentManager().findFragmentByTag("selectFileTag").getView().findViewById(R.id.fileList);
    }

    /**
     * Returns the intent the log started. Tests pass it to `open` to build the form, and hand the
     * same intent back to `receiveResult` to act as the form returning.
     */
    private static Intent addDay(Activity log) {
        log.findViewById(R.id.addMdm).performClick();
        return nextStarted(log);
    }

    @Test public void teacherAddsTodaysMiddayMealWithAPhoto() throws Exception {
        Activity log = fromDrawer(signIn("asha@school.example", "asha123"), "Midday Meal");
        assertSees(log, "Food not delivered"); // 14/12/2026, not served
        assertSees(log, "42");                 // 15/12/2026, served
        Intent request = addDay(log);
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, request);
        ((EditText) form.findViewById(R.id.txtNumStudents)).setText("38");
        // A real 8x8 PNG in the cache dir gives the upload callback an existing file to attach.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lunch.png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        ((KaHOCreateMiddayMealFragment) form.getSupportFragmentManager().findFragmentByTag("createMdmTag"))
                .OnUploadBtnClick(new JSONObject().put("File_Path", photo.getPath()));
        mealFiles(form);
        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes only after the save succeeds, so waiting for `isFinishing` orders the
        // backend reads below after the write.
        waitFor(form::isFinishing);

        // Today's row is looked up by the same `dd/MM/yyyy` string that `today()` gives.
        JSONObject day = backend.store.first("mdm", "School_Code", "SCH01", "MDM_Date", today());
        assertEquals("1", day.getString("Is_Served"));
        assertEquals("38", day.getString("Number_Served"));
        // `Attachment_XML` holds a JSON array, and `Name_Path` is a URL. The regex drops
        // everything up to and including `/files/`, so ".../files/x.png" becomes "x.png", which is
        // resolved inside `backend.files`.
        String photoPath = new JSONArray(day.getString("Attachment_XML")).getJSONObject(0).getString("Name_Path");
        assertTrue(new File(backend.files, photoPath.replaceAll(".*/files/", "")).isFile());
        // Feeding `RESULT_OK` back to the log is what makes it reload and show the new day.
        shadowOf(log).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertSees(log, today());
        assertSees(log, "38");

        // A recorded day with no photo shows its own count and no file of today's, and is sent back without one.
        FragmentActivity again = open(KaHOCreateMiddayMealActivity.class, addDay(log));
        // Waiting for today's one photo first means the later count of 0 comes from the date
        // change, not from a list that had not loaded yet.
        RecyclerView files = mealFiles(again);
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getItemCount() == 1);
        // 15/12/2026 is the seeded served day with 42 students and no photo.
        pickDate(again.findViewById(R.id.date), "15/12/2026");
        assertEquals("42", ((EditText) again.findViewById(R.id.txtNumStudents)).getText().toString());
        assertEquals(0, files.getAdapter().getItemCount());
        again.findViewById(R.id.btnSubmit).performClick();
        waitFor(again::isFinishing);
        // A day sent without a photo stores an empty string, not an empty array.
        assertEquals("", backend.store.first("mdm", "School_Code", "SCH01", "MDM_Date", "15/12/2026").getString("Attachment_XML"));
    }

    @Test public void aDayNotServedForAnotherReasonReopensWithItsText() throws Exception {
        // The seeded day is not served, with `Reason` "Other" and free text in `Remarks`, so the
        // form must show the remarks field filled.
        backend.store.insert("mdm", null, new JSONObject().put("School_Code", "SCH01").put("MDM_Date", today()).put("Is_Served", "0")
                .put("Number_Served", "0").put("Reason_ID", "0").put("Reason", "Other").put("Remarks", "Gas ran out").put("Attachment_XML", ""));
        Activity log = fromDrawer(signIn("asha@school.example", "asha123"), "Midday Meal");
        assertSees(log, "Gas ran out");
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, addDay(log)); // today, as the log keeps it
        assertEquals("Gas ran out", ((EditText) form.findViewById(R.id.txtRemarks)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.remarksLayout).getVisibility());

        // Yesterday is formatted like the form's dates, and it has no record, so choosing it must
        // clear the fields loaded for today.
        pickDate(form.findViewById(R.id.date), new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)));
        assertFalse(((RadioButton) form.findViewById(R.id.notServedRadio)).isChecked()); // a day with no record starts empty
        assertEquals(View.GONE, form.findViewById(R.id.remarksLayout).getVisibility());
    }

    /** Today recorded as served to 40, with the photo lunch.png. */
    private void todayServedWithAPhoto() throws Exception {
        // The attachment entry has the shape the app sends back, and its `Name_Path` points at the
        // backend's `files/` URL.
        JSONArray photo = new JSONArray().put(new JSONObject().put("Name", "lunch.png").put("File_Original_Name", "lunch.png").put("Type", "png")
                .put("Attachment_ID", "").put("Attachment_Title", "").put("Source_Type", "").put("Name_Path", backend.url() + "files/lunch.png"));
        backend.store.insert("mdm", null, new JSONObject().put("School_Code", "SCH01").put("MDM_Date", today()).put("Is_Served", "1")
                .put("Number_Served", "40").put("Reason_ID", "").put("Reason", "").put("Remarks", "").put("Attachment_XML", photo.toString()));
    }

    @Test public void aPhotoTakenOffBeforeSubmitIsNotSent() throws Exception {
        todayServedWithAPhoto();
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, addDay(fromDrawer(signIn("asha@school.example", "asha123"), "Midday Meal")));
        RecyclerView files = mealFiles(form);
        // The preloaded photo must be laid out as a row before its close button can be clicked.
        waitFor(() -> files.getChildCount() == 1);
        // `Imgclose` removes the photo from the form only. The backend row still lists it until
        // the submit replaces it.
        files.getChildAt(0).findViewById(R.id.Imgclose).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        assertEquals("", backend.store.first("mdm", "School_Code", "SCH01", "MDM_Date", today()).getString("Attachment_XML"));
    }

    @Test public void offlineADayIsKeptWithItsPhotoAndSentBySms() throws Exception {
        // The SMS destination is read from the `OFFLINEMSG` preferences under `Mobile_Num`, so it
        // is set before sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("OFFLINEMSG", Context.MODE_PRIVATE).edit().putString("Mobile_Num", "9876543210").commit();
        todayServedWithAPhoto();
        Activity home = signIn("asha@school.example", "asha123");
        // Opening the log once while online is what fills the cache the offline form reads today's
        // record from.
        assertSees(fromDrawer(home, "Midday Meal"), "40"); // kept for offline use
        goOffline();
        Activity log = fromDrawer(home, "Midday Meal");
        Intent request = addDay(log);
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, request);
        mealFiles(form); // today's photo
        ((android.widget.RadioGroup) form.findViewById(R.id.radioGroup)).check(R.id.notServedRadio);
        Spinner reasons = form.findViewById(R.id.reasonSpinner);
        // The spinner is filled asynchronously. More than one entry means the reasons have
        // arrived, and the last one is Other.
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1);
        reasons.setSelection(reasons.getAdapter().getCount() - 1); // Other
        waitFor(() -> form.findViewById(R.id.remarksLayout).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.txtRemarks)).setText("Gas ran out");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);

        // Offline, the day is kept in `KaHOCacheManager` under today's date, with the reason
        // stored as "OTHER" and the cached photo carried over.
        JSONObject kept = KaHOCacheManager.getInstance().getMidDayMeal(today()).getJSONObject(0);
        assertEquals("0", kept.getString("Is_Served"));
        assertEquals("OTHER", kept.getString("Reason_ID"));
        assertEquals("lunch.png", new JSONArray(kept.getString("Attachment_XML")).getJSONObject(0).getString("Name"));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("9876543210", sms.getDestinationAddress());
        // A long message goes out in several parts, so they are joined before the action tag and
        // the remark are searched for.
        String text = String.join("", sms.getParts());
        assertTrue(text, text.contains("MID_DAY_MEAL_ADD") && text.contains("Gas ran out"));
        shadowOf(log).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertSees(log, "Gas ran out");
        RecyclerView days = log.findViewById(R.id.list);
        // After the reload, the first row of the log shows `img1` for the day kept offline with
        // its photo.
        assertEquals(View.VISIBLE, row(days, 0).findViewById(R.id.img1).getVisibility());
    }

    @Test public void whatWentOutOfflineShowsInTheDistrictEventLog() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        assertSees(fromDrawer(home, "Facilities"), "Drinking water"); // kept for offline use
        goOffline();
        Activity survey = fromDrawer(home, "Facilities");
        RecyclerView list = survey.findViewById(R.id.list);
        // One "no" answer is enough for the survey to have something to send.
        row(list, 3).findViewById(R.id.noLayout).performClick(); // Library: no
        survey.findViewById(R.id.btnSubmit).performClick();
        latestDialog().findViewById(R.id.btnSubmit).performClick();
        // Offline actions are added to the static `mEventLogArr`, and `FACILITY_ADD` marks the
        // survey save.
        assertTrue(KaHOAppController.mEventLogArr.toString().contains("FACILITY_ADD"));

        goOnline();
        // Back online, a district user's event log names the teacher and the action that was taken
        // offline.
        Activity events = fromDrawer(signIn("anil@district.example", "anil123"), "Event Log");
        assertSees(events, "Asha - Updated Facilities");
    }

    @Test public void aNewDayNeedsACountOrAReasonAndOtherNeedsItsText() throws Exception {
        // The checks run in a fixed order. A served day needs a count, a not-served day needs a
        // reason, and Other also needs text. Each click below fixes only the previous error.
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, addDay(fromDrawer(signIn("asha@school.example", "asha123"), "Midday Meal")));
        form.findViewById(R.id.btnSubmit).performClick();
        assertSees(form, form.getString(R.string.mdm_no_students_error));
        ((android.widget.RadioGroup) form.findViewById(R.id.radioGroup)).check(R.id.notServedRadio);
        form.findViewById(R.id.btnSubmit).performClick();
        assertSees(form, form.getString(R.string.mdm_reason_error));
        Spinner reasons = form.findViewById(R.id.reasonSpinner);
        waitFor(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 1);
        reasons.setSelection(reasons.getAdapter().getCount() - 1); // Other, with no text
        waitFor(() -> form.findViewById(R.id.remarksLayout).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.btnSubmit).performClick();
        assertSees(form, form.getString(R.string.mdm_edt_reason_error));
        // No error lets the form finish or write a row, so today stays absent from the backend.
        assertFalse(form.isFinishing());
        assertNull(backend.store.first("mdm", "School_Code", "SCH01", "MDM_Date", today()));
    }

    @Test public void aSurveyWithNoAnswerSendsNothing() throws Exception {
        // With the school's answers removed, no facility row has a value to send.
        backend.store.remove("schoolFacilities", r -> r.optString("School_Code").equals("SCH01"));
        Activity survey = fromDrawer(signIn("asha@school.example", "asha123"), "Facilities");
        assertSees(survey, "Drinking water");
        survey.findViewById(R.id.btnSubmit).performClick();
        latestDialog().findViewById(R.id.btnSubmit).performClick();
        assertSees(survey, "Please add facility");
        // Submitting with no answer is stopped before the general comment is stored.
        assertEquals(0, backend.store.table("facilityComments").length());
    }
}
