/*
 * Splash screen that shows an image chosen by LayoutUtility and runs KaHOUtility's network check.
 * It then starts an AsyncTask that waits one second on a background thread before calling the
 * inherited getLoggedIn(). The task's pre- and post-execute hooks add nothing beyond their
 * superclass calls.
 */
package com.pelmevia.dev.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;

public class KaHOMainActivity extends KaHOAutoLoginActivity {
    String mUserType;
    private ImageView mImgSplash;

    public KaHOMainActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            mImgSplash = findViewById(R.id.imgSplash);

            LayoutUtility.setSplashScreen(mImgSplash, this);
            KaHOUtility.checkNetworkConnectionWithCounter(this);
            // The task starts right after the network check is requested; it does not wait for
            // that check to finish.
            new BackgroundSplash().execute();

        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showToast(this, R.string.internal_error);
        }
    }

    /**
     * Splash Screen Background work
     */
    private class BackgroundSplash extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg) {
            try {

                // Keeps the splash visible for about 1000 ms. An interrupt cuts the wait short,
                // but getLoggedIn() still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs on the AsyncTask's background thread, not on the UI thread.
            getLoggedIn();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
