/*
 * Robolectric tests for the learning-resource screens, reusing MediaTest's static helpers and the
 * shared base class's sign-in, waiting and backend store. Each test opens the resource list from
 * the drawer and works through it: the menu opens filter, upload and share screens, rows open the
 * detail, and launched activities are opened from the next started intent. A child screen's result
 * is passed back by hand with receiveResult. Assertions check the shown text and the lrRepo and
 * lrShare records in the store.
 */
package com.pelmevia.dev.jobs;

import static com.pelmevia.dev.jobs.MediaTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOLRFilesRepoListActivity;
import com.pelmevia.dev.activities.KaHOLearningResourceDetailActivity;
import com.pelmevia.dev.activities.KaHOLearningResourceUploadActivity;
import com.pelmevia.dev.activities.KaHOLearningResourcesShareActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.MultiAutoCompletionView;
import com.pelmevia.dev.models.MultiAutoCompleteModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Learning resources (list and filter, detail, upload, share) and a parent's resources for the kid. */
public class MediaTestResourcesTest extends AppTest {

    static FragmentActivity resources(String email, String password) throws Exception {
        // Signs in with the given account and opens the drawer entry labelled with the
        // menu_resources string; the cast gives access to the fragment-based activity's menu and
        // result methods.
        return (FragmentActivity) fromDrawer(signIn(email, password), RuntimeEnvironment.getApplication().getString(R.string.menu_resources));
    }

    /** The list's filter dialog, opened from its menu. */
    static Dialog filter(Activity list) {
        shadowOf(list).clickMenuItem(R.id.flterResources);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the menu click just opened.
        return ShadowDialog.getLatestDialog();
    }

    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop keeps going after a match, so the last matching position wins; with no
            // match the selection stays as it was.
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
        // Idling runs the selection callbacks that the spinner posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tag chip with the given text. */
    static void tag(ViewGroup chips, String text) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            // Each chip is a group whose first child is its label; every chip whose label matches
            // is clicked.
            if (((TextView) ((ViewGroup) chip).getChildAt(0)).getText().toString().equals(text)) chip.performClick();
        }
    }

    static int rows(RecyclerView list) {
        // Returns -1 until an adapter is attached, so a wait for a row count stays false instead
        // of failing while the list is still loading.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test public void staffBrowsesAndFiltersResources() throws Exception {
        FragmentActivity lr = resources("asha@school.example", "asha123");
        RecyclerView list = lr.findViewById(R.id.resourceList);
        waitFor(() -> rows(list) == 2);
        assertShows(lr, "Plant cells");
        assertShows(lr, "Fractions worksheet");
        // Another staff member's own resource is hidden from this account.
        assertFalse(texts(lr).contains("Draft notes")); // Ravi's own

        Dialog f = filter(lr);
        select(f.findViewById(R.id.mediaSpinner), "Video");
        f.findViewById(R.id.btnSubmit).performClick();
        // Filtering by the Video media type leaves the one video resource.
        waitFor(() -> rows(list) == 1 && texts(lr).contains("Plant cells"));

        f = filter(lr);
        select(f.findViewById(R.id.mediaSpinner), "All");
        // Resetting the media type to All and picking the Worksheet tag leaves only the worksheet.
        tag(f.findViewById(R.id.tagsRoundedLayout), "Worksheet");
        f.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> rows(list) == 1 && texts(lr).contains("Fractions worksheet"));

        f = filter(lr);
        ((MultiAutoCompletionView) f.findViewById(R.id.multiAutoClass)).addObject(new MultiAutoCompleteModel("7", "7"));
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.btnSubmit).performClick();
        assertShows(lr, "No resources found"); // the worksheet is for class 6
    }

    @Test public void theDetailCountsAViewAndOpensTheFileOrTheLink() throws Exception {
        FragmentActivity lr = resources("asha@school.example", "asha123");
        RecyclerView list = lr.findViewById(R.id.resourceList);
        waitFor(() -> rows(list) == 2);
        // Row 1 is the worksheet resource.
        tapRow(list, 1);
        Activity detail = open(KaHOLearningResourceDetailActivity.class, nextStarted(lr));
        for (String shown : new String[]{"Fractions worksheet", "Adding fractions", "6", "Mathematics", "Worksheet", "Ravi Kumar"}) {
            assertShows(detail, shown);
        }
        // Opening the detail counts a view on record 1, whose Views field is expected to reach
        // "4".
        waitFor(() -> backend.store.first("lrRepo", "Repo_ID", "1").optString("Views").equals("4"));
        detail.findViewById(R.id.txtFileName).performClick();
        Intent file = nextStarted(detail);
        // A PDF opens in the viewer with the DOCS file type and an absolute link on the backend.
        assertEquals("DOCS", file.getStringExtra("File_Type"));
        assertEquals(backend.url() + "files/fractions.pdf", file.getStringExtra("File_Link"));

        tapRow(list, 0);
        Activity film = open(KaHOLearningResourceDetailActivity.class, nextStarted(lr));
        // The other resource has a web link; tapping it starts an ACTION_VIEW intent for that URL.
        film.findViewById(R.id.txtUrl).performClick();
        Intent link = nextStarted(film, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(Uri.parse("https://example.org/cells"), link.getData());
    }

    @Test public void staffUploadsAResourceForAClassAndSubject() throws Exception {
        grantStorage();
        FragmentActivity lr = resources("asha@school.example", "asha123");
        // The menu is used only after the list has loaded.
        waitFor(() -> rows(lr.findViewById(R.id.resourceList)) == 2);
        shadowOf(lr).clickMenuItem(R.id.uploadResource);
        // This intent is kept so that the list can later be given the upload screen's result.
        Intent opened = nextStarted(lr);
        FragmentActivity upload = open(KaHOLearningResourceUploadActivity.class, opened);
        shadowOf(upload).clickMenuItem(R.id.attachment);
        Intent pick = nextStarted(upload, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("poems.pdf"))));
        assertShows(upload, "poems.pdf");
        ((EditText) upload.findViewById(R.id.txtTitle)).setText("Poems to learn");
        ((EditText) upload.findViewById(R.id.txtDesc)).setText("Two short poems");
        // The class and subject pickers fill in after their data loads; the test waits for the
        // second one, in frameLayout2, before choosing.
        waitFor(() -> upload.findViewById(R.id.frameLayout2).findViewById(R.id.txtMultiSelect) != null);
        choose(upload.findViewById(R.id.frameLayout1).findViewById(R.id.txtMultiSelect), "7");
        choose(upload.findViewById(R.id.frameLayout2).findViewById(R.id.txtMultiSelect), "English");
        // The me option makes the resource private, which is stored as Is_Private "1".
        upload.findViewById(R.id.me).performClick();
        upload.findViewById(R.id.btnSubmit).performClick();
        waitFor(upload::isFinishing);
        assertEquals("Thank you Asha", ShadowToast.getTextOfLatestToast());
        JSONObject r = backend.store.first("lrRepo", "Created_By", "T001");
        assertEquals("Poems to learn", r.getString("File_Title"));
        assertEquals("DOCS", r.getString("File_Type"));
        assertEquals("1", r.getString("Is_Private"));
        assertEquals("[\"7\"]", r.getJSONArray("Class_Code").toString());
        // Class and subject are stored as arrays of codes; the subject is saved by its code, not
        // by the label chosen.
        assertEquals("[\"SUB02\"]", r.getJSONArray("Subject_Code").toString());

        // Returning RESULT_OK makes the list reload and show the new resource.
        shadowOf(lr).receiveResult(opened, Activity.RESULT_OK, new Intent());
        assertShows(lr, "Poems to learn");
    }

    @Test public void uploadRefusesNoFileAnUnknownTypeABadLinkAndNoTitle() throws Exception {
        grantStorage();
        signIn("asha@school.example", "asha123");
        // The upload screen is opened directly, with no starting intent.
        FragmentActivity upload = open(KaHOLearningResourceUploadActivity.class, null);
        upload.findViewById(R.id.btnSubmit).performClick();
        assertShows(upload, "Please select a file");
        shadowOf(upload).clickMenuItem(R.id.attachment);
        Intent pick = nextStarted(upload, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("notes.xyz"))));
        // An unknown extension is refused when the file is picked, not when the form is submitted.
        assertShows(upload, "Please select a valid file");

        shadowOf(upload).clickMenuItem(R.id.attachment);
        pick = nextStarted(upload, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("notes.pdf"))));
        assertShows(upload, "notes.pdf");
        ((EditText) upload.findViewById(R.id.txtUrl)).setText("not a link");
        upload.findViewById(R.id.btnSubmit).performClick();
        // A link that is not a URL is refused before the title is checked.
        assertShows(upload, "Please enter a valid link");
        ((EditText) upload.findViewById(R.id.txtUrl)).setText("");
        upload.findViewById(R.id.btnSubmit).performClick();
        // With the link cleared, the missing title is reported next; none of the refusals writes a
        // record.
        assertShows(upload, "Please enter the title");
        assertTrue(backend.store.where("lrRepo", "Created_By", "T001").isEmpty());
    }

    @Test public void staffSharesRepositoryFilesWithAStudent() throws Exception {
        FragmentActivity lr = resources("asha@school.example", "asha123");
        waitFor(() -> rows(lr.findViewById(R.id.resourceList)) == 2);
        shadowOf(lr).clickMenuItem(R.id.shareResource);
        Intent opened = nextStarted(lr);
        FragmentActivity share = open(KaHOLearningResourcesShareActivity.class, opened);
        shadowOf(share).clickMenuItem(R.id.attachment);
        Intent repo = nextStarted(share);
        // recreate runs the picker through a configuration change before it is used, so the test
        // covers state rebuilt after a rotation.
        FragmentActivity picker = Robolectric.buildActivity(KaHOLRFilesRepoListActivity.class, repo).setup().recreate().get(); // turned, as the device does
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView files = picker.findViewById(R.id.fileList);
        waitFor(() -> rows(files) == 2);

        shadowOf(picker).clickMenuItem(R.id.filter_menu);
        Dialog f = ShadowDialog.getLatestDialog();
        ((MultiAutoCompletionView) f.findViewById(R.id.multiAutoClass)).addObject(new MultiAutoCompleteModel("7", "7"));
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.btnSubmit).performClick();
        // Filtering by class 7 leaves only the plant-cells file.
        waitFor(() -> rows(files) == 1 && texts(picker).contains("Plant cells"));
        // The tag chips in the filter dialog are counted after the recreate and the reload, and
        // there are still only two.
        assertEquals(2, ((ViewGroup) f.findViewById(R.id.tagsLayout)).getChildCount()); // made once, not again with each load
        waitFor(() -> files.getLayoutManager().findViewByPosition(0) != null);
        // Ticking the checkbox on the first row selects that file for sharing.
        files.getLayoutManager().findViewByPosition(0).findViewById(R.id.chkBx).performClick();
        picker.findViewById(R.id.btnSubmit).performClick();
        waitFor(picker::isFinishing);
        // The picker was built on its own, so its result code and intent are handed to the share
        // screen by hand.
        shadowOf(share).receiveResult(repo, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertShows(share, "plant-cells.mp4");

        ((EditText) share.findViewById(R.id.txtTitle)).setText("Watch before Monday");
        ((EditText) share.findViewById(R.id.txtDesc)).setText("Cells, then a quiz");
        waitFor(() -> share.findViewById(R.id.frameLayout).findViewById(R.id.txtMultiSelect) != null);
        share.findViewById(R.id.btnSubmit).performClick();
        // Submitting with title and description but no members is refused.
        assertShows(share, "Please select the members");
        choose(share.findViewById(R.id.frameLayout).findViewById(R.id.txtMultiSelect), "Aarav");
        share.findViewById(R.id.btnSubmit).performClick();
        waitFor(share::isFinishing);
        List<JSONObject> shares = backend.store.where("lrShare", "Shared_By", "T001");
        assertEquals(1, shares.size());
        assertEquals("[\"S001\"]", shares.get(0).getJSONArray("Users").toString());
        // A single share record lists the chosen user code and the chosen repository file's id.
        assertEquals("[\"2\"]", shares.get(0).getJSONArray("Repo_IDs").toString());

        // "Shared by me" lists it, with whom it went to.
        Dialog byMe = filter(lr);
        select(byMe.findViewById(R.id.resourcesSpinner), "Shared by me");
        byMe.findViewById(R.id.btnSubmit).performClick();
        assertShows(lr, "Watch before Monday");
        // The detail of a shared resource lists the names it was sent to.
        tapRow(lr.findViewById(R.id.resourceList), 0);
        assertShows(open(KaHOLearningResourceDetailActivity.class, nextStarted(lr)), "Aarav Verma");
    }

    @Test public void parentSeesResourcesSharedWithTheKid() throws Exception {
        signIn("sunil@parent.example", "sunil123");
        FragmentActivity lr = resources("sunil@parent.example", "sunil123");
        RecyclerView list = lr.findViewById(R.id.resourceList);
        // A parent sees only the one share addressed to the child.
        waitFor(() -> rows(list) == 1);
        assertShows(lr, "Practice this week");
        tapRow(list, 0);
        Activity detail = open(KaHOLearningResourceDetailActivity.class, nextStarted(lr));
        assertShows(detail, "Try the first page");
        // The detail shows the share's own text together with the title of the resource it points
        // to.
        assertShows(detail, "Fractions worksheet");
    }
}
