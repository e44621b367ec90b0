/*
 * Shows the details of one engagement item and forwards the "EngObject" string extra unchanged to
 * the detail fragment. It uses the toolbar-only form of setNavigationDrawer, and the toolbar's
 * navigation icon is routed to onBackPressed. A back press returns RESULT_CANCELED and fades out.
 * OnItemClick maps "true" to RESULT_OK and anything else to RESULT_CANCELED, then finishes.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOTeacherEngagementDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOTeacherEngagementDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is silently ignored, which leaves the layout without a detail
        // fragment.
        try {
            setContentView(R.layout.activity_kaho_teacher_engagement_detail_fragment);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // This form takes only the toolbar and the listener, so this screen has no drawer
            // layout.
            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar),this);

            // Set after setNavigationDrawer so that it replaces any navigation click listener that
            // call puts on the toolbar, because a Toolbar holds only one.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOTeacherEngagementDetailFragment detailFragment = new KaHOTeacherEngagementDetailFragment();
            Bundle bundle = new Bundle();
            // A missing extra gives null, so the fragment would receive a null "EngObject" value.
            bundle.putString("EngObject", mIntent.getStringExtra("EngObject"));
            detailFragment.setArguments(bundle);
            // Skipped after recreation, when the manager restores the earlier fragment and its
            // arguments.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.detailFragment, detailFragment, "engagementDetailTag").commit();
            }
        } catch (Exception e) {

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
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
        // Called after finish so that the close uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
