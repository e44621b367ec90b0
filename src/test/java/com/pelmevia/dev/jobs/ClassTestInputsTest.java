/*
 * Robolectric UI tests for the teacher's My Inputs screen and the screens it opens, run against a
 * fake backend. Each test opens the screen for a section with some students ticked. It then works
 * one tab's fragment through its views, its dialogs and any activity that fragment starts. Finally
 * it checks the rows the backend store now holds, or the screen the tap opened. Saved inputs are
 * read once before a submit and once after, and only the rows the submit added are compared. State
 * carries between steps through the backend store and the app controller's selected-students
 * model.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.dev.activities.KaHOEditStudentProfileActivity;
import com.pelmevia.dev.activities.KaHOLRFilesRepoListActivity;
import com.pelmevia.dev.activities.KaHOStudentAnalysisTabsActivity;
import com.pelmevia.dev.activities.KaHOStudentHWDetailActivity;
import com.pelmevia.dev.activities.KaHOStudentViewMoreDetailActivity;
import com.pelmevia.dev.activities.KaHOStudentsViewMoreActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOAddAttachmentDialog;
import com.pelmevia.dev.fragments.KaHOAddRatingsFragment;
import com.pelmevia.dev.fragments.KaHOComposeComplimentFragment;
import com.pelmevia.dev.fragments.KaHOComposeConcernFragment;
import com.pelmevia.dev.fragments.KaHOComposeObservationFragment;
import com.pelmevia.dev.fragments.KaHOMultiSelectDialogFragment;
import com.pelmevia.dev.fragments.KaHOSelectTagFragment;
import com.pelmevia.dev.fragments.KaHOStudentAnalysisSelectionFragment;
import com.pelmevia.dev.fragments.KaHOStudentHWListFragment;
import com.pelmevia.dev.fragments.KaHOStudentPerformanceFragment;
import com.pelmevia.dev.fragments.KaHOStudentProfileFragment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** My inputs for ticked students (observation, compliment, concern), view more, a student's homework, analysis and profile. */
public class ClassTestInputsTest extends ClassTestBase {
    /**
     * Reads the inputs rows whose Type matches and whose Teacher_Code is T001. Callers take this
     * list before a submit and again after it, then remove the first list from the second so that
     * only the rows the submit added remain.
     */
    private List<JSONObject> inputs(String type) throws Exception {
        return backend.store.where("inputs", "Type", type, "Teacher_Code", "T001");
    }

    /**
     * The screen opens with two students ticked, so one submit must write two observation rows,
     * one per ticked student.
     */
    @Test public void observationForTickedStudentsWithRatingTagAndAttachment() throws Exception {
        List<JSONObject> before = inputs("OBSERVATION");
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0, 2);
        View obs = page(inputs, KaHOComposeObservationFragment.class);
        assertShows(inputs, "Rohan Das");
        assertShows(inputs, "Helps others");
        RatingBar rating = page(inputs, KaHOAddRatingsFragment.class).findViewById(R.id.rating);
        // Calls the bar's listener directly with fromUser true, as a drag would. The rating of 4
        // is what later appears as Rating "4" in Characteristic_Detail.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4f, true);
        // The tag picker is a child fragment of the observation fragment, so it is looked up
        // through that fragment's child manager rather than the activity's.
        pickTag(fragment(fragment(inputs, KaHOComposeObservationFragment.class).getChildFragmentManager(), KaHOSelectTagFragment.class).getView(), "Reading");
        obs.findViewById(R.id.chkSelect).performClick();
        obs.findViewById(R.id.attachment).performClick();
        KaHOAddAttachmentDialog attach = fragment(inputs, KaHOAddAttachmentDialog.class);
        // Hands the dialog a picked file with request code 150 and a file URI, as the picker
        // would. The dialog then removes itself, which the wait below detects before the form is
        // touched again.
        attach.onActivityResult(150, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("reading.png"))));
        waitFor(() -> !attach.isAdded());
        ((EditText) obs.findViewById(R.id.txtLikes)).setText("Poems");
        // A submit with likes but no remarks is refused with obs_select_err, and the remarks are
        // filled only after that message shows.
        obs.findViewById(R.id.btnSubmit).performClick();
        assertShows(inputs, inputs.getString(R.string.obs_select_err));
        ((EditText) obs.findViewById(R.id.txtRemarks)).setText("Reads with expression");
        obs.findViewById(R.id.btnSubmit).performClick();
        assertShows(inputs, "Observation saved");
        List<JSONObject> saved = inputs("OBSERVATION");
        saved.removeAll(before);
        // Sorting by Student_Code puts S001 first, so saved.get(0) is the same student's row on
        // every run and get(1) is S004's.
        saved.sort(java.util.Comparator.comparing(o -> o.optString("Student_Code")));
        assertEquals(2, saved.size());
        JSONObject aarav = saved.get(0);
        assertEquals("Reads with expression", aarav.getString("Remarks"));
        assertEquals("Poems", aarav.getString("Likes"));
        assertEquals("Reading", aarav.getString("Tags"));
        assertEquals("1", aarav.getString("Parent_Visibility"));
        // Characteristic_Detail holds the one rated characteristic and the rating set above,
        // serialised as a JSON array string.
        assertEquals("[{\"Name\":\"Helps others\",\"Rating\":\"4\"}]", aarav.getString("Characteristic_Detail"));
        assertEquals("reading.png", aarav.getJSONArray("Attachment_XML").getJSONObject(0).getString("File_Original_Name"));
        // Each per-student row still names all the ticked students, not just its own.
        assertEquals("Aarav Verma, Rohan Das", aarav.getString("Students"));
        assertEquals("S001 S004", aarav.getString("Student_Code") + " " + saved.get(1).getString("Student_Code"));
        // After a successful save the form clears its remarks field, ready for the next input.
        assertEquals("", ((EditText) obs.findViewById(R.id.txtRemarks)).getText().toString());
    }

    /**
     * Attaches a file from the learning-resource repository instead of a picture. The test then
     * follows the saved observation through view more to its detail and opens that file.
     */
    @Test public void aResourceSharedOnAnObservationOpensForItsReader() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        View obs = page(inputs, KaHOComposeObservationFragment.class);
        obs.findViewById(R.id.attachment).performClick();
        KaHOAddAttachmentDialog attach = fragment(inputs, KaHOAddAttachmentDialog.class);
        attach.getView().findViewById(R.id.lrLayout).performClick();
        // Robolectric records started activities rather than running them. The intent is therefore
        // captured, the picker is built from it, and its result is later fed back with
        // returnResult using the same intent.
        Intent repo = nextStarted(inputs);
        Activity picker = open(KaHOLRFilesRepoListActivity.class, repo);
        RecyclerView files = CommunicationTest.list(picker, R.id.fileList);
        // The row is found by its title instead of a fixed position, and its checkbox ticks the
        // file for attaching.
        files.findViewHolderForAdapterPosition(CommunicationTest.rowWith(files, "Fractions worksheet")).itemView.findViewById(R.id.chkBx).performClick();
        picker.findViewById(R.id.btnSubmit).performClick();
        waitFor(picker::isFinishing);
        returnResult(inputs, picker, repo);
        waitFor(() -> !attach.isAdded());
        ((EditText) obs.findViewById(R.id.txtRemarks)).setText("Worked through the worksheet");
        obs.findViewById(R.id.btnSubmit).performClick();
        assertShows(inputs, "Observation saved");

        obs.findViewById(R.id.viewMore).performClick();
        Activity more = openNext(inputs);
        RecyclerView list = CommunicationTest.list(more, R.id.obsList);
        // The new observation is found by its remarks text, so fixture rows in the same list do
        // not shift the tap.
        tapRow(list, CommunicationTest.rowWith(list, "Worked through the worksheet"));
        Activity detail = openNext(more);
        ((View) find(detail, "fractions.pdf").getParent()).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals("DOCS", viewer.getStringExtra("File_Type"));
        // A pdf opens as DOCS, and its link is the backend's base url followed by files/ and the
        // file name.
        assertEquals(backend.url() + "files/fractions.pdf", viewer.getStringExtra("File_Link"));
    }

    @Test public void complimentForOneStudent() throws Exception {
        List<JSONObject> before = inputs("COMPLIMENT");
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 1);
        // Tab 1 holds the compliment form, and the screen opens with only the second student
        // ticked.
        tab(inputs, 1);
        View comp = page(inputs, KaHOComposeComplimentFragment.class);
        ((EditText) comp.findViewById(R.id.txtRemarks)).setText("Helped a new classmate");
        ((EditText) comp.findViewById(R.id.txtDisLikes)).setText("Noise");
        comp.findViewById(R.id.btnSubmit).performClick();
        assertShows(inputs, "Compliment saved");
        List<JSONObject> saved = inputs("COMPLIMENT");
        saved.removeAll(before);
        assertEquals(1, saved.size());
        JSONObject diya = saved.get(0);
        // One ticked student gives exactly one compliment row, with the code S002.
        assertEquals("S002", diya.getString("Student_Code"));
        assertEquals("Helped a new classmate", diya.getString("Remarks"));
        assertEquals("Noise", diya.getString("Dis_Likes"));
    }

    @Test public void concernAssignedToTheHeadAndSharedWithATeacher() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        tab(inputs, 2);
        View concern = page(inputs, KaHOComposeConcernFragment.class);
        ((EditText) concern.findViewById(R.id.txtConcern)).setText("Sleeps in class");
        ((EditText) concern.findViewById(R.id.txtDesc)).setText("Has skipped lunch all week");
        concern.findViewById(R.id.btnSubmit).performClick();
        // The first submit, made while the form is still in its resolved state, is refused with
        // concern_remark_err. The test then switches to the assign-and-share route.
        assertShows(inputs, inputs.getString(R.string.concern_remark_err));
        concern.findViewById(R.id.chkSelect).performClick(); // not resolved: assign and share instead
        Spinner assign = concern.findViewById(R.id.assignSpinner);
        // The assignee spinner fills from a backend answer, so the test waits for the count
        // instead of reading it at once.
        waitFor(() -> assign.getCount() == 4); // the placeholder, Ravi, Meera, Kiran: not the user
        // Index 2 skips the placeholder and picks the second listed user, whose code P001 is
        // checked below as Current_Assignee.
        pick(assign, 2);
        ((EditText) concern.findViewById(R.id.txtAssignRemarks)).setText("Please talk to the parents");
        // Opens the multi-select dialog, ticks its first row and confirms it. That row's user is
        // the T002 that the concernShares row below must name.
        page(inputs, KaHOMultiSelectDialogFragment.class).findViewById(R.id.txtMultiSelect).performClick();
        tapRow(latestDialog().findViewById(R.id.topicList), 0);
        latestDialog().findViewById(R.id.addBtn).performClick();
        pickTag(fragment(fragment(inputs, KaHOComposeConcernFragment.class).getChildFragmentManager(), KaHOSelectTagFragment.class).getView(), "Health");
        concern.findViewById(R.id.btnSubmit).performClick();
        assertShows(inputs, "Concern saved");
        // The concern is looked up by its title text. Its Concern_ID then finds the share row and
        // the flow entry written with it.
        JSONObject c = backend.store.first("concerns", "Concern", "Sleeps in class");
        assertEquals("P001", c.getString("Current_Assignee"));
        assertEquals("0", c.getString("Is_Resolved"));
        assertEquals("Health", c.getString("Tags"));
        assertEquals("Aarav Verma", c.getString("Students"));
        assertNotNull(backend.store.first("concernShares", "Concern_ID", c.getString("Concern_ID"), "User_Code", "T002"));
        // The assign remarks are stored on the concern's flow entry, not on the concern row
        // itself.
        assertEquals("Please talk to the parents", backend.store.first("concernFlow", "Concern_ID", c.getString("Concern_ID")).getString("Comments"));
        assertTrue(((android.widget.CheckBox) concern.findViewById(R.id.chkSelect)).isChecked()); // the form is back to "resolved"
    }

    /**
     * Uses fixture data only. The spinner switches the list between observations at 0, compliments
     * at 1 and concerns at 2, judged by the text that shows after each pick.
     */
    @Test public void viewMoreShowsAStudentsObservationsComplimentsAndConcerns() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        page(inputs, KaHOComposeObservationFragment.class).findViewById(R.id.viewMore).performClick();
        Activity more = openNext(inputs);
        assertEquals(KaHOStudentsViewMoreActivity.class, more.getClass());
        assertShows(more, "Reads aloud with confidence");
        // The first observation's detail shows its dislikes, its tag and the name of the teacher
        // who wrote it.
        tapRow(more.findViewById(R.id.obsList), 0);
        Activity detail = openNext(more);
        assertEquals(KaHOStudentViewMoreDetailActivity.class, detail.getClass());
        assertShows(detail, "Long sums");
        assertShows(detail, "Curiosity");
        assertShows(detail, "Ravi Kumar");

        pick(more.findViewById(R.id.spinner), 1);
        assertShows(more, "Led the class play");
        pick(more.findViewById(R.id.spinner), 2);
        assertShows(more, "Skips lunch");
    }

    @Test public void studentHomeworkListAndDetailWithItsAttachment() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        // Tab 3 is the selected student's homework list. Its first row opens a detail that shows
        // the subject and the attachment's name.
        tab(inputs, 3);
        View list = page(inputs, KaHOStudentHWListFragment.class);
        assertShows(inputs, "Draw the water cycle");
        tapRow(list.findViewById(R.id.studentHWList), 0);
        Activity detail = openNext(inputs);
        assertEquals(KaHOStudentHWDetailActivity.class, detail.getClass());
        assertShows(detail, "Science");
        assertShows(detail, "water-cycle.pdf");
    }

    @Test public void studentAnalysisShowsMarksAgainstTheClass() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        tab(inputs, 4);
        page(inputs, KaHOStudentAnalysisSelectionFragment.class).findViewById(R.id.assessment).performClick();
        Activity analysis = openNext(inputs);
        assertEquals(KaHOStudentAnalysisTabsActivity.class, analysis.getClass());
        BarChart marks = analysis.findViewById(R.id.analysisChart);
        // loaded runs before and after the assessment pick, so the chart is read only once the
        // Term 1 data has replaced the first load.
        loaded(page(analysis, KaHOStudentPerformanceFragment.class));
        pick(analysis.findViewById(R.id.assessmentSpinner), "Term 1");
        loaded(page(analysis, KaHOStudentPerformanceFragment.class));
        assertEquals(List.of("Mathematics", "English"), marks.getBarData().getXVals());
        // Data set 0 holds the student's marks and data set 1 the section average, each with one
        // bar per subject in the x order above.
        assertEquals(72f, marks.getBarData().getDataSets().get(0).getYVals().get(0).getVal(), 0f); // Aarav, Term 1
        assertEquals(65f, marks.getBarData().getDataSets().get(1).getYVals().get(0).getVal(), 0f); // the section's average
        // Tapping the Mathematics bar fills the trend chart for that subject.
        tapBar(marks, 0);
        BarChart trend = analysis.findViewById(R.id.trendChart);
        // The expected bar count comes from the store itself, so the wait holds for as many papers
        // as the fixtures hold, one bar each.
        int papers = backend.store.where("marks", "Student_Code", "S001", "Subject_Code", "SUB01").size(); // every assessment of his in Mathematics
        waitFor(() -> trend.getBarData() != null && trend.getBarData().getXValCount() == papers);
        assertEquals(80f, trend.getBarData().getDataSets().get(0).getYVals().get(1).getVal(), 0f); // Term 2, after Term 1 and before the unit tests
    }

    @Test public void studentProfileEditedWithANewPhoto() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0);
        tab(inputs, 5);
        View profile = page(inputs, KaHOStudentProfileFragment.class);
        // The profile fragment shows the parent's name and the class teacher's name read from the
        // backend.
        assertShows(inputs, "Rekha Verma");
        assertShows(inputs, "Ravi Kumar");
        profile.findViewById(R.id.upscroll).performClick(); // the details fold away and come back
        assertFalse(profile.findViewById(R.id.txtMotherName).isShown());
        profile.findViewById(R.id.downscroll).performClick();
        assertTrue(profile.findViewById(R.id.txtMotherName).isShown());
        profile.findViewById(R.id.imgEdit).performClick();
        Intent started = nextStarted(inputs);
        KaHOEditStudentProfileActivity edit = open(KaHOEditStudentProfileActivity.class, started);
        ((EditText) edit.findViewById(R.id.txtFirstName)).setText("");
        edit.findViewById(R.id.btnSubmit).performClick();
        // An empty first name is refused with the validation message, and the activity stays open.
        assertShows(edit, edit.getString(R.string.student_profile_first_name_validation));
        ((EditText) edit.findViewById(R.id.txtFirstName)).setText("Aaravv");
        ((EditText) edit.findViewById(R.id.txtMiddleName)).setText("K");
        // Calls the upload callback directly with a File_Path in place of the picker.
        edit.OnUploadBtnClick(new JSONObject().put("File_Path", picture("aarav.png").getPath()));
        // The private field mUploadedFileName, read by reflection, turning non-empty is the sign
        // that the upload answer came back. The submit must wait for it.
        waitFor(() -> !ReflectionHelpers.<String>getField(edit, "mUploadedFileName").isEmpty());
        edit.findViewById(R.id.btnSubmit).performClick();
        waitFor(edit::isFinishing);
        JSONObject s = backend.store.first("students", "Student_Code", "S001");
        // The saved name joins the new first and middle names with the unchanged last name,
        // separated by spaces.
        assertEquals("Aaravv K Verma", s.getString("Student_Name"));
        // Photo_Path points into the backend's files path, which shows the uploaded photo, not the
        // old one, was saved.
        assertTrue(s.getString("Photo_Path").contains("/files/"));
        returnResult(inputs, edit, started);
        waitFor(inputs::isFinishing);
        // Once the edit's result is returned, the inputs screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(inputs).getResultCode());
    }

    @Test public void myInputsTabsFollowTheTickedStudents() throws Exception {
        Activity inputs = myInputs("asha@school.example", "asha123", "6A", 0, 1);
        android.support.design.widget.TabLayout tabs = inputs.findViewById(R.id.tabLayout);
        // With two students ticked, only the compose tabs show, and view more stays hidden.
        assertEquals(3, tabs.getTabCount()); // only the compose tabs for two students
        View obs = page(inputs, KaHOComposeObservationFragment.class);
        assertFalse(obs.findViewById(R.id.viewMore).isShown());
        // The name's text view is two levels below the chip, and the chip's second child is the
        // cross that removes the student.
        View chip = (View) find(obs, "Diya Shah").getParent().getParent();
        ((android.view.ViewGroup) chip).getChildAt(1).performClick(); // its cross
        // With one student left ticked, the per-student tabs come back, bringing the count to six.
        waitFor(() -> tabs.getTabCount() == 6);
        // The shared selected-students model now starts with the student who remained.
        assertEquals("Aarav Verma", com.pelmevia.dev.activities.KaHOAppController.getSelectedStudentsModel().get(0).getStudentName());
        // Tab 3 is now that student's homework list.
        tab(inputs, 3);
        assertShows(inputs, "Draw the water cycle");
    }
}
