/*
 * Shows the announcement compose fragment inside R.id.composeAnnouncement. It finishes with a
 * result when the fragment reports back through OnItemClick or when the user navigates back, and
 * back always reports RESULT_CANCELED with a fade transition.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHODMComposeAnnouncementFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHODMComposeAnnouncementActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar toolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView sits outside the try, so an inflation failure is not caught here, while
        // failures in the steps below are only printed.
        setContentView(R.layout.activity_kaho_compose_announcement);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), KaHODMComposeAnnouncementActivity.this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            // On a fresh start savedInstanceState is null and the fragment is added. After
            // recreation the fragment manager restores the earlier fragment itself, and adding
            // again would show two.
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction1 = mFragmentManager.beginTransaction();
                KaHODMComposeAnnouncementFragment composeAnnFragment = new KaHODMComposeAnnouncementFragment();
                fragmentTransaction1.add(R.id.composeAnnouncement, composeAnnFragment, "ComposeAnnouncement").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // The fragment's string decides the result: "true" gives RESULT_OK, and anything else,
        // such as "false", gives RESULT_CANCELED.
        if (data.equals("true"))
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        // The caller always sees RESULT_CANCELED here, whatever was typed in the compose fragment.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
