/*
 * Group list screen. It sets up the drawer, places or reuses the group list fragment under
 * "groupsListTag", and exposes a static refreshList that other code can call to reload that list.
 * The fragment reference is static and shared by all instances. onCreate overwrites it, and
 * onDestroy clears it only when it belongs to the activity being destroyed.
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

import com.pelmevia.dev.fragments.KaHOGroupListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOGroupActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    /**
     * Static so refreshList() can reach the list fragment without an activity instance; it holds
     * the fragment of the most recently created GroupActivity until that activity is destroyed.
     */
    private static KaHOGroupListFragment mGroupListFragment;
    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_my_group);

            // Define Widgets
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout,
                    mToolbar, getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            // A fragment restored after recreation is found by tag and reused; otherwise a new one
            // is added, keeping one list in groupsFragment.
            mGroupListFragment = (KaHOGroupListFragment) mFragmentManager.findFragmentByTag("groupsListTag");
            if (mGroupListFragment == null) {
                mGroupListFragment = new KaHOGroupListFragment();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.groupsFragment, mGroupListFragment, "groupsListTag");
                fragmentTransaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent resultIntent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The getActivity check stops an instance that is going away from clearing a fragment that
        // another instance has already stored in the shared field.
        if (mGroupListFragment != null && mGroupListFragment.getActivity() == this) {
            mGroupListFragment = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads by calling the fragment's onActivityResult directly with request code 3, RESULT_OK
     * and no data, the same path a returning child activity would take. If no fragment is held,
     * the call throws and the exception is only printed.
     */
    public static void refreshList() {
        try {
            mGroupListFragment.onActivityResult(3, Activity.RESULT_OK, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
