/*
 * Exercises the concern screen and a class's inputs tab, checking each submit against rows in the
 * backend's store. The concern screen is opened directly after signIn, and each tab's list is
 * reached through the pager adapter that the tabs fragment keeps in a static field. Results of
 * finished detail screens are handed back with returnResult before the next tab is read. One test
 * signs in twice, once as the assignee and once as a teacher the concern is shared with.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOClassMyInputsDetailActivity;
import com.pelmevia.dev.activities.KaHOConcernActivity;
import com.pelmevia.dev.activities.KaHOConcernDetailActivity;
import com.pelmevia.dev.activities.KaHOConcernStudentHistoryActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.adapters.ViewPagerAdapter;
import com.pelmevia.dev.fragments.KaHOClassMyInputsListFragment;
import com.pelmevia.dev.fragments.KaHOConcernTabsFragmet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Concerns pending, resolved and shared (action, reassign, comment, history), and a class's inputs. */
public class ClassTestConcernsTest extends ClassTestBase {
    /** The concern screen as the dashboard's concern card opens it. */
    private static Activity concerns() {
        // Opened by intent instead of through the dashboard card. The extra matches what the card
        // passes, so the screen starts on the concern tabs.
        return open(KaHOConcernActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaHOConcernActivity.class).putExtra("navigationID", 0));
    }

    /** The list of the concern tab at the position (pending, resolved, shared with me). */
    private static RecyclerView concernList(int tab) {
        // The adapter is a static field, so it belongs to the most recently created tabs fragment.
        // After the second sign-in, it is the new screen's adapter.
        ViewPagerAdapter pages = ReflectionHelpers.getStaticField(KaHOConcernTabsFragmet.class, "mPagerAdapter");
        // A tab page has a view only once the pager has created it, so this waits instead of
        // reading a null view.
        waitFor(() -> pages.getItem(tab).getView() != null);
        // Every concern tab's list uses the pendingList id, so one lookup serves all three tabs.
        return pages.getItem(tab).getView().findViewById(R.id.pendingList);
    }

    @Test public void headResolvesAPendingConcernAndSeesItsHistory() throws Exception {
        signIn("meera@school.example", "meera123");
        Activity screen = concerns();
        assertShows(screen, "Skips lunch");
        tapRow(concernList(0), 0);
        Intent started = nextStarted(screen);
        Activity detail = open(KaHOConcernDetailActivity.class, started);
        assertShows(detail, "Diya Shah");
        // Submitting with no action chosen must be refused with the concern_action_taken_err
        // message and must leave the screen open.
        detail.findViewById(R.id.btnSubmit).performClick();
        assertShows(detail, detail.getString(R.string.concern_action_taken_err));
        detail.findViewById(R.id.chkResolved).performClick();
        ((EditText) detail.findViewById(R.id.txtFullyRemark)).setText("Lunch box checked every day now");
        detail.findViewById(R.id.btnSubmit).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Concern 401 and its student detail 412 are the rows the resolved box and the remark
        // update.
        JSONObject concern = backend.store.first("concerns", "Concern_ID", "401");
        assertEquals("1", concern.getString("Is_Resolved"));
        assertEquals("Lunch box checked every day now", backend.store.first("concernStudents", "Concern_Detail_ID", "412").getString("Resolution_Comment"));
        waitFor(() -> concernList(1).getAdapter().getItemCount() == 1); // the resolved tab, refreshed by the update
        returnResult(screen, detail, started);
        tab(screen, 1);
        // The pending list hides itself when it has no rows left.
        waitFor(() -> !concernList(0).isShown()); // nothing pending any more

        tapRow(concernList(1), 0);
        Activity resolved = openNext(screen);
        resolved.findViewById(R.id.viewHistory).performClick();
        // The resolved concern's history must show both the new resolution and the earlier flow
        // comment.
        Activity history = openNext(resolved);
        assertEquals(KaHOConcernStudentHistoryActivity.class, history.getClass());
        assertShows(history, "Lunch box checked every day now");
        assertShows(history, "Please speak to the parents");
    }

    @Test public void assigneeReassignsAndASharedTeacherComments() throws Exception {
        signIn("meera@school.example", "meera123");
        Activity screen = concerns();
        tapRow(concernList(0), 0);
        Activity detail = openNext(screen);
        assertShows(detail, "Diya Shah");
        detail.findViewById(R.id.chkBx).performClick(); // re-assign
        Spinner assign = detail.findViewById(R.id.assignSpinner);
        waitFor(() -> assign.getCount() == 3); // Asha, Ravi, Kiran: not the user
        // Position 2 of the three assignees is the one stored as T003 below.
        pick(assign, 2);
        // Back and forth through the resolved box: the spinner still shows Kiran, who is sent.
        detail.findViewById(R.id.chkBx).performClick();
        detail.findViewById(R.id.chkResolved).performClick();
        detail.findViewById(R.id.chkResolved).performClick();
        detail.findViewById(R.id.chkBx).performClick();
        ((EditText) detail.findViewById(R.id.txtAssignComments)).setText("Kiran knows the family");
        detail.findViewById(R.id.btnSubmit).performClick();
        waitFor(detail::isFinishing);
        JSONObject concern = backend.store.first("concerns", "Concern_ID", "401");
        assertEquals("T003", concern.getString("Current_Assignee"));
        assertEquals("0", concern.getString("Is_Resolved"));

        // A second sign-in in the same test switches the app's user, so the next screens act for
        // the teacher the concern was shared with.
        signIn("ravi@school.example", "ravi123");
        Activity shared = concerns();
        tab(shared, 2);
        tapRow(concernList(2), 0);
        Activity sharedDetail = openNext(shared);
        assertShows(sharedDetail, "Skips lunch");
        ((EditText) sharedDetail.findViewById(R.id.txtSharedComments)).setText("He eats at the canteen on Fridays");
        sharedDetail.findViewById(R.id.btnSubmit).performClick();
        waitFor(sharedDetail::isFinishing);
        // The comment is stored as a flow row whose Action_Taken_By is the second user's code,
        // T002.
        assertNotNull(backend.store.first("concernFlow", "Concern_ID", "401", "Action_Taken_By", "T002", "Comments", "He eats at the canteen on Fridays"));
    }

    @Test public void classInputsListOpensEachByType() throws Exception {
        Activity cls = openClass("asha@school.example", "asha123", "6A", true);
        tab(cls, 3);
        RecyclerView inputs = page(cls, KaHOClassMyInputsListFragment.class).findViewById(R.id.obsList);
        assertShows(cls, "Skips lunch");
        assertShows(cls, "Reads aloud with confidence");
        // The list holds the newest first, so the observation sits at row 2 and the concern at row
        // 0.
        tapRow(inputs, 2); // the observation, the oldest
        Activity obs = openNext(cls);
        assertEquals(KaHOClassMyInputsDetailActivity.class, obs.getClass());
        assertShows(obs, "Long sums");
        assertShows(obs, "Curiosity");
        // The class screen is still the starter, so openNext(cls) picks up this second started
        // intent.
        tapRow(inputs, 0); // the concern
        Activity concern = openNext(cls);
        assertShows(concern, "Has skipped lunch most days this week");
        assertShows(concern, "Aarav Verma, Diya Shah");
    }
}
