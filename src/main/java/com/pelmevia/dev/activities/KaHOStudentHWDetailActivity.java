/*
 * Hosts the homework detail screen. onCreate sets up the toolbar and adds a detail fragment that
 * receives the caller's "HWObject" string extra unchanged. The fragment reports back through
 * OnItemClick. The activity finishes with RESULT_OK only when the fragment sends "true". Any other
 * value, the back press and the toolbar navigation icon all finish it with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOStudentHWDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Home Work Detail View
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */
public class KaHOStudentHWDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Intent
     */
    private Intent mIntent;

    /**
     * Override onCreate
     *
     * @param savedInstanceState bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_kaho_student_hwdetail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            // The toolbar's navigation icon is routed to onBackPressed, so both exits give the
            // same cancelled result and fade.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fr = mFragmentManager.beginTransaction();
            KaHOStudentHWDetailFragment studentHWDetailFragment = new KaHOStudentHWDetailFragment();

            Bundle mBundle = new Bundle();
            // The extra is forwarded as a raw string, so a missing extra is stored as null rather
            // than failing here.
            mBundle.putString("HWObject", mIntent.getStringExtra("HWObject"));

            studentHWDetailFragment.setArguments(mBundle);
            // On recreation the fragment manager restores the earlier fragment with its saved
            // arguments, and adding again would stack a second copy in hwDetailFragment. The new
            // fragment built above is then simply dropped.
            if (savedInstanceState == null) {
                fr.add(R.id.hwDetailFragment, studentHWDetailFragment, "hwDetailTag").commit();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Get calls from fragment
     *
     * @param value
     */
    @Override
    public void OnItemClick(String value) {

        Intent resultIntent = new Intent();

        // Only the exact string "true" counts as success; "false", "TRUE" or any other text
        // cancels.
        if (value.equals("true")) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }

        finish();
    }

    /**
     * Close with a cancelled result and fade transition
     */
    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        // Called right after finish, so the fade replaces the default close animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
