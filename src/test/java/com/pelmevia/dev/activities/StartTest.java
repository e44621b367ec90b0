package com.pelmevia.dev.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** A1 with no earlier login: the splash passes to the login screen. */
    @Test public void splashOpensLoginWithNoStoredUser() throws Exception {
        KaHOMainActivity splash = Robolectric.buildActivity(KaHOMainActivity.class).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(KaHOLoginActivity.class.getName(), next.getComponent().getClassName());
        KaHOLoginActivity login = Robolectric.buildActivity(KaHOLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.btnLogin));
    }
}
