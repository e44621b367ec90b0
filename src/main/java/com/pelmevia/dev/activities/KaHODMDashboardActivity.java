/*
 * Hosts the dashboard fragment tagged "dmDashboardTag" in R.id.frame, under a navigation drawer
 * built from the layout's drawer, navigation view and toolbar. The fragment is created only when
 * the fragment manager holds none under that tag.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHODMDashboardFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHODMDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    public FragmentManager mFragmentManager;
    private DrawerLayout mLayout;
    private KaHODMDashboardFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_dm_dashboard);
            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // The "navigationID" extra, 0 when absent, goes to the drawer setup together with the
            // three views.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), KaHODMDashboardActivity.this);

            mFragmentManager = getSupportFragmentManager();
            // Looking up by tag keeps the instance restored after recreation, so mFragment refers
            // to the shown fragment in both cases.
            mFragment = (KaHODMDashboardFragment) mFragmentManager.findFragmentByTag("dmDashboardTag");
            if (mFragment == null) {
                FragmentTransaction tx = mFragmentManager.beginTransaction();
                mFragment = new KaHODMDashboardFragment();
                tx.add(R.id.frame, mFragment, "dmDashboardTag");
                tx.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the user sees the generic internal_error snackbar instead of a
            // crash.
            KaHOUtility.showSnackBar(KaHODMDashboardActivity.this, R.string.internal_error);
        }
    }

    /**
     * Clicks from the fragment are accepted but ignored, and this screen sets no result.
     */
    @Override
    public void OnItemClick(String data) {
    }
}
