/*
 * Shows the MCQ list screen inside a drawer layout. onCreate passes the navigation view, drawer
 * layout, toolbar and the "navigationID" extra to the base class, then adds the list fragment. The
 * fragment gets no arguments from this activity, and its item callbacks are ignored here.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOStudentMCQListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Show MCQ list of form selected
 *
 * @see {@link Activity}
 * @see {@link KaHOActivity}
 * @see {@link KaHOIFragmentItemClickListener}
 */


public class KaHOStudentMCQListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    /**
     * Drawer layout
     */
    DrawerLayout mDrawerLayout;

    /**
     * Fragment manager
     */
    FragmentManager mFragmentManager;

    /**
     * Override onCreate
     *
     * @param savedInstanceState bundle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_mcq_list); // Add inflate for drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // getIntExtra falls back to 0 when the caller sent no "navigationID".
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout,
                (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

        KaHOStudentMCQListFragment mListFragment = new KaHOStudentMCQListFragment();

        mFragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fr = mFragmentManager.beginTransaction();

        // Skipped on recreation, because the fragment manager restores the tagged list fragment
        // itself.
        if (savedInstanceState == null) {
            fr.add(R.id.listLayout, mListFragment, "mcqListTag");
            fr.commit();
        }
    }

    /**
     * Empty: fragment callbacks set no result and leave this screen open.
     */
    @Override
    public void OnItemClick(String value) {

    }

    /**
     * Unlike the detail screens, no result or transition is set in this class; back handling is
     * left entirely to goBack.
     */
    @Override
    public void onBackPressed() {

        goBack();
    }
}
