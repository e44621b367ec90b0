/*
 * Sets up a drawer-navigated screen that hosts the school-doing tabs fragment under the tag
 * "tabsTag". The field mTabsFragment keeps pointing at the live instance in both cases. On a fresh
 * start it holds the newly added fragment, and after recreation it holds the one the fragment
 * manager restored. When the fragment calls OnItemClick, the screen finishes with RESULT_OK for
 * "true" and RESULT_CANCELED otherwise. Back navigation goes to goBack with no result set.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSchoolDoingTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolDoingActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    KaHOSchoolDoingTabsFragment mTabsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_kaho_school_doing);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mFragmentManager = getSupportFragmentManager();

            // A missing "navigationID" extra is read as 0.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
            if (savedInstanceState == null) {
                mTabsFragment = new KaHOSchoolDoingTabsFragment();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.schoolDoing, mTabsFragment, "tabsTag");
                fragmentTransaction.commit();
            } else {
                // This looks up the restored instance by the same tag instead of creating a new,
                // unattached one. It is null if nothing was restored under "tabsTag".
                mTabsFragment = (KaHOSchoolDoingTabsFragment) mFragmentManager.findFragmentByTag("tabsTag");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // data must not be null; only the exact string "true" counts as success.
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike OnItemClick, this path sets no result before leaving.
        goBack();
    }
}
