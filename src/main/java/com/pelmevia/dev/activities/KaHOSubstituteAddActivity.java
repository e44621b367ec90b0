package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSubstituteAddFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Substitute Detail View
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */
public class KaHOSubstituteAddActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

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

            setContentView(R.layout.activity_kaho_substitute_add);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // The title is not passed, unlike the student view-more screens.
            super.setNavigationDrawer(mToolbar, this);

            // Replaces any base-class navigation listener, so the arrow acts as back.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fr = mFragmentManager.beginTransaction();

            KaHOSubstituteAddFragment studentAddSubstituteFragment = new KaHOSubstituteAddFragment();

            Bundle mBundle = new Bundle();
            // Passed through as a raw string; it is null when the extra is absent.
            mBundle.putString("SelectedObject", mIntent.getStringExtra("SelectedObject"));
            studentAddSubstituteFragment.setArguments(mBundle);

            // Tagged "addSubstituteTag" for lookup by tag. Any earlier failure in this try skips
            // the add and closes the screen with a cancelled result.
            if (savedInstanceState == null) {
                fr.add(R.id.substituteAdd, studentAddSubstituteFragment, "addSubstituteTag").commit();
            }

        } catch (Exception e) {
            Log.e("KaHOSubstituteAdd", "Unable to set up the substitute add screen", e);
            setResult(RESULT_CANCELED, new Intent());
            finish();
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

        // Only "true" gives RESULT_OK; any other value cancels, and null throws before finish().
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
        // After finish() so the exit uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
