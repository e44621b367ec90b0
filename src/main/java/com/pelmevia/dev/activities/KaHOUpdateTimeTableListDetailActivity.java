/*
 * Edits the timetable of one weekday. The "WeekDay", "PeriodCnt" and "WeekDayArr" string extras
 * are forwarded to the detail fragment as arguments. The toolbar-only form of setNavigationDrawer
 * receives the update_time_table title, and the toolbar's navigation icon is routed to
 * onBackPressed. A back press returns RESULT_CANCELED with a fade. OnItemClick maps "true" to
 * RESULT_OK and anything else to RESULT_CANCELED, then finishes.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOUpdateTimeTableListDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOUpdateTimeTableListDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflation sits outside the try, so a layout failure propagates, while failures in the
        // later steps are caught and ignored.
        setContentView(R.layout.activity_update_time_table_list_detail);
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // This form takes a title string alongside the toolbar and the listener, and has no
            // drawer layout.
            setNavigationDrawer(mToolbar, this, getString(R.string.update_time_table));

            // Set after setNavigationDrawer so that it replaces any navigation click listener
            // already on the toolbar.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });

            mIntent = getIntent();

            // Without an intent, no fragment is built and mFragmentManager stays unset.
            if (mIntent != null) {
                mFragmentManager = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                // Missing extras are stored as null values, so the fragment receives null for any
                // key the caller left out.
                bundle.putString("WeekDay", mIntent.getStringExtra("WeekDay"));
                bundle.putString("PeriodCnt", mIntent.getStringExtra("PeriodCnt"));
                bundle.putString("WeekDayArr", mIntent.getStringExtra("WeekDayArr"));

                KaHOUpdateTimeTableListDetailFragment detailFragment = new KaHOUpdateTimeTableListDetailFragment();

                detailFragment.setArguments(bundle);

                // Skipped after recreation, when the manager restores the earlier fragment with
                // its original arguments.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.fragmentDetail, detailFragment, "editTimetableDetailTag").commit();
                }
            }
        } catch (Exception e) {

        }


    }

    @Override
    public void OnItemClick(String data) {
        // data must be non-null, because equals is called on it.
        Intent intent = new Intent();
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
        finish();
        // Applied after finish so that the close fades instead of using the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
