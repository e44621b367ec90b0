/*
 * Opens one parent engagement in one of two fragments, chosen by the "IsCompleted" value of the
 * JSON passed in the "engagementObject" extra. The same JSON is forwarded to the chosen fragment
 * as an argument. That fragment reports back through OnItemClick, which maps "true" to RESULT_OK
 * and anything else to RESULT_CANCELED before finishing. The toolbar navigation icon, the back key
 * and any setup failure all go through onBackPressed, which cancels, finishes and fades out.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOParentEngagementAddFragment;
import com.pelmevia.dev.fragments.KaHOParentEngagementViewFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOParentEngagementDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_parent_engagement_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            // Requires the "engagementObject" extra to hold a JSON object with "IsCompleted". If
            // parsing fails or that key is missing, the error is logged, a message is shown and
            // the screen closes.
            JSONObject selObj = new JSONObject(mIntent.getStringExtra("engagementObject"));
            Bundle bundle = new Bundle();
            // The argument is the re-serialized object, so the fragment receives a JSON string
            // rather than the parsed object.
            bundle.putString("engagementObject",selObj.toString());
            String isComp =  selObj.getString("IsCompleted");

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Only the exact string "1" selects the view fragment. "0", "true" or any other value
            // opens the add fragment.
            if(isComp.equals("1")){
                // Both branches use the same container and the tag "engagementDetailTag", so a
                // lookup by tag finds whichever fragment was attached.
                KaHOParentEngagementViewFragment detailFragment = new KaHOParentEngagementViewFragment();
                detailFragment.setArguments(bundle);
                // With saved state, the fragment manager restores the previously attached
                // fragment, so the new instance is not added.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.engagementDetailFragment, detailFragment, "engagementDetailTag").commit();
                }
            }
            else{
                KaHOParentEngagementAddFragment detailFragment = new KaHOParentEngagementAddFragment();
                detailFragment.setArguments(bundle);
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.engagementDetailFragment, detailFragment, "engagementDetailTag").commit();
                }
            }

        } catch (Exception ex) {
            Log.e("KaHOParentEngagementDetail", "Unable to open engagement details", ex);
            KaHOUtility.showToast(this, R.string.internal_error);
            // onBackPressed sets RESULT_CANCELED, so a caller waiting for a result learns that the
            // detail screen did not complete.
            onBackPressed();
        }
    }

    @Override
    public void OnItemClick(String stringData) {
        Intent returnIntent = new Intent();
        // The result carries no extras; only the result code tells the caller whether the fragment
        // reported success.
        if (stringData.equals("true"))
            setResult(RESULT_OK, returnIntent);
        else
            setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        // The fade is requested immediately after finish() so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
