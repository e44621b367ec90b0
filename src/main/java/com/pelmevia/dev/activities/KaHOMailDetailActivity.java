/*
 * Detail screen for one mail, meant to be started for a result. It passes the MailObject string
 * extra from the launching intent to the detail fragment as an argument. The fragment reports back
 * through OnItemClick: the string "true" sets RESULT_OK, anything else sets RESULT_CANCELED, and
 * the activity finishes either way. The toolbar button, the back key and any setup failure all
 * finish with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMailDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOMailDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_mail_detail);      // Inflate the layout xml
            mToolbar = findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            // The toolbar's navigation button is routed through onBackPressed, so it gives the
            // same cancelled result and fade animation.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            this.mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOMailDetailFragment mailDetailFragment = new KaHOMailDetailFragment();

            Bundle bundle = new Bundle();
            // The extra is passed on as it is, so a missing MailObject reaches the fragment as a
            // null string.
            bundle.putString("MailObject", mIntent.getStringExtra("MailObject"));
            mailDetailFragment.setArguments(bundle);
            // The arguments are prepared on every run, but the fragment is added only when there
            // is no saved state, which avoids a duplicate after recreation.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.mailDetailFragment, mailDetailFragment, "mailDetailTag").commit();
            }
        } catch (Exception ex) {
            Log.e("KaHOMailDetailActivity", "Failed to set up mail detail screen", ex);
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }

    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // data must not be null, because equals is called on it. For example, "false" and "TRUE"
        // both give RESULT_CANCELED.
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        // Runs after finish() so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
