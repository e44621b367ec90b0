/*
 * Shows the student gallery by adding KaHOStudentGalleryFragment to the studentGallery container
 * under the tag "GalleryListTag". After recreation it reuses the fragment found by that tag. The
 * drawer is built from the NavigationView, the DrawerLayout, the toolbar and the "navigationID"
 * extra. Back is left to the base class's goBack, and OnItemClick finishes with RESULT_OK only for
 * "true".
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOStudentGalleryFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOStudentGalleryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private KaHOStudentGalleryFragment mGalleryFragment;


    public FragmentManager mFragmentManager;

    private DrawerLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_student_gallery);

            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            // getIntExtra returns 0 when the caller passes no "navigationID".
            super .setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID",0),this);

            mFragmentManager = getSupportFragmentManager();
            // The lookup tag must match the one used in the add below; otherwise each recreation
            // would stack another gallery fragment.
            mGalleryFragment = (KaHOStudentGalleryFragment) mFragmentManager.findFragmentByTag("GalleryListTag");
            if (mGalleryFragment == null) {
                mGalleryFragment = new KaHOStudentGalleryFragment();

                // beginning the transaction used to add our fragment to this activity.
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                // adding the fragment into its container.
                transaction.add(R.id.studentGallery, mGalleryFragment, "GalleryListTag");
                // finally commit the changes to the fragment transaction to add the fragment.
                transaction.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();

            // The failure is printed and then shown as the internal_error snackbar, and the
            // activity stays open.
            KaHOUtility.showSnackBar(KaHOStudentGalleryActivity.this, R.string.internal_error);
        }
    }



    @Override
    public void OnItemClick(String data) {

        // Only the exact string "true" gives RESULT_OK; any other value gives RESULT_CANCELED, and
        // null throws before finish.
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

        // Unlike the settings screens, no result or transition is set here; all back handling is
        // done by goBack.
        goBack();
    }


}
