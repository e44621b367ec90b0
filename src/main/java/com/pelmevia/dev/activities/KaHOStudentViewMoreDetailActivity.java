/*
 * Shows one observation or compliment in detail for the first selected student, whose name goes to
 * the toolbar setup. onCreate reads the "TYPE" and "SelectedObject" extras into fields. showDetail
 * then picks the fragment by type and hands it the shared bundle holding "SelectedObject". Any
 * exception during setup closes the screen with RESULT_CANCELED through onBackPressed.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOStudentComplimentListDetailFragment;
import com.pelmevia.dev.fragments.KaHOStudentObsDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.models.KaHOStudentModel;

public class KaHOStudentViewMoreDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    /**
     * Tool bar for showing navigation and logout button
     */
    private Toolbar mToolbar;

    /**
     * Fragment manager
     */
    private FragmentManager mFragmentManager;

    /**
     * Intent
     */
    private Intent mIntent;

    /**
     * Student Model object
     */
    private KaHOStudentModel mStudentModel;

    /**
     * Bundle
     */
    private Bundle mBundle;

    /**
     * Type of selected object
     */
    private String mType;
    /**
     * Selected object
     */
    private String mSelectedObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_kaho_student_view_more_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // Only index 0 of the selected students is used. If that lookup fails, the catch
            // closes the screen with a cancelled result.
            mStudentModel = KaHOAppController.getSelectedStudentsModel().get(0);

            super.setNavigationDrawer(mToolbar, this, mStudentModel.getStudentName());

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mBundle = new Bundle();

            mIntent = getIntent();
            mType = mIntent.getStringExtra("TYPE");
            mSelectedObj = mIntent.getStringExtra("SelectedObject");
            // The same bundle is later given to whichever detail fragment showDetail creates, so
            // it must be filled before showDetail runs.
            mBundle.putString("SelectedObject", mSelectedObj);
            mFragmentManager = getSupportFragmentManager();

            // Must run after mType, mBundle and mFragmentManager are set, because showDetail reads
            // all three.
            showDetail();

        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * show details
     */
    private void showDetail() {

        FragmentTransaction fr = mFragmentManager.beginTransaction();

        // Switching on a null String throws NullPointerException. A missing "TYPE" extra therefore
        // ends in onCreate's catch and a cancelled close.
        switch (mType) {

            case "Observation":
                KaHOStudentObsDetailFragment studentObsDetailFragment = new KaHOStudentObsDetailFragment();
                studentObsDetailFragment.setArguments(mBundle);
                // onCreate has no savedInstanceState check, so replace is used. On recreation it
                // swaps the restored fragment for a fresh one instead of stacking a second.
                fr.replace(R.id.detailFragment, studentObsDetailFragment, "obsDetailTag").commit();
                break;

            case "Compliment":
                KaHOStudentComplimentListDetailFragment compLimentListDetail = new KaHOStudentComplimentListDetailFragment();

                compLimentListDetail.setArguments(mBundle);
                fr.replace(R.id.detailFragment, compLimentListDetail, "compDetailTag").commit();
                break;

            // "Concern", like any unlisted type, commits nothing and leaves detailFragment empty.
            case "Concern":
                break;
        }

    }

    /**
     * Fragment callbacks are ignored; this screen closes only through onBackPressed.
     */
    @Override
    public void OnItemClick(String value) {

    }

    /**
     * Close with a cancelled result and fade transition
     */
    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
