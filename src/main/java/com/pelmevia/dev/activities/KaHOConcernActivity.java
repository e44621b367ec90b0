/*
 * Shows the concern tabs fragment inside the drawer layout, where the base class wires the
 * navigation view, drawer and toolbar together. The menu entry to mark comes from the
 * "navigationID" extra and the title is set separately through setToolbarTitle. Unlike the
 * single-frame screens, it returns no result: fragment callbacks are ignored and back is handed to
 * the base class's goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOConcernTabsFragmet;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Concern tabs (pending / resolved / shared with me) inside the navigation drawer.
 */
public class KaHOConcernActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_drawer_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // A missing "navigationID" extra falls back to 0.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 0), this);
            setToolbarTitle(mToolbar, this, getString(R.string.menu_concern));

            KaHOConcernTabsFragmet fragment = new KaHOConcernTabsFragmet();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Only a fresh start adds the fragment; after recreation the fragment manager has
            // already restored the one tagged "concernTabsTag".
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.screenFrame, fragment, "concernTabsTag");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so any callback from the hosted fragment is dropped and this screen never calls
     * setResult.
     */
    @Override
    public void OnItemClick(String data) {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
