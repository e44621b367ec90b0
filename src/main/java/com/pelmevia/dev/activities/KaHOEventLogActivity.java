/*
 * Hosts the event log fragment in R.id.frameLay below a navigation drawer built from the layout's
 * views and the "navigationID" extra. The fragment is looked up by "logTag" and created only when
 * absent, so a copy restored after recreation is reused. When the fragment calls OnItemClick, the
 * activity finishes with RESULT_OK for "true" and RESULT_CANCELED for anything else.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOEventLogFrament;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOEventLogActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    DrawerLayout mDrawerLayout;
    FragmentManager mFragmentManager;
    KaHOEventLogFrament mEventLogFragment;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_kaho_event_log);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The "navigationID" extra defaults to 0 when the launching intent lacks it.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, toolbar, getIntent().getIntExtra("navigationID", 0), KaHOEventLogActivity.this);

            mFragmentManager = getSupportFragmentManager();
            // After recreation this finds the restored fragment, and the add below is skipped.
            mEventLogFragment = (KaHOEventLogFrament) mFragmentManager.findFragmentByTag("logTag");
            if (mEventLogFragment == null) {
                mEventLogFragment = new KaHOEventLogFrament();

                FragmentTransaction tx = mFragmentManager.beginTransaction();
                tx.add(R.id.frameLay, mEventLogFragment, "logTag");
                tx.commit();
            }

        } catch (Exception e) {
            // Setup failures are only printed, and the activity stays open.
            e.printStackTrace();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // For example, "true" yields RESULT_OK, while "false" or "" yield RESULT_CANCELED. A null
        // argument throws, because equals is called on it.
        if (data.equals("true"))
            setResult(Activity.RESULT_OK, intent);

        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


}
