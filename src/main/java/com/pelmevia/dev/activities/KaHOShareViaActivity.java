/*
 * Receives content shared from other apps and shows it in one KaHOShareVia fragment inside
 * settingsFrame. onCreate routes by intent action and MIME type: ACTION_SEND with text or with a
 * single image, or ACTION_SEND_MULTIPLE with images. Each handle method flattens its payload into
 * one string under the "Share" argument key and commits the add only when the payload extra is
 * present. Any unmatched action or type, or a missing payload, leaves the frame empty. The drawer
 * is built from the NavigationView, the DrawerLayout and the "navigationID" extra, which defaults
 * to 0.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOShareVia;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import java.util.ArrayList;

public class KaHOShareViaActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {


    /**
     * Assigned in onCreate before any handle method runs; the handlers also rely on shareFragment
     * having been created there.
     */
    public FragmentManager mFragmentManager;
    private KaHOShareVia shareFragment;
    private NavigationView mNavigationView;
    private DrawerLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_settings);
        mLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        super.setNavigationDrawer(mNavigationView, mLayout, (Toolbar) findViewById(R.id.toolbar), getIntent().getIntExtra("navigationID", 0), this);
        shareFragment = new KaHOShareVia();
        mFragmentManager = getSupportFragmentManager();
        // String.valueOf turns a null MIME type into "null", so the startsWith checks below never
        // throw, and "null" matches neither prefix.
        String type = String.valueOf(getIntent().getType());
        // Only on a first creation; after recreation the fragment manager restores the fragment
        // added earlier, so the handlers are not run again.
        if (savedInstanceState == null) {
            if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                // For example, "text/plain" goes to handleSendText and "image/png" to
                // handleSendImage, while "video/mp4" sent with ACTION_SEND adds nothing.
                if (type.startsWith("text/")) {
                    handleSendText(getIntent());
                } else if (type.startsWith("image/")) {
                    handleSendImage(getIntent());
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()) && type.startsWith("image/")) {
                handleSendMultipleImages(getIntent());
            }
        }
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Without EXTRA_TEXT nothing is added and the frame stays empty.
        if (sharedText != null) {

            Bundle bundle = new Bundle();
            bundle.putString("Share", sharedText);

            shareFragment.setArguments(bundle);

            // Update UI to reflect text being shared

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // All three handlers use the same tag, and only one of them runs in each onCreate.
            transaction.add(R.id.settingsFrame, shareFragment, "settingsTag");
            transaction.commit();

        }
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {

            Bundle bundle = new Bundle();
            // The fragment receives the URI only as its string form, not as a Uri object.
            bundle.putString("Share", imageUri.toString());

            shareFragment.setArguments(bundle);

            // Update UI to reflect image being shared

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.settingsFrame, shareFragment, "settingsTag");
            transaction.commit();


        }
    }

    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {

            Bundle bundle = new Bundle();
            // The URIs go under the same "Share" key, one per line.
            bundle.putString("Share", TextUtils.join("\n", imageUris));

            shareFragment.setArguments(bundle);

            // Update UI to reflect multiple images being shared

            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(R.id.settingsFrame, shareFragment, "settingsTag");
            transaction.commit();

        }
    }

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

        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOShareViaActivity.this.overridePendingTransition(R.anim
                        .fade_in,
                R.anim
                        .fade_out);
    }

}
