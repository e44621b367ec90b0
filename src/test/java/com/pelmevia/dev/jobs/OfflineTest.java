/*
 * Drives the app under Robolectric to check what it does with no network. A screen visited online
 * shows its stored reply offline. A form saved offline becomes a row in tOfflineTransaction, which
 * the KaHOIntentService job "postTransactionData" sends once the network is back. An event added
 * offline goes out as a JSON text message. The "getMDMReasonList" job fills the reasons that the
 * midday meal form offers. State is shared through the app's database singleton, which is emptied
 * before each test, and through the backend's store, which the test reads to see what reached the
 * server. Each test follows one order: sign in, open a screen online, cut the network, act, then
 * restore the network and run the started service by hand.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.CommunicationTest.finishInto;
import static com.pelmevia.dev.jobs.CommunicationTest.home;
import static com.pelmevia.dev.jobs.CommunicationTest.menu;
import static com.pelmevia.dev.jobs.CommunicationTest.pick;
import static com.pelmevia.dev.jobs.CommunicationTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmevia.dev.activities.KaHOAddEventsActivity;
import com.pelmevia.dev.activities.KaHOCreateMiddayMealActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.SpinnerModel;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.services.KaHOIntentService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Offline answers, the offline queue and its replay, the SMS fallback, the MDM reasons service. */
public class OfflineTest extends AppTest {

    /** The app's database outlives one test in the same sandbox. */
    @Before
    public void emptyQueueAndStore() {
        // Emptying the queue means queue() counts only rows this test adds, so a check such as "0
        // updateTeacherProfile" means one save of this test.
        KaHODBHelper.getInstance().getWritableDatabase().delete("tOfflineTransaction", null, null);
        // tTransaction is emptied too, so no row left by an earlier test is read by this one.
        KaHODBHelper.getInstance().getWritableDatabase().delete("tTransaction", null, null);
    }

    /** The device's network only: the stand-in keeps running (and its sessions), as the school's server does while a phone is offline. */
    private static void network(boolean up) {
        // Only the device side changes: the backend stays reachable, as qualification() relies on.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When up, the active network is a connected Wi-Fi NetworkInfo. When down, it is null,
        // which is what getActiveNetworkInfo then returns.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the app's KaHOIntentService on the started intent with that Service_Name, as the system would. */
    private static void runService(String name) {
        // Started service intents are taken from the shadow application one by one, so each call
        // consumes them. Intents for other service names are dropped, and a later call sees only
        // services started after the one matched.
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // If the started services run out before the name turns up, the test fails here
            // instead of looping.
            assertNotNull("no service started for " + name, i);
        } while (!name.equals(i.getStringExtra("Service_Name")));
        // handleIntent runs the service's work at once on the test thread, so its effects are
        // visible when this returns.
        Robolectric.buildIntentService(KaHOIntentService.class, i).create().handleIntent();
    }

    /** The rows of the offline queue, oldest first: "attempts url". */
    private static String queue() {
        // One line per queued row, e.g. "1 updateTeacherProfile\n". An empty queue gives "", which
        // the tests wait for.
        StringBuilder rows = new StringBuilder();
        // Ordering by _ID gives the rows in insertion order, which is what makes the in-order
        // replay checkable.
        try (Cursor c = KaHODBHelper.getInstance().getReadableDatabase().rawQuery(
                "select Transaction_No_Of_Attempts, Transaction_URL from tOfflineTransaction order by _ID", null)) {
            while (c.moveToNext()) rows.append(c.getInt(0)).append(' ').append(c.getString(1).replaceAll(".*/", "")).append('\n');
        }
        return rows.toString();
    }

    /** On the profile screen: edit, the qualification, Save. */
    private static void saveQualification(Activity profile, String text) {
        profile.findViewById(R.id.imgEdit).performClick();
        ((EditText) profile.findViewById(R.id.editQualification)).setText(text);
        profile.findViewById(R.id.btnSubmit).performClick();
        // The edit icon showing again is taken as the end of the save, so the next save or check
        // does not start while this one is still being handled.
        waitFor(() -> profile.findViewById(R.id.imgEdit).isShown());
    }

    private String qualification() {
        // Reads what the server holds, not the app. optString gives "" if the row has no
        // Qualification.
        return backend.store.first("users", "User_Code", "T001").optString("Qualification");
    }

    // ---- offline answers ----

    @Test public void offlineAScreenSeenBeforeShowsItsStoredReplyAndOneNeverSeenSaysSo() throws Exception {
        // Profile is opened online first; that visit is what gives it a reply to show offline.
        Activity home = signIn("asha@school.example", "asha123");
        assertShows(fromDrawer(home, "Profile"), "M.Sc., B.Ed.");
        goOffline();
        assertShows(fromDrawer(home, "Profile"), "M.Sc., B.Ed.");
        // Resources was never opened online in this test, so it has nothing stored.
        assertShows(fromDrawer(home, "Resources"), "No saved data available offline");
    }

    @Test public void aStoredReplyKeepsItsApostrophes() throws Exception {
        // The apostrophe is put into the backend before sign-in, so the reply that gets stored
        // already carries it through to the offline read.
        backend.store.first("users", "User_Code", "T001").put("Qualification", "Master's, B.Ed.");
        Activity home = signIn("asha@school.example", "asha123");
        assertShows(fromDrawer(home, "Profile"), "Master's, B.Ed.");
        goOffline();
        assertShows(fromDrawer(home, "Profile"), "Master's, B.Ed.");
    }

    // ---- offline queue ----

    @Test public void formsSavedOfflineAreQueuedAndSentInOrderWhenTheNetworkIsBack() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        assertShows(fromDrawer(home, "Profile"), "M.Sc., B.Ed.");
        // network(false) rather than goOffline(): the backend keeps this session, so the replay
        // later is accepted without signing in again.
        network(false);
        Activity profile = fromDrawer(home, "Profile");
        assertShows(profile, "M.Sc., B.Ed.");
        saveQualification(profile, "M.Sc.");
        assertEquals("Saved offline. It will be sent when the network is back", ShadowToast.getTextOfLatestToast());
        saveQualification(profile, "M.Sc., B.Ed., M.Phil.");
        // Two saves give two rows, each with no attempt yet, the first save first.
        assertEquals("0 updateTeacherProfile\n0 updateTeacherProfile\n", queue());
        assertEquals("M.Sc., B.Ed.", qualification()); // nothing went out

        // Restoring the network alone sends nothing; the next screen opened is what starts the
        // service.
        network(true);
        fromDrawer(home, "Calendar"); // the next screen sees the network back
        runService("postTransactionData");
        // The service removes each row it sends; waiting for an empty queue waits for both posts.
        waitFor(() -> queue().isEmpty());
        settled();
        // If the rows had gone out in reverse order, the server would be left with "M.Sc.".
        assertEquals("M.Sc., B.Ed., M.Phil.", qualification()); // the later save last
    }

    @Test public void aQueuedWriteTheBackendRefusesStaysWithItsAttemptCountedUntilTheNextReturn() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        assertShows(fromDrawer(home, "Profile"), "M.Sc., B.Ed.");
        network(false);
        saveQualification(fromDrawer(home, "Profile"), "M.Sc.");
        backend.reset(); // the server has forgotten the session: "Please log in again"
        network(true);
        fromDrawer(home, "Calendar");
        runService("postTransactionData");
        // The refused post is not dropped: its row stays, now with 1 attempt.
        waitFor(() -> queue().equals("1 updateTeacherProfile\n"));

        // A fresh sign-in gives the backend a session again.
        home = signIn("asha@school.example", "asha123");
        network(false);
        // Going offline and back between two screens is what starts postTransactionData a second
        // time.
        fromDrawer(home, "Calendar");
        network(true);
        fromDrawer(home, "Calendar");
        runService("postTransactionData");
        // The same row, sent again, is now accepted and removed, and its value reaches the server.
        waitFor(() -> queue().isEmpty());
        assertEquals("M.Sc.", qualification());
    }

    // ---- SMS fallback ----

    @Config(shadows = ClassTest.DeviceSmsManager.class)
    @Test public void anEventAddedOfflineGoesBySmsToTheNumberSetInAppSettings() throws Exception {
        // The device's SMS manager, made afresh so that it has this test's shadow.
        ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE",
                ReflectionHelpers.callConstructor(SmsManager.class, ReflectionHelpers.ClassParameter.from(Context.class, null),
                        ReflectionHelpers.ClassParameter.from(int.class, SubscriptionManager.DEFAULT_SUBSCRIPTION_ID)));
        Activity home = home("asha@school.example", "asha123");
        Activity settings = fromDrawer(home, "App Settings");
        // The offline message entry in App Settings opens the screen where the number is set.
        settings.findViewById(R.id.offlineMsgLayout).performClick();
        Activity number = openNext(settings);
        type(number, R.id.txtMobileNumber, "9812345678");
        number.findViewById(R.id.btnSubmit).performClick();

        // Offline, adding an event does not post; it falls back to SMS with the number saved
        // above.
        goOffline();
        Activity calendar = fromDrawer(home, "Calendar");
        menu(calendar, R.id.event);
        Intent started = nextStarted(calendar);
        FragmentActivity add = open(KaHOAddEventsActivity.class, started);
        type(add, R.id.txtTitle, "Science fair");
        // Offline, only one group is offered.
        pick(add, R.id.frameLayout, "All"); // offline the only group
        add.findViewById(R.id.btnAdd).performClick();
        finishInto(add, calendar, started);
        assertEquals("Event added Successfully", ShadowToast.getTextOfLatestToast());

        // The message goes to the number typed in settings.
        assertEquals("9812345678", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // A long text is sent in several parts; joining them in order gives back the whole JSON
        // body.
        JSONObject sms = new JSONObject(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
        assertEquals("EVENT_ADD", sms.getString("Module"));
        assertEquals("Science fair", sms.getJSONObject("Params").getString("Short_Desc"));
        // The picked group travels as its ID string, not its name.
        assertEquals("1", sms.getJSONObject("Params").getString("Group_IDs"));
        assertEquals("SCH01", sms.getJSONObject("Params").getString("School_Code"));
    }

    // ---- MDM reasons service ----

    /** The midday meal log's add button opens the day's form; the texts of its reasons spinner once built. */
    private static String reasons(Activity home) throws Exception {
        // The form is reached as a user would reach it: the log's add button, then the started
        // activity.
        Activity log = fromDrawer(home, "Midday Meal");
        log.findViewById(R.id.addMdm).performClick();
        FragmentActivity form = open(KaHOCreateMiddayMealActivity.class, nextStarted(log));
        Spinner spinner = form.findViewById(R.id.reasonSpinner);
        // More than one entry is waited for, so an adapter holding only its first entry is not
        // read too early.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        StringBuilder texts = new StringBuilder();
        // Each option text is followed by '|', e.g. two options A and B give "A|B|". The contains
        // checks rely on that separator.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) texts.append(((SpinnerModel) spinner.getAdapter().getItem(i)).getOptionText()).append('|');
        return texts.toString();
    }

    @Test public void afterSignInTheReasonsServiceFillsWhatTheOfflineMiddayMealFormOffers() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        // The service is run while still online and allowed to settle, so the list is stored
        // before the network goes.
        runService("getMDMReasonList");
        settled();
        goOffline();
        String offered = reasons(home);
        assertTrue(offered, offered.contains("Food not delivered|Holiday|"));
    }

    @Test public void theFormReadsTheReasonsUnderTheKeyTheServiceStoredThem() throws Exception {
        Activity home = signIn("asha@school.example", "asha123");
        runService("getMDMReasonList");
        settled();
        // A new reason is added to the backend only after the service has stored its list.
        backend.store.insert("mdmReasons", null, new JSONObject().put("Option_Value", "4").put("Option_Text", "Cook absent"));
        String offered = reasons(home); // online, from what the service stored: no second request
        // The new reason does not appear, so the form read the service's stored list and did not
        // fetch again.
        assertTrue(offered, offered.contains("Holiday|") && !offered.contains("Cook absent"));
    }
}
