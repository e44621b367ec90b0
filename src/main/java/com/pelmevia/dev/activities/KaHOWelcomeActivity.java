/*
 * Shows the welcome layout under a titled toolbar whose navigation icon acts as back. A Continue
 * button starts KaHOParentDashboardActivity and finishes this activity, so back from the dashboard
 * does not return here. The hardware back press goes to goBack() from KaHOActivity.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.customclasses.KaHOButton;

/**
 * Welcome screen shown to a parent on the first login, and from Support > Help. Continue opens
 * the parent dashboard.
 */
public class KaHOWelcomeActivity extends KaHOActivity {

    private Toolbar mToolbar;
    private KaHOButton mBtnContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_welcome);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this, getString(R.string.screen_welcome));
            // The navigation icon is redirected to onBackPressed, which this class sends to
            // goBack(), so the icon and the hardware back key behave alike.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mBtnContinue = (KaHOButton) findViewById(R.id.btnContinue);
            mBtnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext is inherited from KaHOActivity. The dashboard is started first,
                    // then this screen is finished.
                    Intent intent = new Intent(mContext, KaHOParentDashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
