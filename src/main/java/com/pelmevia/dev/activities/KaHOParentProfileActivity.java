/*
 * Hosts the parent profile screen. onCreate inflates the layout, sets up the drawer and toolbar
 * through the base class, and attaches the profile fragment on first creation. The fragment's
 * OnItemClick string sets RESULT_OK for "true" and RESULT_CANCELED otherwise, then the activity
 * finishes. Back presses go to goBack.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOParentProfileFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOParentProfileActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no try block here, so any failure in layout, drawer or fragment setup
        // propagates out of onCreate.
        setContentView(R.layout.activity_kaho_parent_profile);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The "navigationID" extra defaults to 7 here, where the other drawer screens default to
        // 0.
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 7), this);


        KaHOParentProfileFragment profileFragment = new KaHOParentProfileFragment();
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Only a fresh start adds the fragment; after recreation the fragment manager has already
        // restored "parentProfileTag".
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.parentProfile, profileFragment, "parentProfileTag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void OnItemClick(String stringData) {
        Intent returnIntent = new Intent();
        // Any value other than the exact string "true" cancels, and a null stringData would throw
        // NullPointerException.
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
