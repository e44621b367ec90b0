/*
 * Drives the app under Robolectric, screen by screen. It opens the splash activity, takes the
 * Intent it starts, opens the login activity from it and, when an email property is given, types
 * the credentials, clicks login and opens whatever activity that starts. At each step show prints
 * the toolbar title and the screen's texts and renders the window into a numbered PNG.
 */
package com.pelmevia.dev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.pelmevia.dev.activities.KaHOLoginActivity;
import com.pelmevia.dev.activities.KaHOMainActivity;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.jobs.AppTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the backend stand-in, then KaHOMainActivity under Robolectric,
 * through the splash to the login screen and, given -Dkaho.email and -Dkaho.password, signed in
 * to that user's dashboard. Prints each screen and saves a picture of it under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KaHOStart extends AppTest {
    /**
     * Counts pictures taken, giving files in order the prefixes 01, 02 and so on.
     */
    private int shots;

    private void show(Activity a) throws Exception {
        waitFor(() -> true);
        Thread.sleep(1500); // let the screen's first answers arrive
        waitFor(() -> true);
        TextView title = a.findViewById(R.id.txtToolbarTitle);
        System.out.println("== " + a.getClass().getSimpleName() + (title == null ? "" : " | " + title.getText()));
        System.out.println(texts(a));
        View v = a.getWindow().getDecorView();
        // Forces the decor view to exactly 720x1280 before drawing, so every picture has the same
        // size as the bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("(picture: " + f + ")");
    }

    @Test public void start() throws Exception {
        KaHOMainActivity splash = open(KaHOMainActivity.class, null);
        show(splash);
        Intent next = nextStarted(splash);
        KaHOLoginActivity login = open(KaHOLoginActivity.class, next);
        show(login);
        String email = System.getProperty("kaho.email", "");
        // Without an email the run stops after the login screen.
        if (email.isEmpty()) return;
        ((TextView) login.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.txtPwd)).setText(System.getProperty("kaho.password", ""));
        login.findViewById(R.id.btnLogin).performClick();
        next = nextStarted(login);
        // The target class is read from the Intent's component, so the test opens whichever
        // activity login started.
        show(open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
    }
}
