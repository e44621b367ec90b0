/*
 * Shows the student list fragment for one quality aspect and hands it the caller's "QualityObj"
 * string extra. The fragment reports its outcome back through OnItemClick, which becomes this
 * activity's result. Both the toolbar navigation button and the system back button go through
 * onBackPressed, so every exit that is not a fragment report reads as cancelled.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOQualityAspectStudentListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOQualityCheckStudentListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager       mFragmentManager;
    DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quality_check_student_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this);

        // Set after setNavigationDrawer, so this is the listener left on the navigation button.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mIntent = getIntent();
        KaHOQualityAspectStudentListFragment listFragment = new KaHOQualityAspectStudentListFragment();
        mFragmentManager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // A missing extra reaches the fragment as a null argument.
        bundle.putString("QualityObj", mIntent.getStringExtra("QualityObj"));
        listFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Adds only on a fresh start, because after recreation the restored fragment is already in
        // R.id.studentList.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.studentList, listFragment, "studentListTag");
            fragmentTransaction.commit();
        }
    }

    /**
     * "true" (the checklist was submitted) finishes with RESULT_OK, anything else with
     * RESULT_CANCELED.
     */
    @Override
    public void OnItemClick(String data) {
        // data must not be null, or equals throws before any result is set.
        setResult(data.equals("true") ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Every back exit returns RESULT_CANCELED; success comes through OnItemClick.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        // Must follow finish to apply the fade to this screen closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
