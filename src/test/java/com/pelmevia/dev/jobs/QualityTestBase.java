package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.models.SpinnerModel;

import java.util.ArrayList;
import java.util.List;

/** Helpers the quality, observation and feedback tests share: the drawer, forms, spinners and results. */
public abstract class QualityTestBase extends AppTest {

    /** Hands the screen's result back to the one that started it, as Android does when it finishes. */
    protected static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent started = finished.getIntent();
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first list the screen shows, waited for. */
    protected static RecyclerView list(Activity a) {
        waitFor(() -> !all(a.getWindow().getDecorView(), RecyclerView.class).isEmpty());
        return all(a.getWindow().getDecorView(), RecyclerView.class).get(0);
    }

    /** Scrolls the row into view and waits until the list has laid it out afresh (after a reload its old rows have no position). */
    protected static void reveal(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
    }

    /** Taps a row of a list that may have reloaded. */
    protected static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // not a double tap
        reveal(list, position);
        tapRow(list, position);
    }

    /** The shown views of a type under root, in layout order. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collectViews(root, type, out);
        return out;
    }

    private static <T extends View> void collectViews(View v, Class<T> type, List<T> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectViews(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    /** The shown view of a type with this text, waited for. */
    protected static <T extends TextView> T find(Activity a, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (T v : all(a.getWindow().getDecorView(), type)) if (v.getText().toString().equals(text)) found.add(v);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Picks the spinner option with this text, as a finger would. */
    protected static void choose(Spinner spinner, String text) {
        settled(); // a list that an earlier choice reloads is in
        waitFor(() -> position(spinner, text) >= 0);
        spinner.setSelection(position(spinner, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            Object item = spinner.getAdapter().getItem(i);
            if ((item instanceof SpinnerModel ? ((SpinnerModel) item).getOptionText() : String.valueOf(item)).equals(text)) return i;
        }
        return -1;
    }
}
