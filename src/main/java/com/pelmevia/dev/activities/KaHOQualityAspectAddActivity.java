/*
 * Shows the quality-aspect add fragment and passes it the caller's "QualityObj" string extra as
 * its argument. The fragment's result is then turned into this activity's result. When the
 * fragment calls OnItemClick with "true", the screen finishes with RESULT_OK. Any other string
 * finishes with RESULT_CANCELED, and so does every back exit, including the toolbar navigation
 * button.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOQualityAspectAddFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOQualityAspectAddActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    FragmentManager mFragmentManager;
    DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kaho_quality_aspect_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this);

        // Set after setNavigationDrawer, so this listener is the one that handles the navigation
        // button and routes it through onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mIntent = getIntent();
        KaHOQualityAspectAddFragment detailFragment = new KaHOQualityAspectAddFragment();
        mFragmentManager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        // A missing extra is passed on as null; the fragment has to handle that case itself.
        bundle.putString("QualityObj", mIntent.getStringExtra("QualityObj"));
        detailFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Adds only on a fresh start, since after recreation the restored fragment under
        // "addQualityTag" is already in R.id.addQualityAspect.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.addQualityAspect, detailFragment, "addQualityTag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent intent = new Intent();
        // data must not be null; only the exact string "true" counts as success.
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

        // Called after finish so the fade applies to this screen closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
