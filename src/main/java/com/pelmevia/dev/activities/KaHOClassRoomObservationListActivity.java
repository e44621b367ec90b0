/*
 * A top-level screen listing classroom observations, with a full navigation drawer in place of a
 * back arrow. onCreate sets up the drawer with the menu item ID passed as "navigationID" and adds
 * the list fragment only on first creation. Back navigation goes to the inherited goBack. A
 * fragment callback sets an OK or cancelled result and finishes.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOClassRoomObservationFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOClassRoomObservationListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_kaho_class_room_observation_list);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

            // The drawer gets 0 as the selected item when the launching intent has no
            // "navigationID" extra.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID",
                    0), this);
            // The fragment is built on every call but committed only without saved state; after
            // recreation the restored fragment stays and this instance goes unused.
            KaHOClassRoomObservationFragment listFragment = new KaHOClassRoomObservationFragment();
            mFragmentManager = getSupportFragmentManager();
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.observation, listFragment, "classroomObstListTag");
                fragmentTransaction.commit();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the detail screens, back sets no result here and leaves the handling to goBack.
        goBack();
    }
}
