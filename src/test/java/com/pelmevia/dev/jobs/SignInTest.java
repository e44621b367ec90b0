/*
 * Checks where the app goes when it launches and after signing in. Each test either builds the
 * launch activity KaHOMainActivity with Robolectric or signs in through AppTest helpers. It then
 * compares the class of the activity that was started with the screen it expects. The splash-based
 * tests depend on an earlier signIn call, or on its absence, to decide which screen the launch
 * activity opens.
 */
package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.KaHODMDashboardActivity;
import com.pelmevia.dev.activities.KaHOLoginActivity;
import com.pelmevia.dev.activities.KaHOMainActivity;
import com.pelmevia.dev.activities.KaHONewDashboardActivity;
import com.pelmevia.dev.activities.KaHOParentDashboardActivity;
import com.pelmevia.dev.activities.KaHOWelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, sign-in on the login screen and the offline start. */
public class SignInTest extends AppTest {
    /**
     * Gives the class name of the next Intent that the given activity started, so tests compare it
     * with Class.getName() rather than with Class objects.
     */
    private static String started(Activity from) {
        return nextStarted(from).getComponent().getClassName();
    }

    /**
     * setup() takes KaHOMainActivity through create, start and resume, which is when it chooses
     * the next screen. Anything that should affect that choice, such as a stored sign-in or being
     * offline, must be arranged before this call.
     */
    private static String splash() {
        return started(Robolectric.buildActivity(KaHOMainActivity.class).setup().get());
    }

    @Test public void startWithNoStoredLoginOpensLogin() {
        assertEquals(KaHOLoginActivity.class.getName(), splash());
    }

    @Test public void startWithAStoredLoginSignsInAgainToTheDashboard() throws Exception {
        signIn("asha@school.example", "asha123");
        assertEquals(KaHONewDashboardActivity.class.getName(), splash());
    }

    /**
     * signIn returns the activity where the flow ends, so each instanceof check names the screen
     * that account's user type reaches.
     */
    @Test public void eachUserTypeReachesItsDashboard() throws Exception {
        assertTrue(signIn("asha@school.example", "asha123") instanceof KaHONewDashboardActivity);
        assertTrue(signIn("meera@school.example", "meera123") instanceof KaHONewDashboardActivity);
        assertTrue(signIn("anil@district.example", "anil123") instanceof KaHODMDashboardActivity);
        // A parent sees the welcome screen on the first login only; the mobile number works as the login too.
        assertTrue(signIn("9811111111", "sunil123") instanceof KaHOWelcomeActivity);
        assertTrue(signIn("sunil@parent.example", "sunil123") instanceof KaHOParentDashboardActivity);
        assertEquals("S001", KaHOAppController.getSelectedKidCode());
    }

    @Test public void theLoginScreenRefusesBadInput() {
        assertShows(typeLogin("", "x"), "Please enter your email or mobile number");
        assertShows(typeLogin("asha@school.example", ""), "Please enter the password");
        assertShows(typeLogin("not an email", "x"), "Please enter a valid email or mobile number");
        assertShows(typeLogin("asha@school.example", "wrong"), "Invalid email or password");
        // None of the four refused attempts above may store a login id, so reading LastLoginId
        // from USERDATA gives back the empty default.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("USERDATA", Context.MODE_PRIVATE).getString("LastLoginId", ""));
    }

    @Test public void offlineStartAfterALoginOpensTheStoredSession() throws Exception {
        signIn("lata@parent.example", "lata123");
        goOffline();
        // The splash is kept in a variable because both the started screen and the offline notice
        // are checked on this same activity.
        KaHOMainActivity splash = Robolectric.buildActivity(KaHOMainActivity.class).setup().get();
        assertEquals(KaHOParentDashboardActivity.class.getName(), started(splash));
        assertShows(splash, "You are offline");
    }
}
