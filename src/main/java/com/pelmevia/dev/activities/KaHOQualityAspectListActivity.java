/*
 * Sets up a drawer-navigated screen that hosts the quality-aspect list fragment. The full
 * navigation drawer is wired from the navigation view, drawer layout and toolbar, plus the
 * "navigationID" int extra. The list fragment is added once, on a fresh start. Callbacks from the
 * fragment are ignored, and back navigation is left to the base activity's goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOQualityAspectListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOQualityAspectListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager      mFragmentManager;
    DrawerLayout         mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quality_aspect_list);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        // getIntExtra falls back to 0 when the caller sent no "navigationID".
        super.setNavigationDrawer((NavigationView)findViewById(R.id.navigation_view),mDrawerLayout, (Toolbar)findViewById(R.id.toolbar),getIntent().getIntExtra("navigationID", 0),this);

        KaHOQualityAspectListFragment listFragment = new KaHOQualityAspectListFragment();
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Without this guard a recreated activity would add a second list fragment on top of the
        // restored one.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.qualityListFragment, listFragment, "qualityListTag");
            fragmentTransaction.commit();
        }

    }

    /**
     * Fragment clicks lead to no activity-level action here.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
