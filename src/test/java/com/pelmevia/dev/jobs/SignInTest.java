package com.pelmevia.dev.jobs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.pelmevia.dev.activities.KaHOLoginActivity;
import com.pelmevia.dev.activities.KaHOMainActivity;
import com.pelmevia.dev.activities.KaHONewDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs A1–A3: the start, sign-in and the offline start. */
public class SignInTest extends AppTest {
    @Test public void splashOpensLoginWithNoStoredUser() {
        Intent next = nextStarted(Robolectric.buildActivity(KaHOMainActivity.class).setup().get());
        assertEquals(KaHOLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test public void teacherSignsInToTheDashboard() throws Exception {
        Activity dashboard = signIn("asha@school.example", "asha123");
        assertTrue(dashboard instanceof KaHONewDashboardActivity);
        System.out.println(texts(dashboard));
    }
}
