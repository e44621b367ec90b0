/*
 * Hosts a tab container fragment inside a screen with a navigation drawer. onCreate inflates the
 * layout and passes the drawer, navigation view and toolbar to the inherited setNavigationDrawer,
 * along with the "navigationID" extra (0 when absent). It then adds the tabs fragment once, under
 * a tag. Clicks reported by fragments are ignored, and back presses go to the inherited goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOTaskTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTaskActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_task);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toolbar is looked up inline rather than kept in a field, because nothing else in
        // this class uses it.
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
        KaHOTaskTabsFragment taskTabsFragment = new KaHOTaskTabsFragment();
        mFragmentManager = getSupportFragmentManager();
        // When the activity is recreated, for example after rotation, the fragment manager has
        // already restored the tabs fragment under this tag. Checking the tag stops a second copy
        // from being stacked on top, and the instance built above is then simply discarded.
        if (mFragmentManager.findFragmentByTag("taskTabsTag") == null) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.taskTabsLayout, taskTabsFragment, "taskTabsTag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {

        goBack();
    }


}
