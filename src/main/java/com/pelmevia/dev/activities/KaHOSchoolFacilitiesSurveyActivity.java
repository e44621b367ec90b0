/*
 * Sets up a drawer-navigated screen that hosts the school facilities survey fragment in
 * R.id.frame. The navigation drawer is wired from the navigation view, drawer layout, toolbar and
 * the "navigationID" int extra. No arguments are passed to the fragment. A failure during setup is
 * printed and reported through an internal-error snackbar. Fragment callbacks are ignored, and
 * back handling stays with the base activity.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOSchoolFacilitiesSurveyFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSchoolFacilitiesSurveyActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    public         FragmentManager                             mFragmentManager;
    private        DrawerLayout                                mLayout;
    private        KaHOSchoolFacilitiesSurveyFragment          mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_school_facilities_survey);
            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // getIntExtra returns 0 when "navigationID" was not sent.
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // Created even after recreation. mFragment then holds this unattached instance rather than
        // the restored one, so it should not be used to reach the visible fragment.
        mFragment = new KaHOSchoolFacilitiesSurveyFragment();
        // Without this guard a recreated activity would stack a second survey fragment in
        // R.id.frame.
        if (savedInstanceState == null) {
            transaction.add(R.id.frame, mFragment, "schoolFacilitiesSurveyTag");
            transaction.commit();
        }

    }
    catch (Exception e){
        e.printStackTrace();
            // Tells the user setup failed, in addition to the printed stack trace.
            KaHOUtility.showSnackBar(this, R.string.internal_error);
    }
}

    /**
     * Fragment clicks cause no activity-level action.
     */
    @Override
    public void OnItemClick(String data) {

    }
}
