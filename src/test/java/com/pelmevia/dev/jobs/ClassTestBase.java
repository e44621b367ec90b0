package com.pelmevia.dev.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.data.KaHODBHelper;
import com.pelmevia.dev.models.SpinnerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Helpers for the class and students jobs: finding shown texts, tabs, menus, dialogs and results. */
@Config(qualifiers = "h1280dp")
public abstract class ClassTestBase extends AppTest {
    /** The app's database helper is static and outlives a test: answers cached by an earlier test go. */
    @Before
    public void forgetCachedAnswers() {
        KaHODBHelper.getInstance().clearSQLiteTransactionData();
    }

    /** The view of the window showing exactly the text, waited for. */
    protected static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    protected static View find(View root, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = search(root, text)) != null);
        return found[0];
    }

    private static View search(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = search(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a row a moment after any earlier tap, so the list doesn't take two taps on a row for a double tap. */
    protected static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTest.tapRow(list, position);
    }

    /** Signs in and opens a class from the dashboard's My class card ("Other classes" when not the user's). */
    protected Activity openClass(String email, String password, String className, boolean mine) throws Exception {
        Activity dashboard = signIn(email, password);
        if (!mine) find(dashboard, "Other classes").performClick();
        find(dashboard.findViewById(R.id.classBtnLayout), className).performClick(); // the card's button, not a timetable cell of that class
        return openNext(dashboard);
    }

    /** Selects the tab at the position of the screen's tab row (the class tabs, or the My inputs tabs). */
    protected static void tab(Activity a, int position) {
        TabLayout tabs = a.findViewById(R.id.tabs) != null ? a.findViewById(R.id.tabs) : a.findViewById(R.id.tabLayout);
        tabs.getTabAt(position).select();
        waitFor(() -> true);
    }

    /** Opens the class, ticks the students at the rows and goes on (Next) to My inputs. */
    protected Activity myInputs(String email, String password, String className, int... rows) throws Exception {
        Activity cls = openClass(email, password, className, true);
        assertShows(cls, "Aarav Verma");
        for (int row : rows) tapRow(cls.findViewById(R.id.studentList), row);
        cls.findViewById(R.id.nextButton).performClick();
        return openNext(cls);
    }

    /** The view of the screen's fragment of that class (at any depth), waited for. */
    protected static View page(Activity a, Class<? extends Fragment> cls) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = fragment(((FragmentActivity) a).getSupportFragmentManager(), cls)) != null && found[0].getView() != null);
        return found[0].getView();
    }

    /** The fragment of that class under the screen's fragments (at any depth), waited for. */
    protected static <F extends Fragment> F fragment(Activity a, Class<F> cls) {
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = fragment(((FragmentActivity) a).getSupportFragmentManager(), cls)) != null);
        return cls.cast(found[0]);
    }

    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return (F) f;
            F inner = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the bar group at the x index of a bar chart, as a finger would. */
    protected static void tapBar(BarChart chart, int index) {
        waitFor(() -> chart.isShown() && chart.getWidth() > 0);
        float margin = 8 * chart.getResources().getDisplayMetrics().density;
        float width = chart.getWidth() - chart.getPaddingLeft() - chart.getPaddingRight() - 2 * margin;
        float x = chart.getPaddingLeft() + margin + (index + 0.5f) * width / chart.getBarData().getXValCount(), y = chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
    }

    /** A small picture on the device, as a picker hands it over. */
    protected static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks the item at the position of a spinner, as a finger would. */
    protected static void pick(Spinner spinner, int position) {
        settled(); // a list that an earlier pick reloads is in
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame: the spinner lays out and tells the app
        waitFor(() -> spinner.getSelectedItemPosition() == position);
    }

    /**
     * Waits until the graphs in the view have loaded (the chain of answers in, the progress gone),
     * as a user does before picking another assessment: an answer for the first one could
     * otherwise land after the picked one's.
     */
    protected static void loaded(View graphs) {
        waitFor(() -> graphs.findViewById(R.id.graphLayout).isShown() && !graphs.findViewById(R.id.progress_bar).isShown());
    }

    /** Picks the item of a spinner that shows the text, once the spinner has it. */
    protected static void pick(Spinner spinner, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                Object item = spinner.getAdapter().getItem(i);
                if (text.equals(item instanceof SpinnerModel ? ((SpinnerModel) item).getOptionText() : String.valueOf(item))) at[0] = i;
            }
            return at[0] >= 0;
        });
        pick(spinner, at[0]);
    }

    /** Taps an options-menu item of the screen (its fragments get it too). */
    protected static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        waitFor(() -> true);
    }

    /** Ticks the tag of that name in the tag picker below the root view and adds it. */
    protected static void pickTag(View tagFragmentRoot, String tag) {
        settled(); // the tags are in
        tagFragmentRoot.findViewById(R.id.tagLayout).performClick();
        Dialog d = latestDialog();
        View label = find(d.getWindow().getDecorView(), tag);
        ((CheckBox) ((ViewGroup) label.getParent()).getChildAt(1)).setChecked(true);
        d.findViewById(R.id.addBtn).performClick();
    }

    /** Hands the screen the result the started one finished with. */
    protected static void returnResult(Activity to, Activity finished, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }
}
