/*
 * Shows a lesson plan detail screen, passing a lesson plan string from the intent to its fragment.
 * Unlike its sibling screens, the toolbar gets a title from resources. The fragment and the
 * back-arrow listener are set up only when an intent is present. Setup errors are logged and the
 * activity stays open. Only onBackPressed closes it, with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOLessonPlanLogDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLPLogDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_kaho_lesson_plan_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // This overload also takes a title string for the toolbar.
            super.setNavigationDrawer(mToolbar, this, getString(R.string.lessonplan_detail));



            mIntent = getIntent();

            // Both the fragment and the navigation listener depend on this check. If there is no
            // intent, the screen shows no fragment and the icon keeps whatever handling drawer
            // setup gave it.
            if (mIntent != null){
                // The "LPObject" string is passed through unparsed. A missing extra passes through
                // as null.
                String strLPObject =  mIntent.getStringExtra("LPObject");

                Bundle extras = new Bundle();
                extras.putString("LPObject",strLPObject);

                mFragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                KaHOLessonPlanLogDetailFragment kaHOLPLogDetailFragment = new KaHOLessonPlanLogDetailFragment();
                kaHOLPLogDetailFragment.setArguments(extras);
                // Skipped on recreation, when the restored fragment already holds its saved
                // "LPObject" argument.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.lpDetailFragment,kaHOLPLogDetailFragment,
                            "LPDetailTag").commit();
                }

                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

        } catch (Exception e) {
            Log.e("KaHOLPLogDetailActivity", "Failed to set up lesson plan detail screen", e);
        }
    }


    /**
     * Completion signals from the fragment are ignored here, so they set no result and do not
     * close the screen.
     */
    @Override
    public void OnItemClick(String status) {

    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



}
