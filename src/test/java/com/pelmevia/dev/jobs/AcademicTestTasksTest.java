/*
 * Drives the task and meeting-request screens under Robolectric as signed-in users, and checks
 * both the text on screen and the rows written to the backend store's "tasks", "taskHistory" and
 * "meetings" tables. The helpers sign in and open KaHOTaskActivity, find a tab's list by its
 * fragment's task-type string, switch tabs, and open a tab's first row in the task screen. Each
 * test follows the same order: sign in, open the list, build the compose or task activity from the
 * intent the list fired, fill the form, submit, then wait on the store or on the activity
 * finishing. Meeting tests reach their compose screen from the Calendar drawer entry's menu.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelmevia.dev.activities.KaHOComposeMeetingActivity;
import com.pelmevia.dev.activities.KaHOComposeTaskActivity;
import com.pelmevia.dev.activities.KaHOTaskActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOComposeMeetingFragment;
import com.pelmevia.dev.fragments.KaHOComposeTaskFragment;
import com.pelmevia.dev.fragments.KaHOMultiSelectDialogFragment;
import com.pelmevia.dev.fragments.KaHOSelectTagFragment;
import com.pelmevia.dev.fragments.KaHOTaskListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Tasks (list, assign, complete, edit, delete, history) and meeting requests. */
public class AcademicTestTasksTest extends AcademicTestBase {
    /** The task list as the dashboard's task cards open it. */
    private static Activity tasks(String email, String password) throws Exception {
        // Signs in before the task activity is built, so the list loads for that user; calling
        // this a second time in one test signs in as another user before opening that user's list.
        signIn(email, password);
        return open(KaHOTaskActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaHOTaskActivity.class).putExtra("navigationID", 0));
    }

    /** The list of a tab: "0" pending, "2" to be followed, "1" completed. */
    private static RecyclerView tab(Activity tasks, String type) {
        // Looks first among the activity's top-level fragments; if the tab lists sit inside a host
        // fragment instead, the second loop walks each top-level fragment's child manager.
        for (Fragment f : ((FragmentActivity) tasks).getSupportFragmentManager().getFragments()) {
            // Matching calls equals on mStrTaskType, so that field must be set; every tab's list
            // is found under the same pendingList id.
            if (f instanceof KaHOTaskListFragment && ((KaHOTaskListFragment) f).mStrTaskType.equals(type)) return f.getView().findViewById(R.id.pendingList);
        }
        for (Fragment f : ((FragmentActivity) tasks).getSupportFragmentManager().getFragments()) {
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof KaHOTaskListFragment && ((KaHOTaskListFragment) c).mStrTaskType.equals(type)) return c.getView().findViewById(R.id.pendingList);
            }
        }
        // fail throws an AssertionError, so the null return is never reached and only satisfies
        // the compiler.
        fail("no tab " + type);
        return null;
    }

    private static void selectTab(Activity tasks, int position) {
        ((TabLayout) tasks.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling runs the main-thread work queued by the tab change, so the newly selected page
        // exists before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void theTabsListPendingToFollowAndCompletedTasks() throws Exception {
        Activity tasks = tasks("asha@school.example", "asha123");
        assertShows(tasks, "Send the Unit Test 1 marks");
        assertTrue(texts(tasks).contains("Meera Iyer"));
        // Tab positions and type strings differ: position 0 shows type "0" (pending), position 1
        // shows type "2" (to be followed) and position 2 shows type "1" (completed).
        selectTab(tasks, 2);
        assertShows(tasks, "No completed tasks");
        Activity principal = tasks("meera@school.example", "meera123");
        selectTab(principal, 1);
        // The list fills asynchronously, so the test waits until the followed tab holds exactly
        // one row for this user.
        waitFor(() -> tab(principal, "2").getAdapter().getItemCount() == 1);
        assertShows(principal, "Asha Rao");
    }

    @Test public void anAssignedTaskGoesToEachAssigneeAndIsFollowed() throws Exception {
        Activity tasks = tasks("meera@school.example", "meera123");
        // The click only fires an intent; nextStarted takes it and open builds the compose
        // activity from it, and the same intent is used later to hand the result back to the list.
        tasks.findViewById(R.id.assignTask).performClick();
        Intent started = nextStarted(tasks);
        Activity compose = open(KaHOComposeTaskActivity.class, started);
        // Assignees are picked in the multi-select dialog before the form is filled;
        // theFormWantsAnAssigneeFirst shows that submitting without them is refused.
        pickMembers(fragmentView(compose, KaHOMultiSelectDialogFragment.class), "Asha Rao", "Ravi Kumar");
        View form = fragmentView(compose, KaHOComposeTaskFragment.class);
        ((EditText) form.findViewById(R.id.edtTitle)).setText("Plan sports day");
        ((EditText) form.findViewById(R.id.edtDescription)).setText("Events and teams per class");
        select(form.findViewById(R.id.spnPrioriy), "Medium");
        // The same date(7) string is later compared with End_Date, so the picked date must be
        // stored in exactly the form date() returns.
        pickDate(form.findViewById(R.id.edtFinishBy), date(7));
        pickTags(fragmentView(compose, KaHOSelectTagFragment.class), "Sports day");
        form.findViewById(R.id.btnSubmit).performClick();
        assertToast("Task assigned");
        waitFor(compose::isFinishing);
        // Submitting writes one task row per assignee; this one is looked up by Assigned_To
        // "T002", and the assertion below checks a second row for "T001" with the same title.
        // Joining the fields into one string shows every mismatched field in a single failure, and
        // the expected Priority "2" is what choosing "Medium" must store.
        JSONObject toRavi = backend.store.first("tasks", "Assigned_To", "T002");
        assertEquals("Plan sports day 2 " + date(7) + " TG104 P001 Pending", toRavi.getString("Title") + " " + toRavi.getString("Priority") + " "
                + toRavi.getString("End_Date") + " " + toRavi.getString("Tags") + " " + toRavi.getString("Created_By") + " " + toRavi.getString("Status"));
        assertNotNull(backend.store.first("tasks", "Assigned_To", "T001", "Title", "Plan sports day"));

        // Robolectric does not deliver activity results by itself; receiveResult passes compose's
        // result code and intent to the list for the intent it started, which is what makes the
        // list reload.
        shadowOf(tasks).receiveResult(started, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());
        // Three rows are expected: the one task this user already followed, plus the two new rows,
        // one for each assignee.
        waitFor(() -> tab(tasks, "2").getAdapter().getItemCount() == 3);   // the to-be-followed tab is refreshed too
        selectTab(tasks, 1);
        assertShows(tasks, "Plan sports day");
    }

    @Test public void theFormWantsAnAssigneeFirst() throws Exception {
        Activity tasks = tasks("meera@school.example", "meera123");
        tasks.findViewById(R.id.assignTask).performClick();
        Activity compose = open(KaHOComposeTaskActivity.class, nextStarted(tasks));
        // The view is fetched only so that the dialog fragment is up; no member is picked.
        fragmentView(compose, KaHOMultiSelectDialogFragment.class);
        View form = fragmentView(compose, KaHOComposeTaskFragment.class);
        ((EditText) form.findViewById(R.id.edtTitle)).setText("Plan sports day");
        form.findViewById(R.id.btnSubmit).performClick();
        assertShows(compose, "Please select the assignee");
        // The store starts with one task, so a length of 1 proves the refused submit wrote
        // nothing.
        assertEquals(1, backend.store.table("tasks").length());
    }

    /** Opens the first task of the tab in the task screen. */
    private static Activity openTask(Activity tasks, String type) throws Exception {
        RecyclerView list = tab(tasks, type);
        // Waits for the rows to load and for the list to be on screen, since a tap on row 0 cannot
        // reach a list that is not shown.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.isShown());
        tapRow(list, 0);
        return openNext(tasks);
    }

    @Test public void theAssigneeCompletesATaskWithNotesAndSeesItsHistory() throws Exception {
        Activity tasks = tasks("asha@school.example", "asha123");
        // Type "0" is the pending tab at position 0, so no tab switch is needed.
        Activity task = openTask(tasks, "0");
        assertShows(task, "Assigned to Asha Rao");   // the history
        ((CheckBox) task.findViewById(R.id.chkIsCompleted)).setChecked(true);
        ((EditText) task.findViewById(R.id.edtNotes)).setText("Sent to the office");
        task.findViewById(R.id.btnUpdate).performClick();
        assertToast("Task completed");
        // Ticket_ID "1" is the task the store starts with; the history remark is "Completed. "
        // followed by the notes text.
        assertEquals("Completed", backend.store.first("tasks", "Ticket_ID", "1").getString("Status"));
        assertNotNull(backend.store.first("taskHistory", "Ticket_ID", "1", "Remarks", "Completed. Sent to the office"));
        waitFor(() -> tab(tasks, "1").getAdapter().getItemCount() == 1);   // the completed tab is refreshed
        // After completion the pending tab is left empty.
        assertShows(tasks, "No pending tasks");
    }

    @Test public void theCreatorEditsAndDeletesATask() throws Exception {
        // Priority is set in the store before the screen opens, so the final check can show that
        // the edit keeps it.
        backend.store.first("tasks", "Ticket_ID", "1").put("Priority", "2");
        Activity tasks = tasks("meera@school.example", "meera123");
        selectTab(tasks, 1);
        Activity task = openTask(tasks, "2");
        assertShows(task, "Send the Unit Test 1 marks");
        // The Update button is hidden for a task given to someone else; once Edit is chosen, the
        // same button submits the edit form.
        assertFalse(task.findViewById(R.id.btnUpdate).isShown());   // given to someone else: nothing to complete
        shadowOf(task).clickMenuItem(R.id.editTask);
        waitFor(() -> task.findViewById(R.id.editTitle).isShown());
        ((EditText) task.findViewById(R.id.editTitle)).setText("");
        select(task.findViewById(R.id.editAssignTo), "Asha Rao");
        task.findViewById(R.id.btnUpdate).performClick();
        assertToast("Give the task a title");   // the form stays, and Update sends it again
        ((EditText) task.findViewById(R.id.editTitle)).setText("Send the UT1 marks today");
        task.findViewById(R.id.btnUpdate).performClick();
        assertToast("Task updated");
        // Choosing "Asha Rao" must store Assigned_To "T001", and the Priority "2" set at the start
        // must still be in place.
        assertEquals("Send the UT1 marks today T001 2", backend.store.first("tasks", "Ticket_ID", "1").getString("Title") + " "
                + backend.store.first("tasks", "Ticket_ID", "1").getString("Assigned_To") + " "
                + backend.store.first("tasks", "Ticket_ID", "1").getString("Priority"));   // the priority left as it was
        assertNotNull(backend.store.first("taskHistory", "Ticket_ID", "1", "Remarks", "Edited by Meera Iyer"));

        shadowOf(task).clickMenuItem(R.id.deleteTask);
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the test waits for the row to go before checking that
        // no history rows remain for the ticket.
        waitFor(() -> backend.store.first("tasks", "Ticket_ID", "1") == null);
        assertEquals(0, backend.store.where("taskHistory", "Ticket_ID", "1").size());
    }

    // ---- meeting requests ----

    /** Sets a date-and-time field: the date picker, then the time picker it opens. */
    private static void pickDateTime(View field, String date, int hour) throws Exception {
        pickDate(field, date);
        // pickDate is expected to leave the time picker as the latest dialog; the cast fails if
        // some other dialog is on top.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is fixed at 0, so hour 14 is stored as "14:00:00", as the meeting test
        // expects.
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity composeMeeting() throws Exception {
        // fromDrawer opens the Calendar entry from the dashboard that signIn returns.
        Activity calendar = fromDrawer(signIn("asha@school.example", "asha123"), "Calendar");
        shadowOf(calendar).clickMenuItem(R.id.meeting);
        Activity compose = openNext(calendar);
        assertTrue(compose instanceof KaHOComposeMeetingActivity);
        return compose;
    }

    @Test public void aMeetingRequestIsSentToTheAttendees() throws Exception {
        Activity compose = composeMeeting();
        pickMembers(fragmentView(compose, KaHOMultiSelectDialogFragment.class), "Ravi Kumar", "Meera Iyer");
        View form = fragmentView(compose, KaHOComposeMeetingFragment.class);
        ((EditText) form.findViewById(R.id.txtSubject)).setText("Sports day teams");
        ((EditText) form.findViewById(R.id.txtLocation)).setText("Staff room");
        pickDateTime(form.findViewById(R.id.edtTo), date(1), 14);
        pickTags(fragmentView(compose, KaHOSelectTagFragment.class), "Staff");
        form.findViewById(R.id.btnAdd).performClick();
        // The count of 2 in the message matches the two attendees picked.
        assertToast("Meeting request sent to 2");
        waitFor(compose::isFinishing);
        JSONObject m = backend.store.first("meetings", "Subject", "Sports day teams");
        // Only the end field is set, and Meeting_To holds date(1) followed by " 14:00:00"; Tags
        // holds the single code stored for the "Staff" tag.
        assertEquals("T001 Staff room " + date(1) + " 14:00:00 [\"TG105\"]", m.getString("Organizer") + " " + m.getString("Location") + " " + m.getString("Meeting_To")
                + " " + m.getJSONArray("Tags"));
        assertEquals(2, m.getJSONArray("Attendees").length());
    }

    @Test public void aMeetingCantEndBeforeItStarts() throws Exception {
        Activity compose = composeMeeting();
        pickMembers(fragmentView(compose, KaHOMultiSelectDialogFragment.class), "Ravi Kumar");
        View form = fragmentView(compose, KaHOComposeMeetingFragment.class);
        ((EditText) form.findViewById(R.id.txtSubject)).setText("Sports day teams");
        // The row count is taken before any submit, so the last line can prove that neither
        // refusal added a meeting.
        int before = backend.store.table("meetings").length();
        form.findViewById(R.id.btnAdd).performClick();
        assertShows(compose, "The end time must be after the start time");   // the app's own check
        // The start is day 2 at 10 and the end is day 1 at 11: the end hour is later but its date
        // is earlier, so the refusal needs the full date and time to be compared.
        pickDateTime(form.findViewById(R.id.edtFrom), date(2), 10);
        pickDateTime(form.findViewById(R.id.edtTo), date(1), 11);
        form.findViewById(R.id.btnAdd).performClick();
        assertShowsNext(compose, "The meeting can't end before it starts");
        assertEquals(before, backend.store.table("meetings").length());
    }
}
