/*
 * Drives the mail screens for teachers and parents under Robolectric. mail() opens the mail screen
 * as the dashboard would, shownList() finds the list of the visible tab, and recipient() and
 * send() fill the compose form. The tests read threads, compose with an attachment, reply, and
 * check the form's rules. Screens are chained by keeping each started intent, so finishInto can
 * hand results back. backend.store is checked for the stored mails.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.CommunicationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;

import com.pelmevia.dev.activities.KaHOComposeMailActivity;
import com.pelmevia.dev.activities.KaHOMailActivity;
import com.pelmevia.dev.activities.KaHOMailDetailActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.models.MultiAutoCompleteModel;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The mail inbox and sent lists, a thread, compose with recipients and an attachment, reply. */
public class CommunicationTestMailTest extends AppTest {

    /** The mail screen as the dashboard's mail card starts it (the card itself is the dashboard's). */
    private static Activity mail(String email, String password) throws Exception {
        // home() signs in, then the mail screen is started directly with navigationID 0 as its
        // only extra.
        home(email, password);
        return open(KaHOMailActivity.class, new Intent(RuntimeEnvironment.getApplication(), KaHOMailActivity.class).putExtra("navigationID", 0));
    }

    /** The list of the tab shown (inbox or sent: both pages use the same ids). */
    private static RecyclerView shownList(Activity mail) {
        // A one-element array, so the lambda can hand back the list it finds.
        RecyclerView[] shown = new RecyclerView[1];
        waitFor(() -> {
            // Both tab pages inflate a list with the same id, so only the one on screen counts.
            for (android.view.View v : viewsWithId(mail.getWindow().getDecorView(), R.id.inbxList)) if (v.isShown()) shown[0] = (RecyclerView) v;
            // The wait also needs rows, so it only ends once the tab's mails have loaded.
            return shown[0] != null && shown[0].getAdapter().getItemCount() > 0;
        });
        return shown[0];
    }

    /** Picks a recipient the way the suggestion list hands one to the field. */
    private static void recipient(Activity compose, String name) {
        MultiAutoCompletionView to = compose.findViewById(R.id.multiAutoComplete);
        // The suggestion adapter is only set once the people list has loaded.
        waitFor(() -> to.getAdapter() != null);
        ListAdapter people = to.getAdapter();
        for (int i = 0; i < people.getCount(); i++) {
            // An exact match on the suggestion's option text.
            if (((MultiAutoCompleteModel) people.getItem(i)).getOptionText().equals(name)) {
                // Adds the suggestion object to the token field without typing, then lets the main
                // looper draw the token.
                to.addObject(people.getItem(i));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no recipient " + name);
    }

    /** Writes to one person, with a file from the device, and sends it. */
    private static void send(FragmentActivity compose, String to, String subject, String message, String file) throws Exception {
        // The recipient goes in before subject, message and file; the submit must raise the "Mail
        // sent" toast.
        recipient(compose, to);
        type(compose, R.id.txtSubject, subject);
        type(compose, R.id.txtMsg, message);
        attachFromDevice(compose, file);
        compose.findViewById(R.id.btnSubmit).performClick();
        assertToast("Mail sent");
    }

    /**
     * Every suggestion's text in adapter order, each followed by ';', so the result always ends
     * with a semicolon.
     */
    private static String recipients(Activity compose) {
        StringBuilder sb = new StringBuilder();
        ListAdapter people = ((MultiAutoCompletionView) compose.findViewById(R.id.multiAutoComplete)).getAdapter();
        for (int i = 0; i < people.getCount(); i++) sb.append(((MultiAutoCompleteModel) people.getItem(i)).getOptionText()).append(';');
        return sb.toString();
    }

    @Test public void aTeacherReadsHerInboxAndSentMailAndOpensAThread() throws Exception {
        Activity mail = mail("asha@school.example", "asha123");
        // The inbox is the first tab, shown when the screen opens.
        RecyclerView inbox = shownList(mail);
        assertShows(mail, "Exam duty");
        assertShows(mail, "Meera Iyer");
        ((TabLayout) mail.findViewById(R.id.tabs)).getTabAt(1).select();
        assertShows(mail, "No sent mail");
        ((TabLayout) mail.findViewById(R.id.tabs)).getTabAt(0).select();
        tap(inbox, rowWith(inbox, "Exam duty"));
        Activity thread = openNext(mail);
        assertEquals(KaHOMailDetailActivity.class, thread.getClass());
        assertShows(thread, "Please send your exam duty choices by Monday.");
        // A thread's recipients are joined by a comma with no space.
        assertShows(thread, "Meera Iyer,Ravi Kumar");
    }

    @Test public void aTeacherWritesToAColleagueWithAnAttachment() throws Exception {
        Activity mail = mail("asha@school.example", "asha123");
        // Waits for the inbox to load before composing.
        shownList(mail);
        mail.findViewById(R.id.composeMail).performClick();
        Intent started = nextStarted(mail);
        FragmentActivity compose = open(KaHOComposeMailActivity.class, started);
        send(compose, "Ravi Kumar", "Science projects", "Can 7-A show theirs on Friday?", "projects.png");
        // Returns the compose result to the mail screen; the sent tab then lists the new mail.
        finishInto(compose, mail, started);
        ((TabLayout) mail.findViewById(R.id.tabs)).getTabAt(1).select();
        assertShows(mail, "Science projects");
        assertShows(mail, "Ravi Kumar");

        JSONObject sent = backend.store.first("mails", "Email_Subject", "Science projects");
        // From holds the sender's code, and To holds an array with the one chosen recipient's
        // code.
        assertEquals("T001", sent.getString("From"));
        assertEquals("[\"T002\"]", sent.getJSONArray("To").toString());
        JSONObject file = sent.getJSONArray("Attachment_XML").getJSONObject(0);
        assertEquals("projects.png", file.getString("File_Original_Name"));
        // The greedy pattern keeps the path after the last "/files/", which must name a file under
        // backend.files.
        assertTrue(new File(backend.files, file.getString("Name_Path").replaceAll(".*/files/", "")).isFile());
    }

    @Test public void aTeacherRepliesToAThread() throws Exception {
        Activity mail = mail("ravi@school.example", "ravi123");
        RecyclerView inbox = shownList(mail);
        tap(inbox, rowWith(inbox, "Exam duty"));
        Intent openedThread = nextStarted(mail);
        Activity thread = open(KaHOMailDetailActivity.class, openedThread);
        assertShows(thread, "Please send your exam duty choices by Monday.");
        thread.findViewById(R.id.replyLayout).performClick();
        Intent started = nextStarted(thread);
        Activity reply = open(KaHOComposeMailActivity.class, started);
        MultiAutoCompletionView to = reply.findViewById(R.id.multiAutoComplete);
        // A reply opens with two recipients filled in, and the subject is filled in as well.
        waitFor(() -> to.getObjects().size() == 2); // the sender and the other recipient
        assertShows(reply, "Exam duty");
        type(reply, R.id.txtMsg, "Mornings suit me.");
        reply.findViewById(R.id.btnSubmit).performClick();
        assertToast("Reply sent");
        finishInto(reply, thread, started);
        assertShows(thread, "Mornings suit me.");

        JSONObject sent = backend.store.first("mails", "Email_Message", "Mornings suit me.");
        // The reply points at the thread it answers through Reply_Parent_Code.
        assertEquals("1", sent.getString("Reply_Parent_Code"));
        // The stored recipients in their exact order.
        assertEquals("[\"P001\",\"T001\"]", sent.getJSONArray("To").toString());
        assertEquals("Exam duty", sent.getString("Email_Subject"));
    }

    @Test public void aParentOpensMailFromTheFeedAnswersAndWrites() throws Exception {
        // A mail seeded before sign-in, so it appears in the parent's feed.
        backend.store.insert("mails", "Mail_Id", new JSONObject().put("Reply_Parent_Code", "").put("From", "T002").put("To", new JSONArray().put("PA02"))
                .put("Sent_On", "16/12/2026 08:00").put("Email_Subject", "Kabir's project").put("Email_Message", "Please help him finish the model.").put("Attachment_XML", new JSONArray()));
        Activity home = ParentTest.parentHome("lata@parent.example", "lata123");
        RecyclerView feed = home.findViewById(R.id.engFragment).findViewById(R.id.list);
        // The feed row for the mail starts the mail screen.
        tapRow(feed, rowWith(feed, "Mail from Ravi Kumar: Kabir's project"));
        Activity mail = open(KaHOMailActivity.class, nextStarted(home));
        RecyclerView inbox = shownList(mail);
        tap(inbox, rowWith(inbox, "Kabir's project"));
        Activity thread = open(KaHOMailDetailActivity.class, nextStarted(mail));
        assertShows(thread, "Please help him finish the model.");
        thread.findViewById(R.id.replyLayout).performClick();
        Activity reply = open(KaHOComposeMailActivity.class, nextStarted(thread));
        // Only the mail's sender is filled in as the recipient of the reply.
        waitFor(() -> ((MultiAutoCompletionView) reply.findViewById(R.id.multiAutoComplete)).getObjects().size() == 1); // Ravi
        type(reply, R.id.txtMsg, "We will finish it tonight.");
        reply.findViewById(R.id.btnSubmit).performClick();
        assertToast("Reply sent");

        // The mail screen is still open under the thread, so compose starts from it.
        mail.findViewById(R.id.composeMail).performClick();
        FragmentActivity compose = open(KaHOComposeMailActivity.class, nextStarted(mail));
        send(compose, "Ravi Kumar", "Sports kit", "Kabir needs a new kit.", "kit.png");

        // Signing in as the recipient shows both the new mail and the reply in the inbox.
        Activity ravi = mail("ravi@school.example", "ravi123");
        shownList(ravi);
        assertShows(ravi, "Sports kit");
        assertShows(ravi, "We will finish it tonight.");
        assertEquals("kit.png", backend.store.first("mails", "Email_Subject", "Sports kit").getJSONArray("Attachment_XML").getJSONObject(0).getString("File_Original_Name"));
    }

    @Test public void aParentWritesOnlyToTheKidsTeachersAndAMailNeedsARecipientAndAMessage() throws Exception {
        Activity mail = mail("sunil@parent.example", "sunil123");
        // An empty inbox shows its empty message.
        assertShows(mail, "No mail in your inbox");
        mail.findViewById(R.id.composeMail).performClick();
        Activity compose = open(KaHOComposeMailActivity.class, nextStarted(mail));
        waitFor(() -> ((MultiAutoCompletionView) compose.findViewById(R.id.multiAutoComplete)).getAdapter() != null);
        assertEquals("Asha Rao;Ravi Kumar;Meera Iyer;", recipients(compose)); // Aarav's class teacher, a teacher of 6-A, the principal
        type(compose, R.id.txtMsg, "Aarav will be away on Monday.");
        compose.findViewById(R.id.btnSubmit).performClick();
        // With a message but no recipient, the select-user error shows.
        assertShows(compose, compose.getString(R.string.sel_the_user));
        recipient(compose, "Asha Rao");
        // With a recipient chosen and the message cleared, the message error shows.
        type(compose, R.id.txtMsg, "");
        compose.findViewById(R.id.btnSubmit).performClick();
        assertShows(compose, compose.getString(R.string.enter_the_message));
        // Only the one seeded mail remains; neither rejected submit stored anything.
        assertEquals(1, backend.store.table("mails").length());
    }
}
