/*
 * Hosts the learning resource share fragment and returns its outcome as the activity result. The
 * fragment gets no arguments. Success is the exact status "true", which gives RESULT_OK, and any
 * other status gives RESULT_CANCELED. Back and the toolbar's navigation icon both cancel, with a
 * fade exit.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOLearningResourcesShareFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLearningResourcesShareActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the try, so a failure to inflate the layout is not caught below.
        setContentView(R.layout.activity_kaho_learning_resources_share);

        try {

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = this.getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // A new instance is built on every creation but is added only if no fragment with the
            // "shareLRTag" tag is attached yet.
            KaHOLearningResourcesShareFragment kaHOLRShareFragment = new KaHOLearningResourcesShareFragment();

            // Checking by tag means a fragment restored after recreation is kept as the only copy
            // in the container.
            if (mFragmentManager.findFragmentByTag("shareLRTag") == null) {
                fragmentTransaction.add(R.id.learningResource, kaHOLRShareFragment,
                        "shareLRTag").commit();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String message) {

        Intent returnIntent = new Intent();
        // A null message throws here, before any result is set.
        if (message.equals("true")) {

            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
