/*
 * Drives the announcement approvals flow. An approver opens Approvals from the drawer, opens a
 * pending announcement, then edits and comments before approving or rejecting it. The creator
 * finds a rejected item on the second tab and resubmits it. Each review screen is opened from the
 * intent its row tap started, and finishInto returns its result so the list refreshes. Outcomes
 * are checked in the backend's workflows and announcements tables. The static helpers come from
 * CommunicationTest through a static import.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.CommunicationTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.pelmevia.dev.activities.KaHOAnnouncementApprovalActivity;
import com.pelmevia.dev.activities.KaHOApprovalActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;

import org.json.JSONObject;
import org.junit.Test;

/** The approver's pending and rejected announcements, review, edit, comment, approve or reject; the creator resubmits. */
public class CommunicationTestApprovalsTest extends AppTest {

    /**
     * Opens Approvals from the drawer and checks it is the approval screen before returning it.
     */
    private static Activity approvals(String email, String password) throws Exception {
        Activity screen = fromDrawer(home(email, password), "Approvals");
        assertEquals(KaHOApprovalActivity.class, screen.getClass());
        return screen;
    }

    /** Taps the row of the shown tab's list that shows the subject and opens the review screen. */
    private static Intent openItem(Activity approvals, String subject) {
        // A one-element holder lets the lambda store the list it finds.
        RecyclerView[] shown = new RecyclerView[1];
        waitFor(() -> {
            // The tab pages share the pendingList id, so every matching list is gathered. A list
            // is taken only if it is shown and its texts contain the subject, and the last such
            // list found wins.
            for (android.view.View v : viewsWithId(approvals.getWindow().getDecorView(), R.id.pendingList)) {
                if (v.isShown() && CommunicationTest.texts(v).contains(subject)) shown[0] = (RecyclerView) v;
            }
            return shown[0] != null;
        });
        tap(shown[0], rowWith(shown[0], subject));
        // The row tap starts the review screen; its intent is returned for opening and for
        // finishInto.
        return nextStarted(approvals);
    }

    @Test public void theApproverEditsCommentsAndApproves() throws Exception {
        Activity approvals = approvals("meera@school.example", "meera123");
        assertShows(approvals, "Science fair");
        assertShows(approvals, "Ravi Kumar");
        Intent started = openItem(approvals, "Science fair");
        Activity review = open(KaHOAnnouncementApprovalActivity.class, started);
        MultiAutoCompletionView to = review.findViewById(R.id.multiAutoComplete);
        waitFor(() -> to.getObjects().size() == 2); // All staff, 7-A parents
        assertShows(review, "Exams");
        assertShows(review, "Fair plan");
        // The approver gets no Resubmit button.
        assertFalse(review.findViewById(R.id.btnResubmit).isShown());
        type(review, R.id.txtDesc, "Class 7 shows its projects on 28 June in the hall.");
        type(review, R.id.edtComment, "Fine, venue added");
        review.findViewById(R.id.btnSubmit).performClick();
        assertToast("Announcement approved");
        finishInto(review, approvals, started);
        assertShows(approvals, "No pending approvals");

        // Workflow 1 is the pending item; its first History entry must carry the approver's
        // comment.
        JSONObject w = backend.store.first("workflows", "Workflow_ID", "1");
        assertEquals("APPROVED", w.getString("Current_Status"));
        assertEquals("Fine, venue added", w.getJSONArray("History").getJSONObject(0).getString("Comments"));
        JSONObject a = backend.store.first("announcements", "Announcement_Id", "3");
        assertEquals("APPROVED", a.getString("Status"));
        assertEquals("Class 7 shows its projects on 28 June in the hall.", a.getString("Announcement_Message"));
        // The recipients are kept as they were, the two ids behind the two chips.
        assertEquals("[\"1\",\"3\"]", a.getJSONArray("Announce_To").toString());
        assertEquals("[\"2\"]", a.getJSONArray("Tags").toString());
        // Once approved, the notice reaches the staff board.
        assertShows(board("ravi@school.example", "ravi123"), "Science fair");
    }

    @Test public void theApproverRejectsAndTheCreatorResubmits() throws Exception {
        Activity approvals = approvals("meera@school.example", "meera123");
        Intent started = openItem(approvals, "Science fair");
        Activity review = open(KaHOAnnouncementApprovalActivity.class, started);
        waitFor(() -> ((MultiAutoCompletionView) review.findViewById(R.id.multiAutoComplete)).getObjects().size() == 2);
        type(review, R.id.edtComment, "Please add the venue");
        review.findViewById(R.id.btnReject).performClick();
        assertToast("Announcement rejected");
        finishInto(review, approvals, started);
        assertEquals("REJECTED", backend.store.first("workflows", "Workflow_ID", "1").getString("Current_Status"));

        // The creator's own Approvals screen.
        Activity mine = approvals("ravi@school.example", "ravi123");
        assertShows(mine, "No pending approvals");
        ((TabLayout) mine.findViewById(R.id.tabs)).getTabAt(1).select();
        Intent again = openItem(mine, "Science fair");
        Activity resubmit = open(KaHOAnnouncementApprovalActivity.class, again);
        waitFor(() -> ((MultiAutoCompletionView) resubmit.findViewById(R.id.multiAutoComplete)).getObjects().size() == 2);
        assertTrue(resubmit.findViewById(R.id.btnResubmit).isShown());
        // The approve and reject buttons are hidden while Resubmit shows.
        assertFalse(resubmit.findViewById(R.id.appBtnLayout).isShown());
        type(resubmit, R.id.txtSubject, "Science fair in the hall");
        resubmit.findViewById(R.id.btnResubmit).performClick();
        assertToast("Announcement resubmitted");
        finishInto(resubmit, mine, again);
        JSONObject w = backend.store.first("workflows", "Workflow_ID", "1");
        // Resubmitting puts the workflow back to CREATED with the new subject saved.
        assertEquals("CREATED", w.getString("Current_Status"));
        assertEquals("Science fair in the hall", backend.store.first("announcements", "Announcement_Id", "3").getString("Announcement_Subject"));
        assertFalse(texts(board("sunil@parent.example", "sunil123")).contains("Science fair")); // not yet published
    }

    @Test public void approvingNeedsRecipientsAndASubject() throws Exception {
        Activity approvals = approvals("meera@school.example", "meera123");
        Activity review = open(KaHOAnnouncementApprovalActivity.class, openItem(approvals, "Science fair"));
        waitFor(() -> ((MultiAutoCompletionView) review.findViewById(R.id.multiAutoComplete)).getObjects().size() == 2);
        type(review, R.id.txtSubject, "");
        review.findViewById(R.id.btnSubmit).performClick();
        assertShows(review, review.getString(R.string.announcement_subject_error));
        // The workflow is still CREATED, so the rejected Submit changed nothing.
        assertEquals("CREATED", backend.store.first("workflows", "Workflow_ID", "1").getString("Current_Status"));
    }
}
