/*
 * Shows the dashboard slider fragment in R.id.slider beneath a navigation drawer set up from the
 * layout's drawer, navigation view and toolbar. The fragment is looked up by "sliderTag" and
 * created only when absent, so a copy restored after recreation is reused.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHODashboardSliderFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHODashboardSliderActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private KaHODashboardSliderFragment mSliderFragment;
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolBar;
    private NavigationView mNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try, so an exception from the base setup is printed
            // and the rest of onCreate is skipped.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dashboard_slider);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            mToolBar = (Toolbar) findViewById(R.id.toolbar);
            // The "navigationID" extra defaults to 0 when the launching intent lacks it.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, mToolBar, getIntent()
                    .getIntExtra("navigationID", 0), KaHODashboardSliderActivity.this);

            mFragmentManager = getSupportFragmentManager();
            // Either the restored fragment or the new one ends up in mSliderFragment.
            mSliderFragment = (KaHODashboardSliderFragment) mFragmentManager.findFragmentByTag("sliderTag");
            if (mSliderFragment == null) {
                mSliderFragment = new KaHODashboardSliderFragment();
                FragmentTransaction fragmentTransaction1 = mFragmentManager.beginTransaction();
                fragmentTransaction1.add(R.id.slider, mSliderFragment, "sliderTag");
                fragmentTransaction1.commit();
            }

        } catch (Exception e) {
            // Failures are only printed, and the screen stays open with whatever was set up before
            // the exception.
            e.printStackTrace();
        }
    }

    /**
     * The fragment's clicks need no handling here, and no result is returned.
     */
    @Override
    public void OnItemClick(String data) {
    }
}
