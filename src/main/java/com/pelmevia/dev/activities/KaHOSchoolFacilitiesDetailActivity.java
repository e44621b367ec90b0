/*
 * Sets up a drawer-navigated screen that hosts the school facilities detail fragment in
 * R.id.frame. The navigation drawer is wired from the navigation view, drawer layout, toolbar and
 * the "navigationID" int extra. The fragment gets no arguments. Setup errors are printed and shown
 * to the user as an internal-error snackbar. Fragment callbacks are ignored, and back handling
 * stays with the base activity.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSchoolFacilitiesDetailFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolFacilitiesDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    public         FragmentManager                       mFragmentManager;
    private        DrawerLayout                          mLayout;
    private        KaHOSchoolFacilitiesDetailFragment    mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {setContentView(R.layout.activity_school_facilities_detail);

        mLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

        // A missing "navigationID" extra is read as 0.
        super.setNavigationDrawer((NavigationView)findViewById(R.id.navigation_view), mLayout, (Toolbar)findViewById(R.id.toolbar),getIntent().getIntExtra("navigationID", 0),this);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // A new instance is created even after recreation. In that case mFragment refers to this
        // unattached object, not to the fragment the manager restored.
        mFragment = new KaHOSchoolFacilitiesDetailFragment();
        // Adds only on a fresh start so the restored fragment is not duplicated.
        if (savedInstanceState == null) {
            transaction.add(R.id.frame, mFragment, "schoolFacilitiesDetailTag");
            transaction.commit();
        }

    }
    catch (Exception e){
        e.printStackTrace();
            // The snackbar lets the user know setup failed, beyond the printed stack trace.
            KaHOUtility.showSnackBar(this, R.string.internal_error);
    }
    }

    /**
     * Fragment clicks trigger nothing at activity level.
     */
    @Override
    public void OnItemClick(String data) {

    }
}
