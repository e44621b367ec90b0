/*
 * Shows the action history of a single concern by handing the "Concern_ID" extra to the history
 * fragment as its argument. onCreate sets the toolbar title through the base class, maps the
 * navigation icon to onBackPressed, and adds the fragment only when there is no saved state.
 * OnItemClick converts the fragment's string into a result and finishes; onBackPressed finishes
 * with RESULT_CANCELED and a fade.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOConcernStudentHistoryFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * The action history of the concern in the "Concern_ID" extra.
 */
public class KaHOConcernStudentHistoryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.screen_concern_history));
            // The icon reuses onBackPressed, so leaving by the toolbar or by the back key gives
            // the caller the same canceled result.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Bundle bundle = new Bundle();
            // If the caller omitted "Concern_ID", null is stored under the key and the fragment
            // receives no ID.
            bundle.putString("Concern_ID", getIntent().getStringExtra("Concern_ID"));

            KaHOConcernStudentHistoryFragment fragment = new KaHOConcernStudentHistoryFragment();
            fragment.setArguments(bundle);
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Guarding on saved state prevents a second history fragment being stacked over the
            // one the fragment manager restores.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.screenFrame, fragment, "concernHistoryTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Case-sensitive comparison: "true" gives RESULT_OK, anything else RESULT_CANCELED;
        // setResult precedes finish so the caller receives it.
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
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
