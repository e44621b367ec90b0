/*
 * Opens the detail view for one of the user's class inputs and chooses among observation,
 * compliment and concern detail fragments. onCreate parses the "SelectedObject" extra as JSON and
 * reads its "Object_Type". It then retitles the toolbar and puts the matching fragment in the
 * detail container, with the object's JSON as its arguments. Any exception while parsing or
 * building the screen is printed and closes the activity. Back navigation returns a cancelled
 * result, and fragment clicks have no effect here.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOConcernActionFragment;
import com.pelmevia.dev.fragments.KaHOStudentComplimentListDetailFragment;
import com.pelmevia.dev.fragments.KaHOStudentObsDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

/**
 * This activity is used to hold Observation, Concern and complement detail fragment based on there type.
 */
public class KaHOClassMyInputsDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    /**
     * Shared argument bundle; each switch case fills it with the keys its own fragment reads
     * before handing it over.
     */
    private Bundle mBundle;

    private JSONObject mSelectedObj;
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_class_myinputs_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // This generic heading stays only when the type matches none of the switch cases; each
            // handled case sets its own title.
            super.setNavigationDrawer(mToolbar, KaHOClassMyInputsDetailActivity.this, getString(R.string.class_my_input_heading));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mBundle = new Bundle();
            mIntent = getIntent();

            // Malformed JSON or a missing "Object_Type" key throws JSONException, and the catch
            // block turns that into finishing the screen.
            mSelectedObj = new JSONObject(mIntent.getStringExtra("SelectedObject"));
            mType = mSelectedObj.getString("Object_Type");

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            // A type other than these three adds no fragment, which leaves the detail container
            // empty under the generic heading.
            switch (mType) {
                case "OBJOBSERVATION":
                    setToolbarTitle(mToolbar,KaHOClassMyInputsDetailActivity.this,getString(R.string.student_observation_detail_observation));
                    mBundle.putString("SelectedObject", mSelectedObj.toString());
                    KaHOStudentObsDetailFragment obsDetailFragment = new KaHOStudentObsDetailFragment();
                    obsDetailFragment.setArguments(mBundle);
                    // replace removes whatever fragment the container already holds, such as one
                    // restored after recreation, before adding this new one.
                    fragmentTransaction.replace(R.id.detailFragment, obsDetailFragment, "obsDetailTag").commit();
                    break;
                case "OBJCOMPLIMENT":
                    setToolbarTitle(mToolbar,KaHOClassMyInputsDetailActivity.this,getString(R.string.student_compliment_detail_compliment));
                    mBundle.putString("SelectedObject", mSelectedObj.toString());
                    KaHOStudentComplimentListDetailFragment compDetailFragment = new KaHOStudentComplimentListDetailFragment();
                    compDetailFragment.setArguments(mBundle);
                    fragmentTransaction.replace(R.id.detailFragment, compDetailFragment, "compDetailTag").commit();
                    break;
                // The concern fragment takes different keys: "Type" copied from inside the object,
                // and the whole object under "concernObject" rather than "SelectedObject".
                case "OBJCONCERN":
                    setToolbarTitle(mToolbar,KaHOClassMyInputsDetailActivity.this,getString(R.string.student_concern_detail_concern));
                    KaHOConcernActionFragment concernDetailFragment = new KaHOConcernActionFragment();
                    // A concern object without a "Type" field throws JSONException here, which
                    // ends the activity through the catch.
                    mBundle.putString("Type", mSelectedObj.getString("Type"));
                    mBundle.putString("concernObject", mSelectedObj.toString());
                    concernDetailFragment.setArguments(mBundle);
                    fragmentTransaction.replace(R.id.detailFragment, concernDetailFragment, "concernDetailTag").commit();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Fragment callbacks are ignored, so this screen closes only through back navigation or a
     * setup failure.
     */
    @Override
    public void OnItemClick(String data) {

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
