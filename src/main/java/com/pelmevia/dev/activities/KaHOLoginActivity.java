/*
 * Login screen that reads an identifier and a password, checks them in a fixed order, and calls
 * the inherited login() once the identifier passes either the email check or the mobile-number
 * check. A blank field or an unrecognised identifier only shows an error message built from the
 * matching string resource. The back key works in two presses: the first arms a two-second window
 * and shows a hint, and a second press inside that window sends the user to the home screen.
 */
package com.pelmevia.dev.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmevia.dev.customclasses.KaHOButton;
import com.pelmevia.dev.helpers.KaHOUtility;
import com.pelmevia.dev.helpers.LayoutUtility;
import com.pelmevia.dev.helpers.MediaUtility;
import com.pelmevia.dev.helpers.ValidateUtility;
import com.pelmevia.dev.managerclasses.KaHObLogin;

public class KaHOLoginActivity extends KaHOAutoLoginActivity {
    KaHObLogin mBLogin;
    EditText mTxtEmail, mTxtPassword;
    KaHOButton mBtnLogin;
    private ImageView mImgLogo;
    /**
     * Set by the first back press and cleared by the delayed runnable in onBackPressed.
     */
    private boolean mDoubleBackToExitPressedOnce = false;

    public KaHOLoginActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_kaho_login);

            mTxtEmail = findViewById(R.id.txtEmail);
            mImgLogo = findViewById(R.id.logo);
            mTxtPassword = findViewById(R.id.txtPwd);
            mBtnLogin = findViewById(R.id.btnLogin);
            // Runtime permissions exist only from API 23 (M) on, so older devices skip the
            // request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MediaUtility.checkAndRequestPermissions(KaHOLoginActivity.this);
            }

            // set logo image by package
            LayoutUtility.setImageByPackage(mImgLogo, KaHOLoginActivity.this);


            mBtnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try {
                    // mStrEmail and mStrPwd are not declared here, so they come from the parent
                    // class; login() is called right after they are filled.
                    mStrEmail = mTxtEmail.getText().toString();
                    mStrPwd = mTxtPassword.getText().toString();

                    // Checks run in order: email first, then password, then format. An empty email
                    // is therefore reported even when the password is also empty.
                    if (mStrEmail.length() == 0) {
                        KaHOUtility.showErrorMsgSnackBar(KaHOLoginActivity.this, R.string.email_validate);
                    } else if (mStrPwd.length() == 0) {
                        KaHOUtility.showErrorMsgSnackBar(KaHOLoginActivity.this, R.string.password_validate);
                    } else {
                        // Both formats are accepted. For example, an input that fails isValidEmail
                        // is tried again as a mobile number before it is rejected with
                        // invalid_email_or_mobile_number.
                        if (ValidateUtility.isValidEmail(mStrEmail)) {
                            login();
                        } else if (ValidateUtility.isValidMobileNum(mStrEmail)) {
                            login();
                        } else {
                            KaHOUtility.showErrorMsgSnackBar(KaHOLoginActivity.this, R.string.invalid_email_or_mobile_number);
                        }
                    }
                }   catch (Exception e) {
                    e.printStackTrace();
                }
                }});
        } catch (Exception e) {
            e.printStackTrace();
            KaHOUtility.showErrorMsgSnackBar(this, R.string.internal_error);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Asks KaHOUtility to dismiss its dialog whenever this screen stops.
        KaHOUtility.dismissDialog();

    }

    @Override
    public void onBackPressed() {
        if (mDoubleBackToExitPressedOnce) {
            // Second press inside the window: the home screen is launched as a new task, and this
            // activity is not finished.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            this.mDoubleBackToExitPressedOnce = true;
            KaHOUtility.showSnackBar(KaHOLoginActivity.this,R.string.back_btn_clk);
            // Clears the flag after 2000 ms on the thread that created the Handler. A press at 2.5
            // s therefore counts as a first press again and rearms the window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
