/*
 * Gallery screen that sets up the side drawer through the base class, with the "navigationID"
 * extra defaulting to 0. It holds a gallery list fragment found or created under the tag
 * "GalleryListTag". Fragment callbacks finish with RESULT_OK for "true" and RESULT_CANCELED
 * otherwise, and back is handed to goBack.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.pelmevia.dev.fragments.KaHOGalleryListFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOGalleryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private DrawerLayout mLayout;
    private KaHOGalleryListFragment mGalleryFragment;
    public FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_kaho_gallery);

            mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            super.setNavigationDrawer((NavigationView) findViewById(R.id.navigation_view), mLayout,
                    (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);

            mFragmentManager = getSupportFragmentManager();
            // Looking up the tag reuses the fragment the manager restored after recreation. A new
            // fragment is created and added only when none is found, so at most one list fragment
            // sits in galleryLayout.
            mGalleryFragment = (KaHOGalleryListFragment) mFragmentManager.findFragmentByTag("GalleryListTag");
            if (mGalleryFragment == null) {
                mGalleryFragment = new KaHOGalleryListFragment();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.add(R.id.galleryLayout, mGalleryFragment, "GalleryListTag");
                transaction.commit();
            }
        } catch(Exception ex){
            ex.printStackTrace();
            KaHOUtility.showSnackBar(KaHOGalleryActivity.this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent resultIntent = new Intent();
        // Only the exact, non-null string "true" produces RESULT_OK.
        if(data.equals("true")) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
