/*
 * Hosts the change-password fragment in a toolbar screen and passes its outcome back to the
 * caller. onCreate installs the toolbar, sends its navigation icon to onBackPressed, and adds the
 * fragment only on a fresh start. The fragment calls OnItemClick with "true" for RESULT_OK or any
 * other string for RESULT_CANCELED, and the activity then finishes.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOChangePasswordFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold KaHOChange password fragment.
 */
public class KaHOChangePasswordActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_change_profile_pword);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, KaHOChangePasswordActivity.this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOChangePasswordFragment changePWFragment = new KaHOChangePasswordFragment();

            // On recreation the fragment manager restores the fragment it already holds, so adding
            // one here as well would stack a duplicate in the container.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.viewChangePWFragment, changePWFragment, "changePasswordTag").commit();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    /**
     * Back always reports RESULT_CANCELED, whatever the fragment did before, and then fades out.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
