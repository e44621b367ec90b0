/*
 * Drives the app's notice-board screens end to end under Robolectric. Each test signs a user in,
 * opens the board from the drawer, and taps rows, menu items and buttons. It then checks both what
 * the screens show and the rows the test backend stored. A screen started for a result is opened
 * from the captured intent, and finishInto later feeds its result back to the starter so the
 * starter's result handling runs. The static helpers at the top and bottom are shared with the
 * other CommunicationTest* classes, which import them statically.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOAnnouncementActivity;
import com.pelmevia.dev.activities.KaHOAnnouncementDetailActivity;
import com.pelmevia.dev.activities.KaHOComposeAnnouncementActivity;
import com.pelmevia.dev.activities.KaHODMAnnouncementActivity;
import com.pelmevia.dev.activities.KaHODMComposeAnnouncementActivity;
import com.pelmevia.dev.activities.KaHOSelectFromKaHOGalleryActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notice board, an announcement's detail, delete, acknowledge, compose, and the district notice board. */
public class CommunicationTest extends AppTest {

    // ---- helpers shared by the CommunicationTest* classes ----

    /** Hands the screen's pending startActivityForResult the result, as the started screen returns it. */
    static void returnResult(Activity from, Intent started, int resultCode, Intent data) {
        // receiveResult delivers the result to the starter's onActivityResult for the request made
        // with this intent. Idling the main looper afterwards runs whatever that handler posted,
        // such as a list reload, before the caller checks the screen.
        shadowOf(from).receiveResult(started, resultCode, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Finishes a screen started for a result and hands its result back to the screen that started it. */
    static void finishInto(Activity started, Activity starter, Intent startedIntent) {
        // The result code and intent are only final once the started screen has called finish, so
        // wait for isFinishing before reading them from its shadow.
        waitFor(started::isFinishing);
        returnResult(starter, startedIntent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Taps a row; the clock first moves on past the double-tap time, so two taps on one list are two taps. */
    static void tap(RecyclerView list, int position) {
        // Moving the paused clock 400 ms before each tap keeps a second tap on the same list out
        // of the first tap's double-tap window, so it counts as a new tap.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        tapRow(list, position);
    }

    /**
     * Finds the RecyclerView and waits until it is shown, has an adapter and holds at least one
     * item, so callers can tap positions at once. A list that stays empty keeps the wait going.
     */
    static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Sets the text directly rather than through the keyboard; TextWatchers on the field still see
     * the change.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps an options-menu item of the screen (the fragments' items included). */
    static void menu(Activity a, int id) {
        // Fragments may add their items after the activity builds the toolbar menu, so wait for
        // the item to exist before selecting it.
        Toolbar bar = a.findViewById(R.id.toolbar);
        waitFor(() -> bar.getMenu().findItem(id) != null);
        // Routing the item through onMenuItemSelected with FEATURE_OPTIONS_PANEL sends it to the
        // activity's onOptionsItemSelected and on to its fragments, as a real tap would. The idle
        // then runs what the handlers posted.
        a.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, bar.getMenu().findItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so menu items added by posted work are in place, then answers without waiting,
     * so a missing item gives false at once.
     */
    static boolean hasMenu(Activity a, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id) != null;
    }

    /** In a multi-select field (KaHOMultiSelectDialogFragment) ticks the options with these texts and taps Add. */
    static void pick(Activity a, int fieldId, String... texts) {
        // The multi-select view may be inflated later by a fragment, so wait for both the field
        // and its inner txtMultiSelect before clicking.
        waitFor(() -> a.findViewById(fieldId) != null && a.findViewById(fieldId).findViewById(R.id.txtMultiSelect) != null);
        // Remembering the latest dialog before the click lets the wait below tell the newly opened
        // picker from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(fieldId).findViewById(R.id.txtMultiSelect).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView options = d.findViewById(R.id.topicList);
        for (String text : texts) {
            int pos = -1;
            // Each wanted text is matched with contains against a row's visible texts, so it also
            // matches inside a longer option, and the loop stops at the first match. Only rows
            // with a bound view holder are checked, so an option off screen is not found and the
            // assert below fails.
            for (int i = 0; i < options.getAdapter().getItemCount() && pos < 0; i++) {
                RecyclerView.ViewHolder h = options.findViewHolderForAdapterPosition(i);
                if (h != null && texts(h.itemView).contains(text)) pos = i;
            }
            assertTrue("no option " + text, pos >= 0);
            // tap moves the clock 400 ms before each option, so ticking several options in a row
            // registers each one.
            tap(options, pos);
        }
        // Add confirms the ticked options into the field; nothing waits afterwards.
        d.findViewById(R.id.addBtn).performClick();
    }

    /** In a tag field (KaHOSelectTagFragment) ticks the tags with these names and taps Add. */
    static void tag(Activity a, int frameId, String... names) {
        // As in pick, the earlier dialog is the baseline for spotting the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        // The click is repeated on every check, so a click made before the field is ready is
        // retried. The wait ends only when a dialog other than the earlier one is showing.
        waitFor(() -> {
            a.findViewById(frameId).findViewById(R.id.tagLayout).performClick();
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup rows = d.findViewById(R.id.addTagLayout);
        // Each row of addTagLayout is cast as the tag's name at child 0 and its CheckBox at child
        // 1. Every row whose name equals one of the names exactly is ticked; other rows keep their
        // state.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (String n : names) if (((TextView) row.getChildAt(0)).getText().toString().equals(n)) ((CheckBox) row.getChildAt(1)).setChecked(true);
        }
        d.findViewById(R.id.addBtn).performClick();
    }

    /** A small picture on the device, as a picker hands it back. */
    static Uri devicePicture(String name) throws Exception {
        // The file goes in the app's cache dir, so reusing a name overwrites the earlier file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 8 ARGB bitmap compressed as PNG gives a real, decodable image file. The quality
        // 100 is ignored, since PNG is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        return Uri.fromFile(f);
    }

    /** Menu → attachment → "from the device" on a compose screen, the picker returning the picture; waits for the upload. */
    static void attachFromDevice(FragmentActivity a, String name) throws Exception {
        // Granting both storage permissions up front lets any runtime permission check on the way
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(a, R.id.attachment);
        // The attachment dialog's "device" choice, or (mail) the picker straight away.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("attachDialog") != null || shadowOf(a).peekNextStartedActivity() != null);
        // This is null when the screen went straight to the picker, and then the device choice is
        // skipped.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("attachDialog");
        if (dialog != null) dialog.getView().findViewById(R.id.deviceLayout).performClick();
        // The predicate picks out the started ACTION_GET_CONTENT intent, the content picker, among
        // any other started intents.
        Intent picker = nextStarted(a, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        returnResult(a, picker, Activity.RESULT_OK, new Intent().setData(devicePicture(name)));
        // The upload counts as done once the file name shows anywhere on the screen, for example
        // timetable.png in the selected-file list.
        waitFor(() -> texts(a).contains(name));
    }

    /**
     * Joins the text of every TextView under v, depth first, one per line, so callers can search a
     * row or screen with contains. EditTexts and Buttons are TextViews and are included, and there
     * is no visibility check, so hidden views count too.
     */
    static String texts(android.view.View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The position of the first row of a list that shows the text. */
    static int rowWith(RecyclerView list, String text) {
        // A one-element array lets the lambda record the found position, since a local captured by
        // a lambda must be effectively final.
        int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
                if (h == null) { // below the screen: scroll to it
                    list.scrollToPosition(i);
                    // Idling after the scroll lets the RecyclerView lay the row out, so its holder
                    // can be found on the second look.
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    h = list.findViewHolderForAdapterPosition(i);
                }
                if (h != null && texts(h.itemView).contains(text)) { pos[0] = i; return true; }
            }
            return false;
        });
        // This stays -1 unless some row matched.
        return pos[0];
    }

    /** Signs in and returns the user's first screen with the drawer (a parent's first sign-in shows the welcome screen). */
    static Activity home(String email, String password) throws Exception {
        // If the first screen has no navigationmenu, it is taken as the one-time welcome screen,
        // and the user signs in again; that second screen is returned without a check.
        Activity first = signIn(email, password);
        return first.findViewById(R.id.navigationmenu) != null ? first : signIn(email, password);
    }

    /**
     * Opens the drawer entry "Notice Board". Which activity that is depends on the user; the
     * district test below gets KaHODMAnnouncementActivity.
     */
    static Activity board(String email, String password) throws Exception {
        return fromDrawer(home(email, password), "Notice Board");
    }

    // ---- jobs ----

    @Test public void teacherReadsTheNoticeBoard() throws Exception {
        Activity board = board("ravi@school.example", "ravi123");
        assertEquals(KaHOAnnouncementActivity.class, board.getClass());
        assertShows(board, "Staff meeting on Friday");
        assertShows(board, "Meera Iyer");
        assertFalse(texts(board).contains("Sports day")); // to the 6-A parents only
    }

    @Test public void parentOpensAnAnnouncementAndItsAttachment() throws Exception {
        Activity board = board("lata@parent.example", "lata123");
        RecyclerView list = list(board, R.id.announcementList);
        // rowWith also finds the notice when it sits below the visible rows.
        tap(list, rowWith(list, "Sports day"));
        Activity detail = openNext(board);
        assertEquals(KaHOAnnouncementDetailActivity.class, detail.getClass());
        assertShows(detail, "Sports day for class 6 is on 20 June.");
        assertShows(detail, "Sports");
        assertShows(detail, "Sports day rules");
        assertFalse(hasMenu(detail, R.id.delete)); // not the author
        TextView file = null;
        // The attachment is found by its exact name among the texts under selectedFile. The click
        // goes to the TextView's parent, its row.
        for (TextView t : textViews(detail.findViewById(R.id.selectedFile))) if (t.getText().toString().equals("Sports day rules")) file = t;
        ((android.view.View) file.getParent()).performClick();
        // The predicate i -> true takes whatever intent was started next.
        Intent search = nextStarted(detail, i -> true);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // This attachment opens as a web search for its lowercased name, not as a file.
        assertEquals("sports day rules", search.getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test public void theAuthorDeletesAnAnnouncement() throws Exception {
        Activity board = board("asha@school.example", "asha123");
        RecyclerView list = list(board, R.id.announcementList);
        tap(list, rowWith(list, "Sports day"));
        // The intent is kept so the detail screen's result can later be delivered against this
        // same request.
        Intent started = nextStarted(board);
        Activity detail = open(KaHOAnnouncementDetailActivity.class, started);
        menu(detail, R.id.delete);
        assertToast("Announcement deleted successfully");
        finishInto(detail, board, started);
        // The deleted notice is expected gone from the store by its Announcement_Id.
        assertNull(backend.store.first("announcements", "Announcement_Id", "2"));
        // Also requiring the other notice to be shown proves the list reloaded, rather than just
        // being empty.
        waitFor(() -> !texts(board).contains("Sports day") && texts(board).contains("Staff meeting on Friday"));
    }

    @Test public void aTeacherAcknowledgesWithAComment() throws Exception {
        Activity board = board("ravi@school.example", "ravi123");
        RecyclerView list = list(board, R.id.announcementList);
        tap(list, rowWith(list, "Staff meeting on Friday"));
        Intent started = nextStarted(board);
        Activity detail = open(KaHOAnnouncementDetailActivity.class, started);
        // Wait for the comment box and a shown Submit. After acknowledging, the second read below
        // expects Submit hidden.
        waitFor(() -> detail.findViewById(R.id.edtComment) != null && detail.findViewById(R.id.btnSubmit).isShown());
        type(detail, R.id.edtComment, "I will be there");
        detail.findViewById(R.id.btnSubmit).performClick();
        assertToast("Thank you for acknowledging");
        finishInto(detail, board, started);
        // The acknowledgement is looked up by both the notice's Transaction_ID and the reader's
        // User_Code.
        JSONObject ack = backend.store.first("acknowledgements", "Transaction_ID", "1", "User_Code", "T002");
        assertEquals("I will be there", ack.getString("Comments"));

        // Read again, it shows the comment and no Submit.
        RecyclerView againList = list(board, R.id.announcementList);
        tap(againList, rowWith(againList, "Staff meeting on Friday"));
        Activity again = openNext(board);
        assertShows(again, "I will be there");
        assertFalse(again.findViewById(R.id.btnSubmit).isShown());
    }

    @Test public void aTeacherComposesForAGroupWithATagAndAFileFromTheDevice() throws Exception {
        Activity board = board("asha@school.example", "asha123");
        // assignAnnouncement starts the compose screen for a result.
        board.findViewById(R.id.assignAnnouncement).performClick();
        Intent started = nextStarted(board);
        FragmentActivity compose = open(KaHOComposeAnnouncementActivity.class, started);
        // frameLayout holds the recipients multi-select field.
        pick(compose, R.id.frameLayout, "6-A parents");
        type(compose, R.id.txtSubject, "Parents' meeting");
        type(compose, R.id.txtDesc, "Saturday at 10 in room 6-A.");
        tag(compose, R.id.tagsFrameLayout, "Exams");
        attachFromDevice(compose, "timetable.png");
        compose.findViewById(R.id.btnSubmit).performClick();
        assertToast("Announcement created successfully");
        finishInto(compose, board, started);
        assertShows(board, "Parents' meeting");

        JSONObject saved = backend.store.first("announcements", "Announcement_Subject", "Parents' meeting");
        // Recipients and tags are stored as arrays of id strings, not as names.
        assertEquals("[\"2\"]", saved.getJSONArray("Announce_To").toString());
        assertEquals("[\"2\"]", saved.getJSONArray("Tags").toString());
        JSONObject file = saved.getJSONArray("Attachment_XML").getJSONObject(0);
        assertEquals("timetable.png", file.getString("File_Original_Name"));
        // Name_Path is a URL; the greedy replace strips everything through its last "/files/",
        // leaving the stored name. Looking that name up in backend.files proves the upload reached
        // disk.
        assertTrue(new File(backend.files, file.getString("Name_Path").replaceAll(".*/files/", "")).isFile());

        // A parent of 6-A reads it and opens the file in the media viewer.
        Activity parentBoard = board("sunil@parent.example", "sunil123");
        RecyclerView list = list(parentBoard, R.id.announcementList);
        tap(list, rowWith(list, "Parents' meeting"));
        Activity detail = openNext(parentBoard);
        assertShows(detail, "Exams");
        for (TextView t : textViews(detail.findViewById(R.id.selectedFile))) {
            if (t.getText().toString().equals("timetable.png")) ((android.view.View) t.getParent()).performClick();
        }
        Intent viewer = nextStarted(detail);
        // An uploaded picture opens in KaHOShowMediaActivity, given its Name_Path as File_Link.
        // The earlier attachment opened a web search instead.
        assertEquals(KaHOShowMediaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(file.getString("Name_Path"), viewer.getStringExtra("File_Link"));
    }

    @Test public void aFileFromTheGalleryGoesWithTheAnnouncement() throws Exception {
        Activity board = board("meera@school.example", "meera123");
        board.findViewById(R.id.assignAnnouncement).performClick();
        Intent started = nextStarted(board);
        FragmentActivity compose = open(KaHOComposeAnnouncementActivity.class, started);
        // The gallery choice is reached through the same attachment dialog.
        menu(compose, R.id.attachment);
        waitFor(() -> compose.getSupportFragmentManager().findFragmentByTag("attachDialog") != null);
        ((android.support.v4.app.DialogFragment) compose.getSupportFragmentManager().findFragmentByTag("attachDialog"))
                .getView().findViewById(R.id.galleryLayout).performClick();
        Intent gallery = nextStarted(compose);
        Activity files = open(KaHOSelectFromKaHOGalleryActivity.class, gallery);
        RecyclerView grid = list(files, R.id.fileList);
        tap(grid, 2); // one tap picks that file: the annual day's video
        // The gallery screen's result is handed to the compose screen, which then lists the picked
        // file.
        finishInto(files, compose, gallery);
        assertShows(compose, "annual-day.mp4");
        pick(compose, R.id.frameLayout, "All staff");
        type(compose, R.id.txtSubject, "Assembly photos");
        compose.findViewById(R.id.btnSubmit).performClick();
        finishInto(compose, board, started);
        JSONObject file = backend.store.first("announcements", "Announcement_Subject", "Assembly photos").getJSONArray("Attachment_XML").getJSONObject(0);
        assertEquals("annual-day.mp4", file.getString("File_Original_Name"));
        // No upload happens here: Name_Path is the URL of the file already in the backend's files.
        assertEquals(backend.url() + "files/annual-day.mp4", file.getString("Name_Path"));

        // It keeps the gallery's type, so a reader's tap opens the video player.
        RecyclerView notices = list(board, R.id.announcementList);
        tap(notices, rowWith(notices, "Assembly photos"));
        Activity detail = openNext(board);
        for (TextView t : textViews(detail.findViewById(R.id.selectedFile))) {
            if (t.getText().toString().equals("annual-day.mp4")) ((android.view.View) t.getParent()).performClick();
        }
        Intent viewer = nextStarted(detail);
        assertEquals("VIDEO", viewer.getStringExtra("File_Type"));
        // Opening the viewer with that intent must inflate a videoView.
        assertNotNull(open(KaHOShowMediaActivity.class, viewer).findViewById(R.id.videoView));
    }

    @Test public void theDistrictReadsAndComposesItsNoticeBoard() throws Exception {
        Activity board = board("anil@district.example", "anil123");
        // District users get the DM board class rather than the school board.
        assertEquals(KaHODMAnnouncementActivity.class, board.getClass());
        assertShows(board, "Block review meeting");
        assertShows(board, "Review agenda");
        board.findViewById(R.id.assignAnnouncement).performClick();
        Intent started = nextStarted(board);
        FragmentActivity compose = open(KaHODMComposeAnnouncementActivity.class, started);
        type(compose, R.id.txtSubject, "Midday meal audit");
        type(compose, R.id.txtDesc, "Audit visits start next week.");
        attachFromDevice(compose, "audit.png");
        compose.findViewById(R.id.btnSubmit).performClick();
        assertToast("Announcement created successfully");
        finishInto(compose, board, started);
        assertShows(board, "Midday meal audit");
        assertShows(board, "audit.png");
        // District notices are stored in their own dmAnnouncements table.
        JSONObject saved = backend.store.first("dmAnnouncements", "Announcement_Subject", "Midday meal audit");
        assertEquals("B01", saved.getString("Management_Type_ID"));
    }

    // ---- rules ----

    @Test public void theBoardShowsEachReaderOnlyWhatIsMeantForThem() throws Exception {
        Activity parent = board("lata@parent.example", "lata123"); // kid in 6-A
        assertShows(parent, "Sports day");
        assertFalse(texts(parent).contains("Staff meeting on Friday"));
        Activity author = board("asha@school.example", "asha123"); // her own, and to all staff
        assertShows(author, "Sports day");
        assertShows(author, "Staff meeting on Friday");
        // A match-all predicate removes every announcement, so the next board has no rows and
        // shows its empty text.
        backend.store.remove("announcements", a -> true);
        Activity empty = board("ravi@school.example", "ravi123");
        assertShows(empty, "No announcements");
    }

    @Test public void theBoardLoadsItsNextPageWhenScrolledToTheEnd() throws Exception {
        // Twelve approved notices go to group "1". With the staff meeting notice already there,
        // the staff board has 13, paged 10 at a time.
        for (int i = 1; i <= 12; i++) {
            backend.store.insert("announcements", "Announcement_Id", new JSONObject().put("Announced_By", "P001")
                    .put("Announced_Date", "10/06/2026").put("Status", "APPROVED").put("Is_Ack_Required", "0")
                    .put("Announcement_Subject", "Notice " + i).put("Announcement_Message", "").put("Announce_To", new JSONArray().put("1"))
                    .put("Tags", new JSONArray()).put("Attachment_XML", new JSONArray()));
        }
        Activity board = board("ravi@school.example", "ravi123"); // 13 for the staff, 10 a page
        RecyclerView list = list(board, R.id.announcementList);
        // The first page must stop at exactly 10.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling far past the end asks for the next page. Idling in 100 ms steps inside the
        // wait lets the smooth scroll and the reply finish, until 10 + 3 = 13 rows.
        list.smoothScrollBy(0, 20000);
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 13;
        });
        // Reading the adapter's backing array checks the order directly: index 12, the last of 13,
        // must be the oldest notice, which arrives on page 2.
        JSONArray rows = ((com.pelmevia.dev.fragments.KaHOAnnouncementListFragment.KaHOAnnouncementListAdapter) list.getAdapter()).mJSONArr;
        assertEquals("Staff meeting on Friday", rows.getJSONObject(12).getString("Announcement_Subject")); // the oldest, on page 2
    }

    @Test public void composeNeedsAGroupAndASubject() throws Exception {
        Activity board = board("asha@school.example", "asha123");
        board.findViewById(R.id.assignAnnouncement).performClick();
        FragmentActivity compose = open(KaHOComposeAnnouncementActivity.class, nextStarted(board));
        // Wait until the recipients field exists, so the first Submit checks it as empty.
        waitFor(() -> compose.findViewById(R.id.frameLayout).findViewById(R.id.txtMultiSelect) != null);
        type(compose, R.id.txtSubject, "No one to send to");
        // A subject but no recipients must show the member error.
        compose.findViewById(R.id.btnSubmit).performClick();
        assertShows(compose, compose.getString(R.string.event_member_error));
        pick(compose, R.id.frameLayout, "All staff");
        // Recipients but an empty subject must show the subject error.
        type(compose, R.id.txtSubject, "");
        compose.findViewById(R.id.btnSubmit).performClick();
        assertShows(compose, compose.getString(R.string.announcement_subject_error));
        // The store still holds 3 announcements, so neither Submit saved anything.
        assertEquals(3, backend.store.table("announcements").length());
    }

    @Test public void aFileRemovedBeforeSendingIsDeletedAndNotSent() throws Exception {
        Activity board = board("asha@school.example", "asha123");
        board.findViewById(R.id.assignAnnouncement).performClick();
        Intent started = nextStarted(board);
        FragmentActivity compose = open(KaHOComposeAnnouncementActivity.class, started);
        // A snapshot of the stored files, so the new upload is found by difference.
        java.util.List<String> before = java.util.Arrays.asList(backend.files.list());
        attachFromDevice(compose, "draft.png");
        // Only names ending in _draft.png that were absent before count; exactly one must appear.
        File[] stored = backend.files.listFiles((d, n) -> n.endsWith("_draft.png") && !before.contains(n));
        assertEquals(1, stored.length);
        // Imgclose removes the attachment from the form, and the wait below expects the stored
        // file itself deleted.
        compose.findViewById(R.id.selectedFile).findViewById(R.id.Imgclose).performClick();
        waitFor(() -> !stored[0].exists());
        pick(compose, R.id.frameLayout, "All staff");
        type(compose, R.id.txtSubject, "No file after all");
        compose.findViewById(R.id.btnSubmit).performClick();
        finishInto(compose, board, started);
        // The sent announcement carries no attachment.
        assertEquals(0, backend.store.first("announcements", "Announcement_Subject", "No file after all").getJSONArray("Attachment_XML").length());
    }

    @Test public void anAnnouncementThatNeedsApprovalWaitsForTheApprover() throws Exception {
        Activity board = board("asha@school.example", "asha123");
        board.findViewById(R.id.assignAnnouncement).performClick();
        Intent started = nextStarted(board);
        FragmentActivity compose = open(KaHOComposeAnnouncementActivity.class, started);
        pick(compose, R.id.frameLayout, "6-A parents");
        type(compose, R.id.txtSubject, "Picnic");
        ((CheckBox) compose.findViewById(R.id.chkApprove)).setChecked(true);
        // Ticking chkApprove makes the screen fill the approval spinner.
        android.widget.Spinner approvers = compose.findViewById(R.id.approvalSpinner);
        // The expected count is every teacher plus every principal of SCH01. The wait subtracts
        // the composer, so 3 teachers and 1 principal should list 3 approvers.
        int staff = backend.store.where("users", "School_Code", "SCH01", "User_Type", "TEACH").size()
                + backend.store.where("users", "School_Code", "SCH01", "User_Type", "PRINCIPAL").size();
        waitFor(() -> approvers.getAdapter() != null && approvers.getAdapter().getCount() == staff - 1); // the school's staff but Asha
        int meera = -1;
        for (int i = 0; i < approvers.getAdapter().getCount(); i++) {
            String teacher = String.valueOf(approvers.getAdapter().getItem(i));
            assertNotEquals("Asha Rao", teacher); // not herself
            if (teacher.equals("Meera Iyer")) meera = i;
        }
        // The approver found above is selected, and the idle lets the selection settle before
        // Submit.
        approvers.setSelection(meera);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        compose.findViewById(R.id.btnSubmit).performClick();
        finishInto(compose, board, started);
        // The workflow is found by that approver's code.
        JSONObject w = backend.store.first("workflows", "Approver", "P001");
        assertEquals("CREATED", w.getString("Current_Status"));
        // The announcement, linked through Ref_ID, stays CREATED as well, pending approval.
        assertEquals("CREATED", backend.store.first("announcements", "Announcement_Id", w.getString("Ref_ID")).getString("Status"));
        Activity parent = board("sunil@parent.example", "sunil123");
        assertShows(parent, "Sports day");
        // A parent of the recipient group still sees older notices but not the unapproved one.
        assertFalse(texts(parent).contains("Picnic"));
    }

    // ---- small helpers ----

    /** Every view under the root with that id (the pages of a ViewPager share their ids). */
    static java.util.List<android.view.View> viewsWithId(android.view.View v, int id) {
        // Collects every match depth first, the root included, rather than stopping at the first
        // match as findViewById does.
        java.util.List<android.view.View> out = new java.util.ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(viewsWithId(((ViewGroup) v).getChildAt(i), id));
        return out;
    }

    /**
     * Every TextView under v, v included, in depth-first order; EditTexts and Buttons count as
     * TextViews.
     */
    static java.util.List<TextView> textViews(android.view.View v) {
        java.util.List<TextView> out = new java.util.ArrayList<>();
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(textViews(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
