/*
 * Opens one media item described by the intent extras File_Link, File_Title, File_Type and
 * Is_Share. File_Type picks the fragment: "VIDEO" gives the video player, "AUDIO" the audio
 * player, and any other value a web view, all placed in the browseVideoFragment container. The
 * four values are copied into a single bundle handed to whichever fragment is chosen. A fragment
 * reports "Success" through OnItemClick, which finishes with result code 100, while back or
 * toolbar navigation finishes with RESULT_CANCELED.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.fragments.KaHOPlayAudioFragment;
import com.pelmevia.dev.fragments.KaHOPlayVideoFragment;
import com.pelmevia.dev.fragments.KaHOWebViewFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOShowMediaActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{

    private KaHOWebViewFragment mWebViewFragment;

    private KaHOPlayVideoFragment mVideoFragment;

    private KaHOPlayAudioFragment mAudioFragment;

    private String mScreenType;

    private FragmentManager mFragmentManager;

    private Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call is outside the try, so a failure while inflating the layout is not caught by
        // the handler below.
        setContentView(R.layout.activity_kaho_show_media);
        try {

            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            super .setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();

            // Begun even on recreation, when nothing is added; it is committed only inside the
            // switch.
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // beginning the transaction used to add our fragment to this activity.

            Intent mIntent = getIntent();

            // On recreation the restored fragment stays in the container, and mVideoFragment,
            // mAudioFragment and mWebViewFragment all remain null because they are assigned only
            // in this branch.
            if(mIntent!=null && savedInstanceState == null) {

                // A missing File_Type leaves type null, so the switch throws before any fragment
                // is added, and the catch only prints the trace.
                String type = mIntent.getStringExtra("File_Type");

                Bundle bundle = new Bundle();
                bundle.putString("File_Link", mIntent.getStringExtra("File_Link"));
                bundle.putString("File_Title", mIntent.getStringExtra("File_Title"));
                bundle.putString("File_Type", mIntent.getStringExtra("File_Type"));
                // A missing Is_Share becomes the string "FALSE". A present one is copied through
                // getStringExtra, so a non-string value arrives as null.
                if(mIntent.hasExtra("Is_Share")) {
                    bundle.putString("Is_Share", mIntent.getStringExtra("Is_Share"));
                }else {
                    bundle.putString("Is_Share", "FALSE");
                }


                // Matching is case-sensitive: "video" or "Audio" falls through to the web view
                // branch.
                switch (type) {

                    case "VIDEO":

                        mVideoFragment = new KaHOPlayVideoFragment();
                        mVideoFragment.setArguments(bundle);
                        // finally commit the changes to the fragment transaction to add the fragment.
                        fragmentTransaction.add(R.id.browseVideoFragment, mVideoFragment, "showVideoTag");

                        fragmentTransaction.commit();
                        break;


                    case "AUDIO":

                        mAudioFragment = new KaHOPlayAudioFragment();
                        mAudioFragment.setArguments(bundle);
                        // finally commit the changes to the fragment transaction to add the fragment.
                        fragmentTransaction.add(R.id.browseVideoFragment, mAudioFragment, "showAudioTag");

                        fragmentTransaction.commit();

                        break;

                    // Any other value, such as "PDF" or an empty string, opens the link in the web
                    // view fragment.
                    default:


                        mWebViewFragment = new KaHOWebViewFragment();
                        mWebViewFragment.setArguments(bundle);
                        // finally commit the changes to the fragment transaction to add the fragment.
                        fragmentTransaction.add(R.id.browseVideoFragment, mWebViewFragment, "webViewTag");

                        fragmentTransaction.commit();

                        break;

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only an exact "Success" acts; any other value is ignored and the activity stays open, while
     * null throws.
     */
    @Override
    public void OnItemClick(String res) {
        if(res.equals("Success")) {

            Intent intent = new Intent();

            // 100 is a plain custom code. RESULT_OK is -1, so a caller must compare against 100 to
            // detect this outcome.
            setResult(100, intent);
            finish();
        }
    }


    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOShowMediaActivity.this.overridePendingTransition(R.anim
                        .fade_in,
                R.anim
                        .fade_out);
    }


    /**
     * requestCode, resultCode and data are not read; every returned result only triggers the base
     * class's setActivityTag, and a failure there shows the internal_error snackbar.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.setActivityTag();
        } catch (Exception e) {
            e.printStackTrace();

            KaHOUtility.showSnackBar(KaHOShowMediaActivity.this, R.string.internal_error);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }



}
