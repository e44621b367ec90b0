/*
 * Shows a single learning resource by passing the "LRObject" string from the intent into a detail
 * fragment. The fragment's completion signal is mapped to RESULT_OK or RESULT_CANCELED and closes
 * the screen. The navigation icon and the back key both cancel. Any exception during setup is
 * caught, and nothing further is done.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOLearningResourceDetailFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLearningResourceDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {


    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_kaho_learning_resource_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // Comes before the listener below, so the icon tap goes to onBackPressed.
            super.setNavigationDrawer(mToolbar, this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });



            mIntent = getIntent();

            //Creating fragment instance
            mFragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOLearningResourceDetailFragment kaHOLRDetailFragment = new KaHOLearningResourceDetailFragment();


            // Arguments are attached even when the fragment is not added. In that case this
            // instance is simply discarded.
            Bundle extras = new Bundle();
            // The resource is passed on as an unparsed string. A missing extra gives null.
            extras.putString("LRObject", mIntent.getStringExtra("LRObject"));
            kaHOLRDetailFragment.setArguments(extras);

            // Checking by tag, rather than by the saved-state bundle, also keeps a second copy
            // from being added whenever the restored fragment is already attached.
            if (mFragmentManager.findFragmentByTag("LRDetailTag") == null) {
                fragmentTransaction.add(R.id.learningResourceDetail, kaHOLRDetailFragment,
                        "LRDetailTag").commit();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void OnItemClick(String message) {
        // Only "true" yields RESULT_OK, and every other value cancels. A null message throws
        // before any result is set.
        if (message.equals("true") == true) {

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        } else {

            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, returnIntent);
        finish();
        // The fade pair applies to this activity's exit because it follows finish.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
