/*
 * Shows the teacher-wise detail fragment for one graph entry. The caller's "graphObject" string
 * extra is parsed as JSON and re-serialized into the fragment's argument. The fragment's outcome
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

import com.pelmevia.dev.fragments.KaHOSchoolDoingTeacherWiseDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOSchoolDoingTeacherWiseDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar mToolbar;
    private Intent mIntent;
    /**
     * Parsed copy of the "graphObject" extra, used only to build the fragment argument.
     */
    private JSONObject mSelObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_school_doing_teacher_wise_detail);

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

                // A string that is not a JSON object throws JSONException here. The catch below
                // absorbs it, so no fragment is added.
                mSelObject = new JSONObject(mIntent.getStringExtra("graphObject"));
                Bundle bundle = new Bundle();
                // The fragment receives the JSONObject's own serialization, so key order and
                // spacing may differ from the extra.
                bundle.putString("graphObject", mSelObject.toString());
                KaHOSchoolDoingTeacherWiseDetailFragment detailFragment = new KaHOSchoolDoingTeacherWiseDetailFragment();
                detailFragment.setArguments(bundle);
                // Parsing and building the fragment still run after recreation. The new instance
                // is simply not added, because the restored one already holds "detailTag".
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.fragmentDetail, detailFragment, "detailTag").commit();
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();

        // data must not be null; only the exact string "true" is treated as success.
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

        // Applied after finish so the fade covers this screen closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
