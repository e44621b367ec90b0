/*
 * Shows one user's feedback response. The caller's "InstanceUserObject" JSON string is parsed to
 * choose the toolbar title and is passed unchanged to the input fragment. The fragment reports
 * through OnItemClick, which finishes with RESULT_OK for "true" and RESULT_CANCELED otherwise.
 * Back always cancels with a fade.
 */
package com.pelmevia.dev.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.fragments.KaHOFeedbackUserInputFragment;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

import org.json.JSONObject;

public class KaHOFeedbackUserInputActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private FragmentManager mFragmentManager;
    private Toolbar toolbar;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaho_feedback_user_input);
        // Parsing happens inside the try. A missing extra, malformed JSON, or an absent
        // "User_Name" or "IsTaken" key stops setup before the fragment is added, leaving only a
        // printed stack trace.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            mIntent = getIntent();
            String strObj = mIntent.getStringExtra("InstanceUserObject");
            JSONObject obj = new JSONObject(strObj);
            String mStrUserName = obj.getString("User_Name");
            // For example, User_Name "X" gives the title "X's response".
            String title = mStrUserName + "'s response";

            // Only IsTaken "0" uses the drawer setup without a title; any other value shows the
            // per-user title built above.
            if (obj.getString("IsTaken").equals("0")) {
                setNavigationDrawer(toolbar, this);
            } else {
                setNavigationDrawer(toolbar, this, title);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            KaHOFeedbackUserInputFragment userInputFragment = new KaHOFeedbackUserInputFragment();
            Bundle bundle = new Bundle();
            // The fragment receives the original string rather than the parsed object, and parses
            // it itself.
            bundle.putString("InstanceUserObject", strObj);
            userInputFragment.setArguments(bundle);
            // Skipped on recreation because the fragment manager restores the earlier fragment
            // into userInput.
            if (savedInstanceState == null) {
                fragmentTransaction.add(R.id.userInput, userInputFragment, "userInputTag").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(String data) {
        Intent resultIntent = new Intent();
        if (data.equals("true")) {
            setResult(Activity.RESULT_OK, resultIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
        // Runs after finish so the fade pair replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
