/*
 * Shows a homework update screen that passes a homework ID from the launching intent into a detail
 * fragment. The fragment reports back through OnItemClick, which becomes the activity result. Both
 * the toolbar's navigation icon and the back key cancel.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOHomeworkUpdateDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOHomeworkUpdateActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar toolbar;
    private String mHomeworkID;

    @Override
    protected void onCreate (Bundle savedInstanceBundle) {

        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_kaho_homework_update);
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        // Drawer setup runs before the listener below, so tapping the navigation icon ends up in
        // onBackPressed.
        super.setNavigationDrawer(toolbar, this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A missing extra gives null, which is passed to the fragment under the same key.
        mHomeworkID = getIntent().getStringExtra("HW_ID");
        Bundle extras = new Bundle();
        extras.putString("HW_ID",mHomeworkID);

        mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        KaHOHomeworkUpdateDetailFragment updateHomeworkFragment = new KaHOHomeworkUpdateDetailFragment();
        updateHomeworkFragment.setArguments(extras);
        // When the activity is recreated, the fragment manager restores the earlier fragment with
        // its saved arguments. The fresh instance built above is therefore added only on first
        // launch.
        if (savedInstanceBundle == null) {
            fragmentTransaction.add(R.id.updateHW,updateHomeworkFragment,
                    "updateHW").commit();
        }
    }

    @Override
    public void OnItemClick(String status) {
        Intent returnIntent = new Intent();
        // Only the exact string "true" returns RESULT_OK. The status must not be null, because
        // equals is called on it.
        if (status.equals("true")) {

            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        // Runs after finish so the fade pair is used for this activity's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
