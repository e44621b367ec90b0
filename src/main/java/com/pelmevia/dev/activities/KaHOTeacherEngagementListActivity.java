/*
 * Hosts the engagement list fragment in the plain screen layout, with the toolbar's navigation
 * icon acting as back. onCreate attaches the fragment under the tag "engagementListTag", and
 * onStart asks it to load. When the fragment reports a click through OnItemClick, the activity
 * returns a result to its caller and closes.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOTeacherEngagementListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * The engagements teachers pushed (drawer Activities › Engagements): hosts
 * KaHOTeacherEngagementListFragment and starts its load, which the fragment leaves to getDataOnLoad().
 */
public class KaHOTeacherEngagementListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private KaHOTeacherEngagementListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_screen);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(toolbar, this, getString(R.string.menu_engagements));
            // The toolbar's navigation icon calls onBackPressed, so it behaves like the hardware
            // back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            // The fragment is looked up by tag first. This reuses the instance the FragmentManager
            // restores after recreation, so a second copy is not added to screenFrame.
            mFragment = (KaHOTeacherEngagementListFragment) getSupportFragmentManager().findFragmentByTag("engagementListTag");
            if (mFragment == null) {
                mFragment = new KaHOTeacherEngagementListFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.screenFrame, mFragment, "engagementListTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The fragment's view exists from here on; it loads once. */
    @Override
    protected void onStart() {
        super.onStart();
        mFragment.getDataOnLoad();
    }

    @Override
    public void OnItemClick(String data) {
        // Only the exact string "true" gives RESULT_OK; any other string returns RESULT_CANCELED.
        // The data is an empty Intent either way, and the activity then finishes.
        setResult(data.equals("true") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
