/*
 * Lets the user pick files from a repository list fragment and returns the selection to the
 * caller. Files already added come in through the "addedFiles" extra and are handed to the
 * fragment. When the fragment reports success, its selected-files map is put into the result
 * intent under "repoFiles". Back and the navigation icon cancel without data.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOLRFilesRepoListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOLRFilesRepoListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener{


    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    /**
     * Kept as a field because OnItemClick reads the selection from this fragment. It must point at
     * the live instance, including one restored after recreation.
     */
    private KaHOLRFilesRepoListFragment mRepoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs outside the try, so a layout failure is not caught here.
        setContentView(R.layout.activity_lr_files_repo_list);

        try {

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            super.setNavigationDrawer(mToolbar,this);

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            //Fragment
            mFragmentManager = this.getSupportFragmentManager();

            Intent intentInitialParams = getIntent();
            Bundle extras = new Bundle();
            // The value is copied as-is. If the extra is absent, null is stored.
            extras.putSerializable("addedFiles", intentInitialParams.getSerializableExtra("addedFiles"));


            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // Looking the fragment up by tag reuses a restored instance after recreation. Only
            // when none exists is a new one created with the "addedFiles" arguments.
            mRepoFragment = (KaHOLRFilesRepoListFragment) mFragmentManager.findFragmentByTag("repoLRTag");
            if (mRepoFragment == null) {
                mRepoFragment = new KaHOLRFilesRepoListFragment();
                mRepoFragment.setArguments(extras);
                fragmentTransaction.add(R.id.repoListFragment,mRepoFragment,
                        "repoLRTag").commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String message) {

        Intent returnIntent = new Intent();
        // On "true", the result carries the fragment's mSelectedFilesMap as "repoFiles". Any other
        // value cancels with an empty intent. The message must not be null.
        if (message.equals("true")) {
            returnIntent.putExtra("repoFiles",mRepoFragment.mSelectedFilesMap);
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
        // Called after finish so the fade animations cover this activity's exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
