/*
 * Opens the concern-detail fragment for one concern and passes two intent extras through to it as
 * fragment arguments. onCreate sets up the toolbar with a back-acting navigation icon, builds the
 * argument bundle, and adds the fragment once per fresh start. The fragment's callback string
 * decides between RESULT_OK and RESULT_CANCELED before the activity finishes, while back always
 * cancels.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOConcernDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * Concern detail: students and actions of the "concernObject" extra, in the list named by "Type".
 */
public class KaHOConcernDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_screen);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.screen_concern_detail));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Both extras are copied as strings under the same keys the fragment reads; a missing
            // extra is stored as null, so the fragment sees the same absence.
            Bundle bundle = new Bundle();
            bundle.putString("concernObject", getIntent().getStringExtra("concernObject"));
            bundle.putString("Type", getIntent().getStringExtra("Type"));

            KaHOConcernDetailFragment fragment = new KaHOConcernDetailFragment();
            // Arguments are attached before the add so they travel with the fragment and come back
            // with it when the activity is recreated.
            fragment.setArguments(bundle);
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // With saved state present the restored fragment keeps its original arguments, so this
            // freshly built one is simply not used.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.screenFrame, fragment, "concernDetailTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Exact match on "true"; every other string ends the screen as RESULT_CANCELED.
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
        // The fade pair is applied immediately after finish so it governs this activity's exit.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
