/*
 * Shows the achievement fragment under a toolbar and returns a result code to the activity that
 * started it. onCreate sets the layout and hands the toolbar to the inherited setNavigationDrawer.
 * It makes the toolbar's navigation icon act like the back key and attaches the fragment only on a
 * fresh start. The fragment reports through OnItemClick, where "true" finishes with RESULT_OK and
 * any other string with RESULT_CANCELED. Back always cancels.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOAchievementFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOAchievementActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {
    private Toolbar mToolbar;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_achievement);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        super.setNavigationDrawer(mToolbar,this);

        // This listener is set after setNavigationDrawer, so it replaces any navigation click
        // handler set before it and routes the icon to onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        KaHOAchievementFragment achievementFragment = new KaHOAchievementFragment();
        // A transaction is begun on every create but committed only when there is no saved state.
        // On recreation the restored fragment stays and this new instance is dropped.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.achievement,achievementFragment);
            fragmentTransaction.commit();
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
