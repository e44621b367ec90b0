/*
 * Robolectric tests that drive the gallery and media viewer screens end to end, then check what
 * the screens show and what the test backend's store and file folder hold afterwards. Each test
 * signs in and opens the gallery from the drawer. It then fires touches, menu clicks and dialog
 * taps, reads each activity the screen launches from the next started intent, and opens that
 * activity with the same intent. Results from pickers, cameras and child screens are fed back with
 * receiveResult on the screen that started them, so the order is always launch, fetch the intent,
 * then return a result. The main looper is idled after UI actions so that posted work runs before
 * assertions. The static helpers here are also imported by the resources tests.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelmevia.dev.activities.KaHOAddToGalleryActivity;
import com.pelmevia.dev.activities.KaHOShareViaActivity;
import com.pelmevia.dev.activities.KaHOSharingFromGalleryActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** The staff gallery (pages, open, add media, share) and the media viewer. */
public class MediaTest extends AppTest {

    /** The device's storage permission, granted as the user would on the system prompt. */
    static void grantStorage() {
        // Grants both read and write at once, so any runtime check in the picker, camera or
        // recorder path passes without a prompt; tests call it before opening the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small file on the device, as a picker or camera leaves it. */
    static File deviceFile(String name) throws Exception {
        // Placed in the app's cache folder so that Uri.fromFile yields a file URI the app itself
        // can read; mkdirs lets a name carry subfolders.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.getParentFile().mkdirs();
        // The content embeds the name, so each file is non-empty and differs from every other made
        // here.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(("content of " + name).getBytes()); }
        return f;
    }

    /** A finger drags the list up to its end and lets go (the app loads the next page when the scroll settles). */
    static void dragToEnd(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        // The finger starts at 90% of the height and moves up ten steps of 8%, ending at 10%: on a
        // 1000 px list it goes from y=900 to y=100.
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f, step = list.getHeight() * 0.08f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        // The lift comes 2000 ms after the last move, at the same point, so the release carries
        // almost no speed and the scroll stops where the finger stopped instead of flinging.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        // Running the main looper delivers the scroll-state change that starts the next page load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in with the staff account these tests share and opens the drawer entry whose label is
     * the menu_gallery string, returning the gallery screen.
     */
    static Activity gallery() throws Exception {
        return fromDrawer(signIn("asha@school.example", "asha123"), RuntimeEnvironment.getApplication().getString(R.string.menu_gallery));
    }

    /** Holds a finger on the row until the long press fires. */
    static void longPress(RecyclerView list, int position) {
        // A one-slot array lets the lambda store the row it finds, since locals captured by a
        // lambda must be effectively final.
        View[] row = new View[1];
        // The row may not be laid out yet, so this waits until the layout manager has a view for
        // that position.
        waitFor(() -> (row[0] = list.getLayoutManager().findViewByPosition(position)) != null);
        // Touches the row's centre in the list's own coordinates, which is where the list's touch
        // events are measured.
        float x = row[0].getLeft() + row[0].getWidth() / 2f, y = row[0].getTop() + row[0].getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock 100 ms past the system long-press timeout lets the posted long-press
        // callback fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The lift uses the advanced clock, so it arrives after the long press rather than as a
        // quick tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a multi-select field's dialog, ticks the option found by each text and adds them. */
    static void choose(View field, String... options) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        for (String o : options) {
            ((EditText) d.findViewById(R.id.txtSearch)).setText(o);
            tapRow(d.findViewById(R.id.topicList), 0);
        }
        // The add button applies all ticked options together, so it is clicked once after the
        // loop.
        d.findViewById(R.id.addBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's "add" sources dialog, opened from its menu. */
    static DialogFragment sources(FragmentActivity gallery) {
        shadowOf(gallery).clickMenuItem(R.id.add);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is found through two levels of fragment managers: the child of the
        // fragment tagged GalleryListTag, under the tag filterDialog.
        return (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("GalleryListTag")
                .getChildFragmentManager().findFragmentByTag("filterDialog");
    }

    @Test public void staffBrowsesTheGalleryPageByPageAndOpensAFile() throws Exception {
        Activity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.galleryList);
        // The first page holds ten files, so the test waits for exactly ten before dragging.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertShows(gallery, "cleanliness.jpg");
        dragToEnd(grid);
        // Dragging to the end loads a second page that adds one file, for a total of eleven.
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        assertFalse(texts(gallery).contains("staff-draft.jpg")); // Ravi's private file

        // Scrolling back makes row 0 laid out again, so the tap can find its view.
        grid.scrollToPosition(0);
        tapRow(grid, 0);
        Intent media = nextStarted(gallery);
        assertEquals("IMAGE", media.getStringExtra("File_Type"));
        // Opening a file counts a view on the server; row 0 is gallery record 11, whose View_Count
        // becomes "1".
        waitFor(() -> backend.store.first("galleryRepo", "Gallery_Repo_ID", "11").optString("View_Count").equals("1"));
        Activity viewer = open(KaHOShowMediaActivity.class, media);
        WebView page = viewer.findViewById(R.id.webView);
        // Images are shown in a WebView loaded from the backend's files path plus the stored file
        // name.
        assertEquals(backend.url() + "files/cleanliness.jpg", shadowOf(page).getLastLoadedUrl());
    }

    @Test public void staffAddsAFileFromTheDeviceWithATitle() throws Exception {
        grantStorage();
        FragmentActivity gallery = (FragmentActivity) gallery();
        sources(gallery).getDialog().findViewById(R.id.uploadGallery).performClick();
        // The upload button launches a GET_CONTENT picker; the filter skips any other intent
        // started first.
        Intent pick = nextStarted(gallery, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("our-garden.jpg"))));
        // After the pick, the gallery starts the upload screen with the chosen files.
        Intent add = nextStarted(gallery);
        Activity adder = open(KaHOAddToGalleryActivity.class, add);
        RecyclerView rows = adder.findViewById(R.id.fileList);
        // One row appears per picked file, so a single pick gives one row.
        waitFor(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.txtTitle)).setText("Our garden");
        adder.findViewById(R.id.btnSubmit).performClick();
        // Submitting finishes the upload screen only after the upload completes, so waiting for
        // isFinishing also waits for the store record.
        waitFor(adder::isFinishing);
        List<JSONObject> mine = backend.store.where("galleryRepo", "Created_By", "T001");
        assertEquals(1, mine.size());
        assertEquals("Our garden", mine.get(0).getString("File_Title"));
        assertEquals("IMAGE", mine.get(0).getString("File_Type"));
        // The stored file name is the name on the backend, which need not equal the device name;
        // the file must exist under backend.files.
        assertTrue(new File(backend.files, mine.get(0).getString("File_Name")).isFile());

        // Returning RESULT_OK from the upload screen makes the gallery reload and list the new
        // file.
        shadowOf(gallery).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertShows(gallery, mine.get(0).getString("File_Name"));
    }

    @Test public void cameraVideoAndSoundRecorderEachHandTheirFileToTheUploadScreen() throws Exception {
        grantStorage();
        FragmentActivity gallery = (FragmentActivity) gallery();
        DialogFragment sources = sources(gallery);
        // Each pair holds the dialog button id and a kind: 0 for a photo and 1 for a video, which
        // selects the capture action on the next line.
        for (int[] source : new int[][]{{R.id.captureImage, 0}, {R.id.recordVideo, 1}}) {
            sources.getDialog().findViewById(source[0]).performClick();
            String action = source[1] == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE;
            Intent camera = nextStarted(gallery, i -> action.equals(i.getAction()));
            // The app names the output file through EXTRA_OUTPUT, so the test finds the path there
            // and creates the file before returning the result.
            File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            shot.getParentFile().mkdirs();
            new FileOutputStream(shot).close(); // the camera writes its picture or film there
            shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
            // The upload screen gets a list holding just that captured path.
            assertEquals(List.of(shot.getPath()), nextStarted(gallery).getSerializableExtra("SelectedFiles"));
        }
        sources.getDialog().findViewById(R.id.recordAudio).performClick();
        Intent recorder = nextStarted(gallery, i -> MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(i.getAction()));
        File sound = deviceFile("assembly.m4a");
        // The sound recorder returns its file as the result's data URI, not through EXTRA_OUTPUT.
        shadowOf(gallery).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));
        Intent add = nextStarted(gallery);
        assertEquals(List.of(sound.getPath()), add.getSerializableExtra("SelectedFiles"));

        // On the upload screen: a removed upload is deleted on the server, and nothing left to submit is refused.
        Activity adder = open(KaHOAddToGalleryActivity.class, add);
        RecyclerView rows = adder.findViewById(R.id.fileList);
        waitFor(() -> rows.getChildCount() == 1);
        // The upload screen uploads as soon as it opens, so the file already sits in
        // backend.files, under a name that ends with the device name, before any submit.
        File uploaded = backend.files.listFiles((d, n) -> n.endsWith("assembly.m4a"))[0];
        // Removing the row deletes its upload on the server, which the wait confirms by the file
        // disappearing.
        rows.getChildAt(0).findViewById(R.id.Imgclose).performClick();
        waitFor(() -> !uploaded.exists());
        // With no rows left, submit is refused with a message and no gallery record is created.
        adder.findViewById(R.id.btnSubmit).performClick();
        assertShows(adder, "Please select a file");
        assertTrue(backend.store.where("galleryRepo", "Created_By", "T001").isEmpty());
    }

    @Test public void staffSharesSelectedFilesWithAClass() throws Exception {
        Activity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.galleryList);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // A long press on row 0 starts selection mode and selects that row.
        longPress(grid, 0);
        tapRow(grid, 1); // a tap while selecting adds to the selection
        shadowOf(gallery).clickMenuItem(R.id.share);
        Intent share = nextStarted(gallery);
        Activity sharing = open(KaHOSharingFromGalleryActivity.class, share);
        View members = sharing.findViewById(R.id.frameLayout);
        // The member picker is added into frameLayout after its data loads, so the test waits for
        // the field to exist.
        waitFor(() -> members.findViewById(R.id.txtMultiSelect) != null);
        // Submitting before choosing members is refused with a message.
        sharing.findViewById(R.id.btnSubmit).performClick();
        assertShows(sharing, "Please select the users");

        choose(members.findViewById(R.id.txtMultiSelect), "6A");
        ((EditText) sharing.findViewById(R.id.txtComments)).setText("Photos from this week");
        sharing.findViewById(R.id.btnSubmit).performClick();
        waitFor(sharing::isFinishing);
        List<JSONObject> shares = backend.store.where("galleryShare", "Shared_By", "T001");
        // One share record is written per selected file, so two files give two records, each with
        // the same users and comment.
        assertEquals(2, shares.size());
        for (JSONObject s : shares) {
            assertEquals("[\"SAY601\"]", s.getJSONArray("Users").toString());
            assertEquals("Photos from this week", s.getString("Comments"));
        }
        // Rows 0 and 1 are records 11 and 10; they are compared as a set because the store's order
        // is not relied on.
        assertEquals(Set.of("11", "10"), Set.of(shares.get(0).getString("Gallery_Repo_ID"), shares.get(1).getString("Gallery_Repo_ID")));
    }

    @Test public void parentOpensMediaSharedWithTheKid() throws Exception {
        signIn("sunil@parent.example", "sunil123");
        Activity gallery = fromDrawer(signIn("sunil@parent.example", "sunil123"), RuntimeEnvironment.getApplication().getString(R.string.menu_gallery));
        RecyclerView grid = gallery.findViewById(R.id.galleryList);
        // A parent sees only the files shared with the child: one here.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertShows(gallery, "science-fair.jpg");
        tapRow(grid, 0);
        Intent media = nextStarted(gallery);
        // The viewer intent marks a shared file with Is_Share "TRUE" and carries its full link.
        assertEquals("TRUE", media.getStringExtra("Is_Share"));
        assertEquals(backend.url() + "files/science-fair.jpg", media.getStringExtra("File_Link"));
        // The view is counted on the shared file itself.
        waitFor(() -> backend.store.first("galleryRepo", "Gallery_Repo_ID", "2").optString("View_Count").equals("1"));
    }

    @Test public void theMediaViewerPlaysVideoAndAudio() throws Exception {
        Activity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.galleryList);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // Scrolling first makes row 8 laid out, so it can be tapped.
        grid.scrollToPosition(8);
        tapRow(grid, 8);
        Intent film = nextStarted(gallery);
        assertEquals("VIDEO", film.getStringExtra("File_Type"));
        VideoView video = open(KaHOShowMediaActivity.class, film).findViewById(R.id.videoView);
        assertEquals(backend.url() + "files/annual-day.mp4", shadowOf(video).getVideoURIString());
        // The viewer starts the video as soon as it opens.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The gallery is still open, so the same grid launches a second viewer.
        tapRow(grid, 7);
        Intent song = nextStarted(gallery);
        assertEquals("AUDIO", song.getStringExtra("File_Type"));
        // The shadow media player plays only sources that have registered info: 125000 ms long,
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getStringExtra("File_Link"))),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        Activity player = open(KaHOShowMediaActivity.class, song);
        assertEquals("Playing audio", ShadowToast.getTextOfLatestToast());
        assertShows(player, "Morning prayer");
        // 125000 ms is 125 s, shown as 2 min, 5 sec.
        assertShows(player, "2 min, 5 sec");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // After 3500 ms of playback the position shows as "0:3": whole seconds, with the half
        // second dropped.
        assertShows(player, "0:3");
    }

    @Test public void androidSharesTextOrAPictureIntoTheApp() throws Exception {
        signIn("asha@school.example", "asha123");
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Science fair on Friday");
        Intent picture = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://photos/12"));
        for (Intent send : new Intent[]{text, picture}) {
            // Resolving each send intent through the package manager checks that the manifest
            // routes both the text type and the image type to the share-in screen first.
            List<ResolveInfo> apps = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
            assertEquals(KaHOShareViaActivity.class.getName(), apps.get(0).activityInfo.name);
            // Making the intent explicit lets it be opened directly in the test.
            send.setClassName(RuntimeEnvironment.getApplication(), apps.get(0).activityInfo.name);
        }
        assertShows(open(KaHOShareViaActivity.class, text), "Science fair on Friday");
        assertShows(open(KaHOShareViaActivity.class, picture), "content://photos/12");
        ArrayList<Uri> pictures = new ArrayList<>(List.of(Uri.parse("content://photos/12"), Uri.parse("content://photos/13")));
        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        // Several shared streams are shown one per line, in the order sent.
        assertShows(open(KaHOShareViaActivity.class, several.setClass(RuntimeEnvironment.getApplication(), KaHOShareViaActivity.class)),
                "content://photos/12\ncontent://photos/13");
    }

    @Test public void aPickOfSeveralFilesUploadsEachWithItsOwnTitle() throws Exception {
        grantStorage();
        FragmentActivity gallery = (FragmentActivity) gallery();
        sources(gallery).getDialog().findViewById(R.id.uploadGallery).performClick();
        Intent pick = nextStarted(gallery, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        ClipData picked = null;
        for (int i = 1; i <= 7; i++) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(deviceFile("trip-" + i + ".jpg")));
            // ClipData is built from its first item and grows with addItem for the other six.
            if (picked == null) picked = new ClipData("files", new String[]{"image/*"}, item); else picked.addItem(item);
        }
        Intent result = new Intent();
        // A multi-pick returns its files as clip data, with no single data URI.
        result.setClipData(picked);
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, result);
        Activity adder = open(KaHOAddToGalleryActivity.class, nextStarted(gallery));
        RecyclerView rows = adder.findViewById(R.id.fileList);
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        // Idling lays out the seven rows, so the loop below reaches each one through the list's
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.filename)).getText().toString();
            ((EditText) rows.getChildAt(i).findViewById(R.id.txtTitle)).setText("Title of " + name);
        }
        adder.findViewById(R.id.btnSubmit).performClick();
        waitFor(adder::isFinishing);
        List<JSONObject> mine = backend.store.where("galleryRepo", "Created_By", "T001");
        assertEquals(7, mine.size());
        // The stored File_Name has a numeric prefix and an underscore; removing it gives the
        // device name, e.g. 42_trip-3.jpg becomes trip-3.jpg, so each title is checked against its
        // own file.
        for (JSONObject f : mine) assertEquals("Title of " + f.getString("File_Name").replaceAll("^\\d+_", ""), f.getString("File_Title"));
    }
}
