/*
 * Lets the user view and change the number stored for offline messages. The field is filled from
 * the value KaHOAppController holds, and Submit saves a new value only when the text has at least
 * 10 characters, then finishes with RESULT_OK. Back and toolbar navigation finish with
 * RESULT_CANCELED and leave the stored number as it was.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelmevia.dev.activities.KaHOAppController;
import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.customclasses.KaHOEditText;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.interfaces.KaHOIFragmentItemClickListener;

public class KaHOSettingsOfflineMessageActivity extends KaHOActivity implements KaHOIFragmentItemClickListener {

    private Toolbar mToolbar;
    private KaHOEditText mEdtTxtMobile;
    private KaHOButton mSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_settings_offline_message);
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mEdtTxtMobile = (KaHOEditText) findViewById(R.id.txtMobileNumber);
            mSubmitBtn = (KaHOButton) findViewById(R.id.btnSubmit);

            super .setNavigationDrawer(mToolbar, this);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // Prefilled from the stored value, so pressing Submit without editing saves the same
            // number again, provided it passes the length check.
            mEdtTxtMobile.setText(KaHOAppController.getofflinesendnumber());

            mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String mobileNumber = mEdtTxtMobile.getText().toString();
                    // Only length is checked, not digits, and nothing is trimmed: "987654321" (9
                    // characters) shows the snackbar and keeps the screen open, while "98765 4321"
                    // or any 11-character text is saved.
                    if(mobileNumber.length()<10){
                        KaHOUtility.showErrorMsgSnackBar(KaHOSettingsOfflineMessageActivity.this,"Please enter 10 digit mobile number");

                    }else {
                        // Saved before leaving. RESULT_OK is then reported to the caller.
                        KaHOAppController.setOfflineMsgNumber(mobileNumber);
                        KaHOUtility.showToast(KaHOSettingsOfflineMessageActivity.this,"Success");
                        setResult(RESULT_OK, new Intent());
                        finish();
                        // Called after finish so the closing animation is a fade rather than the
                        // default.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                }
            });

        } catch (Exception e) {
            // If setup fails part-way, the trace is printed and the screen stays open with only
            // the views set up before the failure.
            e.printStackTrace();
        }



    }

    /**
     * Exact, case-sensitive match: only "true" reports RESULT_OK, and any other string reports
     * RESULT_CANCELED. Either way the activity finishes.
     */
    @Override
    public void OnItemClick(String data) {

        Intent intent = new Intent();

        if (data.equals("true")) {

            setResult(RESULT_OK, intent);
        } else {

            setResult(RESULT_CANCELED, intent);
        }

        finish();

    }


    @Override
    public void onBackPressed() {

        Intent intent = new Intent();

        setResult(RESULT_CANCELED, intent);
        finish();
        KaHOSettingsOfflineMessageActivity.this.overridePendingTransition(R.anim
                        .fade_in,
                R.anim
                        .fade_out);
    }


}
