/*
 * Opens a playground for one MCQ object taken from the "mcqObject" extra. The object's "Type"
 * field chooses between a read-only fragment and an add fragment. Both fragments get the same
 * re-serialized JSON under the same "playgroundTag" and report back through OnItemClick, which
 * finishes with RESULT_OK only for "true". The back press and the toolbar icon finish with
 * RESULT_CANCELED and a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOStudentPlayGroundReadOnlyFragment;
import com.pelmevia.dev.fragments.KaHOStudentPlaygroundAddFragment;
import com.pelmevia.dev.helpers.Const;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

/**
 * Activity for showing Playground
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */

public class KaHOStudentPlaygroundActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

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

            setContentView(R.layout.activity_student_playground);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            Bundle mBundle = new Bundle();
            // The parse and getString both throw on bad input, such as malformed JSON or no "Type"
            // key. Either jumps to the catch with no fragment added.
            JSONObject mSelObject = new JSONObject(mIntent.getStringExtra("mcqObject"));
            String mcqType = mSelObject.getString("Type");

            // A type equal to Const.READONLY gets the read-only fragment. Every other type,
            // including unknown ones, falls through to the add fragment.
            if (mcqType.equals(Const.READONLY)) {

                KaHOStudentPlayGroundReadOnlyFragment mReadOnlyFragment = new KaHOStudentPlayGroundReadOnlyFragment();
                // The parsed object is written back with toString, so the fragment receives JSON
                // rebuilt from mSelObject rather than the raw extra.
                mBundle.putString("mcqObject", mSelObject.toString());
                mReadOnlyFragment.setArguments(mBundle);
                // Both branches use the one tag, so after recreation a restored fragment of either
                // kind blocks a second add.
                if (mFragmentManager.findFragmentByTag("playgroundTag") == null) {
                    fragmentTransaction.add(R.id.playground, mReadOnlyFragment, "playgroundTag").commit();
                }

            } else {

                KaHOStudentPlaygroundAddFragment mPlayGroundFragment = new KaHOStudentPlaygroundAddFragment();
                mBundle.putString("mcqObject", mSelObject.toString());
                mPlayGroundFragment.setArguments(mBundle);
                if (mFragmentManager.findFragmentByTag("playgroundTag") == null) {
                    fragmentTransaction.add(R.id.playground, mPlayGroundFragment, "playgroundTag").commit();
                }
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

        // Only "true" is success; any other string cancels.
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
        // Placed after finish, so the fade replaces the default close animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
