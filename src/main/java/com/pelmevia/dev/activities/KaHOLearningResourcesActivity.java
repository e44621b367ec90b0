/*
 * Top-level learning resources screen with a side navigation drawer that hosts the resource list
 * fragment. Unlike the detail screens, it sets no activity result. Back is delegated to the base
 * class's goBack, and completion signals from the fragment are ignored. A setup failure is printed
 * and shown to the user as an internal-error snackbar.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOLearningResourcesListFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLearningResourcesActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private DrawerLayout mLayout;
    private NavigationView mNavigationView;
    private KaHOLearningResourcesListFragment mLRFragment;
    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_kaho_learning_resources);
            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

            // The "navigationID" extra is passed to the drawer setup and defaults to 0 when
            // absent.
            super.setNavigationDrawer(mNavigationView, mLayout, (Toolbar)
                            findViewById(R.id.toolbar),
                    this.getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            // An existing fragment found by tag is reused after recreation. A new list fragment is
            // added only when none is attached.
            mLRFragment = (KaHOLearningResourcesListFragment) mFragmentManager.findFragmentByTag("LRListTag");
            if (mLRFragment == null) {
                mLRFragment = new KaHOLearningResourcesListFragment();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.learningResource, mLRFragment,"LRListTag");
                fragmentTransaction.commit();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // The activity stays open after a setup failure and shows the internal_error message.
            KaHOUtility.showSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String message) {
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
