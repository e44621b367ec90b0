/*
 * Attendance calendar screen that inflates its layout and connects the navigation drawer using the
 * navigationID extra. When there is no saved state, it adds a KaHOMyAttendanceCalendarFragment to
 * the frame container under myAttendanceTag. A failure during setup is printed and shown with the
 * internal_error message, but the screen is not closed. Item clicks from the fragment are ignored.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOMyAttendanceCalendarFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMyAttendanceCalendarActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{
    public FragmentManager mFragmentManager;
    /**
     * After recreation this is a fresh instance that was never added; the fragment on screen is
     * the one the manager restored.
     */
    private KaHOMyAttendanceCalendarFragment mFragment;

    private DrawerLayout mLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_my_attendance_calendar);
            mLayout = findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            this.mFragmentManager = getSupportFragmentManager();

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            mFragment = new KaHOMyAttendanceCalendarFragment();
            // A first start adds the fragment. With saved state, the transaction is left
            // uncommitted so the restored calendar is not duplicated.
            if (savedInstanceState == null) {
                transaction.add(R.id.frame, mFragment, "myAttendanceTag");
                transaction.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
            KaHOUtility.showSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String data) {

    }
}
