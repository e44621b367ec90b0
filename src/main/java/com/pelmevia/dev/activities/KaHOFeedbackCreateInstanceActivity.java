/*
 * Hosts the fragment that composes a feedback instance and passes it the caller's "FeedbackObject"
 * string extra as an argument. The fragment reports back through OnItemClick, which finishes this
 * screen with RESULT_OK for "true" and RESULT_CANCELED for any other value. The toolbar navigation
 * icon and the device back button both cancel and fade out.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOFeedbackCreateInstanceFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOFeedbackCreateInstanceActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try block, so a failure at any step is only printed and leaves the
        // screen without its fragment.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_kaho_compose_feedback);
            // Define Widgets
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            // Invoke Super-Class Function
            super.setNavigationDrawer(toolbar, this);

            // Routing the toolbar icon to onBackPressed gives both exits the same cancelled result
            // and animation.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Bundle bundle = new Bundle();
            bundle.putString("FeedbackObject", getIntent().getStringExtra("FeedbackObject"));

            KaHOFeedbackCreateInstanceFragment instFragment = new KaHOFeedbackCreateInstanceFragment();
            instFragment.setArguments(bundle);

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // On recreation the fragment manager restores the earlier fragment itself, so the
            // fragment is added only on a fresh start to keep a single copy in the composeFeedback
            // container.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.composeFeedback, instFragment, "instanceCreateTag");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        // Called after finish so the fade pair replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void OnItemClick(String data) {
        Intent resultIntent = new Intent();
        // data must not be null, and only the exact string "true" counts as success; "True" or "1"
        // cancel.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }
}
