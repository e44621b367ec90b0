/*
 * Hosts the "my inputs" screen, titled with the myInput string, and attaches its fragment on first
 * creation. Both the toolbar navigation icon and the back key lead to onBackPressed, which returns
 * RESULT_CANCELED, closes the activity and plays a fade transition. OnItemClick ends the screen
 * with RESULT_OK when the fragment sends "true", and otherwise takes the same cancel path as back.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOMyInputsFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;
import com.pelmevia.dev.models.KaHOStudentModel;

import java.util.ArrayList;

public class KaHOMyInputsActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private ArrayList<KaHOStudentModel> mSelectedStudentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_my_input);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            // This uses the toolbar-only overload of setNavigationDrawer with an explicit title,
            // not the variant that takes a drawer layout and navigation view.
            setNavigationDrawer(mToolbar, this, getString(R.string.myInput));

            mFragmentManager = getSupportFragmentManager();
            KaHOMyInputsFragment myInputsFragment = new KaHOMyInputsFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.myInputFragment, myInputsFragment, "myInputTag").commit();
            }

            // The toolbar's navigation icon is made to behave like the back key.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }catch (Exception ex){
            Log.e("KaHOMyInputsActivity", "onCreate setup failed", ex);
        }
    }

    @Override
    public void OnItemClick(String stringData) {
        Intent returnIntent = new Intent();
        // For any value other than "true", onBackPressed already sets RESULT_CANCELED, finishes
        // and requests the fade. The finish() below is reached in both branches.
        if(stringData.equals("true"))
            setResult(RESULT_OK, returnIntent);
        else
            onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        // The fade pair is requested right after finish() so it replaces the default exit
        // transition for this close.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
