/*
 * Shows KaHOStudentAnalysisTabsFragment in the fragmentTabs container, passing on the caller's
 * "Type" extra and a fixed "From" value of "Student". Back and toolbar navigation finish with
 * RESULT_CANCELED and a fade, and OnItemClick finishes with RESULT_OK only for "true".
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOStudentAnalysisTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOStudentAnalysisTabsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * <p>Instances used in this class </p>
     */
    private KaHOStudentAnalysisTabsFragment mAnalysisTabFragment;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside the try, so a layout inflation failure propagates instead of being swallowed
        // below.
        setContentView(R.layout.activity_student_analysis_tabs);

        try {

            /**
             *  Used to initiate the contents.
             */
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super .setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            // No switch reads this value here, so a missing "Type" extra is simply stored as null
            // for the fragment.
            bundle.putString("Type", intent.getStringExtra("Type"));
            bundle.putString("From", "Student");

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            // A new fragment is built on every onCreate but added only on a first creation; after
            // recreation the restored one stays in place.
            mAnalysisTabFragment = new KaHOStudentAnalysisTabsFragment();
            mAnalysisTabFragment.setArguments(bundle);
            if (savedInstanceState == null) {
                // Added without a tag, so it can be found only through its container id.
                fragmentTransaction.add(R.id.fragmentTabs, mAnalysisTabFragment).commit();
            }

        } catch (Exception e) {

        }
    }



    /**
     * Only the exact string "true" gives RESULT_OK; any other value cancels, and null throws
     * before finish.
     */
    @Override
    public void OnItemClick(String data) {

        Intent intent = new Intent();

        if (data.equals("true")) {

            setResult(RESULT_OK, intent);
        } else {

            setResult(RESULT_CANCELED, intent);
        }

        finish();

    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        // The result is set before finish so it reaches the caller, and the fade then replaces the
        // default closing animation.
        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOStudentAnalysisTabsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
