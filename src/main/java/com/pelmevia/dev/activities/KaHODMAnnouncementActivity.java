/*
 * Shows the notice-board list inside the drawer layout, where the base class connects the
 * navigation view, drawer and toolbar. The highlighted menu entry comes from the "navigationID"
 * extra, and the title is set afterwards with setToolbarTitle. The screen returns no result:
 * callbacks from the list fragment are ignored and back is delegated to goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHODMAnnouncementListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * The DM notice board inside the navigation drawer.
 */
public class KaHODMAnnouncementActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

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
            // An absent "navigationID" extra is read as 0.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 0), this);
            setToolbarTitle(mToolbar, this, getString(R.string.menu_noticeboard));

            mFragmentManager = getSupportFragmentManager();
            // The list fragment is only constructed when it will be added; on recreation the one
            // tagged "dmAnnouncementListTag" is restored instead.
            if (savedInstanceState == null) {
                KaHODMAnnouncementListFragment fragment = new KaHODMAnnouncementListFragment();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.screenFrame, fragment, "dmAnnouncementListTag");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Intentionally empty handler, so a fragment calling back here changes nothing and sets no
     * result.
     */
    @Override
    public void OnItemClick(String data) {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
