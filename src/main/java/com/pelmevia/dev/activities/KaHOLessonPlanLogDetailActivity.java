/*
 * Shows one lesson plan log entry. Three intent extras, "Header_ID", "Teacher_Name" and
 * "Teacher_Code", are forwarded to a detail fragment as its arguments. The fragment reports
 * completion through OnItemClick, which sets RESULT_OK for "true" and RESULT_CANCELED otherwise,
 * then finishes. The navigation icon and the back key cancel with a fade exit.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOLessonPlanLogDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLessonPlanLogDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_lesson_plan_log_detail);


        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // Must run before the listener is set, so the icon tap goes to onBackPressed.
            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Intent intent = getIntent();
            String headerID = intent.getStringExtra("Header_ID");

            // Each missing extra is stored as null under the same key, so the fragment sees all
            // three keys either way.
            Bundle extras = new Bundle();
            extras.putString("Header_ID", headerID);
            extras.putString("Teacher_Name", intent.getStringExtra("Teacher_Name"));
            extras.putString("Teacher_Code", intent.getStringExtra("Teacher_Code"));



            mFragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOLessonPlanLogDetailFragment kaHOLessonPlanLogFragment = new
                                                KaHOLessonPlanLogDetailFragment();
            kaHOLessonPlanLogFragment.setArguments(extras);
            // The fragment is added only on first creation. On recreation the restored fragment
            // keeps the arguments it was first given, not any from the new intent.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.lpLogDetail,kaHOLessonPlanLogFragment,
                        "lessonPlanDetailTag");
                fragmentTransaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String message) {

        Intent returnIntent = new Intent();
        // Only the exact string "true" succeeds. The message must not be null.
        if (message.equals("true")) {

            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
