/*
 * Hosts the midday-meal entry fragment in the single-frame screen and reports whether a record was
 * added. onCreate prepares the toolbar through the base class, sends the navigation icon to
 * onBackPressed, and adds the fragment on a fresh start. OnItemClick turns the fragment's string
 * into RESULT_OK or RESULT_CANCELED and finishes; onBackPressed always finishes canceled with a
 * fade.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOCreateMiddayMealFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Adds a midday meal record; the fragment's "true" returns RESULT_OK.
 */
public class KaHOCreateMiddayMealActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.screen_add_mdm));
            // Same handler as the back key, so the toolbar icon also returns RESULT_CANCELED.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            KaHOCreateMiddayMealFragment fragment = new KaHOCreateMiddayMealFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The fragment manager restores the fragment tagged "createMdmTag" after recreation,
            // so it is added only when starting fresh.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.screenFrame, fragment, "createMdmTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Only the literal "true" means the record was saved; every other value, such as "false",
        // cancels.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        // Back skips super and ends here with a canceled result; the transition call follows
        // finish so the fade applies.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
