/*
 * Shows the quality checklist detail fragment and passes it the caller's "QualityObject" string
 * extra. The fragment's outcome comes back through OnItemClick and is turned into this activity's
 * result. "true" gives RESULT_OK; any other string, and every back exit, gives RESULT_CANCELED.
 * Toolbar navigation is routed to onBackPressed, so it behaves exactly like the system back
 * button.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOQualityCheckListDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOQualityCheckListDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager            mFragmentManager;
    private Toolbar                    mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quality_check_list_detail);

        // Any exception in toolbar or fragment setup is printed, and the activity stays with
        // whatever was set up before it.
        try {

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Intent mIntent = getIntent();
            // A missing extra travels on as null inside the bundle.
            String data = mIntent.getStringExtra("QualityObject");
            Bundle bundle = new Bundle();
            bundle.putString("QualityObject", data);
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

            KaHOQualityCheckListDetailFragment qualityDetail = new KaHOQualityCheckListDetailFragment();
            qualityDetail.setArguments(bundle);

            // Adds only on a fresh start; after recreation the restored fragment already sits in
            // R.id.detail under "detailTag".
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.detail, qualityDetail, "detailTag").commit();
            }
        }catch (Exception e){
            e.printStackTrace();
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

        // Placed after finish so the fade applies to the closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
