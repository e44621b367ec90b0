/*
 * Shows KaHOSharingFromGalleryFragment for the "SelectedFiles" string sent by the caller, passing
 * it on unchanged as the fragment's argument. Instead of checking savedInstanceState, it looks up
 * the fragment by its tag and adds a new one only when none is found. Results follow the same rule
 * as the other screens: "true" from OnItemClick gives RESULT_OK, and back or toolbar navigation
 * gives RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOSharingFromGalleryFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSharingFromGalleryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private KaHOSharingFromGalleryFragment mGalleryFragment;
    private Toolbar toolbar;

    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_sharing_from_gallery);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            super .setNavigationDrawer(toolbar, this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            Intent intent = getIntent();

            mFragmentManager = getSupportFragmentManager();
            // After recreation this lookup returns the restored fragment, which keeps its original
            // arguments and is not added twice. The tag must match the one used in the add below.
            mGalleryFragment = (KaHOSharingFromGalleryFragment) mFragmentManager.findFragmentByTag("shareListTag");
            if (mGalleryFragment == null) {
                mGalleryFragment = new KaHOSharingFromGalleryFragment();

                Bundle bundle = new Bundle();
                // A missing extra gives null, which is stored as is, so the fragment then receives
                // a null "SelectedFiles".
                bundle.putString("SelectedFiles", intent.getStringExtra("SelectedFiles"));
                mGalleryFragment.setArguments(bundle);

                // beginning the transaction used to add our fragment to this activity.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // adding the fragment into its container.
                transaction.add(R.id.sharingGalleryFragment, mGalleryFragment, "shareListTag");
                // finally commit the changes to the fragment transaction to add the fragment.
                transaction.commit();
            }


        } catch (Exception e) {
            e.printStackTrace();

            // After the trace is printed, the user sees the internal_error snackbar while the
            // activity stays open.
            KaHOUtility.showSnackBar(KaHOSharingFromGalleryActivity.this, R.string.internal_error);
        }




    }

    /**
     * Only the exact string "true" gives RESULT_OK; anything else cancels, and a null value throws
     * before finish is reached.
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

        // The result is set before finish so the caller receives RESULT_CANCELED, and the fade
        // then replaces the default closing animation.
        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOSharingFromGalleryActivity.this.overridePendingTransition(R.anim
                        .fade_in,
                R.anim
                        .fade_out);
    }


}
