/*
 * Shows the parent engagement list as a tabbed fragment under the base-class drawer. The tabs
 * fragment is attached on first creation and reports through OnItemClick. There "true" becomes
 * RESULT_OK and any other value RESULT_CANCELED, and then the activity finishes. The back key is
 * handed to the base class's goBack.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOParentEngagementTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOParentEngagementListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is outside the try, so a layout failure propagates instead of being
        // printed.
        setContentView(R.layout.activity_parent_engagement_list);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            // The toolbar is looked up again here instead of passing mToolbar; both come from the
            // same view id.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
            KaHOParentEngagementTabsFragment listFragment = new KaHOParentEngagementTabsFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // This is skipped on recreation because the fragment manager restores
            // "engagementListTabsTag" itself.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.engagementTabsLayout, listFragment, "engagementListTabsTag");
                fragmentTransaction.commit();
            }
        } catch (Exception ex) {
            // A caught failure is only printed, and the screen stays open without whatever came
            // after the failing step.
            ex.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String stringData) {
        // A null stringData would throw NullPointerException here before any result is set.
        Intent returnIntent = new Intent();
        if (stringData.equals("true"))
            setResult(RESULT_OK, returnIntent);
        else
            setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }


}
