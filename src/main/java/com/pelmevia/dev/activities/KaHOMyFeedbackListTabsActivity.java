/*
 * Shows the feedback list tabs screen. onCreate sets up the layout and the base-class navigation
 * drawer, then attaches the tabs fragment the first time the activity is created. Clicks reported
 * through OnItemClick have no effect, and back presses go to the base class's goBack.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOMyFeedbackListTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMyFeedbackListTabsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{
    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate sits inside the try here, so an exception from it is printed along
            // with any layout or fragment failure.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_kaho_my_feedback_list_tabs);
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
            KaHOMyFeedbackListTabsFragment listFragment = new KaHOMyFeedbackListTabsFragment();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // This is skipped when state is restored, because the fragment manager then re-creates
            // the fragment tagged "myFeedbackTabsTag" itself.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.myFeedback, listFragment, "myFeedbackTabsTag");
                fragmentTransaction.commit();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void OnItemClick(String stringData) {
    }
}
