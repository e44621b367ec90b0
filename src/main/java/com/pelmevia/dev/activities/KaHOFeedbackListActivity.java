/*
 * Shows the feedback list. It passes the drawer, navigation view, toolbar and the "navigationID"
 * extra (0 when absent) to the base class's drawer setup. On first creation it places a list
 * fragment in the feedbacklist container. Back presses are delegated to the base class's goBack,
 * and fragment callbacks are ignored.
 */
package com.pelmevia.dev.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOFeedbackListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOFeedbackListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_feed_back_list);

        // Define Views
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout,
                (Toolbar) findViewById(R.id.toolbar), getIntent()
                        .getIntExtra("navigationID", 0), this);

        KaHOFeedbackListFragment listFragment = new KaHOFeedbackListFragment();
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // A restored fragment already sits in the container after recreation, so a new one is
        // added only when there is no saved state.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.feedbacklist, listFragment, "feedbackListTag");
            fragmentTransaction.commit();
        }
    }

    /**
     * Required by the listener interface; callbacks from the list fragment have no effect here.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
