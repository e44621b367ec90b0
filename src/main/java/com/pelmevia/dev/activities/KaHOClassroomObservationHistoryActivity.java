/*
 * Shows the comment history of a classroom observation in one fragment. The launching intent
 * carries the history as a JSON array string under "commentsHistoryObject", and onCreate parses it
 * and hands it to the fragment under the same key. The layout is set outside the try block, so a
 * setup failure is logged and leaves the screen open but empty instead of closing it. Results
 * follow the shared pattern: "true" from the fragment gives RESULT_OK, and back gives
 * RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOClassroomObservationHistoryFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONArray;

/**
 * This activity is used to hold classroom observation history fragment.
 */
public class KaHOClassroomObservationHistoryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private JSONArray mCommentsHistoryArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_classroom_observation_history);

        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setNavigationDrawer(mToolbar, KaHOClassroomObservationHistoryActivity.this, getString(R.string.class_room_observation_history));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            // With no launching intent, nothing is parsed and no fragment is added.
            if (mIntent != null) {
                mFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                // The string is parsed and then written out again, so text that is not a valid
                // JSON array throws JSONException here before any fragment is made. A valid array
                // reaches the fragment in JSONArray's own serialised form.
                mCommentsHistoryArr = new JSONArray(mIntent.getStringExtra("commentsHistoryObject"));
                Bundle bundle = new Bundle();
                bundle.putString("commentsHistoryObject", mCommentsHistoryArr.toString());
                KaHOClassroomObservationHistoryFragment detailFragment = new KaHOClassroomObservationHistoryFragment();
                detailFragment.setArguments(bundle);
                // The fragment is added only on first creation; after recreation the manager
                // restores it, although the array above is still parsed again.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.historyFragment, detailFragment, "commentsHistoryTag").commit();
                }
            }
        } catch (Exception ex) {
            Log.e("KaHOClassroomObservationHistoryActivity", "Unable to show classroom observation history", ex);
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

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
