/*
 * Opens a free period either for entry or, once completed, for viewing, chosen by the
 * "IsCompleted" field of the caller's "freePeriodObject" JSON extra. Whichever fragment is chosen
 * receives the same JSON, re-serialized, as its argument. Results go back to the caller as custom
 * codes. OnItemClick returns 100 for "Success" and RESULT_CANCELED otherwise, and back returns
 * 101. A result of 100 from a child activity is passed up the same way before this screen closes.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOFreePeriodAddFragment;
import com.pelmevia.dev.fragments.KaHOFreePeriodCompletedFragment;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOFreePeriodActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Intent mIntent;
    private Toolbar mToolbar;
    private int mResultCode;
    private JSONObject mFreePeriodObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_kaho_free_period);

            //Define Widgets
            mToolbar = (Toolbar) findViewById(R.id.toolbar);

            // Initialize variable
            mFreePeriodObj = new JSONObject();

            //Invoke Super-Class Function
            setNavigationDrawer(mToolbar, this, mContext.getString(R.string.freePeriodUpdate));

            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mFragmentManager = getSupportFragmentManager();
            mIntent = getIntent();
            if (mIntent != null) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                Bundle bundle = new Bundle();

                // Throws if the extra is missing or is not valid JSON, and getString throws if
                // "IsCompleted" is absent. Either is caught and printed, and then no fragment is
                // added.
                mFreePeriodObj = new JSONObject(mIntent.getStringExtra("freePeriodObject"));
                String isCompleted = mFreePeriodObj.getString("IsCompleted");

                bundle.putString("freePeriodObject", mFreePeriodObj.toString());
                // Only the exact string "0" selects the add fragment; "1", an empty string or any
                // other value shows the completed view.
                if (isCompleted.equals("0")) {
                    KaHOFreePeriodAddFragment addFreePeriod = new KaHOFreePeriodAddFragment();
                    addFreePeriod.setArguments(bundle);
                    // Each branch adds its fragment only on a fresh start, because after
                    // recreation the manager restores whichever fragment was shown.
                    if (savedInstanceState == null) {
                        transaction.add(R.id.periodFragment, addFreePeriod, "addFreePeriodTag").commit();
                    }
                } else {
                    KaHOFreePeriodCompletedFragment periodComp = new KaHOFreePeriodCompletedFragment();
                    periodComp.setArguments(bundle);
                    if (savedInstanceState == null) {
                        transaction.add(R.id.periodFragment, periodComp, "freePeriodCompTag").commit();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The request code is not checked; only resultCode 100 matters. It is forwarded unchanged to
     * this screen's caller, and this screen then closes. Any other code leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.setActivityTag();
            if (resultCode == 100) {
                Intent resultIntent = new Intent();
                setResult(100, resultIntent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            KaHOUtility.showSnackBar(KaHOFreePeriodActivity.this, R.string.internal_error);
        }
    }

    @Override
    public void OnItemClick(String res) {
        Intent intent = new Intent();
        // The fragment signals success with "Success", compared case-sensitively; anything else,
        // including "success", cancels.
        if (res.equals("Success")) {
            setResult(100, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Back returns 101, distinct from both 100 and the RESULT_CANCELED (0) sent by
        // OnItemClick, so a caller's onActivityResult can receive three different codes from this
        // screen.
        setResult(101, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
