/*
 * Hosts the about-kid tab screen inside a navigation drawer and returns a yes/no outcome to the
 * activity that started it. onCreate inflates the layout and passes the drawer, navigation view,
 * toolbar and the caller's "navigationID" extra to the inherited setNavigationDrawer. It then
 * attaches the tabs fragment on a fresh start. The fragment reports back through OnItemClick, and
 * its string decides the result code before the activity finishes. The back key is handed to the
 * inherited goBack.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOAboutKidTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAboutKidActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    DrawerLayout mDrawerLayout;
    FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_about_kid);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            // The navigation id falls back to 0 when the starting Intent carries no "navigationID"
            // extra.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            KaHOAboutKidTabsFragment kidFragment = new KaHOAboutKidTabsFragment();
            // After recreation the fragment manager restores the earlier fragment itself, so
            // adding again would stack a second copy under "aboutKidTag".
            if (savedInstanceState == null) {
                mFragmentManager.beginTransaction().add(R.id.kidTabsLayout, kidFragment, "aboutKidTag").commit();
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent mIntent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, mIntent);
        } else {
            setResult(RESULT_CANCELED, mIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
