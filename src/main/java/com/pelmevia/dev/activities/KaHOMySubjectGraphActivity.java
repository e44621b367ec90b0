/*
 * Hosts the subject graph screen. onCreate inflates the layout, sets up the toolbar through the
 * base class, routes the toolbar navigation icon to onBackPressed, and attaches the graph fragment
 * on first creation. Fragment clicks have no effect. onBackPressed reports RESULT_CANCELED and
 * closes the screen with a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMySubjectGraphFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMySubjectGraphActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView runs before the try, so a layout inflation failure propagates out of
        // onCreate instead of being logged.
        setContentView(R.layout.activity_kaho_my_subject_graph);
        try{

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOMySubjectGraphFragment graphFragment = new KaHOMySubjectGraphFragment();
            // When state is restored, the graph fragment comes back from the fragment manager
            // under "mySubjectGraphTag", so it is not added again.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.graphFragment, graphFragment, "mySubjectGraphTag").commit();
            }
        }catch (Exception ex){
            // After a logged failure the screen stays open, possibly without its fragment or its
            // toolbar back handling.
            Log.e("KaHOMySubjectGraphActivity", "Failed to set up subject graph screen", ex);
        }
    }

    @Override
    public void OnItemClick(String stringData) {

    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
