/*
 * Composes the parent dashboard from three fragments, each placed in its own container. onCreate
 * sets up the drawer through the base class and adds all three in one transaction on first
 * creation. Failures are printed and reported to the user with an internal-error snackbar.
 * Fragment clicks are ignored.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;

import com.pelmevia.dev.fragments.KaHOStudentTimeTableFragment;
import com.pelmevia.dev.fragments.KaHOUpComingEventsFragment;
import com.pelmevia.dev.fragments.KaHOWhatCanIDoFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOParentDashboardActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private DrawerLayout mLayout;
    private Spinner mSpinner;
    /**
     * This field is public, unlike the others, so code outside the class can reach the fragment
     * manager through it.
     */
    public FragmentManager mFragmentManager;
    private KaHOWhatCanIDoFragment mEngagementFragment;
    private KaHOUpComingEventsFragment mUpcomingFragment;
    private KaHOStudentTimeTableFragment mTimetableFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_parent_dashboard);
            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // On recreation these fields hold fresh instances that are never attached. The
            // fragments on screen are then the ones the fragment manager restored under their
            // tags.
            mEngagementFragment = new KaHOWhatCanIDoFragment();
            mUpcomingFragment = new KaHOUpComingEventsFragment();
            mTimetableFragment = new KaHOStudentTimeTableFragment();
            if (savedInstanceState == null) {
                transaction.add(R.id.engFragment, mEngagementFragment, "whatCanIDOTag");
                transaction.add(R.id.eventsFragment, mUpcomingFragment, "upcomingEventsTag");
                transaction.add(R.id.timetableFragment, mTimetableFragment, "timetableTag");

                // A single commit adds all three fragments together, so none of them is attached
                // without the others.
                transaction.commit();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // The snackbar follows the stack trace, so the user sees that setup failed while the
            // screen stays open.
            KaHOUtility.showSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String stringData) {

    }
}
