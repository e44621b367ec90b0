/*
 * Exercises the feedback screens. A principal opens a template's tabs from the drawer, previews
 * the template, creates an instance for picked members and sees who answered. A member answers a
 * pending instance from My Feedback and then finds it under the completed tab. A user also sends
 * feedback about the app through a mail chooser, with device details and a screenshot attached.
 * Saved instances and answers are checked in the surveyInstances and surveyInputs rows of the
 * backend store. wellbeingTabs opens the tabs that create and pickMembers then work on, so it runs
 * first.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.customclasses.KaHORadioButton;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Feedback templates and instances, an instance's users, my feedback, and feedback about the app by email. */
public class QualityTestFeedbackTest extends QualityTestBase {

    /** The principal's first feedback template (Staff wellbeing check), from the drawer, on its tabs. */
    private Activity wellbeingTabs() throws Exception {
        Activity templates = fromDrawer(signIn("meera@school.example", "meera123"), "Feedback");
        // Parent meeting feedback only shows that the template list has loaded; row 0 opens the
        // wellbeing template's tabs.
        assertShows(templates, "Parent meeting feedback");
        tap(list(templates), 0);
        Activity tabs = openNext(templates);
        assertShows(tabs, "Wellbeing, June");
        assertShows(tabs, "1/2"); // taken of pushed
        return tabs;
    }

    private static void selectTab(Activity a, int position) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        waitFor(() -> true);
    }

    /** The create screen, its title typed. */
    private static Activity create(Activity tabs, String title) throws Exception {
        shadowOf(tabs).clickMenuItem(R.id.btnCreate);
        Activity create = openNext(tabs);
        // The create screen names the template it was opened from.
        assertShows(create, "Staff wellbeing check");
        ((EditText) create.findViewById(R.id.txtTitle)).setText(title);
        return create;
    }

    /** Picks members in the create screen's member picker by their row. */
    private static void pickMembers(Activity create, int... rows) {
        waitFor(() -> create.findViewById(R.id.txtMultiSelect) != null);
        create.findViewById(R.id.txtMultiSelect).performClick();
        // The picker is found as the latest dialog; its rows are ticked with tap, and addBtn
        // confirms the choice.
        Dialog picker = ShadowDialog.getLatestDialog();
        for (int row : rows) tap(picker.findViewById(R.id.topicList), row);
        picker.findViewById(R.id.addBtn).performClick();
    }

    @Test public void ownerPreviewsATemplateAndSendsItToAMember() throws Exception {
        Activity tabs = wellbeingTabs();
        // Tab 1 holds the template's preview and tab 0 its instances.
        selectTab(tabs, 1);
        assertShows(tabs, "What would help"); // the template's preview
        Activity create = create(tabs, "Wellbeing, July");
        waitFor(() -> create.findViewById(R.id.txtMultiSelect) != null);
        pickMembers(create, 0);
        create.findViewById(R.id.btnAdd).performClick();
        waitFor(create::isFinishing);

        JSONObject sent = backend.store.first("surveyInstances", "Title", "Wellbeing, July");
        // The instance refers to the wellbeing template by Survey_ID 3 and lists the member from
        // picker row 0 as T001.
        assertEquals("3", sent.getString("Survey_ID"));
        assertEquals("P001", sent.getString("Created_By"));
        assertEquals("[\"T001\"]", sent.getJSONArray("Members").toString());
        // Neither now nor later was pressed, and the stored trigger time still has the dd/MM/yyyy
        // HH:mm:ss layout.
        assertTrue(sent.getString("Trigger_Date").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        returnResult(tabs, create);
        selectTab(tabs, 0);
        assertShows(tabs, "Wellbeing, July");
        // The new instance shows 0/1 because none of its one member's answers are in yet.
        assertShows(tabs, "0/1");
    }

    @Test public void ownerSeesWhoAnsweredAndReadsAnAnswer() throws Exception {
        Activity tabs = wellbeingTabs();
        tap(list(tabs), 0);
        Activity instance = openNext(tabs);
        assertShows(instance, "Ravi Kumar");
        assertShows(instance, "Analysis");
        tap(list(instance), 0); // Asha has not answered: nothing opens
        assertNull(shadowOf(instance).getNextStartedActivity());
        // Row 1, Ravi Kumar, has answered, so tapping it opens his response read-only, with the
        // submit button hidden.
        tap(list(instance), 1);
        Activity answer = openNext(instance);
        assertShows(answer, "Ravi Kumar's response");
        assertShows(answer, "Fewer duties");
        assertTrue(find(answer, KaHORadioButton.class, "Heavy").isChecked());
        assertFalse(answer.findViewById(R.id.btnSubmit).isShown());
    }

    @Test public void memberAnswersAPendingFeedbackAndFindsItCompleted() throws Exception {
        Activity mine = fromDrawer(signIn("asha@school.example", "asha123"), "My Feedback");
        assertShows(mine, "Wellbeing, June");
        tap(list(mine), 0);
        Activity form = openNext(mine);
        assertShows(form, "Workload");
        find(form, KaHORadioButton.class, "Fair").performClick();
        all(form.findViewById(R.id.dynamicLayout), KaHOEditText.class).get(0).setText("More planning time");
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // The answers use the same quoted number and value pairs joined by | as observations.
        assertEquals("'1','Fair'|'2','More planning time'",
                backend.store.first("surveyInputs", "User_Code", "T001").getString("Input"));

        returnResult(mine, form);
        // Once the form's result is handed back, the pending tab is empty and the instance appears
        // on tab 1.
        assertShows(mine, "No pending feedback");
        selectTab(mine, 1);
        waitFor(() -> texts(mine).contains("Wellbeing, June"));
        java.util.List<RecyclerView> lists = all(mine.getWindow().getDecorView(), RecyclerView.class);
        tap(lists.get(lists.size() - 1), 0); // the pending list is hidden, empty
        Activity done = openNext(mine);
        assertShows(done, "More planning time");
        assertTrue(find(done, KaHORadioButton.class, "Fair").isChecked());
        assertFalse(done.findViewById(R.id.btnSubmit).isShown());
    }

    @Test public void userSendsFeedbackAboutTheAppByEmail() throws Exception {
        Activity settings = fromDrawer(signIn("asha@school.example", "asha123"), "App Settings");
        settings.findViewById(R.id.supportLayout).performClick();
        Activity support = openNext(settings);
        support.findViewById(R.id.feedbackLayout).performClick();
        Activity send = openNext(support);

        send.findViewById(R.id.btnSubmit).performClick();
        // Submitting with no text shows the feedback error before anything else is checked.
        assertShows(send, send.getString(R.string.kaho_feedback_error));

        TextView info = send.findViewById(R.id.info_legal);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        String device = ((TextView) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(android.R.id.message)).getText().toString();
        assertFalse(device.isEmpty());

        // Storage permissions are granted first, and tapping the image then starts a chooser for
        // picking a picture.
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send.findViewById(R.id.selectedImageView).performClick();
        Intent pick = nextStarted(send, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // A real 8 by 8 PNG is written to the cache and returned as the picked image, so the mail
        // can attach its Uri.
        File shot = new File(send.getCacheDir(), "screen.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(shot));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));

        ((EditText) send.findViewById(R.id.txtFeedback)).setText("The timetable loads slowly.");
        send.findViewById(R.id.btnSubmit).performClick();
        // Sending starts a chooser that wraps the mail intent, read back through EXTRA_INTENT.
        Intent chooser = nextStarted(send, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The timetable loads slowly." + device));
        assertEquals(Uri.fromFile(shot), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test public void creatingAnInstanceNeedsATitleADateForLaterAndMembers() throws Exception {
        // Checks run in order: empty title, then a later schedule with no date, then no members.
        // After each refusal the screen stays open and no instance is stored.
        Activity create = create(wellbeingTabs(), "");
        create.findViewById(R.id.btnAdd).performClick();
        assertShows(create, create.getString(R.string.feedback_create_instance_title_error));
        ((EditText) create.findViewById(R.id.txtTitle)).setText("Wellbeing, July");
        create.findViewById(R.id.later).performClick();
        create.findViewById(R.id.btnAdd).performClick();
        assertShows(create, create.getString(R.string.feedback_create_instance_schedule_date_error));
        create.findViewById(R.id.now).performClick();
        waitFor(() -> create.findViewById(R.id.txtMultiSelect) != null);
        create.findViewById(R.id.btnAdd).performClick();
        assertShows(create, create.getString(R.string.feedback_create_instance_multiautocomplete_error));
        assertFalse(create.isFinishing());
        assertNull(backend.store.first("surveyInstances", "Title", "Wellbeing, July"));
    }
}
