/*
 * Shows the announcement list inside a navigation drawer and lets the list fragment close the
 * screen with a result code. onCreate inflates the layout and gives the drawer, navigation view,
 * toolbar and the caller's "navigationID" extra to the inherited setNavigationDrawer. It then adds
 * the list fragment under "announcementListTag" on a fresh start. OnItemClick turns "true" into
 * RESULT_OK and anything else into RESULT_CANCELED. The back key is handed to goBack rather than
 * cancelling here.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOAnnouncementListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAnnouncementActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_announcement);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

            // The toolbar is looked up a second time here instead of passing mToolbar; both return
            // the same view. "navigationID" defaults to 0 when it is absent.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            // A new list fragment is built on every create but attached only when
            // savedInstanceState is null. After a rotation the restored instance is kept.
            KaHOAnnouncementListFragment listFragment = new KaHOAnnouncementListFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.announcementListFragment, listFragment, "announcementListTag");
                fragmentTransaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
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
