/*
 * Hosts the announcement compose fragment and returns its outcome to the caller as an activity
 * result. onCreate sets the layout before the try block, then makes the toolbar's navigation icon
 * act like back. It adds the fragment to the composeAnnouncement container only on first creation.
 * The fragment signals completion through OnItemClick: the string "true" reports RESULT_OK and
 * anything else RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOComposeAnnouncementFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold compose announcement fragment.
 */
public class KaHOComposeAnnouncementActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaho_compose_announcement);

        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar is looked up a second time here; it is the same view already stored in
            // toolbar.
            setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), KaHOComposeAnnouncementActivity.this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOComposeAnnouncementFragment composeAnnFragment = new KaHOComposeAnnouncementFragment();

            // Skipped after recreation because the fragment manager restores the existing compose
            // fragment, so a second one is never stacked in the container.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.composeAnnouncement, composeAnnFragment, "ComposeAnnouncement").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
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

        // finish runs after setResult, so the caller gets the code chosen above.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        // Back always reports RESULT_CANCELED, then fades out.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
