/*
 * Checks account flows after signing in: the device is registered and then removed on logout, a
 * push message is run through GCMIntentService, the password is changed, the profile is edited and
 * a photo uploaded, and the settings screens are used. Effects are read from the backend store,
 * KaHOAppController's getters, shared preferences and Robolectric's shadow notification and alarm
 * services. Services the app asks to start do not run under Robolectric until runStartedServices
 * drains them. Screens are opened directly with open, and next screens are taken from the intents
 * they start.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOChangePasswordActivity;
import com.pelmevia.dev.activities.KaHOLoginActivity;
import com.pelmevia.dev.activities.KaHOSettingsActivity;
import com.pelmevia.dev.activities.KaHOSettingsDetailActivity;
import com.pelmevia.dev.activities.KaHOSettingsOfflineMessageActivity;
import com.pelmevia.dev.activities.KaHOTeacherProfileActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOTeacherProfileFragment;
import com.pelmevia.dev.services.GCMIntentService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logout, password, profile, app settings and GCM. */
public class AccountTest extends AppTest {
    private static Application app() { return RuntimeEnvironment.getApplication(); }

    /** Runs the services the app started (the GCM registration reaches GCMIntentService this way). */
    private static void runStartedServices() {
        // Robolectric only records startService calls; this loop drains every recorded intent and
        // runs each one through GCMIntentService, and handleIntent processes it synchronously.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
        }
    }

    @Test public void signInRegistersTheDeviceAndLogoutUndoesIt() throws Exception {
        Activity dashboard = signIn("asha@school.example", "asha123");
        runStartedServices();
        // Registration writes a "devices" row for T001 asynchronously, so the test waits for it
        // before reading the ID.
        waitFor(() -> backend.store.first("devices", "User_Code", "T001") != null);
        // The ID is kept so that the row it names can be checked for deletion after logout.
        String device = KaHOAppController.getUserDeviceID();
        assertTrue(device.startsWith("stub-"));

        ExpandableListView menu = dashboard.findViewById(R.id.navigationmenu);
        // Settings is the last group; once it is expanded, getCount includes its child rows, so
        // the last flat position is its last entry.
        int settings = menu.getExpandableListAdapter().getGroupCount() - 1;
        menu.expandGroup(settings);
        menu.performItemClick(null, menu.getCount() - 1, 0); // Settings > Logout, the last entry
        Intent next = nextStarted(dashboard);
        assertEquals(KaHOLoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout must delete the device row and clear LastLoginId; reading with a default of ""
        // also passes when the key has been removed.
        assertNull(backend.store.first("devices", "Device_ID", device));
        assertEquals("", app().getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("LastLoginId", ""));
    }

    @Test public void aBuzzPushShowsANotificationAndAMeetingReminderSetsAnAlarm() throws Exception {
        signIn("asha@school.example", "asha123");
        // The push is built with the receive action and handed straight to the service, without
        // going through a receiver.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("push_notification_type", "buzz");
        push.putExtra("title", "Meeting");
        push.putExtra("message", "Staff meeting at 3");
        push.putExtra("event_type", "add_meeting_request");
        // event_specific_data is a JSON string; its reminder flag and reminder time are what
        // should lead to the alarm checked below.
        push.putExtra("event_specific_data", new JSONObject().put("reminder_message", "In 10 minutes")
                .put("reminder", "true").put("reminder_time", "15/01/2030 15:00:00").toString());
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected for the buzz message.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    private static KaHOChangePasswordActivity changePassword(String old, String now, String again) {
        // Each call opens a new activity with no intent, fills the three fields and submits, so
        // earlier attempts do not carry over.
        KaHOChangePasswordActivity a = open(KaHOChangePasswordActivity.class, null);
        ((EditText) a.findViewById(R.id.oldPword)).setText(old);
        ((EditText) a.findViewById(R.id.newPword)).setText(now);
        ((EditText) a.findViewById(R.id.confirmPword)).setText(again);
        a.findViewById(R.id.btnSubmit).performClick();
        return a;
    }

    @Test public void changePassword() throws Exception {
        signIn("asha@school.example", "asha123");
        // Three attempts run in order: a wrong old password, then new passwords that do not match,
        // then a valid change.
        assertShows(changePassword("nope", "new1", "new1"), "The old password is not correct");
        assertShows(changePassword("asha123", "new1", "new2"), "The passwords do not match");
        KaHOChangePasswordActivity a = changePassword("asha123", "new1", "new1");
        waitFor(a::isFinishing);
        assertEquals("new1", backend.store.first("users", "User_Code", "T001").getString("Password"));
        // Both the store and the controller's cached password must hold the new value.
        assertEquals("new1", KaHOAppController.getLoggedInUserPassword());
    }

    @Test public void teacherEditsProfileAndUploadsAPhoto() throws Exception {
        signIn("asha@school.example", "asha123");
        FragmentActivity a = open(KaHOTeacherProfileActivity.class, null);
        assertShows(a, "M.Sc., B.Ed.");
        // imgEdit switches the profile into edit mode so that editQualification can be filled.
        a.findViewById(R.id.imgEdit).performClick();
        ((EditText) a.findViewById(R.id.editQualification)).setText("M.Sc., B.Ed., M.Phil.");
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "M.Sc., B.Ed., M.Phil.".equals(backend.store.first("users", "User_Code", "T001").optString("Qualification")));

        // An 8x8 PNG written to the cache directory serves as the photo file.
        File photo = new File(app().getCacheDir(), "me.png");
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // Takes the first fragment of the manager as the profile fragment.
        KaHOTeacherProfileFragment profile = (KaHOTeacherProfileFragment) a.getSupportFragmentManager().getFragments().get(0);
        // Calls the upload callback directly with a JSON object naming the file, instead of going
        // through a picker.
        profile.OnUploadBtnClick(new JSONObject().put("File_Path", photo.getPath()));
        // The saved photo path contains "/files/" only after the upload is done, so the test waits
        // for it.
        waitFor(() -> KaHOAppController.getLoggedInUserPhotoPath().contains("/files/"));
        // Removing everything up to "/files/" gives the file's path under backend.files, which
        // must exist as a file.
        assertTrue(new File(backend.files, KaHOAppController.getLoggedInUserPhotoPath().replaceAll(".*/files/", "")).isFile());
    }

    @Test public void appSettings() throws Exception {
        signIn("asha@school.example", "asha123");
        KaHOSettingsActivity settings = open(KaHOSettingsActivity.class, null);
        settings.findViewById(R.id.updateLayout).performClick(); // the stand-in names the installed version
        // Asserts the message shown when no newer version is offered.
        assertShows(settings, "You have the latest version");

        settings.findViewById(R.id.offlineMsgLayout).performClick();
        Intent next = nextStarted(settings);
        KaHOSettingsOfflineMessageActivity sms = open(KaHOSettingsOfflineMessageActivity.class, next);
        ((EditText) sms.findViewById(R.id.txtMobileNumber)).setText("9876543210");
        sms.findViewById(R.id.btnSubmit).performClick();
        // Submitting stores the number in the controller.
        assertEquals("9876543210", KaHOAppController.getofflinesendnumber());

        Activity years = open(KaHOSettingsDetailActivity.class, new Intent(app(), KaHOSettingsDetailActivity.class).putExtra("Type", "AY"));
        // The current academic year starts as "2026-27"; tapping row 0 and confirming the dialog
        // must switch it to "2025-26".
        assertEquals("2026-27", KaHOAppController.getCurrentAY());
        tapRow(years.findViewById(R.id.academicYearList), 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "2025-26".equals(KaHOAppController.getCurrentAY()));

        Activity support = open(KaHOSettingsDetailActivity.class, new Intent(app(), KaHOSettingsDetailActivity.class).putExtra("Type", "SUPPORT"));
        support.findViewById(R.id.contactLayout).performClick();
        latestDialog().findViewById(R.id.txt2).performClick(); // Support > Contact dials the number shown
        // The predicate picks the dial intent out of the started intents, and its data must be the
        // number dialled.
        assertEquals("tel:08041125678", nextStarted(support, i -> Intent.ACTION_DIAL.equals(i.getAction())).getDataString());
    }
}
