/*
 * Shows the homework list fragment for the selected class, under a toolbar titled with the class
 * name and then the view-homework label. The fragment signals through OnItemClick, where "true"
 * maps to RESULT_OK and anything else to RESULT_CANCELED before finishing. Back and the toolbar
 * icon always cancel. Any exception in onCreate is caught and dropped, so a throw midway leaves
 * the screen only partly built.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOViewHWListFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import java.util.HashMap;

public class KaHOViewHWListActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private HashMap mSelectedClass;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_kaho_view_hw);

            mToolbar = findViewById(R.id.toolbar);

            String title = KaHOAppController.getSelectedClassName() + " - " + getResources().getString(R.string.view_hw);
            super.setNavigationDrawer((Toolbar) findViewById(R.id.toolbar), this, title);

            // Replaces any navigation listener the drawer setup installed, so the icon leaves the
            // screen with a cancelled result.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            KaHOViewHWListFragment fragment = new KaHOViewHWListFragment();
            // Only added on first creation; on recreation the restored fragment is reused instead.
            if (savedInstanceState == null) {
                ft.add(R.id.viewHWFragment, fragment, "viewHWListTag").commit();
            }
        }
        catch(Exception e) {

        }
    }

    @Override
    public void OnItemClick(String data) {

        Intent intent =  new Intent();

        // Throws if data is null.
        if(data.equals("true")) {
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // No Changes on home page
        Intent intent =  new Intent();
        // The result is cancelled whatever happened in the list, and super.onBackPressed is not
        // called; finish does the closing.
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
