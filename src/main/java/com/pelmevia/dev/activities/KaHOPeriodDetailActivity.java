/*
 * Hosts one of two period fragments, chosen from the launching intent. An "IsCompleted" extra of
 * exactly "0" shows the update fragment. Any other value, or no extra, shows the completed
 * fragment. Both fragments receive the "TimetableObject" string extra unchanged as their argument.
 * The caller gets custom result codes: 100 when the hosted fragment reports "Success" or a
 * launched screen returned 100, and 101 on every back exit. Toolbar navigation is routed through
 * onBackPressed, so both kinds of exit share the same result and fade.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOPeriodCompletedFragment;
import com.pelmevia.dev.fragments.KaHOPeriodUpdateFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOPeriodDetailActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Intent mIntent;
    private FragmentManager mFragmentManager;
    private int mResultCode;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_kaho_period_detail);

            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            mIntent = getIntent();
            if (mIntent != null) {
                mFragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putString("TimetableObject", mIntent.getStringExtra("TimetableObject"));

                // The literal is the receiver, so a missing extra gives false instead of a
                // NullPointerException and falls through to the completed branch.
                if ("0".equals(mIntent.getStringExtra("IsCompleted"))) {

                    // The toolbar title passed here is the only visible difference in chrome
                    // between the two branches.
                    setNavigationDrawer(mToolbar, this, mContext.getString(R.string.periodUpdate));
                    KaHOPeriodUpdateFragment periodUpdate = new KaHOPeriodUpdateFragment();
                    periodUpdate.setArguments(bundle);
                    // Adds only on a fresh start, because after recreation the fragment manager
                    // restores the earlier fragment; adding again would stack a second copy in
                    // R.id.periodFragment.
                    if (savedInstanceState == null) {
                        transaction.add(R.id.periodFragment, periodUpdate, "periodUpdateTag").commit();
                    }
                } else {

                    setNavigationDrawer(mToolbar, this, mContext.getString(R.string.periodDetail));
                    KaHOPeriodCompletedFragment periodComp = new KaHOPeriodCompletedFragment();
                    periodComp.setArguments(bundle);
                    if (savedInstanceState == null) {
                        transaction.add(R.id.periodFragment, periodComp, "periodCompTag").commit();
                    }

                }


                // This is set after setNavigationDrawer, so as the last listener set it is the one
                // that handles the navigation button.
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.setActivityTag();

            // A 100 from a launched screen is forwarded unchanged to this activity's caller and
            // closes this screen, so a success travels up the chain; any other code leaves this
            // screen open.
            if (resultCode == 100) {
                Intent intent = new Intent();
                setResult(100, intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String res) {
        // Only the exact string "Success" ends the screen, and res must not be null.
        if (res.equals("Success")) {
            Intent intent = new Intent();
            setResult(100, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back always reports 101, which lets the caller tell a plain exit from the 100 success
        // path.
        Intent intent = new Intent();
        setResult(101, intent);
        finish();

        // Called after finish so the fade applies to this screen's closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
