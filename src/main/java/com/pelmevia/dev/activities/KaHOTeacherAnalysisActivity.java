/*
 * Shows the teacher analysis fragment inside the shared navigation drawer screen. onCreate wires
 * the drawer through the inherited setNavigationDrawer, using the "navigationID" extra or 0. It
 * adds the fragment under the tag "performance" only on a fresh start. OnItemClick maps "true" to
 * RESULT_OK and any other value to RESULT_CANCELED, then finishes. Back presses go to goBack.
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

import com.pelmevia.dev.fragments.KaHOTeacherAnalysisFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherAnalysisActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_performance);

        // An exception from a view lookup, the drawer setup or the transaction is only printed, so
        // the screen stays in whatever state it reached before the failure.
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mNavigationView = (NavigationView) findViewById(R.id.navigation_view);

            super.setNavigationDrawer(mNavigationView, mDrawerLayout,
                    (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            KaHOTeacherAnalysisFragment perfFragment = new KaHOTeacherAnalysisFragment();

            mFragmentManager = getSupportFragmentManager();
            // The transaction is begun every time but committed only on a fresh start. When it is
            // not committed, it is simply dropped.
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // On recreation the restored fragment already exists under its tag, so adding it again
            // would stack a duplicate.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.perf, perfFragment, "performance");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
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
