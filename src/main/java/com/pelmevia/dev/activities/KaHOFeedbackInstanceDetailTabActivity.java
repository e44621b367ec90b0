/*
 * Shows one feedback instance as two swipeable tabs instead of a single frame. onCreate gives both
 * fragments the "InstanceObject" extra as arguments, registers them with a ViewPagerAdapter under
 * the users and analysis titles, attaches the adapter to the pager and binds the TabLayout to it.
 * A fragment callback reaching OnItemClick sets RESULT_OK or RESULT_CANCELED and finishes; back
 * and the toolbar icon always finish canceled.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.adapters.ViewPagerAdapter;
import com.pelmevia.dev.fragments.KaHOFeedbackInstanceUserListFragment;
import com.pelmevia.dev.fragments.KaHOFeedbackInstanceAnalysisFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Tabs over one feedback instance (the "InstanceObject" extra): its users and its analysis.
 */
public class KaHOFeedbackInstanceDetailTabActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_tab_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.screen_feedback));
            // The icon delegates to onBackPressed so both exits produce the same result and fade.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Both tabs read the same "InstanceObject" argument.
            Bundle bundle = new Bundle();
            // A missing "InstanceObject" extra is stored as null, so both tabs see the same
            // absence.
            bundle.putString("InstanceObject", getIntent().getStringExtra("InstanceObject"));
            KaHOFeedbackInstanceUserListFragment mUserListFragment = new KaHOFeedbackInstanceUserListFragment();
            mUserListFragment.setArguments(bundle);
            KaHOFeedbackInstanceAnalysisFragment mAnalysisFragment = new KaHOFeedbackInstanceAnalysisFragment();
            mAnalysisFragment.setArguments(bundle);

            mViewPager = (ViewPager) findViewById(R.id.viewpager);
            // The adapter is built on the activity's support fragment manager, which is the one
            // that holds the tab fragments.
            mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mPagerAdapter.addFragment(mUserListFragment, getString(R.string.tab_users));
            mPagerAdapter.addFragment(mAnalysisFragment, getString(R.string.tab_analysis));
            // With only two pages, a limit of 2 keeps the unselected page alive, so switching tabs
            // does not rebuild either fragment.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout = (TabLayout) findViewById(R.id.tabs);
            // Binding the tabs to the pager keeps tab taps and swipes selecting the same page.
            mTabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Exact "true" returns RESULT_OK; any other value returns RESULT_CANCELED, set before
        // finish so the caller gets it.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        // Called immediately after finish so the fade replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
