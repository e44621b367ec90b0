/*
 * Builds the dashboard screen around a single slider fragment. onCreate sets up the drawer,
 * navigation view and toolbar through the base class. It retitles the toolbar with the selected
 * school's name when that is available, then attaches the fragment on first creation. Fragment
 * clicks are ignored.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHODashboardMyClassAndPerformanceFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHONewDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private FragmentManager mFragmentManager;
    private KaHODashboardMyClassAndPerformanceFragment mSliderFragment;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolBar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard_slider);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            mToolBar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, mToolBar, getIntent().getIntExtra("navigationID", 0), this);
            mIntent = getIntent();
            // Retitling needs both the "SelObj" extra and the app-wide mIsSchoolSessionSet flag.
            // Otherwise the toolbar title is left as it was.
            if(mIntent.hasExtra("SelObj") && KaHOAppController.mIsSchoolSessionSet){

                // Invalid JSON in "SelObj" throws JSONException. That skips the fragment setup
                // below and lands in the catch, so the dashboard opens without its slider.
                JSONObject jsonObj = new JSONObject(mIntent.getStringExtra("SelObj"));
                // optString yields an empty string for a missing "School_Name", which gives the
                // title " - Dashboard". With "Green Hill" the title reads "Green Hill -
                // Dashboard".
                String scName = jsonObj.optString("School_Name");
                setToolbarTitle(mToolBar, this, scName + " - Dashboard");
            }

            mFragmentManager = getSupportFragmentManager();
            mSliderFragment = new KaHODashboardMyClassAndPerformanceFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // On recreation the fragment manager restores "sliderTag" itself, so the fragment is
            // only added on a fresh start.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.slider, mSliderFragment, "sliderTag");
                fragmentTransaction.commit();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String stringData) {

    }
}
