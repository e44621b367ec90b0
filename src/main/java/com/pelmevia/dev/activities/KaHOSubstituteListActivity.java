/*
 * Shows the substitute list inside a drawer layout. The navigation view, drawer, toolbar and
 * "navigationID" extra go to the base class, then a list fragment is added without arguments. The
 * fragment's callback finishes the screen with RESULT_OK for "true" and RESULT_CANCELED for
 * anything else. A back press goes to the base class's goBack.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSubstituteListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Substitute List
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */

public class KaHOSubstituteListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Drawer layout
     */
    DrawerLayout mDrawerLayout;

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_substitute_list);

        try {

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // getIntExtra returns 0 when the caller sent no "navigationID".
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout,
                    (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fr = mFragmentManager.beginTransaction();

            KaHOSubstituteListFragment substituteListFragment = new KaHOSubstituteListFragment();
            // Skipped on recreation, because the fragment manager restores the tagged list
            // fragment into substituteList itself.
            if (savedInstanceState == null) {
                fr.add(R.id.substituteList, substituteListFragment, "substituteListTag").commit();
            }

        } catch (Exception ex) {
            // Failures are only printed; the activity stays open with whatever was set up before
            // the exception.
            ex.printStackTrace();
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

        // Only the exact string "true" counts as success.
        if (value.equals("true")) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // No result or fade is set here, unlike the cancel path of the detail screens; back
        // handling is left to goBack.
        goBack();
    }
}
