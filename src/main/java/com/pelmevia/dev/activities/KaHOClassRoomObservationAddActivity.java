/*
 * Hosts either the editable or the read-only classroom observation fragment, chosen by the "Type"
 * extra of the launching intent. Both fragments get the "SelectedObject" extra as their arguments
 * and go into the same container. A fragment ends the screen through OnItemClick, where "true"
 * becomes RESULT_OK, while back navigation always returns RESULT_CANCELED. A setup exception is
 * logged and closes the activity.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOClassRoomObservationAddFragment;
import com.pelmevia.dev.fragments.KaHOClassRoomObservationReadOnlyFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * This activity is used to hold add/readOnly class room observation fragment based on there type.
 */
public class KaHOClassRoomObservationAddActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_class_room_observation_add);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, KaHOClassRoomObservationAddActivity.this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = getSupportFragmentManager();

            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            Bundle bundle = new Bundle();
            bundle.putString("SelectedObject", mIntent.getStringExtra("SelectedObject"));

            // A switch on a null string throws NullPointerException, so a missing "Type" extra
            // reaches the catch block and finishes the activity.
            switch (mIntent.getStringExtra("Type")) {
                // "TEMPLATE" and any unrecognised type add no fragment, so the container stays
                // empty.
                case "TEMPLATE":
                    break;
                case "CREATE":
                    KaHOClassRoomObservationAddFragment detailFragment = new KaHOClassRoomObservationAddFragment();
                    detailFragment.setArguments(bundle);
                    // On recreation the manager restores the existing fragment, so the new
                    // instance built above is added only on first creation and is otherwise
                    // dropped.
                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.addObservation, detailFragment, "addClsRoomObsTag").commit();
                    }
                    break;
                // Uses the same container and arguments as CREATE, but under its own tag.
                case "READONLY":
                    KaHOClassRoomObservationReadOnlyFragment roFragment = new KaHOClassRoomObservationReadOnlyFragment();
                    roFragment.setArguments(bundle);
                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.addObservation, roFragment, "readonlyClsRoomObsTag").commit();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e(KaHOClassRoomObservationAddActivity.class.getSimpleName(), "Unable to set up class room observation screen", ex);
            finish();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // Only the exact string "true" gives RESULT_OK; the result intent carries no data back.
        if (data.equals("true")) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even if the fragment was partway through an edit,
        // and the screen leaves with a fade.
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
