/*
 * Opens the quiz detail screen as a tabbed fragment fed with the caller's "mcqObject" JSON string,
 * and turns the fragment's callback into the activity result. OnItemClick finishes with RESULT_OK
 * for "true" and RESULT_CANCELED otherwise. The back press and the toolbar navigation icon finish
 * cancelled with a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOStudentMCQDetailTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

/**
 * Detail Quiz tabs
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */
public class KaHOStudentMCQDetailTabsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * The selected MCQ object
     */
    private JSONObject mSelObject;

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

    /**
     * Override onCreate
     *
     * @param savedInstanceState bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_student_mcq_detail_tab);

        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // Parsing first means a malformed "mcqObject" string throws here and reaches the catch
            // before any fragment is added. The fragment receives the raw string, not this parsed
            // object.
            mSelObject = new JSONObject(getIntent().getStringExtra("mcqObject"));

            Bundle mBundle = new Bundle();
            mBundle.putString("mcqObject", getIntent().getStringExtra("mcqObject"));
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fr = mFragmentManager.beginTransaction();
            KaHOStudentMCQDetailTabsFragment studentMCQDetailTabsFragment = new KaHOStudentMCQDetailTabsFragment();
            studentMCQDetailTabsFragment.setArguments(mBundle);
            // Checks the container instead of savedInstanceState. After recreation the restored
            // fragment already sits in tabsFragment, so nothing is added twice.
            if (mFragmentManager.findFragmentById(R.id.tabsFragment) == null) {
                fr.add(R.id.tabsFragment, studentMCQDetailTabsFragment).commit();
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

        // Only "true" yields RESULT_OK; any other text, for example "false", cancels.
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
        // Must follow finish to replace the default close animation with the fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
