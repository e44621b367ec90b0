/*
 * Shows one announcement's details by hosting a fragment and passing it the launching intent's
 * "AnnouncementObject" string extra as its argument. The fragment reports back through
 * OnItemClick, which turns the exact string "true" into RESULT_OK and any other value into
 * RESULT_CANCELED before finishing. The toolbar's navigation icon and the back key both finish
 * with RESULT_CANCELED and a fade transition.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAnnouncementDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAnnouncementDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    /**
     * Initializes this activity and sets the variables to {@link View} Objects
     * @param savedInstanceState {@link Bundle} object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_kaho_announcement_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super.setNavigationDrawer(mToolbar, KaHOAnnouncementDetailActivity.this);

            // The toolbar's navigation icon then behaves like the back key, so it also returns a
            // cancelled result.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mIntent = getIntent();

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            KaHOAnnouncementDetailFragment announcementFragment;
            announcementFragment = new KaHOAnnouncementDetailFragment();
            // The announcement is passed on as a plain string under the same key the intent used,
            // so the fragment reads "AnnouncementObject" from its arguments; if the intent lacks
            // the extra, that argument is null.
            Bundle b=new Bundle();
            b.putString("AnnouncementObject",mIntent.getStringExtra("AnnouncementObject"));
            announcementFragment.setArguments(b);
            // Only the first creation adds the fragment; after recreation the fragment manager
            // restores the one already added, and adding again would put a second copy in the same
            // container.
            if (savedInstanceState == null) {
                transaction.add(R.id.announcementDetailFragment, announcementFragment, "announcementDetailTag").commit();
            }

        }catch(Exception e){}
    }

    @Override
    public void OnItemClick(String data) {
        Intent returnIntent = new Intent();
        // data must be non-null; a null value throws here and the activity stays open with no
        // result set.
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }


    /**
     * Closes this activity with a cancelled result
     */
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        // Called after finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
