/*
 * Shows the list of timetables that can be edited, inside the shared navigation drawer screen. The
 * drawer gets the "navigationID" extra or 0. The list fragment is added under
 * "editTimetableListTag" only when there is no saved state. OnItemClick maps "true" to RESULT_OK
 * and anything else to RESULT_CANCELED, then finishes. Back presses go to goBack.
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

import com.pelmevia.dev.fragments.KaHOUpdateTimeTableListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOUpdateTimeTableListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    FragmentManager mFragmentManager;
    private Toolbar mToolbar;

    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failures in inflating the layout, setting up the drawer or running the transaction are
        // printed and otherwise ignored.
        try {
            setContentView(R.layout.activity_update_time_table_list);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

            mFragmentManager = getSupportFragmentManager();

            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            KaHOUpdateTimeTableListFragment listFragment = new KaHOUpdateTimeTableListFragment();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            // The restored fragment already exists after recreation, so adding the new one would
            // stack a duplicate.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.listLayout, listFragment, "editTimetableListTag");

                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
