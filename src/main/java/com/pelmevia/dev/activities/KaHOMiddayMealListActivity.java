/*
 * Midday meal list screen that inflates its layout and attaches the shared navigation drawer using
 * the navigationID extra (0 when absent). On a first start it adds a KaHOMiddayMealListFragment to
 * the frame container under the schoolMenuDashboardTag tag. After recreation, mFragment points to
 * a new unused instance, not to the fragment the manager restored.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.pelmevia.dev.fragments.KaHOMiddayMealListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMiddayMealListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{
    public FragmentManager mFragmentManager;
    /**
     * Holds only the instance created in the latest onCreate.
     */
    private KaHOMiddayMealListFragment mFragment;

    private DrawerLayout mLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_midday_meal_list);
            mLayout = findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            this.mFragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            mFragment = new KaHOMiddayMealListFragment();
            // Adding only without saved state keeps the restored fragment from being doubled after
            // a configuration change.
            if (savedInstanceState == null) {
                transaction.add(R.id.frame, mFragment, "schoolMenuDashboardTag");
                transaction.commit();
            }
        } catch (Exception ex) {
            // Setup errors are only logged, so the activity stays open with whatever was built
            // before the failure.
            Log.e("KaHOMiddayMealListActivity", "Failed to set up midday meal list screen", ex);
        }
    }

    @Override
    public void OnItemClick(String data) {

    }
}
