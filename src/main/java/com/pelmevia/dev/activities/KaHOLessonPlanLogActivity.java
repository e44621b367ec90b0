/*
 * Top-level lesson plan log screen with a side navigation drawer that hosts the lesson plan list
 * fragment. It sets no activity result. Back goes to the base class's goBack, and OnItemClick
 * ignores what the fragment reports. If setup throws, the stack trace is printed and an
 * internal-error snackbar is shown.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOLessonPlanLogListFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLessonPlanLogActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private DrawerLayout mLayout;
    private KaHOLessonPlanLogListFragment mLPLogFragment;
    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.activity_kaho_lesson_plan);
            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

            // The navigation view is looked up inline. The "navigationID" extra defaults to 0 when
            // the intent lacks it.
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar)
                            findViewById(R.id.toolbar),
                    this.getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            // Reuses a list fragment restored under "LPListTag" after recreation. A new one is
            // created and added only when that lookup returns null.
            mLPLogFragment = (KaHOLessonPlanLogListFragment) mFragmentManager.findFragmentByTag("LPListTag");
            if (mLPLogFragment == null) {
                mLPLogFragment = new KaHOLessonPlanLogListFragment();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.lpFrameLayout, mLPLogFragment,"LPListTag");
                fragmentTransaction.commit();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // The screen is left open after this failure message.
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
