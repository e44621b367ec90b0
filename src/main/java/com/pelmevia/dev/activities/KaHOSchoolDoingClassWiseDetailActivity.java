/*
 * Shows the class-wise detail fragment for one graph entry. The caller's "graphObject" string
 * extra is parsed as JSON and passed on to the fragment in serialized form. The fragment's outcome
 * comes back through OnItemClick: "true" finishes with RESULT_OK, and any other string with
 * RESULT_CANCELED. The back button and toolbar navigation both finish with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOSchoolDoingClassWiseDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOSchoolDoingClassWiseDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private Intent mIntent;
    /**
     * Holds the parsed form of the "graphObject" extra; it is only used to build the fragment's
     * argument.
     */
    private JSONObject mSelObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_doing_class_wise_detail);

        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            if (mIntent != null) {
                mFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

                // Text that is not a JSON object throws JSONException, which the catch below
                // absorbs, so no detail fragment is added.
                mSelObject = new JSONObject(mIntent.getStringExtra("graphObject"));
                Bundle bundle = new Bundle();
                // The fragment gets the JSONObject's own serialization, which can differ from the
                // incoming text in key order and spacing.
                bundle.putString("graphObject", mSelObject.toString());
                KaHOSchoolDoingClassWiseDetailFragment detailFragment = new KaHOSchoolDoingClassWiseDetailFragment();
                detailFragment.setArguments(bundle);
                // The guard checks the tag rather than savedInstanceState; after recreation the
                // restored fragment is found under "detailTag", and no duplicate is added.
                if (mFragmentManager.findFragmentByTag("detailTag") == null) {
                    fragmentTransaction.add(R.id.fragmentDetail, detailFragment, "detailTag").commit();
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // data must not be null; only the exact string "true" means success.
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

        // Runs after finish so the fade applies to the closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
