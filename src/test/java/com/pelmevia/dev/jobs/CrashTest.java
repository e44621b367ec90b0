/*
 * Raises an uncaught exception through the default handler and checks that the app offers the
 * stack trace by mail through a chooser. With a screen up, the offer comes from a dialog; with
 * none, it comes when Application.onCreate runs again.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelmevia.dev.activities.KaHOSettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A crash is reported by mail. */
public class CrashTest extends AppTest {
    /**
     * Checks the chooser action, then reads EXTRA_TEXT of the wrapped intent. String.valueOf turns
     * a missing text into "null", so the caller's contains check fails as an assertion.
     */
    private static String mailedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return String.valueOf(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void aCrashOnAScreenOffersTheReportByMail() throws Exception {
        signIn("asha@school.example", "asha123");
        Activity screen = open(KaHOSettingsActivity.class, null);
        // Calls the handler directly on the test thread, so no thread actually dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only chooser intents are taken, skipping any other start the screen made.
        assertTrue(mailedText(nextStarted(screen, i -> Intent.ACTION_CHOOSER.equals(i.getAction()))).contains("IllegalStateException: boom"));
    }

    @Test public void aCrashBeforeAnyScreenIsMailedOnTheNextStart() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("early"));
        // Running onCreate again stands for the next start, when the kept report is mailed.
        RuntimeEnvironment.getApplication().onCreate(); // the next start
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mailedText(chooser).contains("IllegalStateException: early"));
    }
}
