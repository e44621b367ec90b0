/*
 * Passes the caller's "SelectedFiles" string list to the add-to-gallery fragment and returns the
 * fragment's outcome as a result code. onCreate wires the toolbar through the inherited
 * setNavigationDrawer and points its navigation icon at onBackPressed. It copies the list from the
 * Intent into an arguments bundle and attaches the fragment on a fresh start. OnItemClick maps
 * "true" to RESULT_OK and any other string to RESULT_CANCELED. Back always cancels with a fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAddToGalleryFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import java.util.ArrayList;

public class KaHOAddToGalleryActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_gallery);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();

            getIntent();
            // The extra is read as a Serializable and cast without a check to ArrayList<String>.
            // If the extra is missing the list is null, and a value of another type throws
            // ClassCastException, which is caught below.
            ArrayList<String> arrayList = (ArrayList<String>) getIntent().getSerializableExtra("SelectedFiles");
            Bundle mBundle = new Bundle();
            // The list is stored again with the string-list key type so the fragment can read it
            // back with getStringArrayList. A null list is stored as null.
            mBundle.putStringArrayList("SelectedFiles", arrayList);

            // On recreation the fragment manager restores the fragment together with its
            // arguments. The list is copied on every create but used only on a fresh start.
            if (savedInstanceState == null) {
                FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                KaHOAddToGalleryFragment addToGalleryFragment = new KaHOAddToGalleryFragment();
                addToGalleryFragment.setArguments(mBundle);
                fragmentTransaction.add(R.id.addToGalleryFragment, addToGalleryFragment, "addGallery").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent mIntent = new Intent();
        if (data.equals("true")) {
            setResult(RESULT_OK, mIntent);
        } else {
            setResult(RESULT_CANCELED, mIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_CANCELED, mIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
