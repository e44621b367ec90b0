/*
 * Hosts the add-group fragment under a toolbar and returns its outcome to the starting activity.
 * onCreate passes the toolbar to the inherited setNavigationDrawer and makes the navigation icon
 * act like back. It attaches the fragment under "AddGroup" only when there is no saved state. The
 * fragment ends the screen through OnItemClick, where "true" means RESULT_OK and anything else
 * RESULT_CANCELED. Back always reports RESULT_CANCELED and fades out.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAddGroupFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAddGroupActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar toolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_add_group);
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setNavigationDrawer((Toolbar) findViewById(R.id.toolbar),this);

            // Tapping the navigation icon reuses onBackPressed, so the icon and the back key give
            // the same cancelled result.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mFragmentManager = getSupportFragmentManager();
            // The transaction is begun on every create but committed only for a fresh start. After
            // recreation it is abandoned and the restored fragment stays.
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOAddGroupFragment addGroupFragment = new KaHOAddGroupFragment();
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.addGroup, addGroupFragment, "AddGroup").commit();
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
