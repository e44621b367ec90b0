package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.SpinnerModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the academic jobs: the drawer, spinners, date pickers and dates. */
public abstract class AcademicTestBase extends AppTest {
    /**
     * Picks the spinner item whose text is the given one, once the spinner has it, and again if a
     * late answer rebuilds the spinner, until the choice holds.
     */
    protected static void select(Spinner spinner, String text) throws Exception {
        for (int held = 0; held < 3; ) {
            int[] at = {-1};
            waitFor(() -> (at[0] = indexOf(spinner, text)) >= 0);
            if (spinner.getSelectedItemPosition() != at[0]) {
                spinner.setSelection(at[0]);
                held = 0;
            } else {
                held++;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int indexOf(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if (text.equals(item instanceof SpinnerModel ? ((SpinnerModel) item).getOptionText() : String.valueOf(item))) return i;
        }
        return -1;
    }

    /** Taps a row again a second later, so the list's gesture detector takes it for a new tap, not a double tap. */
    protected static void tapRowAgain(android.support.v7.widget.RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tapRow(list, position);
    }

    /** The view of the activity's fragment of that class (searched through child fragments too). */
    protected static View fragmentView(Activity a, Class<?> cls) {
        android.support.v4.app.Fragment[] found = {null};
        waitFor(() -> (found[0] = find(((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager(), cls)) != null && found[0].getView() != null);
        return found[0].getView();
    }

    private static android.support.v4.app.Fragment find(android.support.v4.app.FragmentManager fm, Class<?> cls) {
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return f;
            android.support.v4.app.Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens the tag picker of a KaHOSelectTagFragment view once its tags are loaded, ticks the named tags and adds them. */
    protected static void pickTags(View tags, String... names) {
        waitFor(() -> {
            tags.findViewById(R.id.tagLayout).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.addTagLayout) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = d.findViewById(R.id.addTagLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = ((android.widget.TextView) ((android.widget.LinearLayout) rows.getChildAt(i)).getChildAt(0)).getText().toString();
            if (java.util.Arrays.asList(names).contains(text)) rows.getChildAt(i).performClick();
        }
        d.findViewById(R.id.addBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a KaHOMultiSelectDialogFragment's list once it has options, taps the named rows and adds them. */
    protected static void pickMembers(View members, String... names) {
        waitFor(() -> {
            members.findViewById(R.id.txtMultiSelect).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.topicList) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView list = d.findViewById(R.id.topicList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            waitFor(() -> list.getLayoutManager().findViewByPosition(at) != null);
            String text = ((android.widget.TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.chkSelect)).getText().toString();
            if (java.util.Arrays.asList(names).contains(text)) tapRow(list, i);
        }
        d.findViewById(R.id.addBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, letting the clock run, until the text shows: a snackbar that follows another shows once that one has gone. */
    protected static void assertShowsNext(Activity a, String text) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return texts(a).contains(text);
        });
    }


    protected static String date(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromToday);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    protected static String today() {
        return date(0);
    }

    /** 1 (Monday) to 6 (Saturday), 0 for Sunday, as the timetable numbers days. */
    protected static int weekDay(String date) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(date));
        return c.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** The latest Monday-to-Friday date that is not after today. */
    protected static String lastSchoolDay() throws Exception {
        for (int d = 0; ; d--) if (weekDay(date(d)) >= 1 && weekDay(date(d)) <= 5) return date(d);
    }

    protected static Date parse(String date) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(date);
    }
}
