/*
 * Hosts an inspection detail fragment and turns its completion signal into an activity result for
 * the caller. All of the screen setup runs inside one try block. If any step throws, the error is
 * logged and the activity closes with RESULT_CANCELED rather than showing a half-built screen. The
 * navigation icon and the back key also cancel.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOInspectionDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOInspectionDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_inspection_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // Called before the navigation listener is set, so a tap on the icon ends up in
            // onBackPressed.
            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The fragment gets no arguments. On recreation, the check below skips adding it,
            // because the fragment manager restores the earlier instance itself.
            KaHOInspectionDetailFragment kaHOInspectionDetailFragment = new KaHOInspectionDetailFragment();
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.frame,kaHOInspectionDetailFragment,"schoolMenuDashboardTag").commit();
            }
        } catch (Exception e) {
            // Setting RESULT_CANCELED before finish tells the caller the screen failed to open.
            Log.e("KaHOInspectionDetailActivity", "Failed to set up inspection detail screen", e);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void OnItemClick(String message) {
        // Only the exact string "true" gives RESULT_OK, and any other value cancels. The message
        // must not be null.
        if (message.equals("true") == true) {

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        } else {

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        Intent intentBack = new Intent();
        setResult(Activity.RESULT_CANCELED, intentBack);
        finish();
        // Called after finish so the fade animations apply to this activity leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
