/*
 * Hosts the tab fragment for selecting students for evaluation. It forwards the caller's "EvalObj"
 * string extra to the fragment and maps the fragment's callback to the activity result: RESULT_OK
 * for "true" and RESULT_CANCELED for anything else or a back press. Unlike its sibling screens,
 * onCreate has no try/catch, so an exception during setup propagates out of onCreate.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSelectStudentEvaluationTabFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOStudentSelectionForEvaluationActivity extends KaHOActivity
        implements KaHOIFragmentItemClickListener {

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

    /**
     * Drawer layout
     */
    DrawerLayout mDrawerLayout;

    /**
     * Fragment manager
     */
    FragmentManager mFragmentManager;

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
        setContentView(R.layout.activity_kaho_student_selection_for_evaluation);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is looked up again here; it is the same view already stored in mToolbar.
        super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mIntent = getIntent();

        KaHOSelectStudentEvaluationTabFragment mEvalFragment = new KaHOSelectStudentEvaluationTabFragment();

        mFragmentManager = getSupportFragmentManager();

        Bundle mBundle = new Bundle();
        // Forwarded as a raw string, so a missing extra reaches the fragment as null.
        mBundle.putString("EvalObj", mIntent.getStringExtra("EvalObj"));
        mEvalFragment.setArguments(mBundle);

        android.support.v4.app.FragmentTransaction fr = mFragmentManager.beginTransaction();

        // Skipped on recreation, because the restored "studentListTabTag" fragment is already in
        // frameLayout.
        if (savedInstanceState == null) {
            fr.add(R.id.frameLayout, mEvalFragment, "studentListTabTag");
            fr.commit();
        }
    }

    @Override
    public void OnItemClick(String value) {

        Intent resultIntent = new Intent();

        // Only the exact string "true" gives RESULT_OK.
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
        // Follows finish, so the fade overrides the default close animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
