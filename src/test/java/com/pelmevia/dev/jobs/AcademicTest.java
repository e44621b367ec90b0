/*
 * Drives the evaluation screens through Robolectric against the backend's store: it signs in,
 * navigates from the drawer, then checks both the text on screen and the rows written to the
 * store. Screens started for a result are opened by hand from the captured start intent. Their
 * results are fed back with returnResult, innermost screen first, so the list reloads only after
 * the students screen has received the detail page's result. evaluationList also keeps the home
 * activity in a field that a later test reuses to reach the list again.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAddStudentEvaluationDetailActivity;
import com.pelmevia.dev.activities.KaHOStudentEvaluationListActivity;
import com.pelmevia.dev.activities.KaHOStudentSelectionForEvaluationActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOStudentSelectionForEvaluationReadOnlyFragment;

import org.json.JSONObject;
import org.junit.Test;

/** The evaluations list, a new evaluation, the per-student pages and a completed one read back. */
public class AcademicTest extends AcademicTestBase {
    /** Signs in as Asha and opens the evaluation list from the drawer, the seeded "Fractions quiz" shown. */
    private Activity home;

    /**
     * Sets the home field as a side effect, so any test that later navigates from home must have
     * called this first.
     */
    private Activity evaluationList() throws Exception {
        home = signIn("asha@school.example", "asha123");
        Activity list = fromDrawer(home, "Evaluations");
        assertTrue(list instanceof KaHOStudentEvaluationListActivity);
        assertShows(list, "Fractions quiz");
        return list;
    }

    /** Taps the list's row and opens the students screen; returns it with the intent that started it. */
    private Object[] students(Activity list, int row) throws Exception {
        tapRow(list.findViewById(R.id.evalList), row);
        Intent started = nextStarted(list);
        // Returns the start intent alongside the screen because callers need it later to hand the
        // students screen's result back to the list with returnResult.
        return new Object[]{open(KaHOStudentSelectionForEvaluationActivity.class, started), started};
    }

    /** The child finished; its result goes back to the screen that started it. */
    private static void returnResult(Activity parent, Intent started, Activity child) {
        // Waiting until the child is finishing means its result code and intent are read only
        // after its own submit flow has ended.
        waitFor(child::isFinishing);
        // Hands the parent, through its shadow, the code and intent the child set, matched to the
        // intent that originally started the child.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test public void theListShowsEachEvaluationWithItsCounts() throws Exception {
        Activity list = evaluationList();
        String shown = texts(list);
        // The whole screen text is the assertion message, so a failure shows what was actually
        // rendered, and the class, subject, count and date are checked at once.
        assertTrue(shown, shown.contains("Asha Rao (6A - Mathematics)") && shown.contains("1/4") && shown.contains("02 Mar 26"));
        Activity students = (Activity) students(list, 0)[0];
        assertShows(students, "Diya Shah");
        assertTrue(texts(students).contains("Isha Nair"));
    }

    @Test public void aNewEvaluationWithATemplateIsStoredAndListed() throws Exception {
        Activity add = fromDrawer(signIn("asha@school.example", "asha123"), "Add Evaluation");
        // Waits for the class spinner to be filled before touching the form, so the later
        // selections have items to pick.
        waitFor(() -> ((Spinner) add.findViewById(R.id.classSpinner)).getAdapter() != null);
        add.findViewById(R.id.selTempLayout).performClick();
        // Runs pending main-looper work so the template dialog is attached before it is looked up
        // by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is a child fragment of the activity's first fragment, tagged filterDialog, so
        // it is reached through that fragment's child manager.
        RecyclerView templates = ((FragmentActivity) add).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("filterDialog").getView().findViewById(R.id.List);
        // Picks the second template (index 1) through its radio layout and submits from the
        // dialog's own root view; the form then shows that template's name.
        tapRowChild(templates, 1, R.id.radioBtnLayout);
        templates.getRootView().findViewById(R.id.btnSubmit).performClick();
        assertShows(add, "Problem solving check");

        select(add.findViewById(R.id.classSpinner), "6A");
        select(add.findViewById(R.id.subjectSpinner), "Mathematics");
        select(add.findViewById(R.id.assessmentSpinner), "Unit Test 2");
        ((EditText) add.findViewById(R.id.txtTitle)).setText("Word problems");
        ((RadioGroup) add.findViewById(R.id.radioGroup)).check(R.id.gradeRadio);
        // Touching the duration field opens a time picker; 1 hour 5 minutes confirmed there is
        // what is stored as 1:05:00 below.
        touch(add.findViewById(R.id.edtDuration));
        android.app.TimePickerDialog duration = (android.app.TimePickerDialog) latestDialog();
        duration.updateTime(1, 5);
        duration.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.btnSubmit).performClick();
        assertToast("Evaluation Word problems created");
        assertTrue(add.isFinishing());
        JSONObject e = backend.store.first("evaluations", "Evaluation_Title", "Word problems");
        // Six stored fields are joined with spaces so one assertion covers them: section, subject,
        // template 1, IsMark 0 with the grade option checked, assessment 2 and today's date in
        // dd/MM/yyyy.
        assertEquals("SAY601 SUB01 1 0 2 " + today(), e.getString("Section_AY_Code") + " " + e.getString("Subject_Code") + " " + e.getString("Template_ID")
                + " " + e.getString("IsMark") + " " + e.getString("Assessment_ID") + " " + e.getString("Conducted_Date"));
        assertEquals("1:05:00", e.getString("Duration"));

        // The list reopened from the add screen shows the new evaluation with 0/4, while the
        // seeded one showed 1/4.
        Activity list = fromDrawer(add, "Evaluations");
        assertShows(list, "Word problems");
        assertTrue(texts(list).contains("0/4"));
    }

    @Test public void eachPickedStudentIsMarkedPageByPageAndTheListReloads() throws Exception {
        Activity list = evaluationList();
        Object[] s = students(list, 0);
        Activity students = (Activity) s[0];
        assertShows(students, "Diya Shah");
        ((RadioGroup) students.findViewById(R.id.radioGroup)).check(R.id.individual);
        RecyclerView rows = students.findViewById(R.id.list);
        tapRow(rows, 0);   // Diya
        tapRow(rows, 2);   // Isha
        students.findViewById(R.id.nextButton).performClick();
        // The start intent is kept so the detail page's result can later be returned to the
        // students screen.
        Intent started = nextStarted(students);
        KaHOAddStudentEvaluationDetailActivity pages = open(KaHOAddStudentEvaluationDetailActivity.class, started);
        // "1 of 2" confirms one page per picked student.
        assertShows(pages, "1 of 2");
        assertTrue(texts(pages).contains("Diya Shah"));
        ((EditText) pages.findViewById(R.id.edtMarks)).setText("15");
        ((EditText) pages.findViewById(R.id.txtComments)).setText("Careless in step 2");
        pages.findViewById(R.id.BtnNext).performClick();
        // Next saves the current page; waiting for the first student's stored row keeps the second
        // page's edits from starting before that save lands.
        waitFor(() -> backend.store.first("evaluationDetails", "Student_Code", "S002") != null);
        assertShows(pages, "2 of 2");
        ((EditText) pages.findViewById(R.id.edtMarks)).setText("19");
        pages.findViewById(R.id.btnSubmit).performClick();
        waitFor(pages::isFinishing);
        // Reading the first student's row after the final submit shows that the second page's save
        // left the first mark and comment intact.
        assertEquals("15 Careless in step 2", backend.store.first("evaluationDetails", "Student_Code", "S002").getString("Marks") + " "
                + backend.store.first("evaluationDetails", "Student_Code", "S002").getString("Comments"));
        assertEquals("19", backend.store.first("evaluationDetails", "Student_Code", "S005").getString("Marks"));

        // Results go back innermost first, detail page to students screen, then students screen to
        // list; the list then shows 3/4, the seeded 1 plus the 2 just marked.
        returnResult(students, started, pages);
        returnResult(list, (Intent) s[1], students);
        assertShows(list, "3/4");
    }

    @Test public void aCompletedStudentIsShownReadOnly() throws Exception {
        Activity students = (Activity) students(evaluationList(), 0)[0];
        ((TabLayout) students.findViewById(R.id.tabs)).getTabAt(1).select();
        // fragmentView waits until that fragment and its view exist, which the tab switch does not
        // guarantee at once.
        RecyclerView completed = fragmentView(students, KaHOStudentSelectionForEvaluationReadOnlyFragment.class).findViewById(R.id.list);
        assertShows(students, "Aarav Verma");
        tapRow(completed, 0);
        Activity page = openNext(students);
        assertShows(page, "Neat working");
        assertEquals("17", ((EditText) page.findViewById(R.id.edtMarks)).getText().toString());
        // Read-only is checked by what the page allows: the marks field disabled and submit
        // hidden.
        assertFalse(page.findViewById(R.id.edtMarks).isEnabled());
        assertFalse(page.findViewById(R.id.btnSubmit).isShown());
    }

    @Test public void withATemplateTheGradeAndTheAnswersAreStoredAndReadBack() throws Exception {
        // Seeds a second evaluation with template 1, IsMark 0 and no maximum marks, so its detail
        // page is expected to show the template form and a grade spinner instead of marks.
        backend.store.insert("evaluations", "Evaluation_ID", new JSONObject().put("Teacher_Code", "T001").put("Conducted_Date", today())
                .put("Evaluation_Title", "Word problems").put("Evaluation_Description", "").put("Section_AY_Code", "SAY601").put("Subject_Code", "SUB01")
                .put("Template_ID", "1").put("IsMark", "0").put("Max_Marks", "").put("Duration", "").put("Assessment_ID", ""));
        Activity list = evaluationList();
        Activity students = (Activity) students(list, 0)[0];   // the newest first
        ((RadioGroup) students.findViewById(R.id.radioGroup)).check(R.id.individual);
        tapRow(students.findViewById(R.id.list), 0);   // Aarav
        students.findViewById(R.id.nextButton).performClick();
        Activity page = openNext(students);
        assertShows(page, "Shows the working");
        select(page.findViewById(R.id.gradeSpinner), "B");
        // radio searches the dynamically filled layout depth-first for the option with that text.
        radio(page.findViewById(R.id.dynamicLayout), "Partly").performClick();
        page.findViewById(R.id.btnSubmit).performClick();
        waitFor(page::isFinishing);
        // The extra Grade filter picks the row for this evaluation among the student's stored
        // details.
        JSONObject d = backend.store.first("evaluationDetails", "Student_Code", "S001", "Grade", "B");
        // The chosen answer sits at Template.Data[0].Field[0].SelVal, the first field of the first
        // template section.
        assertEquals("B Partly", d.getString("Grade") + " " + d.getJSONObject("Template").getJSONArray("Data").getJSONObject(0).getJSONArray("Field").getJSONObject(0).getString("SelVal"));

        // Reuses the home field set by evaluationList to open the list a second time.
        Activity again = (Activity) students(fromDrawer(home, "Evaluations"), 0)[0];
        ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
        tapRow(fragmentView(again, KaHOStudentSelectionForEvaluationReadOnlyFragment.class).findViewById(R.id.list), 0);
        Activity readOnly = openNext(again);
        assertShows(readOnly, "Shows the working");
        waitFor(() -> ((Spinner) readOnly.findViewById(R.id.gradeSpinner)).getSelectedItemPosition() == 2);   // "Select", A, B
        assertTrue(radio(readOnly.findViewById(R.id.dynamicLayout), "Partly").isChecked());
        // The other options being unclickable is how the read-only template form is checked.
        assertFalse(radio(readOnly.findViewById(R.id.dynamicLayout), "Yes").isClickable());
    }

    @Test public void marksAboveTheMaximumAreRefusedAndTheFormChecksItsFields() throws Exception {
        Activity students = (Activity) students(evaluationList(), 0)[0];
        ((RadioGroup) students.findViewById(R.id.radioGroup)).check(R.id.individual);
        // Next with no student picked must stay on this screen and show a message.
        students.findViewById(R.id.nextButton).performClick();
        assertShows(students, "Please select a student");
        tapRow(students.findViewById(R.id.list), 0);
        students.findViewById(R.id.nextButton).performClick();
        Activity page = openNext(students);
        ((EditText) page.findViewById(R.id.edtMarks)).setText("25");
        page.findViewById(R.id.btnSubmit).performClick();
        assertShows(page, "Marks must be between 0 and 20");
        assertFalse(page.isFinishing());
        assertNull(backend.store.first("evaluationDetails", "Student_Code", "S002"));

        // The add form checks its fields in order: first the title, then the maximum marks, whose
        // message follows the first snackbar, hence assertShowsNext.
        Activity add = fromDrawer(signIn("asha@school.example", "asha123"), "Add Evaluation");
        add.findViewById(R.id.btnSubmit).performClick();
        assertShows(add, "Please enter the title");
        ((EditText) add.findViewById(R.id.txtTitle)).setText("Quiz");
        add.findViewById(R.id.btnSubmit).performClick();
        assertShowsNext(add, "Please enter the maximum marks");
        // A count of 1 shows that neither refused submit added an evaluation.
        assertEquals(1, backend.store.table("evaluations").length());
    }

    /** The template form's radio button with that text. */
    private static android.widget.RadioButton radio(android.view.View v, String text) {
        // Returns the view itself when it is a RadioButton with that text, otherwise the first
        // match among its descendants, or null; a view that is not a group has no children to
        // search.
        if (v instanceof android.widget.RadioButton && ((android.widget.RadioButton) v).getText().toString().equals(text)) return (android.widget.RadioButton) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.RadioButton r = radio(((android.view.ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** Taps the given child view of a list row. */
    private static void tapRowChild(RecyclerView list, int position, int childId) {
        // findViewByPosition gives null for a row not yet laid out, so the tap waits for it, and
        // the looper is idled after the click so its effects run.
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        list.getLayoutManager().findViewByPosition(position).findViewById(childId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
