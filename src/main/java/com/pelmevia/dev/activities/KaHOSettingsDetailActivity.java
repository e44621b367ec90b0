/*
 * Hosts one settings detail screen, chosen by the "Type" extra of the launching intent, and places
 * the matching fragment into the fragmentDetail container. The toolbar's navigation button and the
 * back key both end the activity with RESULT_CANCELED and a fade transition. OnItemClick, reached
 * through the listener interface the activity implements, ends it with RESULT_OK only when the
 * data is exactly "true". Fragments are added only on a first creation, because after recreation
 * the fragment manager brings back the earlier one.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOAcademicYearSettingsFragment;
import com.pelmevia.dev.fragments.KaHOLanguageSettingsFragment;
import com.pelmevia.dev.fragments.KaHOSettingsSyncModeFragment;
import com.pelmevia.dev.fragments.KaHOSupportFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSettingsDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private Intent mIntent;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_settings_detail);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super .setNavigationDrawer(mToolbar, this);
            // Set after setNavigationDrawer, so any navigation listener that call put on the
            // toolbar is replaced, since a toolbar keeps a single navigation listener.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();
            mFragmentManager = getSupportFragmentManager();
            // The transaction is begun for every type but is committed only in a branch that adds
            // a fragment.
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Expected values are LANGUAGE, AY, SYNC or SUPPORT. Any other value adds no fragment
            // and leaves the container empty. A missing extra makes the switch throw, and the
            // catch logs the error and leaves the screen blank.
            String type = mIntent.getStringExtra("Type");

            // The string switch matches case-sensitively, so "language" or "Sync" falls to the
            // default branch and no fragment is shown.
            switch (type) {

                case "LANGUAGE":

                    KaHOLanguageSettingsFragment detailFragment = new KaHOLanguageSettingsFragment();

                    // On recreation savedInstanceState is non-null and the restored fragment is
                    // already in the container, so adding again would stack a second copy over it.
                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.fragmentDetail, detailFragment, "langTag").commit();
                    }
                    break;


                case "AY":

                    KaHOAcademicYearSettingsFragment ayFragment = new KaHOAcademicYearSettingsFragment();

                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.fragmentDetail, ayFragment, "ayTag").commit();
                    }
                    break;


                case "SYNC":

                    KaHOSettingsSyncModeFragment syncFragment = new KaHOSettingsSyncModeFragment();
                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.fragmentDetail, syncFragment, "syncTag").commit();
                    }
                    break;


                case "SUPPORT":

                    KaHOSupportFragment supportFragment = new KaHOSupportFragment();

                    if (savedInstanceState == null) {
                        fragmentTransaction.add(R.id.fragmentDetail, supportFragment, "supportTag").commit();
                    }
                    break;

                default:
                    break;


            }
        } catch (Exception e) {
            // The activity stays open with whatever was set up before the failure, for example a
            // toolbar but no detail fragment.
            Log.e("KaHOSettingsDetail", "Failed to set up settings detail page", e);
        }

    }

    /**
     * The comparison is exact and case-sensitive: "true" gives RESULT_OK, while "TRUE", "false" or
     * any other string gives RESULT_CANCELED, and a null value throws before any result is set.
     */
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

        // The result is set before finish so that it is the one delivered to the caller. The
        // transition call that follows finish replaces the default closing animation with a fade.
        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOSettingsDetailActivity.this.overridePendingTransition(R.anim
                        .fade_in,
                R.anim
                        .fade_out);
    }


}
