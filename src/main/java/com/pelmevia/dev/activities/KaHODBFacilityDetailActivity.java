/*
 * Shows the facility tabs fragment for one selection, passed in as the "SelObj" extra and
 * forwarded as a fragment argument. onCreate sets up the toolbar with the facility menu title,
 * maps its navigation icon to onBackPressed, and adds the fragment to screenFrame once.
 * OnItemClick converts the fragment's callback string into a result and finishes; back always
 * returns RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHODBFacilityTabFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * DM facility tabs (available / not available schools) for the "SelObj" extra.
 */
public class KaHODBFacilityDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.menu_facility));
            // Using onBackPressed for the icon keeps one exit path, so the result and the fade are
            // the same either way.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Bundle bundle = new Bundle();
            // The selection stays a string from intent to fragment; a missing "SelObj" becomes a
            // null argument.
            bundle.putString("SelObj", getIntent().getStringExtra("SelObj"));

            KaHODBFacilityTabFragment fragment = new KaHODBFacilityTabFragment();
            fragment.setArguments(bundle);
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Restored state already contains the fragment tagged "facilityTabsTag", so adding
            // again would put a second copy in the frame.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.screenFrame, fragment, "facilityTabsTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Exact "true" returns RESULT_OK; any other string returns RESULT_CANCELED, set before
        // finish so it reaches the caller.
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
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
