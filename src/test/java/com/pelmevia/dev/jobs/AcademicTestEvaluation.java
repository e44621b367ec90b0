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

/** Jobs D1–D4: the evaluations list, a new evaluation, the per-student pages and a completed one read back. */
public class AcademicTestEvaluation extends AcademicTestBase {
    /** Signs in as Asha and opens the evaluation list from the drawer, the seeded "Fractions quiz" shown. */
    private Activity evaluationList() throws Exception {
        Activity list = fromDrawer(signIn("asha@school.example", "asha123"), "Evaluations");
        assertTrue(list instanceof KaHOStudentEvaluationListActivity);
        assertShows(list, "Fractions quiz");
        return list;
    }

    /** Taps the list's row and opens the students screen; returns it with the intent that started it. */
    private Object[] students(Activity list, int row) throws Exception {
        tapRow(list.findViewById(R.id.evalList), row);
        Intent started = nextStarted(list);
        return new Object[]{open(KaHOStudentSelectionForEvaluationActivity.class, started), started};
    }

    /** The child finished; its result goes back to the screen that started it. */
    private static void returnResult(Activity parent, Intent started, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test public void d1TheListShowsEachEvaluationWithItsCounts() throws Exception {
        Activity list = evaluationList();
        String shown = texts(list);
        assertTrue(shown, shown.contains("Asha Rao (Class 6A - Mathematics)") && shown.contains("1/4") && shown.contains("02 Mar 26"));
        Activity students = (Activity) students(list, 0)[0];
        assertShows(students, "Diya Shah");
        assertTrue(texts(students).contains("Isha Nair"));
    }

    @Test public void d2ANewEvaluationWithATemplateIsStoredAndListed() throws Exception {
        Activity add = fromDrawer(signIn("asha@school.example", "asha123"), "Add Evaluation");
        waitFor(() -> ((Spinner) add.findViewById(R.id.classSpinner)).getAdapter() != null);
        add.findViewById(R.id.selTempLayout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView templates = ((FragmentActivity) add).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("filterDialog").getView().findViewById(R.id.List);
        tapRowChild(templates, 1, R.id.radioBtnLayout);
        templates.getRootView().findViewById(R.id.btnSubmit).performClick();
        assertShows(add, "Problem solving check");

        select(add.findViewById(R.id.classSpinner), "Class 6A");
        select(add.findViewById(R.id.subjectSpinner), "Mathematics");
        select(add.findViewById(R.id.assessmentSpinner), "Unit Test 2");
        ((EditText) add.findViewById(R.id.txtTitle)).setText("Word problems");
        ((RadioGroup) add.findViewById(R.id.radioGroup)).check(R.id.gradeRadio);
        add.findViewById(R.id.btnSubmit).performClick();
        assertToast("Evaluation Word problems created");
        assertTrue(add.isFinishing());
        JSONObject e = backend.store.first("evaluations", "Evaluation_Title", "Word problems");
        assertEquals("SAY601 SUB01 1 0 2 " + today(), e.getString("Section_AY_Code") + " " + e.getString("Subject_Code") + " " + e.getString("Template_ID")
                + " " + e.getString("IsMark") + " " + e.getString("Assessment_ID") + " " + e.getString("Conducted_Date"));

        Activity list = fromDrawer(add, "Evaluations");
        assertShows(list, "Word problems");
        assertTrue(texts(list).contains("0/4"));
    }

    @Test public void d3EachPickedStudentIsMarkedPageByPageAndTheListReloads() throws Exception {
        Activity list = evaluationList();
        Object[] s = students(list, 0);
        Activity students = (Activity) s[0];
        assertShows(students, "Diya Shah");
        ((RadioGroup) students.findViewById(R.id.radioGroup)).check(R.id.individual);
        RecyclerView rows = students.findViewById(R.id.list);
        tapRow(rows, 0);   // Diya
        tapRow(rows, 2);   // Isha
        students.findViewById(R.id.nextButton).performClick();
        Intent started = nextStarted(students);
        KaHOAddStudentEvaluationDetailActivity pages = open(KaHOAddStudentEvaluationDetailActivity.class, started);
        assertShows(pages, "1 of 2");
        assertTrue(texts(pages).contains("Diya Shah"));
        ((EditText) pages.findViewById(R.id.edtMarks)).setText("15");
        ((EditText) pages.findViewById(R.id.txtComments)).setText("Careless in step 2");
        pages.findViewById(R.id.BtnNext).performClick();
        waitFor(() -> backend.store.first("evaluationDetails", "Student_Code", "S002") != null);
        assertShows(pages, "2 of 2");
        ((EditText) pages.findViewById(R.id.edtMarks)).setText("19");
        pages.findViewById(R.id.btnSubmit).performClick();
        waitFor(pages::isFinishing);
        assertEquals("15 Careless in step 2", backend.store.first("evaluationDetails", "Student_Code", "S002").getString("Marks") + " "
                + backend.store.first("evaluationDetails", "Student_Code", "S002").getString("Comments"));
        assertEquals("19", backend.store.first("evaluationDetails", "Student_Code", "S005").getString("Marks"));

        returnResult(students, started, pages);
        returnResult(list, (Intent) s[1], students);
        assertShows(list, "3/4");
    }

    @Test public void d4ACompletedStudentIsShownReadOnly() throws Exception {
        Activity students = (Activity) students(evaluationList(), 0)[0];
        ((TabLayout) students.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView completed = fragmentView(students, KaHOStudentSelectionForEvaluationReadOnlyFragment.class).findViewById(R.id.list);
        assertShows(students, "Aarav Verma");
        tapRow(completed, 0);
        Activity page = openNext(students);
        assertShows(page, "Neat working");
        assertEquals("17", ((EditText) page.findViewById(R.id.edtMarks)).getText().toString());
        assertFalse(page.findViewById(R.id.edtMarks).isEnabled());
        assertFalse(page.findViewById(R.id.btnSubmit).isShown());
    }

    /** Taps the given child view of a list row. */
    private static void tapRowChild(RecyclerView list, int position, int childId) {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        list.getLayoutManager().findViewByPosition(position).findViewById(childId).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
