/*
 * Walks the quality-check flow from the principal's drawer. It moves from the list of classes due,
 * to the students of one class chosen one by one or at random, to a checklist page per student
 * that is stepped through with Next, Prev and Submit. The private helpers chain in that order,
 * each taking the screen the previous one returned. Results are read from qualityChecks header
 * rows and from qualityCheckDetails rows, one per student. Further tests read the finished checks,
 * filter the classes due and reject empty selections.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHORadioButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Quality checks (the classes due, students, a checklist page per student) and the checks done. */
public class QualityTestChecksTest extends QualityTestBase {

    /** The principal's quality list, from the drawer. */
    private Activity checksDue() throws Exception {
        Activity list = fromDrawer(signIn("meera@school.example", "meera123"), "Quality Aspects");
        assertShows(list, "Asha Rao-Mathematics");
        return list;
    }

    /** Opens the students of the first class due (Asha's Mathematics in 6 A: Aarav, Diya, Rohan, Isha). */
    private static Activity studentsOfFirst(Activity list) throws Exception {
        tap(list(list), 0);
        Activity students = openNext(list);
        assertShows(students, "Isha Nair");
        return students;
    }

    /** Ticks the first students one by one and goes on to the checklist. */
    private static Activity checklistFor(Activity students, int count) throws Exception {
        // Individual mode is switched on before rows are tapped; with count 2, rows 0 and 1 are
        // ticked, and the checklist then shows them as Aarav and Diya.
        students.findViewById(R.id.individual).performClick();
        for (int i = 0; i < count; i++) tap(list(students), i);
        students.findViewById(R.id.btnSubmit).performClick();
        return openNext(students);
    }

    private List<JSONObject> details(String student) throws Exception {
        return backend.store.where("qualityCheckDetails", "Student_Code", student);
    }

    /**
     * Reads SelVal from the detail's XML_Data: root picks an entry of Data and field an entry of
     * its Field array, so (0, 1) is the second answer of the first group, Fair in the first test,
     * and (1, 0) is the free text.
     */
    private static String answer(JSONObject detail, int root, int field) throws Exception {
        return detail.getJSONObject("XML_Data").getJSONArray("Data").getJSONObject(root).getJSONArray("Field").getJSONObject(field).getString("SelVal");
    }

    @Test public void principalChecksNotebooksOfAClass() throws Exception {
        Activity list = checksDue();
        Activity students = studentsOfFirst(list);
        Activity form = checklistFor(students, 2);
        // The counter shows the current student out of the number ticked.
        assertShows(form, "1 of 2");
        assertShows(form, "Aarav Verma");
        find(form, KaHORadioButton.class, "Yes").performClick();
        choose(all(form.findViewById(R.id.dynamicLayout), Spinner.class).get(0), "Fair");
        all(form.findViewById(R.id.dynamicLayout), EditText.class).get(0).setText("Neat work");
        // Next posts Aarav's page and brings up Diya's; the test waits for his detail row before
        // answering her page.
        form.findViewById(R.id.BtnNext).performClick();
        assertShows(form, "Diya Shah");
        waitFor(() -> backend.store.first("qualityCheckDetails", "Student_Code", "S001") != null);
        settled(); // the answer to the last post is in (the next post carries the header it returns)
        find(form, KaHORadioButton.class, "No").performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);

        // The header row is found by creator and teacher, and both detail rows must carry its
        // Quality_Aspect_ID, which ties the two students' answers to one check.
        JSONObject check = backend.store.first("qualityChecks", "Created_By", "P001", "Teacher_Code", "T001");
        assertEquals("SAY601", check.getString("Section_AY_Code"));
        assertEquals("SUB01", check.getString("Subject_Code"));
        JSONObject aarav = details("S001").get(0), diya = details("S002").get(0);
        assertEquals(check.getString("Quality_Aspect_ID"), aarav.getString("Quality_Aspect_ID"));
        assertEquals(check.getString("Quality_Aspect_ID"), diya.getString("Quality_Aspect_ID"));
        assertEquals("Yes", answer(aarav, 0, 0));
        assertEquals("Fair", answer(aarav, 0, 1));
        assertEquals("Neat work", answer(aarav, 1, 0));
        assertEquals("No", answer(diya, 0, 0));

        // The student list closes too, and the classes due show this one checked today.
        returnResult(students, form);
        // Finishing the checklist also finishes the student list, whose result is then handed to
        // the classes-due list so that it reloads.
        assertTrue(students.isFinishing());
        returnResult(list, students);
        waitFor(() -> !list.findViewById(R.id.progress_bar).isShown());
        // The last row is scrolled in before today's date in dd/MM/yyyy is looked for, because a
        // RecyclerView lays out only the rows around the visible ones.
        reveal(list(list), list(list).getAdapter().getItemCount() - 1);
        assertShows(list, new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
    }

    @Test public void principalReadsTheChecksDone() throws Exception {
        Activity done = fromDrawer(signIn("meera@school.example", "meera123"), "Quality Checks");
        assertShows(done, "Ravi Kumar - English");
        assertShows(done, "05/06/2026");
        tap(list(done), 0);
        Activity detail = openNext(done);
        assertShows(detail, "Kabir Shah");
        assertShows(detail, "1 of 2");
        assertTrue(find(detail, KaHORadioButton.class, "No").isChecked());
        assertEquals("Two chapters missing", all(detail.findViewById(R.id.dynamicLayout), EditText.class).get(0).getText().toString());
        detail.findViewById(R.id.BtnNext).performClick();
        assertShows(detail, "Neha Singh");
        assertTrue(find(detail, KaHORadioButton.class, "Yes").isChecked());
    }

    @Test public void theFilterNarrowsTheClassesDue() throws Exception {
        Activity list = checksDue();
        shadowOf(list).clickMenuItem(R.id.filter_menu);
        // The filter opens as a dialog, waited for until its teacher spinner exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.teacherSpinner) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Teacher, class and subject are picked in that order, because choose settles between
        // picks for options that an earlier pick reloads.
        choose(filter.findViewById(R.id.teacherSpinner), "Ravi Kumar");
        choose(filter.findViewById(R.id.clsSpinner), "7A");
        choose(filter.findViewById(R.id.subSpinner), "English");
        filter.findViewById(R.id.btnSubmit).performClick();
        // Only Ravi's English entry, dated 05/06/2026, should remain: one row, without Asha's
        // Mathematics.
        assertShows(list, "05/06/2026");
        waitFor(() -> list(list).getAdapter().getItemCount() == 1);
        assertFalse(texts(list).contains("Asha Rao-Mathematics"));
    }

    @Test public void randomOrNoStudents() throws Exception {
        Activity students = studentsOfFirst(checksDue());
        students.findViewById(R.id.individual).performClick();
        tap(list(students), 0);
        // Two taps on the same row leave no student ticked, so submit is refused with the
        // select_student message.
        tap(list(students), 0); // ticked and unticked
        students.findViewById(R.id.btnSubmit).performClick();
        assertShows(students, students.getString(R.string.select_student));

        // Random mode needs a count: an empty one is refused, while 2 fills the list with exactly
        // two students and leads to a two-page checklist.
        students.findViewById(R.id.random).performClick();
        ((EditText) students.findViewById(R.id.txtCnt)).setText("");
        students.findViewById(R.id.btnCnt).performClick();
        assertShows(students, students.getString(R.string.quality_aspect_random_student_select));
        ((EditText) students.findViewById(R.id.txtCnt)).setText("2");
        students.findViewById(R.id.btnCnt).performClick();
        waitFor(() -> students.findViewById(R.id.list).isShown() && list(students).getAdapter().getItemCount() == 2);
        students.findViewById(R.id.btnSubmit).performClick();
        assertShows(openNext(students), "1 of 2");
    }

    @Test public void aPageSeenAgainKeepsItsAnswersAndOneRowPerStudent() throws Exception {
        Activity form = checklistFor(studentsOfFirst(checksDue()), 2);
        find(form, KaHORadioButton.class, "No").performClick();
        form.findViewById(R.id.BtnNext).performClick();
        waitFor(() -> backend.store.first("qualityCheckDetails", "Student_Code", "S001") != null);
        settled();
        // Going back to Aarav's page shows his saved No; changing it to Yes and pressing Next
        // again must update his detail instead of adding a second one.
        form.findViewById(R.id.BtnPrev).performClick();
        assertShows(form, "Aarav Verma");
        assertTrue(find(form, KaHORadioButton.class, "No").isChecked());
        find(form, KaHORadioButton.class, "Yes").performClick();
        form.findViewById(R.id.BtnNext).performClick();
        waitFor(() -> "Yes".equals(answerOf("S001")));
        settled();
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // The page was posted twice, yet there is one header and one detail row per student.
        assertEquals(1, backend.store.where("qualityChecks", "Created_By", "P001", "Teacher_Code", "T001").size());
        assertEquals(1, details("S001").size());
        assertEquals(1, details("S002").size());
    }

    /**
     * Returns null while the row is missing or its answer cannot be read, so waitFor can poll it
     * without throwing.
     */
    private String answerOf(String student) {
        try {
            List<JSONObject> d = details(student);
            return d.isEmpty() ? null : answer(d.get(0), 0, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
