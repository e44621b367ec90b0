package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOFacilityDetailBySchoolFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

/**
 * <b>Class Name</b>: KaHOFacilityDetailBySchoolActivity <br>
 * <b>Purpose</b>: Used to display school facilities <br>
 */

public class KaHOFacilityDetailBySchoolActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * mIntent keeps the launching intent, whose "SelObj" extra is the fragment's only input.
     */
    private Toolbar mToolbar;
    private Intent mIntent;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_facility_detail_by_school);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, KaHOFacilityDetailBySchoolActivity.this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            Bundle bundle = new Bundle();
            // Only "SelObj" is forwarded, so other extras on the launching intent never reach the
            // fragment.
            String mStrSelObj = mIntent.getStringExtra("SelObj");
            bundle.putString("SelObj", mStrSelObj);

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            KaHOFacilityDetailBySchoolFragment fragment = new KaHOFacilityDetailBySchoolFragment();
            fragment.setArguments(bundle);
            // Only a fresh start adds the fragment under "schoolMenuTag". After recreation the
            // fragment manager restores the earlier fragment with its original arguments, and
            // adding again would show two.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.frame, fragment, "schoolMenuTag").commit();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void OnItemClick(String data) {
        // "true" from the fragment gives RESULT_OK, while "false" or any other string gives
        // RESULT_CANCELED.
        Intent intent = new Intent();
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
        // overridePendingTransition follows finish so that the fade animations apply to this
        // activity closing, and the caller always gets RESULT_CANCELED this way.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
