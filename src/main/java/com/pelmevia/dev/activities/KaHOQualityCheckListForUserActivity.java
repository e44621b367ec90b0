/*
 * Sets up a drawer-navigated screen that hosts the user's quality checklist fragment. The
 * navigation drawer is wired from the navigation view, drawer layout, toolbar and the
 * "navigationID" int extra. The fragment is added on a fresh start only. Fragment callbacks are
 * ignored, and back navigation goes to the base activity's goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOQualityCheckListForUserFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOQualityCheckListForUserActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager      mFragmentManager;
    DrawerLayout         mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // All of setup, including super.onCreate, runs inside the try, so an exception at any
            // step is printed and later steps are skipped.
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_quality_check_list_for_user);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // A missing "navigationID" extra is read as 0.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            KaHOQualityCheckListForUserFragment listFragment = new KaHOQualityCheckListForUserFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // The guard stops a second fragment being stacked over the restored one after
            // recreation.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.qualityListFragment, listFragment, "qualityTag");
                fragmentTransaction.commit();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clicks from the fragment have no effect at activity level.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        // No result is set on this path; goBack alone decides where the user goes.
        goBack();

    }
}
