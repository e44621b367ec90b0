/*
 * Hosts the calendar fragment on a navigation drawer screen and forwards every touch event the
 * activity itself receives to that fragment. The fragment is looked up by "calendarTag" and added
 * only when absent, so after recreation the restored instance is reused and kept in
 * mCalendarFragment. OnItemClick finishes with RESULT_OK for "true" and RESULT_CANCELED otherwise,
 * and back goes to the base class's goBack.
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
import android.view.MotionEvent;

import com.pelmevia.dev.fragments.KaHOCalendarFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOCalendarActivity extends KaHOActivity implements KaHOIFragmentItemClickListener
{
    FragmentManager mFragmentManager;

    KaHOCalendarFragment mCalendarFragment;
    private Toolbar mToolbar;
    private NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_calendar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

            String type = KaHOAppController.getLoggedInUserType();
            // The "navigationID" extra defaults to 0 when the launching intent lacks it.
            super.setNavigationDrawer(mNavigationView, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), KaHOCalendarActivity.this);

            mFragmentManager =  getSupportFragmentManager();
            // Storing the found or new instance in the field is what lets onTouchEvent reach the
            // fragment on screen.
            mCalendarFragment = (KaHOCalendarFragment) mFragmentManager.findFragmentByTag("calendarTag");
            if (mCalendarFragment == null) {
                mCalendarFragment = new KaHOCalendarFragment();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.calendarFrame, mCalendarFragment, "calendarTag");
                transaction.commit();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent returnIntent = new Intent();
        // Any value other than exactly "true" gives a cancelled result; a null value throws before
        // finish.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        // Relies on onCreate having set mCalendarFragment. The fragment's return value decides
        // whether the event counts as consumed. Activity.onTouchEvent only sees touches that no
        // child view consumed.
        return mCalendarFragment.onTouchEvent(event);
    }

}
