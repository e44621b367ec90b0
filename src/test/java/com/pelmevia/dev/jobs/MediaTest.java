package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.pelmevia.dev.activities.KaHOAddToGalleryActivity;
import com.pelmevia.dev.activities.KaHOShowMediaActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.ExpandedMenuModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs F1–F5: the staff gallery (pages, open, add media, share) and the media viewer. */
public class MediaTest extends AppTest {

    /** Taps the drawer entry with the given title and opens the screen it starts. */
    static Activity openFromDrawer(Activity home, int title) throws Exception {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) menu.expandGroup(g);
        for (int pos = menu.getHeaderViewsCount(); pos < menu.getCount(); pos++) {
            long packed = menu.getExpandableListPosition(pos);
            int g = ExpandableListView.getPackedPositionGroup(packed), c = ExpandableListView.getPackedPositionChild(packed);
            String entry = c < 0 ? ((ExpandedMenuModel) menu.getExpandableListAdapter().getGroup(g)).getTitle()
                    : ((JSONObject) menu.getExpandableListAdapter().getChild(g, c)).optString("ChildName");
            if ((c >= 0 || menu.getExpandableListAdapter().getChildrenCount(g) == 0) && entry.equals(home.getString(title))) {
                menu.performItemClick(null, pos, 0);
                Intent next = nextStarted(home);
                return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(title));
    }

    /** The device's storage permission, granted as the user would on the system prompt. */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A small file on the device, as a picker or camera leaves it. */
    static File deviceFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(("content of " + name).getBytes()); }
        return f;
    }

    /** A finger drags the list up to its end and lets go (the app loads the next page when the scroll settles). */
    static void dragToEnd(RecyclerView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() * 0.9f, step = list.getHeight() * 0.08f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity gallery() throws Exception {
        return openFromDrawer(signIn("asha@school.example", "asha123"), R.string.menu_gallery);
    }

    @Test public void staffBrowsesTheGalleryPageByPageAndOpensAFile() throws Exception {
        Activity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.galleryList);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertShows(gallery, "cleanliness.jpg");
        dragToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 11);
        assertFalse(texts(gallery).contains("staff-draft.jpg")); // Ravi's private file

        grid.scrollToPosition(0);
        tapRow(grid, 0);
        Intent media = nextStarted(gallery);
        assertEquals("IMAGE", media.getStringExtra("File_Type"));
        waitFor(() -> backend.store.first("galleryRepo", "Gallery_Repo_ID", "11").optString("View_Count").equals("1"));
        Activity viewer = open(KaHOShowMediaActivity.class, media);
        WebView page = viewer.findViewById(R.id.webView);
        assertEquals(backend.url() + "files/cleanliness.jpg", shadowOf(page).getLastLoadedUrl());
    }

    @Test public void staffAddsAFileFromTheDeviceWithATitle() throws Exception {
        grantStorage();
        FragmentActivity gallery = (FragmentActivity) gallery();
        shadowOf(gallery).clickMenuItem(R.id.add);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sources = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("GalleryListTag")
                .getChildFragmentManager().findFragmentByTag("filterDialog");
        sources.getDialog().findViewById(R.id.uploadGallery).performClick();
        Intent pick = nextStarted(gallery, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(deviceFile("our-garden.jpg"))));
        Intent add = nextStarted(gallery);
        Activity adder = open(KaHOAddToGalleryActivity.class, add);
        RecyclerView rows = adder.findViewById(R.id.fileList);
        waitFor(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.txtTitle)).setText("Our garden");
        adder.findViewById(R.id.btnSubmit).performClick();
        waitFor(adder::isFinishing);
        List<JSONObject> mine = backend.store.where("galleryRepo", "Created_By", "T001");
        assertEquals(1, mine.size());
        assertEquals("Our garden", mine.get(0).getString("File_Title"));
        assertEquals("IMAGE", mine.get(0).getString("File_Type"));
        assertTrue(new File(backend.files, mine.get(0).getString("File_Name")).isFile());

        shadowOf(gallery).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertShows(gallery, mine.get(0).getString("File_Name"));
    }
}
