/*
 * Shows one group's details by handing the caller's "GroupObject" string extra to a detail
 * fragment, then turns the fragment's callback into an activity result. OnItemClick finishes with
 * RESULT_OK for "true" and RESULT_CANCELED for anything else. The toolbar icon and device back
 * both cancel with a fade.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOGroupDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOGroupDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar toolbar;
    private Intent mIntent;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_group_detail);
        // setContentView runs outside the try, so a layout failure propagates, while errors in
        // toolbar or fragment setup are only printed.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(toolbar, this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOGroupDetailFragment detailFragment = new KaHOGroupDetailFragment();
            Bundle bundle = new Bundle();
            // The extra is copied as is; when it is missing, null is stored in the bundle and
            // nothing fails at this point.
            bundle.putString("GroupObject", mIntent.getStringExtra("GroupObject"));
            detailFragment.setArguments(bundle);
            // Added only without saved state, since the fragment manager restores the earlier
            // detail fragment into groupDetail.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.groupDetail, detailFragment, "groupDetailTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent resultIntent = new Intent();
        // data must not be null, and only the exact string "true" counts as success.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
