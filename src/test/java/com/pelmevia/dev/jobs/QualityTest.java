/*
 * Drives the classroom observation screens through the base class's helpers. A principal picks a
 * template from the drawer, fills in the form and submits it, and the row written to the backend
 * store is then checked field by field. Other tests open the observation list directly and open
 * one entry. They check which comment fields and buttons each viewer gets, that a teacher's
 * comment is saved and shown after the list reloads, and that another viewer's comment reaches the
 * history screen.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelmevia.dev.activities.KaHOMyClassroomObservationListActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOCheckBox;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Classroom observations (templates and the form, my observations and comments, history). */
public class QualityTest extends QualityTestBase {

    /** The observation list as the dashboard's observation card opens it. */
    private static Activity myObservations() {
        // Starts the list screen directly rather than through the drawer; the tests call it only
        // after signIn.
        return open(KaHOMyClassroomObservationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KaHOMyClassroomObservationListActivity.class).putExtra("navigationID", 0));
    }

    @Test public void principalObservesALessonFromTheDrawer() throws Exception {
        Activity templates = fromDrawer(signIn("meera@school.example", "meera123"), "Add Observation");
        assertShows(templates, "Lab session observation");
        tapRow(templates.findViewById(R.id.observationList), 0);
        Activity form = openNext(templates);
        assertShows(form, "Objective shared with the class");
        // The spinners are filled in the order teacher, class, subject, and choose settles before
        // each pick, so a class choice that reloads the subject options is in before Mathematics
        // is looked for.
        choose(form.findViewById(R.id.spnTeacherName), "Asha Rao");
        choose(form.findViewById(R.id.spnClass), "6A");
        choose(form.findViewById(R.id.spnSubject), "Mathematics");
        ((EditText) form.findViewById(R.id.txtTopic)).setText("Decimals");
        ((EditText) form.findViewById(R.id.txtPeriod)).setText("3");
        ((EditText) form.findViewById(R.id.txtComments)).setText("Clear board work");
        ((EditText) form.findViewById(R.id.txtObtainedGrade)).setText("7");
        find(form, KaHORadioButton.class, "No").performClick();
        find(form, KaHOCheckBox.class, "Discussion").setChecked(true);
        find(form, KaHOCheckBox.class, "Group work").setChecked(true);
        // all returns the shown views in layout order, so index 0 is the first free-text answer
        // inside the dynamic area, not the fixed topic or period fields outside it.
        List<KaHOEditText> answers = all(form.findViewById(R.id.dynamicLayout), KaHOEditText.class);
        answers.get(0).setText("Ask more questions");
        form.findViewById(R.id.btnSubmit).performClick();

        // The form must finish and report RESULT_OK before the stored row is read.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(form).getResultCode());
        JSONObject saved = backend.store.first("observations", "Topic", "Decimals");
        // Spinner picks are stored as codes: Asha Rao as T001, 6A as SAY601 and Mathematics as
        // SUB01, while the signed-in principal goes into Observed_By as P001.
        assertEquals("T001", saved.getString("Teacher_Code"));
        assertEquals("SAY601", saved.getString("Section_AY_Code"));
        assertEquals("SUB01", saved.getString("Subject_Code"));
        assertEquals("P001", saved.getString("Observed_By"));
        assertEquals("0", saved.getString("Max_Grade"));
        // Each answer is stored as a quoted question number and value, joined by |; the two ticked
        // checkboxes share one value, separated by a comma.
        assertEquals("'1','No'|'2','Discussion,Group work'|'3','Ask more questions'", saved.getString("User_Input"));
    }

    @Test public void observedTeacherReadsTheObservationAndComments() throws Exception {
        signIn("asha@school.example", "asha123");
        Activity list = myObservations();
        assertShows(list, "Meera Iyer");
        tap(list(list), 0);
        Activity view = openNext(list);
        assertShows(view, "Good pace");
        assertShows(view, "More examples");
        assertTrue(find(view, KaHORadioButton.class, "Yes").isChecked());
        assertTrue(find(view, KaHOCheckBox.class, "Group work").isChecked());
        assertFalse(find(view, KaHOCheckBox.class, "Discussion").isChecked());
        ((EditText) view.findViewById(R.id.txtEdtTeacherComments)).setText("Will add examples");
        view.findViewById(R.id.btnSubmit).performClick();

        waitFor(view::isFinishing);
        assertEquals("Will add examples", backend.store.first("observations", "Observation_ID", "1").getString("Teacher_Comment"));
        // returnResult plays the view's result back to the list, and the wait then holds until the
        // list's progress bar is hidden again.
        returnResult(list, view);
        waitFor(() -> !list.findViewById(R.id.progress_bar).isShown()); // the list reloads
        tap(list(list), 0);
        Activity again = openNext(list);
        assertShows(again, "Will add examples");
        // Once a teacher comment is stored, the view shows it but no longer offers the submit
        // button.
        assertFalse(again.findViewById(R.id.btnSubmit).isShown());
    }

    @Test public void othersCommentAndReadTheHistory() throws Exception {
        // A copy of observation 1 with a blank ID, observed by T002 and on Ratios, is added; the
        // test later reads it back as observation 2 and expects it in row 0 of Meera's list, under
        // Ravi Kumar.
        backend.store.insert("observations", "Observation_ID", new JSONObject(backend.store.first("observations", "Observation_ID", "1").toString())
                .put("Observation_ID", "").put("Observed_By", "T002").put("Topic", "Ratios"));
        signIn("meera@school.example", "meera123");
        Activity list = myObservations();
        assertShows(list, "Ravi Kumar");
        tap(list(list), 0);
        Activity view = openNext(list);
        assertShows(view, "Ratios");
        ((EditText) view.findViewById(R.id.txtEdtYourComments)).setText("Share this with the department");
        view.findViewById(R.id.btnSubmit).performClick();
        waitFor(view::isFinishing);
        // Meera writes in the other-viewer field, so the teacher comment on the copy stays empty;
        // her text is looked for in the history screen instead.
        assertEquals("", backend.store.first("observations", "Observation_ID", "2").getString("Teacher_Comment"));

        tap(list(list), 0);
        Activity again = openNext(list);
        // The history link shows only after the observation has loaded, so it is waited for before
        // the click.
        waitFor(() -> again.findViewById(R.id.txtViewHistory).isShown());
        again.findViewById(R.id.txtViewHistory).performClick();
        Activity history = openNext(again);
        assertShows(history, "Share this with the department");
        assertShows(history, "Meera Iyer");
    }

    @Test public void theObserverMayNotCommentOnTheirOwnObservation() throws Exception {
        signIn("meera@school.example", "meera123");
        Activity list = myObservations();
        assertShows(list, "Asha Rao  6A Mathematics");
        tap(list(list), 0);
        Activity view = openNext(list);
        assertShows(view, "Good pace");
        waitFor(() -> view.findViewById(R.id.txtViewHistory).isShown()); // loaded
        // For the observer, the submit button and both comment fields are hidden.
        assertFalse(view.findViewById(R.id.btnSubmit).isShown());
        assertFalse(view.findViewById(R.id.txtEdtTeacherComments).isShown());
        assertFalse(view.findViewById(R.id.txtEdtYourComments).isShown());
    }

    @Test public void anObservationNeedsAClassAndASubject() throws Exception {
        Activity templates = fromDrawer(signIn("meera@school.example", "meera123"), "Add Observation");
        tap(list(templates), 0);
        Activity form = openNext(templates);
        // Subject is set back to Select and no class is picked, so the first submit fails on the
        // class check; after 7A is chosen, the subject check fails next.
        choose(form.findViewById(R.id.spnSubject), "Select");
        form.findViewById(R.id.btnSubmit).performClick();
        assertShows(form, form.getString(R.string.class_room_observation_add_select_class_error));
        choose(form.findViewById(R.id.spnClass), "7A");
        form.findViewById(R.id.btnSubmit).performClick();
        assertShows(form, form.getString(R.string.class_room_observation_add_select_subject_error));
        assertFalse(form.isFinishing());
        // Only the one observation already in the store remains, so neither refused submit saved a
        // row.
        assertEquals(1, backend.store.where("observations").size());
    }
}
