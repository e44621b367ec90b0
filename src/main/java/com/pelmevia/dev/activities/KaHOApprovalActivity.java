/*
 * Hosts the approval tabs fragment on a navigation drawer screen, passing the launching intent's
 * "navigationID" extra to the base class drawer setup. The fragment's OnItemClick callback
 * finishes the activity with RESULT_OK for "true" and RESULT_CANCELED otherwise. The back key
 * delegates to the base class's goBack.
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

import com.pelmevia.dev.fragments.KaHOApprovalTabsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOApprovalActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;

    private FragmentManager mFragmentManager;


    /**
     * Method adds the Approval tabs Fragment
     * @param savedInstanceState {@link Bundle} object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_approval);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // setContentView must run first, because the drawer, navigation view and toolbar are
        // looked up in that layout. "navigationID" defaults to 0 when the intent lacks it.
        super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mDrawerLayout, mToolbar, getIntent().getIntExtra("navigationID", 0), KaHOApprovalActivity.this);

        KaHOApprovalTabsFragment approvalTabsFragment = new KaHOApprovalTabsFragment();
        FragmentTransaction transaction;

        mFragmentManager = getSupportFragmentManager();
        transaction = mFragmentManager.beginTransaction();
        // On recreation the saved state already holds the fragment under "approvalTabsTag", so it
        // is added only on first creation.
        if (savedInstanceState == null) {
            transaction.add(R.id.approvalTabsLayout, approvalTabsFragment, "approvalTabsTag");
            transaction.commit();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent returnIntent = new Intent();
        // Any value other than exactly "true", such as "false" or an empty string, produces a
        // cancelled result.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }
    @Override
    public void onBackPressed()
    {
        goBack();
    }

}
