package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelmevia.backend.KaHOBackend;
import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHOLoginActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.ExpandedMenuModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's own screens against the backend stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected KaHOBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = KaHOBackend.start();
        // The app keeps these in statics, which outlive one test in the same sandbox.
        KaHOAppController.mNetworkType = "Network";
        KaHOAppController.mIsSchoolSessionSet = false;
        KaHOAppController.cachedData.clear();
        KaHOAppController.mConfigObj = new JSONObject();
        KaHOAppController.mHttpCookie = null;
    }

    /** The device loses its network, and the stand-in stops answering. */
    protected void goOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        KaHOBackend.stop();
    }

    /** Lets the main looper run until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request the app has sent is answered and its answer handled, as a user waits for a screen to settle. */
    protected static void settled() {
        java.util.Set<?> current = org.robolectric.util.ReflectionHelpers.getField(KaHOAppController.getInstance().getRequestQueue(), "mCurrentRequests");
        shadowOf(Looper.getMainLooper()).idle(); // what the last tap or answer sends is sent
        waitFor(() -> { synchronized (current) { return current.isEmpty(); } });
    }

    /** The next screen of the app the given one starts (the permission request aside), waited for. */
    protected static Intent nextStarted(Activity from) {
        return nextStarted(from, i -> i.getComponent() != null);
    }

    /** The next started intent that the test accepts, waited for. */
    protected static Intent nextStarted(Activity from, java.util.function.Predicate<Intent> test) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && test.test(next[0]));
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Types the login and taps Login on the login screen; returns that screen. */
    protected static KaHOLoginActivity typeLogin(String email, String password) {
        KaHOLoginActivity login = open(KaHOLoginActivity.class, null);
        ((TextView) login.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.txtPwd)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Signs in through the login screen and opens the screen it starts. */
    protected static Activity signIn(String email, String password) throws Exception {
        return openNext(typeLogin(email, password));
    }

    /** Taps a date field, as a finger would, and sets the date in the picker it opens. */
    protected static void pickDate(View field, String date) throws Exception {
        touch(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(date));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch down and up on the view. */
    protected static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog the app showed, once it is showing. */
    protected static android.app.Dialog latestDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a toast with the text. */
    protected static void assertToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the screen the given one starts next. */
    protected static Activity openNext(Activity from) throws Exception {
        Intent next = nextStarted(from);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Taps the drawer entry with this title (a child, or a group without children). */
    protected static void tapDrawer(Activity home, String title) {
        ExpandableListView menu = home.findViewById(R.id.navigationmenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) menu.expandGroup(g);
        for (int pos = menu.getHeaderViewsCount(); pos < menu.getCount(); pos++) {
            long packed = menu.getExpandableListPosition(pos);
            int g = ExpandableListView.getPackedPositionGroup(packed), c = ExpandableListView.getPackedPositionChild(packed);
            String name = c < 0 ? ((ExpandedMenuModel) adapter.getGroup(g)).getTitle() : ((JSONObject) adapter.getChild(g, c)).optString("ChildName");
            if ((c >= 0 || adapter.getChildrenCount(g) == 0) && name.equals(title)) {
                menu.performItemClick(null, pos, 0);
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    /** Taps the drawer entry with this title and opens the screen it starts. */
    protected static Activity fromDrawer(Activity home, String title) throws Exception {
        tapDrawer(home, title);
        return openNext(home);
    }

    /** Taps the row at the adapter position of a list, as a finger would (the app listens with RecyclerTouchListener). */
    protected static void tapRow(RecyclerView list, int position) {
        View[] row = new View[1];
        waitFor(() -> (row[0] = list.getLayoutManager() == null ? null : list.getLayoutManager().findViewByPosition(position)) != null);
        float x = row[0].getLeft() + row[0].getWidth() / 2f, y = row[0].getTop() + row[0].getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity's window shows the text (a snackbar shows a moment later). */
    protected static void assertShows(Activity a, String text) {
        waitFor(() -> texts(a).contains(text));
    }

    /** Every shown text of the activity's window, one per line. */
    protected static String texts(Activity a) {
        StringBuilder sb = new StringBuilder();
        collect(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
