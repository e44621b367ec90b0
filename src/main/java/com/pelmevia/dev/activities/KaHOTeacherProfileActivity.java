/*
 * Shows the teacher profile fragment inside the shared navigation drawer screen. The drawer gets
 * the "navigationID" extra, which defaults to 7. The fragment is added under "teacherProfileTag"
 * only on a fresh start. OnItemClick maps "true" to RESULT_OK and anything else to
 * RESULT_CANCELED, then finishes. Back presses go to goBack.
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

import com.pelmevia.dev.fragments.KaHOTeacherProfileFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherProfileActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup here has no catch, so a failure from a view lookup or the drawer setup propagates
        // out of onCreate.
        setContentView(R.layout.activity_kaho_teacher_profile);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 7), this);

        KaHOTeacherProfileFragment profileFragment = new KaHOTeacherProfileFragment();

        mFragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // When the activity is recreated, the manager restores the earlier profile fragment, so
        // the new one is not added.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.teacherProfile, profileFragment, "teacherProfileTag");
            fragmentTransaction.commit();
        }
    }


    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
