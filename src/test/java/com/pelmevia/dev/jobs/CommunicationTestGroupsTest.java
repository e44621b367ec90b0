/*
 * Drives the group screens as signed-in users and compares them with the rows in backend.store.
 * groups() opens the list from the drawer, and openGroup taps a row and returns the intent it
 * started. Tests open that intent and later pass it to finishInto, so the closing screen's result
 * reaches the screen that asked for it. The tests cover what a user sees in the list, creating a
 * group, a member's read-only view, the creator's edit and delete, and the form's checks.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.CommunicationTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelmevia.dev.activities.KaHOAddGroupActivity;
import com.pelmevia.dev.activities.KaHOGroupActivity;
import com.pelmevia.dev.activities.KaHOGroupDetailActivity;
import com.pelmevia.dev.activities.KaHOGroupUpdateActivity;
import com.pelmevia.dev.activities.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The groups list, create a group, a group's members, the creator edits or deletes it. */
public class CommunicationTestGroupsTest extends AppTest {

    /**
     * Fails at once if the drawer entry started anything other than the groups list.
     */
    private static Activity groups(String email, String password) throws Exception {
        Activity screen = fromDrawer(home(email, password), "Groups");
        assertEquals(KaHOGroupActivity.class, screen.getClass());
        return screen;
    }

    /**
     * Returns the intent rather than the screen, so a caller can open it and later finish back
     * into the list with it.
     */
    private static Intent openGroup(Activity groups, String name) {
        RecyclerView list = list(groups, R.id.groupList);
        tap(list, rowWith(list, name));
        return nextStarted(groups);
    }

    @Test public void aTeacherListsTheGroupsSheMadeOrIsIn() throws Exception {
        Activity groups = groups("asha@school.example", "asha123");
        assertShows(groups, "6-A parents");
        assertShows(groups, "All staff");
        // Each row shows who made the group.
        assertShows(groups, "Meera Iyer"); // who made it
        // A group the user neither made nor belongs to is not listed.
        assertFalse(texts(groups).contains("7-A parents"));
    }

    @Test public void aTeacherCreatesAGroup() throws Exception {
        Activity groups = groups("ravi@school.example", "ravi123");
        groups.findViewById(R.id.createGroup).performClick();
        Intent started = nextStarted(groups);
        Activity add = open(KaHOAddGroupActivity.class, started);
        pick(add, R.id.frameLayout, "Asha Rao", "Meera Iyer");
        type(add, R.id.txtName, "Science club");
        add.findViewById(R.id.btnSubmit).performClick();
        assertToast("Group created");
        finishInto(add, groups, started);
        assertShows(groups, "Science club");
        JSONObject g = backend.store.first("groups", "Group_Name", "Science club");
        // The stored creator is the signed-in user's code.
        assertEquals("T002", g.getString("Created_By_User"));
        assertEquals(2, g.getJSONArray("Members").length());
        // The two picked people's codes, in any order.
        assertTrue(g.getJSONArray("Members").toString().contains("T001") && g.getJSONArray("Members").toString().contains("P001"));
    }

    @Test public void aMemberSeesTheMembersButCannotChangeTheGroup() throws Exception {
        Activity groups = groups("ravi@school.example", "ravi123");
        Activity detail = open(KaHOGroupDetailActivity.class, openGroup(groups, "All staff"));
        assertShows(detail, "All staff");
        assertShows(detail, "Asha Rao");
        assertShows(detail, "Meera Iyer");
        // Someone outside the group is not among its members.
        assertFalse(texts(detail).contains("Sunil Verma"));
        // A member who did not create the group gets neither the edit nor the delete menu item.
        assertFalse(hasMenu(detail, R.id.editGroup));
        assertFalse(hasMenu(detail, R.id.deleteGroup));
    }

    @Test public void theCreatorEditsAndThenDeletesAGroup() throws Exception {
        Activity groups = groups("asha@school.example", "asha123");
        Intent opened = openGroup(groups, "6-A parents");
        Activity detail = open(KaHOGroupDetailActivity.class, opened);
        assertShows(detail, "Sunil Verma");
        menu(detail, R.id.editGroup);
        Intent editing = nextStarted(detail);
        Activity edit = open(KaHOGroupUpdateActivity.class, editing);
        RecyclerView people = list(edit, R.id.List);
        // Tapping a person's row toggles membership: an outsider is added and a current member is
        // removed.
        tap(people, rowWith(people, "Ravi Kumar"));  // in
        tap(people, rowWith(people, "Sunil Verma")); // out
        type(edit, R.id.txtEditName, "6-A families");
        edit.findViewById(R.id.btnUpdate).performClick();
        assertToast("Group updated");
        // Returns the update result to the detail screen, which reloads name and members.
        finishInto(edit, detail, editing);
        assertShows(detail, "6-A families");
        assertShows(detail, "Ravi Kumar");
        assertFalse(texts(detail).contains("Sunil Verma"));
        // The list screen behind the detail is refreshed as well.
        assertShows(groups, "6-A families"); // the list is refreshed too
        // The stored member array in its exact order, without the removed member.
        assertEquals("[\"T002\",\"PA02\"]", backend.store.first("groups", "Group_Id", "2").getJSONArray("Members").toString());

        menu(detail, R.id.deleteGroup);
        // Deleting asks for confirmation first; the positive button confirms it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail closes into the list with the intent that opened it.
        finishInto(detail, groups, opened);
        assertNull(backend.store.first("groups", "Group_Id", "2"));
        // The list redraws asynchronously; the check also requires another group to remain, so an
        // empty list cannot pass.
        waitFor(() -> !texts(groups).contains("6-A families") && texts(groups).contains("All staff"));
    }

    @Test public void aGroupNeedsMembersAndAName() throws Exception {
        Activity groups = groups("asha@school.example", "asha123");
        groups.findViewById(R.id.createGroup).performClick();
        Activity add = open(KaHOAddGroupActivity.class, nextStarted(groups));
        // Waits for the member picker, which is built asynchronously.
        waitFor(() -> add.findViewById(R.id.frameLayout).findViewById(R.id.txtMultiSelect) != null);
        type(add, R.id.txtName, "Nobody");
        add.findViewById(R.id.btnSubmit).performClick();
        // With a name but no members, the members error shows.
        assertShows(add, add.getString(R.string.group_users_select_error));
        pick(add, R.id.frameLayout, "Ravi Kumar");
        type(add, R.id.txtName, "");
        add.findViewById(R.id.btnSubmit).performClick();
        // With a member picked and the name cleared, the name error shows.
        assertShows(add, add.getString(R.string.group_name_error));
        // Still the seeded three groups: neither rejected submit stored anything.
        assertEquals(3, backend.store.table("groups").length());
    }
}
